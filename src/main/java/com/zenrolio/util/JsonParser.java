/*
 * Converts JSON replies from remote services into the app's model objects, such as books,
 * journals, newspapers, search hits, schools and login results. Most methods fetch text for a URL
 * through NetUtil, treat a null reply as no data, parse it with org.json and copy named keys into
 * a fresh model, usually with one try block per key so that a missing key leaves only that
 * property unset. List methods either return a new list or append to a list the caller passes in.
 * The appending ones return a count read from the reply, which can differ from the number of
 * entries they parsed. The class has no fields and every method is static. getCoverImage decodes
 * image bytes and getJouralEnc builds an uppercase digest string instead of parsing.
 */
package com.zenrolio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zenrolio.document.BookInfo;
import com.zenrolio.document.CateInfo;
import com.zenrolio.document.JourCatalogInfo;
import com.zenrolio.document.JourCategoryInfo;
import com.zenrolio.document.JourContent;
import com.zenrolio.document.JourInfo;
import com.zenrolio.document.JournalDetailInfo;
import com.zenrolio.document.LoginResultInfo;
import com.zenrolio.document.NPCatalogInfo;
import com.zenrolio.document.NPCategoryInfo;
import com.zenrolio.document.NewsInfo;
import com.zenrolio.document.NewsSearchResult;
import com.zenrolio.document.SchoolInfo;
import com.zenrolio.document.SearchResultInfo;
import com.zenrolio.document.SearchResultInfo1;
import com.zenrolio.document.VideoSearchInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers, so nothing needs to be created or set up before calling them, and no
 * call depends on an earlier one.
 */
public class JsonParser {
  /**
   * Fetches the hot-book list and maps each element of "items" to a BookInfo. Unlike most methods
   * here, it lets failures escape. A missing "items", "href", "imgLink" or "title", or a
   * non-object element, throws to the caller and no list is returned. A null reply yields an empty
   * list.
   */
  public static List<BookInfo> getListHotBook(String urlPath) throws Exception {
    List<BookInfo> listHotBook = new ArrayList<BookInfo>();
    String jsonStr = NetUtil.getString(urlPath);
    if (jsonStr != null) {
      // The reply must be an object that holds an "items" array; a bare array, or an object
      // without "items", throws here.
      JSONArray jsonArray = new JSONObject(jsonStr).getJSONArray("items");
      listHotBook = new ArrayList<BookInfo>();
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
        BookInfo bookInfo = new BookInfo();
        // The leading '&' joins the suffix to an existing query string, so "read?id=7" becomes
        // "read?id=7&type=epubExtension".
        bookInfo.setHref(jsonObject2.getString("href") + "&type=epubExtension");
        bookInfo.setImgLink(jsonObject2.getString("imgLink"));
        bookInfo.setTitle(jsonObject2.getString("title"));
        // Each optional key has its own try block. When the key is absent, getString throws and
        // the catch stores a fallback instead: "" for author, and null for npid and the fields
        // below it. A missing key therefore never drops the whole book.
        try {
          if (jsonObject2.getString("author") != null
              || jsonObject2.getString("author") != "") {
            bookInfo.setAuthor(jsonObject2.getString("author"));
          }
        } catch (Exception e) {
          bookInfo.setAuthor("");
        }
        try {
          if (jsonObject2.getString("npid") != null
              || jsonObject2.getString("npid") != "") {
            bookInfo.setNpid(jsonObject2.getString("npid"));
          }
        } catch (Exception e) {
          bookInfo.setNpid(null);
        }
        try {
          if (jsonObject2.getString("magid") != null
              || jsonObject2.getString("magid") != "") {
            bookInfo.setMagid(jsonObject2.getString("magid"));
          }
        } catch (Exception e) {
          bookInfo.setMagid(null);
        }
        try {
          if (jsonObject2.getString("dxid") != null
              || jsonObject2.getString("dxid") != "") {
            bookInfo.setDxid(jsonObject2.getString("dxid"));
          }
        } catch (Exception e) {
          bookInfo.setDxid(null);
        }
        try {
          if (jsonObject2.getString("ssnum") != null
              || jsonObject2.getString("ssnum") != "") {
            bookInfo.setSsnum(jsonObject2.getString("ssnum"));
          }
        } catch (Exception e) {
          bookInfo.setSsnum(null);
        }
        try {
          if (jsonObject2.getString("isbn") != null
              || jsonObject2.getString("isbn") != "") {
            bookInfo.setIsbn(jsonObject2.getString("isbn"));
          }
        } catch (Exception e) {
          bookInfo.setIsbn(null);
        }
        try {
          if (jsonObject2.getString("issn") != null
              || jsonObject2.getString("issn") != "") {
            bookInfo.setIssn(jsonObject2.getString("issn"));
          }
        } catch (Exception e) {
          bookInfo.setIssn(null);
        }
        try {
          if (jsonObject2.getString("period") != null
              || jsonObject2.getString("period") != "") {
            bookInfo.setPeriod(jsonObject2.getString("period"));
          }
        } catch (Exception e) {
          bookInfo.setPeriod(null);
        }
        try {
          if (jsonObject2.getString("seriesName") != null
              || jsonObject2.getString("seriesName") != "") {
            bookInfo.setSeriesName(jsonObject2.getString("seriesName"));
          }
        } catch (Exception e) {
          bookInfo.setSeriesName(null);
        }
        // Books are added in the same order as they appear in the items array.
        listHotBook.add(bookInfo);
      }
      return listHotBook;
    } else {
      return listHotBook;
    }
  }

  /**
   * Fetches a search reply, appends one map per element of "results" to the caller's list under
   * the key "resultInfo", and returns "hitcount". The count is read before the array, so a missing
   * or malformed "results" still returns the count while adding nothing. A null reply or a missing
   * "hitcount" returns 0. Items added before a parse failure stay in the list.
   */
  public static int getSearchResultList(String url,
      List<Map<String, Object>> searchResultList) {
    int hitcount = 0;
    try {
      String jsonstr = NetUtil.getString(url);
      if (jsonstr != null) {
        JSONObject obj = new JSONObject(jsonstr);
        hitcount = obj.getInt("hitcount");
        JSONArray results = obj.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
          Map<String, Object> item = new HashMap<String, Object>();
          SearchResultInfo rsltInfo = new SearchResultInfo();
          JSONObject rslt = results.getJSONObject(i);

          // Every field is optional and is skipped without logging when absent, which leaves that
          // property at whatever the SearchResultInfo constructor sets.
          try {
            rsltInfo.setAuthor(rslt.getString("author"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setCoverUrl(rslt.getString("coverurl"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setPdfUrl(rslt.getString("pdfurl"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setTitle(rslt.getString("title"));
          } catch (Exception e) {
          }
          try {
            // Uses the same suffix as getListHotBook, so "book?id=3" becomes
            // "book?id=3&type=epubExtension". The other search parsers here store "url" unchanged.
            rsltInfo.setUrl(rslt.getString("url") + "&type=epubExtension");
          } catch (Exception e) {
          }
          try {
            rsltInfo.setYear(rslt.getString("year"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setReadUrl(rslt.getString("readurl"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setContent(rslt.getString("content"));
          } catch (Exception e) {
          }
          // The JSON key is camel-cased "pageNum", while the setter is setPagenum.
          try {
            rsltInfo.setPagenum(rslt.getString("pageNum"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setFrom(rslt.getString("from"));
          } catch (Exception e) {
          }
          try {
            // Reads the key "knam", not the "kname" that getJourCategoryList and getJourDetailInfo
            // read.
            rsltInfo.setKname(rslt.getString("knam"));
          } catch (Exception e) {
          }
          // Each result gets its own single-entry map, so list positions follow the order of
          // "results".
          item.put("resultInfo", rsltInfo);
          searchResultList.add(item);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return hitcount;
  }


  /**
   * Reads only "hitcount" and discards the rest of the reply. Any failure, such as a null reply, a
   * missing key or a non-numeric count, yields 0, so a return of 0 cannot tell an empty result
   * from an error.
   */
  public static int getContenthit(String url) {
    int hitcount = 0;
    JSONObject obj;
    try {
      String jsonstr = NetUtil.getString(url);
      if (jsonstr != null) {
        obj = new JSONObject(jsonstr);
        hitcount = obj.getInt("hitcount");
      }
    } catch (Exception e) {
    }
    return hitcount;
  }

  /**
   * Works like getSearchResultList, but returns a new list of JourContent and ignores "hitcount".
   * It reads "id" and "qihao" in place of the page, content and source fields, and stores "url"
   * without a suffix. A parse failure part way through returns the entries built so far.
   */
  public static ArrayList<JourContent> getContentJourList(String url) {
    ArrayList<JourContent> searchResultList = new ArrayList<JourContent>();
    try {
      String jsonstr = NetUtil.getString(url);
      if (jsonstr != null) {
        JSONObject obj = new JSONObject(jsonstr);
        JSONArray results = obj.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
          JourContent rsltInfo = new JourContent();
          JSONObject rslt = results.getJSONObject(i);

          try {
            rsltInfo.setAuthor(rslt.getString("author"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setCoverUrl(rslt.getString("coverurl"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setPdfUrl(rslt.getString("pdfurl"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setTitle(rslt.getString("title"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setUrl(rslt.getString("url"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setYear(rslt.getString("year"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setId(rslt.getString("id"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setQihao(rslt.getString("qihao"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setKname(rslt.getString("knam"));
          } catch (Exception e) {
          }
          searchResultList.add(rsltInfo);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return searchResultList;
  }

  /**
   * Newspaper variant that appends JourContent entries to the caller's list and returns
   * "hitcount", which is read before "results" as in getSearchResultList. It reads "from" and
   * "id", but not "qihao" or "knam".
   */
  public static int getContentNewspaperList(String url,
      List<JourContent> searchResultList) {
    int hitcount = 0;
    try {
      String jsonstr = NetUtil.getString(url);
      if (jsonstr != null) {
        JSONObject obj = new JSONObject(jsonstr);
        hitcount = obj.getInt("hitcount");
        JSONArray results = obj.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
          JourContent rsltInfo = new JourContent();
          JSONObject rslt = results.getJSONObject(i);

          try {
            rsltInfo.setAuthor(rslt.getString("author"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setCoverUrl(rslt.getString("coverurl"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setFrom(rslt.getString("from"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setId(rslt.getString("id"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setPdfUrl(rslt.getString("pdfurl"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setTitle(rslt.getString("title"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setUrl(rslt.getString("url"));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setYear(rslt.getString("year"));
          } catch (Exception e) {
          }
          searchResultList.add(rsltInfo);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return hitcount;
  }

  /**
   * Expects a differently shaped reply: the total comes from "count" and the entries from "hits".
   * Content and title pass through HtmlUtil.html2Text before they are stored, while publishdate
   * and url are stored as received. Entries are wrapped in maps under "resultInfo", the same key
   * getSearchResultList uses.
   */
  public static int getNewSearchResultList(String url,
      List<Map<String, Object>> searchResultList) {
    int hitcount = 0;
    JSONArray results;
    try {
      String jsonstr = NetUtil.getString(url);
      if (jsonstr != null) {
        JSONObject obj = new JSONObject(jsonstr);
        hitcount = obj.getInt("count");
        results = obj.getJSONArray("hits");
        for (int i = 0; i < results.length(); i++) {
          Map<String, Object> item = new HashMap<String, Object>();
          NewsSearchResult rsltInfo = new NewsSearchResult();
          JSONObject rslt = results.getJSONObject(i);
          try {
            rsltInfo.setContent(HtmlUtil.html2Text(rslt.getString("content")));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setTitle(HtmlUtil.html2Text(rslt.getString("title")));
          } catch (Exception e) {
          }
          try {
            rsltInfo.setPublishdate(rslt.getString("publishdate"));

          } catch (Exception e) {
          }
          try {
            rsltInfo.setUrl(rslt.getString("url"));
          } catch (Exception e) {
          }
          item.put("resultInfo", rsltInfo);
          searchResultList.add(item);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return hitcount;
  }

  /**
   * Expects an object whose "cate" array holds entries with cid and name. A missing cid or name is
   * logged and the CateInfo is still added with that field unset.
   */
  public static List<CateInfo> getCateInfo(String url) {
    List<CateInfo> cateList = new ArrayList<CateInfo>();
    JSONArray results;
    try {
      String jsonstr = NetUtil.getString(url);
      if (jsonstr != null) {
        JSONObject obj = new JSONObject(jsonstr);
        results = obj.getJSONArray("cate");
        for (int i = 0; i < results.length(); i++) {
          JSONObject cate = results.getJSONObject(i);
          CateInfo cateInfo = new CateInfo();
          try {
            cateInfo.setcId(cate.getString("cid"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            cateInfo.setName(cate.getString("name"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          cateList.add(cateInfo);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return cateList;
  }

  /**
   * Uses the same mapping as getCateInfo, but the reply itself must be a JSON array. An object
   * reply fails in the JSONArray constructor, and the method returns an empty list.
   */
  public static List<CateInfo> getJourCateInfo(String url) {
    List<CateInfo> cateList = new ArrayList<CateInfo>();
    JSONArray results;
    try {
      String jsonstr = NetUtil.getString(url);
      if (jsonstr != null) {
        results = new JSONArray(jsonstr);
        for (int i = 0; i < results.length(); i++) {
          JSONObject cate = results.getJSONObject(i);
          CateInfo cateInfo = new CateInfo();
          try {
            cateInfo.setcId(cate.getString("cid"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            cateInfo.setName(cate.getString("name"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          cateList.add(cateInfo);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return cateList;
  }

  /**
   * Appends journal entries to the caller's list under the key "categoryInfo" and returns
   * "hitcount". The journal name comes from the "kname" key and goes to setMagname.
   */
  public static int getJourCategoryList(String url,
      List<Map<String, Object>> categoryList) {
    int hitcount = 0;
    try {
      String jsonstr = NetUtil.getString(url);
      if (jsonstr != null) {
        JSONObject obj = new JSONObject(jsonstr);
        hitcount = obj.getInt("hitcount");
        JSONArray results = obj.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
          Map<String, Object> item = new HashMap<String, Object>();
          JourCategoryInfo categoryInfo = new JourCategoryInfo();
          JSONObject rslt = results.getJSONObject(i);
          try {
            categoryInfo.setMagid(rslt.getString("magid"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            categoryInfo.setMagname(rslt.getString("kname"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            categoryInfo.setKunit(rslt.getString("kunit"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            categoryInfo.setLanguage(rslt.getString("language"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            categoryInfo.setIssn(rslt.getString("issn"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            categoryInfo.setPeriod(rslt.getString("period"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            categoryInfo.setImgLink(rslt.getString("imgLink"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          item.put("categoryInfo", categoryInfo);
          categoryList.add(item);
        }

        // The logged size counts everything in categoryList, including entries the caller added
        // before this call.
        Log.i("wsg", "期刊解析size():" + categoryList.size());
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return hitcount;
  }

  /**
   * Turns a top-level array of name and url pairs into catalog entries and appends the caller's
   * suffix to each name, so name "2015" with suffix "年" gives "2015年". By Java string
   * concatenation, a null suffix is appended as the text "null".
   */
  public static ArrayList<JourCatalogInfo> getJourCatalogMagidwheelYear(
      String url, String name) {
    ArrayList<JourCatalogInfo> item = new ArrayList<JourCatalogInfo>();
    try {
      String urlString = NetUtil.getString(url);
      if (urlString != null) {
        JSONArray results = new JSONArray(urlString);
        Log.d("JSON", "JSON大小为：" + results.length());
        for (int i = 0; i < results.length(); i++) {
          JourCatalogInfo jourCatalogInfo = new JourCatalogInfo();
          JSONObject jsonObject = results.getJSONObject(i);
          try {
            jourCatalogInfo.setName(jsonObject.getString("name") + name);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            jourCatalogInfo.setUrl(jsonObject.getString("url"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          item.add(jourCatalogInfo);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return item;
  }

  /**
   * Reads all five fields in one block, so the first missing key stops the rest. For example, if
   * "issn" is absent, title and language are set, while issn, classfiy and imgurl stay at their
   * defaults. It fetches with NetUtil.getStringWithoutCookie instead of getString.
   */
  public static JourInfo getJourInfo(String url) {
    JourInfo jourinfo = new JourInfo();
    try {
      String urlString = NetUtil.getStringWithoutCookie(url);
      if (urlString != null) {
        JSONObject jsonObject = new JSONObject(urlString);
        jourinfo.setTitle(jsonObject.getString("title"));
        jourinfo.setLanguage(jsonObject.getString("language"));
        jourinfo.setIssn(jsonObject.getString("issn"));
        jourinfo.setClassfiy(jsonObject.getString("classfiy"));
        jourinfo.setImgurl(jsonObject.getString("imgurl"));

      }
    } catch (JSONException e) {

      e.printStackTrace();
    }
    return jourinfo;

  }

  /**
   * Returns the array length, which is set before the loop. The count therefore includes entries
   * whose name or url failed, and it stays at the full length even if the loop aborts on a
   * non-object element. Each name gets "年" appended, so "2018" becomes "2018年", and each entry
   * goes into its own map under "jourCatalogInfo".
   */
  public static int getJourCatalogMagidYear(
      String url, List<Map<String, Object>> jourMagidYearList) {
    int years = 0;
    try {
      String urlString = NetUtil.getStringWithoutCookie(url);
      if (urlString != null) {
        JSONArray results = new JSONArray(urlString);
        Log.d("JSON", "JSON大小为：" + results.length());
        years = results.length();
        for (int i = 0; i < results.length(); i++) {
          Map<String, Object> item = new HashMap<String, Object>();
          JourCatalogInfo jourCatalogInfo = new JourCatalogInfo();
          JSONObject jsonObject = results.getJSONObject(i);
          try {
            jourCatalogInfo.setName(jsonObject.getString("name") + "年");
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            jourCatalogInfo.setUrl(jsonObject.getString("url"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          item.put("jourCatalogInfo", jourCatalogInfo);
          jourMagidYearList.add(item);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return years;
  }

  /**
   * Same as getJourCatalogMagidYear, except that names are stored unchanged and the fetch uses
   * getString. The returned count is again the raw array length.
   */
  public static int getJourCatalogMagidNum(
      String url, List<Map<String, Object>> jourMagidNumList) {
    int years = 0;
    try {
      String urlString = NetUtil.getString(url);
      if (urlString != null) {
        JSONArray results = new JSONArray(urlString);
        Log.d("JSON", "JSON大小为：" + results.length());
        years = results.length();
        for (int i = 0; i < results.length(); i++) {
          Map<String, Object> item = new HashMap<String, Object>();
          JourCatalogInfo jourCatalogInfo = new JourCatalogInfo();
          JSONObject jsonObject = results.getJSONObject(i);
          try {
            jourCatalogInfo.setName(jsonObject.getString("name"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            jourCatalogInfo.setUrl(jsonObject.getString("url"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          item.put("jourCatalogInfo", jourCatalogInfo);
          jourMagidNumList.add(item);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return years;
  }

  /**
   * Fills the caller's list from "result" (singular) and returns "resultcount". The list grows
   * only by the entries parsed, which may be fewer than that count.
   */
  public static int getNPCategoryList(String url, List<NPCategoryInfo> list) {
    int resultcount = 0;
    try {
      String jsonstr = NetUtil.getString(url);
      if (jsonstr != null) {
        JSONObject obj = new JSONObject(jsonstr);
        resultcount = obj.getInt("resultcount");
        JSONArray results = obj.getJSONArray("result");
        for (int i = 0; i < results.length(); i++) {
          JSONObject rslt = results.getJSONObject(i);
          NPCategoryInfo categoryInfo = new NPCategoryInfo();
          try {
            categoryInfo.setNpid(rslt.getString("npid"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            categoryInfo.setNpname(rslt.getString("npname"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            categoryInfo.setPeriod(rslt.getString("period"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            categoryInfo.setIssn(rslt.getString("issn"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            categoryInfo.setImgLink(rslt.getString("imgLink"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          list.add(categoryInfo);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return resultcount;
  }

  /**
   * Catalog counterpart of getNPCategoryList, with the same "resultcount" and "result" keys. Each
   * entry carries only a date and a url.
   */
  public static int getNPCatalogList(String url, List<NPCatalogInfo> list) {
    int resultcount = 0;
    try {
      String jsonstr = NetUtil.getString(url);
      if (jsonstr != null) {
        JSONObject obj = new JSONObject(jsonstr);
        resultcount = obj.getInt("resultcount");
        JSONArray results = obj.getJSONArray("result");
        for (int i = 0; i < results.length(); i++) {
          JSONObject rslt = results.getJSONObject(i);
          NPCatalogInfo catalogInfo = new NPCatalogInfo();
          try {
            catalogInfo.setDate(rslt.getString("date"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            catalogInfo.setUrl(rslt.getString("url"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          list.add(catalogInfo);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return resultcount;
  }

  /**
   * Appends the integer "year" of each array element. An element without a usable year is logged
   * and skipped, so the list can end up shorter than the array.
   */
  public static void getNPYearList(String url, List<Integer> yearList) {
    try {
      String jsonstr = NetUtil.getString(url);
      if (jsonstr != null) {
        JSONArray obj = new JSONArray(jsonstr);
        for (int i = 0; i < obj.length(); i++) {
          JSONObject jsonObject = obj.getJSONObject(i);
          try {
            int year = jsonObject.getInt("year");
            yearList.add(year);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public static void getNPMonthList(String url, List<Integer> monthList) {
    try {
      String jsonstr = NetUtil.getString(url);
      if (jsonstr != null) {
        JSONArray obj = new JSONArray(jsonstr);
        for (int i = 0; i < obj.length(); i++) {
          JSONObject jsonObject = obj.getJSONObject(i);
          try {
            int month = jsonObject.getInt("month");
            // Stores months zero-based, so a reply month of 1 is added as 0 and 12 as 11.
            // getNPYearList and getNPDayList add their values unchanged.
            monthList.add(month - 1);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds days as received, so 31 stays 31, unlike the month shift in getNPMonthList.
   */
  public static void getNPDayList(String url, List<Integer> dayList) {
    try {
      String jsonstr = NetUtil.getString(url);
      if (jsonstr != null) {
        JSONArray obj = new JSONArray(jsonstr);
        for (int i = 0; i < obj.length(); i++) {
          JSONObject jsonObject = obj.getJSONObject(i);
          try {
            int day = jsonObject.getInt("day");
            dayList.add(day);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Downloads raw bytes through NetUtil.getByte and decodes them with BitmapFactory, which returns
   * null when the bytes are not a decodable image. Nothing is caught, and the method declares
   * Throwable, so failures reach the caller.
   */
  public static Bitmap getCoverImage(String imgLink) throws Throwable {
    byte[] bytes = NetUtil.getByte(imgLink);
    Bitmap coverImageBitmap = BitmapFactory.decodeByteArray(bytes, 0,
        bytes.length, null);
    return coverImageBitmap;
  }

  /**
   * Takes JSON text rather than a URL. It flattens the nested layout: every "newsitems" array
   * inside every "newslist" entry adds its items, in order, to one list. Any exception, such as a
   * newslist element that is not an object, stops parsing and returns what was collected up to
   * that point.
   */
  public static ArrayList<NewsInfo> getNewsInfos(String jsonStr) {
    ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
    try {
      if (jsonStr != null) {
        JSONArray jsonArray = new JSONObject(jsonStr).getJSONArray("newslist");
        for (int j = 0; j < jsonArray.length(); j++) {
          JSONArray jsonArray2 = jsonArray.optJSONObject(j).getJSONArray(
              "newsitems");
          for (int i = 0; i < jsonArray2.length(); i++) {
            JSONObject jsonObject3 = (JSONObject) jsonArray2.opt(i);
            NewsInfo newsInfo = new NewsInfo();
            try {
              newsInfo.setTitle(jsonObject3.getString("title"));
            } catch (JSONException e) {
              e.printStackTrace();
            }
            try {
              newsInfo.setHref(jsonObject3.getString("href"));
            } catch (JSONException e) {
              e.printStackTrace();
            }
            list.add(newsInfo);
          }
        }
        // Returns the same list as the final return; for null input, that list is empty.
        return list;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Takes JSON text directly and returns "logoimg", or "" when the text is null, cannot be parsed
   * or lacks the key.
   */
  public static String getSchoolLogoUrl(String jsonStr) {
    String logoPath = "";
    if (jsonStr != null) {
      try {
        JSONObject object = new JSONObject(jsonStr);
        try {
          logoPath = object.getString("logoimg");
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

    }
    return logoPath;
  }

  /**
   * Returns result 0 with a fixed message when no reply arrives. Otherwise it copies "result" and
   * reads extra keys based on its value: 0 also reads "errorCode", 2 reads "regCode", and any
   * other value reads neither. A malformed reply is logged, and the object keeps whatever was set
   * before the failure.
   */
  public static LoginResultInfo getLoginResultInfo(String url) {
    LoginResultInfo loginResult = new LoginResultInfo();
    JSONObject jsonObj;
    // Uses NetUtil.getStringAndCookie, unlike the other fetches here. The call sits outside the
    // try block, so an unchecked exception from it is not caught by this method.
    String jsonStr = NetUtil.getStringAndCookie(url);
    try {
      if (jsonStr == null) {
        loginResult.setResult(0);
        loginResult.setErrorCode("不能连接到服务器");
      } else {
        jsonObj = new JSONObject(jsonStr);
        loginResult.setResult(jsonObj.getInt("result"));
        if (0 == jsonObj.getInt("result")) {
          loginResult.setErrorCode(jsonObj.getString("errorCode"));
        }
        if (2 == jsonObj.getInt("result")) {
          loginResult.setRegCode(jsonObj.getString("regCode"));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return loginResult;
  }

  /**
   * Reads version from inside schoolWapArea. A missing schoolWapArea or version throws, and the
   * default "0" is returned, as it is for a null reply.
   */
  public static String getVersionCode(String url) {
    String versionCode = "0";
    try {
      String jsonStr = NetUtil.getString(url);
      if (jsonStr != null) {
        versionCode = new JSONObject(jsonStr).getJSONObject("schoolWapArea")
            .getString("version");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return versionCode;
  }

  /**
   * Reads schoolWapArea.schools, the same reply layout getVersionCode uses. Each school field is
   * optional. The domain is derived from the OPAC URL only after that URL is set, and is skipped
   * when phoneOpacUrl is missing.
   */
  public static List<SchoolInfo> getSchools(String url) {
    ArrayList<SchoolInfo> schools = new ArrayList<SchoolInfo>();
    try {
      String jsonStr = NetUtil.getString(url);
      if (jsonStr != null) {
        JSONObject jschoolWapArea = new JSONObject(jsonStr)
            .getJSONObject("schoolWapArea");
        JSONArray jSchools = jschoolWapArea.getJSONArray("schools");
        for (int i = 0; i < jSchools.length(); i++) {
          JSONObject jSchool = jSchools.getJSONObject(i);
          SchoolInfo schoolInfo = new SchoolInfo();
          try {
            schoolInfo.setId(jSchool.getInt("schoolid"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            schoolInfo.setName(jSchool.getString("schoolName"));
          } catch (JSONException e1) {
            e1.printStackTrace();
          }
          try {
            schoolInfo.setLogo(jSchool.getString("logoimg"));
          } catch (JSONException e3) {
            e3.printStackTrace();
          }
          try {
            schoolInfo.setOpacUrl(jSchool.getString("phoneOpacUrl"));
            // URLEncoder.encode declares UnsupportedEncodingException, which the JSONException
            // catch here does not handle. Such a failure, or any runtime exception from
            // NetUtil.getDomain, falls through to the outer catch and ends the whole list.
            schoolInfo.setDomain(URLEncoder.encode(
                NetUtil.getDomain(schoolInfo.getOpacUrl()), "utf-8"));
          } catch (JSONException e4) {
            e4.printStackTrace();
          }
          schools.add(schoolInfo);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return schools;
  }

  /**
   * Reads "content" and "pageurl", and stores pageurl with setUrl. get(...).toString() accepts any
   * JSON type, so a number or nested object is stored as its text form.
   */
  public static SearchResultInfo getsearchresult(String url) {
    SearchResultInfo resultinfo = new SearchResultInfo();
    JSONObject jsonObj;
    try {
      String urlString = NetUtil.getString(url);
      if (urlString != null) {
        jsonObj = new JSONObject(urlString);
        try {
          resultinfo.setContent(jsonObj.get("content").toString());
        } catch (JSONException e) {
          e.printStackTrace();
        }
        try {
          resultinfo.setUrl(jsonObj.get("pageurl").toString());
        } catch (JSONException e1) {
          e1.printStackTrace();
        }

      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return resultinfo;
  }

  /**
   * Builds chapter start pages from "chapterpage", an object keyed "1" up to "totalchapter". With
   * totalchapter 3, it reads keys "1", "2" and "3" and stores three single-entry maps such as
   * {"2": page}. A missing key aborts the loop; content and url are already set by then, but
   * setChapterpage is never called. A count of zero or less gives an empty chapter list.
   */
  public static SearchResultInfo1 getEpubresult(String url) {
    int chapterCount;
    JSONObject jobj;
    JSONObject chapterpageJson;
    String chapterNum;
    String chapterPage;
    SearchResultInfo1 r = new SearchResultInfo1();
    ArrayList<Map<String, Object>> chapterpageObject = new ArrayList<Map<String, Object>>();
    try {
      String urlString = NetUtil.getString(url);
      if (urlString != null) {
        jobj = new JSONObject(urlString);
        r.setContent(jobj.get("content").toString());
        r.setUrl(jobj.get("url").toString());
        // totalchapter must be an integer or a numeric string; otherwise getInt throws, and the
        // chapter list is never set.
        chapterCount = jobj.getInt("totalchapter");
        chapterpageJson = jobj.getJSONObject("chapterpage");
        for (int i = 0; i < chapterCount; i++) {
          Map<String, Object> item = new HashMap<String, Object>();
          // Keys are one-based strings, so loop index 0 reads key "1".
          chapterNum = String.valueOf(i + 1);
          chapterPage = chapterpageJson.getString(chapterNum);
          item.put(chapterNum, chapterPage);
          chapterpageObject.add(item);
        }
        r.setChapterpage(chapterpageObject);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return r;
  }

  /**
   * Reads each of the nine fields independently, so a missing key leaves only that field unset. It
   * fetches with getStringWithoutCookie, as getJourInfo does.
   */
  public static JournalDetailInfo getJourDetailInfo(String url) {
    JournalDetailInfo jourInfo = new JournalDetailInfo();
    JSONObject jsonObj;
    try {
      String urlString = NetUtil.getStringWithoutCookie(url);
      if (urlString != null) {
        jsonObj = new JSONObject(urlString);
        try {
          jourInfo.setKname(jsonObj.getString("kname"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        try {
          jourInfo.setAuthor(jsonObj.getString("author"));
        } catch (JSONException e1) {
          e1.printStackTrace();
        }
        try {
          jourInfo.setPublishDate(jsonObj.getString("publishDate"));
        } catch (JSONException e2) {
          e2.printStackTrace();
        }
        try {
          jourInfo.setQihao(jsonObj.getString("qihao"));
        } catch (JSONException e3) {
          e3.printStackTrace();
        }
        try {
          jourInfo.setAuthorUnit(jsonObj.getString("authorUnit"));
        } catch (JSONException e4) {
          e4.printStackTrace();
        }
        try {
          jourInfo.setFrom(jsonObj.getString("from"));
        } catch (JSONException e5) {
          e5.printStackTrace();
        }
        try {
          jourInfo.setKeyWord(jsonObj.getString("keyWord"));
        } catch (JSONException e6) {
          e6.printStackTrace();
        }
        try {
          jourInfo.setPage(jsonObj.getString("page"));
        } catch (JSONException e7) {
          e7.printStackTrace();
        }
        try {
          jourInfo.setSsnum(jsonObj.getString("ssnum"));
        } catch (JSONException e8) {
          e8.printStackTrace();
        }

      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return jourInfo;
  }

  /**
   * Reuses LoginResultInfo, but unlike getLoginResultInfo it reads "result" and "errorCode"
   * independently of each other and of the result value. It fetches with NetUtil.getString. A null
   * reply leaves both fields at their defaults instead of setting the fixed message.
   */
  public static LoginResultInfo getCompleteResultInfo(String url) {
    LoginResultInfo loginResult = new LoginResultInfo();
    JSONObject jsonObj;
    try {
      String urlString = NetUtil.getString(url);
      if (urlString != null) {
        jsonObj = new JSONObject(urlString);
        try {
          loginResult.setResult(jsonObj.getInt("result"));
        } catch (JSONException e4) {
          e4.printStackTrace();
        }
        try {
          loginResult.setErrorCode(jsonObj.getString("errorCode"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return loginResult;
  }

  /**
   * Appends one VideoSearchInfo per element of "results" to the caller's list and returns
   * "hitcount". Each of the nine video fields is optional. A null reply returns 0 and leaves the
   * list untouched.
   */
  public static int getVideoSearchResults(String url,
      List<VideoSearchInfo> videos) {
    int hitcount = 0;
    try {
      String jsonStr = NetUtil.getString(url);
      if (jsonStr != null) {
        JSONObject jobj = new JSONObject(jsonStr);
        hitcount = jobj.getInt("hitcount");
        JSONArray jvideos = jobj.getJSONArray("results");
        for (int i = 0; i < jvideos.length(); i++) {
          JSONObject jvideo = jvideos.getJSONObject(i);
          VideoSearchInfo videoInfo = new VideoSearchInfo();
          try {
            videoInfo.setCatedoc(jvideo.getString("catedoc"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            videoInfo.setDxid(jvideo.getString("dxid"));
          } catch (JSONException e1) {
            e1.printStackTrace();
          }
          try {
            videoInfo.setIntroduction(jvideo.getString("introduction"));
          } catch (JSONException e2) {
            e2.printStackTrace();
          }
          try {
            videoInfo.setKeyword(jvideo.getString("keyword"));
          } catch (JSONException e3) {
            e3.printStackTrace();
          }
          try {
            videoInfo.setOther(jvideo.getString("other"));
          } catch (JSONException e4) {
            e4.printStackTrace();
          }
          try {
            videoInfo.setPicurl(jvideo.getString("picurl"));
          } catch (JSONException e5) {
            e5.printStackTrace();
          }
          try {
            videoInfo.setSubtitles(jvideo.getString("subtitles"));
          } catch (JSONException e6) {
            e6.printStackTrace();
          }
          try {
            videoInfo.setVideolink(jvideo.getString("videolink"));
          } catch (JSONException e7) {
            e7.printStackTrace();
          }
          try {
            videoInfo.setVideotitle(jvideo.getString("videotitle"));
          } catch (JSONException e8) {
            e8.printStackTrace();
          }
          videos.add(videoInfo);
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return hitcount;
  }

  /**
   * Builds the digest input in a fixed order: the URL-encoded sw, then pages as given, then a
   * constant suffix. A null sw or pages is skipped. For sw "a b" and pages "12", the input starts
   * with "a+b12", because URLEncoder uses form encoding, where a space becomes "+".
   */
  public static String getJouralEnc(String sw, String pages) {
    StringBuffer sb = new StringBuffer("");
    if (sw != null) {
      try {
        sb.append(URLEncoder.encode(sw, "utf-8"));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    if (pages != null) {
      sb.append(pages);
    }
    // signing salt appended before hashing
    sb.append("JOURNAL_SIGN_SECRET_PLACEHOLDER");
    // Uppercases any letters in the string returned by Md5Util.strToMd5_32, so the result only
    // matches other values that use the same case.
    return Md5Util.strToMd5_32(sb.toString()).toUpperCase();
  }
}

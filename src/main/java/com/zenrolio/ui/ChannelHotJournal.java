/*
 * Shows the journal channel's list of hot journals and sends taps, the category button, back and
 * search to other screens through the host activity. getDataList turns the JSON list at the
 * intent's "url" extra into maps that each hold one BookInfo under "bookInfo". onGridViewItemClick
 * reads that same key back to build the detail intent. onResume starts a load only while dataList
 * is empty.
 */
package com.zenrolio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrolio.document.BookInfo;
import com.zenrolio.util.JsonParser;
import com.zenrolio.util.StatWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChannelHotJournal extends ChannelActivity {

	/**
	 * The activity itself, used as the Context for every Intent this class builds.
	 */
	private final Context context=this;
	public static final String    URL_HOST                                    = "http://qk.library.example/";
	public static final String    URL_DOMAIN                              = "jour.m.reader.example";
	public static final String    URL_SEARCH="http://book.library.example/jsonsearch.jsp?sw=%s&channel=searchJour&Pages=";//电子期刊检索&分页
	public static final String    JOURNAL_SEARCH_REQUEST_URL_SORT_BY_TIME = "http://book1.m.reader.example/jsonsearch.jsp?sw=%s&channel=searchJour&Sort=1&Pages=";
    public static final String    DETAIL_PATH = "views/iphone/";
    private static final String URL_CATALOG  = "http://jour.m.reader.example/views/specific/mobilejson/searchJourInfobyjson.jsp?magid=";//电子期刊目录
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btnCategory.setText("分类");

	}
	
	/**
	 * Never returns null. A parse failure or any exception is swallowed and yields the empty list,
	 * so callers see no items rather than an error; this includes the NullPointerException from
	 * objs.size() when the parser returns null. Each entry is a new one-entry map, kept in the
	 * parser's order.
	 */
	protected ArrayList<Map<String, Object>> getDataList(){
		Intent intent = getIntent();
		String url=intent.getStringExtra("url");
		ArrayList<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
		try{

			ArrayList<BookInfo> objs=(ArrayList<BookInfo>) JsonParser.getListHotBook(url);	
		   if(objs.size()>0){
		   for(int i=0;i<objs.size();i++){
			   BookInfo bObj = new BookInfo();
     		   Map<String,Object> map=new HashMap<String,Object>();
     		   bObj=objs.get(i);
     		   map.put("bookInfo", bObj);
     		   data.add(map);
		   }
		   return data;
		   }
		 }catch(Exception e ){
			 
		 }
		return data;
	}

	@Override
    protected void onGridViewItemClick(Map<String, Object> selectedItem) {
        // Relies on getDataList having stored the item under "bookInfo". A map without that key
        // gives null here, and the getter calls below then throw.
        BookInfo bookInfo = (BookInfo) selectedItem.get("bookInfo");

        // The intent goes to the host's switchActivity with a tag instead of startActivity, so the
        // host held in HomeHostActivity.context opens the next screen.
        Intent intent = new Intent(context, JourContentActivity.class);
        intent.putExtra("magid", bookInfo.getMagid());
        intent.putExtra("title", bookInfo.getTitle());
        intent.putExtra("issn", bookInfo.getIssn());
        intent.putExtra("imgLink", bookInfo.getImgLink());
        intent.putExtra("period", bookInfo.getPeriod());
        ((HomeHostActivity)HomeHostActivity.context).switchActivity("JourContentActivity", intent);
	}

	@Override
	protected void onResume() {
		// Loading only when empty means that coming back to this screen keeps the items already
		// fetched instead of requesting them again.
		if(dataList.isEmpty()){
			asynGetDataList();
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		backToHomeActivity();
	}

	@Override
    protected void onCateBtnPressed() {
        Intent intent = new Intent(context, JournalCategoryActivity.class);
        ((HomeHostActivity)HomeHostActivity.context).switchActivity("journalCategoryActivity", intent);
        StatWrapper.onJournalBrowse(context);
	}

	@Override
	protected void onBackBtnPressed() {
		backToHomeActivity();
	}

	private void backToHomeActivity(){
		((HomeHostActivity)HomeHostActivity.context).back();
	}

	@Override
	public void setTvHotBookRecommend() {
		tvHotBookRecommend.setText("期刊");
	}

	@Override
	protected void doSearch(String sw, String kw) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        Bundle bundle = new Bundle();
        // The same sw fills the %s of the plain and the time-sorted search URLs, and it fills the
        // history URL twice.
        bundle.putString("searchPath", String.format(URL_SEARCH, sw));
        bundle.putString("sortUrl", String.format(JOURNAL_SEARCH_REQUEST_URL_SORT_BY_TIME, sw));
        bundle.putString("domain", URL_HOST + DETAIL_PATH);
        // String.format fills searchDomain with URL_DOMAIN, classifyId with 12, and both remaining
        // %s with sw. Each %% in the pattern comes out as one literal percent sign.
        bundle.putString("searchHistory", String.format("http://wap.library.example/api/hisfav/search/addSearch.jspx?searchDomain=%s&classifyId=%d&userName=&formula=%%28%%E6%%89%%80%%E6%%9C%%89%%E5%%AD%%97%%E6%%AE%%B5%%3D%s%%29&sw=%s&ec=gbk&searchNum=",
                URL_DOMAIN, Integer.valueOf(12), sw, sw));
        // "YES" goes with the sortUrl above. The newspaper channel sends "NO" and no sortUrl.
        bundle.putString("hasSort", "YES");
        bundle.putString("type", "journal");
        bundle.putString("title", "期刊搜索");
        bundle.putString("keywords", kw);
        intent.putExtras(bundle);
        ((HomeHostActivity)HomeHostActivity.context).switchActivity("searchResultActivity", intent);
        // The box is cleared only after the switch is requested, so the typed text is not left on
        // this screen.
        etSearchBox.setText("");
        StatWrapper.onSearchJournal(this);
	}
	
}

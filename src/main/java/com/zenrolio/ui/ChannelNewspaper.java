/*
 * Shows the newspaper channel's hot titles as paged grids and sends taps, navigation, back and
 * search to other screens through the host activity. getDataList builds one map per BookInfo,
 * keyed "bookInfo", from the JSON at the "url" extra. initPageList splits dataList into pages of
 * itemOnePage entries and routes each grid's taps to onGridViewItemClick. That method reads the
 * key back and builds the detail intent, including a catalog URL. onResume fetches only while
 * dataList is empty.
 */
package com.zenrolio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenrolio.R;
import com.zenrolio.document.BookInfo;
import com.zenrolio.util.JsonParser;
import com.zenrolio.util.StatWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelNewspaper extends ChannelActivity {
	
	private final Context context=this;
	public static final String    URL_HOST                                    = "http://book.library.example/";  
    public static final String    URL_DOMAIN                                  = "newspaper.m.reader.example";
	/**
	 * Built from URL_HOST when the class initializes. The %s is replaced by the search word in
	 * doSearch.
	 */
	public static final String    URL_SEARCH                                  = URL_HOST+"jsonsearch.jsp?sw=%s&channel=searchNP&Pages=";
	public static final String    DETAIL_PATH                                 = "views/iphone/";                     // 报纸详细
    /**
     * The newspaper id is appended directly after "npid=" in onGridViewItemClick.
     */
    private static final String URL_CATALOG  = "http://newspaper.m.reader.example/views/specific/mobilejson/searchNPInfobyjson.jsp?npid=";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btnCategory.setText("导航");
	}
	
	/**
	 * Never returns null. A parse failure or any exception, including a null list from the parser,
	 * is swallowed and gives the empty list.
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
	protected void initPageList(){
	   // Both lists are cleared first, so each page's view and adapter are added at the same
	   // index.
	   pageList.clear();
        adapterList.clear();
        for (int i = 0; i < dataList.size(); i += itemOnePage) {
             View view = LayoutInflater.from(context).inflate(R.layout.hotbook_page_item, null);
             GridView gvHotBooks = (GridView) view.findViewById(R.id.gvHotBooks);
             // Set on every page grid in code. setColumnWidth takes pixels, and the padding is
             // removed on all four sides.
             gvHotBooks.setColumnWidth(150);          
             gvHotBooks.setPadding(0, 0, 0, 0);    
        	 List<Map<String, Object>> sublist;  
        	 // With 7 items and itemOnePage 3, i takes 0, 3 and 6, and the pages get items 0–3,
        	 // 3–6 and 6–7. When i + itemOnePage equals the size exactly, the else branch yields
        	 // the same slice.
        	 if (i + itemOnePage < dataList.size()) {
                // Copying each slice into a new ArrayList gives every page its own list, so the
                // page stays valid even if dataList is later changed structurally.
                sublist = new ArrayList<Map<String, Object>>(dataList.subList(i, i + itemOnePage));	
            } else {
                sublist = new ArrayList<Map<String, Object>>(dataList.subList(i, dataList.size()));
            }
            HotBookAdapter hotBookAdapter = new HotBookAdapter(context, sublist, R.layout.hotbook_page_book_item);
            gvHotBooks.setAdapter(hotBookAdapter);
            hotBookAdapter.notifyDataSetChanged();
            // Taps are routed to onGridViewItemClick below, which needs the "bookInfo" entry set
            // by getDataList.
            gvHotBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {         
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	Map<String, Object> selectedItem = (Map<String, Object>) parent.getItemAtPosition(position);
                	onGridViewItemClick(selectedItem);
                }
            });
            gvHotBooks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                	Map<String, Object> selectedItem = (Map<String, Object>) parent.getItemAtPosition(position);
                	return onGridViewItemLongClick(selectedItem);
                }
            });
            adapterList.add(hotBookAdapter);
            pageList.add(view);
        }
	}
	
	@Override
    protected void onGridViewItemClick(Map<String, Object> selectedItem) {
        BookInfo bookInfo = (BookInfo) selectedItem.get("bookInfo");
        Intent intent = new Intent(context, NPDetailInfoActivity.class);
        // For npid "abc", the catalog extra becomes URL_CATALOG followed by "abc". The id is also
        // passed on its own as "npId".
        intent.putExtra("catalog", URL_CATALOG + bookInfo.getNpid());
        intent.putExtra("npId", bookInfo.getNpid());
        intent.putExtra("title", bookInfo.getTitle());
        intent.putExtra("imgLink", bookInfo.getImgLink());
        intent.putExtra("issn", bookInfo.getIssn());
        intent.putExtra("period", bookInfo.getPeriod());
        ((HomeHostActivity)HomeHostActivity.context).switchActivity("NPDetailInfoActivity", intent);
	}
	

	@Override
	protected void onResume() {
		// Fetching only while dataList is empty keeps already loaded titles when the screen
		// resumes.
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
        // The button relabeled in onCreate opens NPCategoryActivity here and logs a
        // newspaper-browse statistic.
        Intent intent = new Intent(context, NPCategoryActivity.class);
        ((HomeHostActivity)HomeHostActivity.context).switchActivity("NPCategoryActivity", intent);       
        StatWrapper.onNewspaperBrowse(context);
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
		tvHotBookRecommend.setText("报纸");
		
	}

    @Override
    protected void doSearch(String sw, String kw) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("searchPath", String.format(URL_SEARCH, sw));
        bundle.putString("domain", URL_HOST + DETAIL_PATH);
        // The domain is URL_DOMAIN and the classifyId is 24. Both remaining %s take sw, and each
        // %% becomes one literal percent sign.
        bundle.putString("searchHistory", String.format("http://wap.library.example/api/hisfav/search/addSearch.jspx?searchDomain=%s&classifyId=%d&userName=&formula=%%28%%E6%%89%%80%%E6%%9C%%89%%E5%%AD%%97%%E6%%AE%%B5%%3D%s%%29&sw=%s&ec=gbk&searchNum=",
                URL_DOMAIN, Integer.valueOf(24), sw, sw));
        
         // "NO" goes with the absence of a sortUrl, whereas the journal channel sends "YES" and a
         // sort URL.
         bundle.putString("hasSort", "NO");
        bundle.putString("type", "newspaper");
        bundle.putString("title", "报纸搜索");
        bundle.putString("keywords", kw);
        intent.putExtras(bundle);
        ((HomeHostActivity)HomeHostActivity.context).switchActivity("searchResultActivity", intent);
        etSearchBox.setText("");
        StatWrapper.onSearchNewspaper(this);
    }
	

}

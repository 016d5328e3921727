/*
 * Shows the video channel's hot series as paged grids and opens a series, the category list or a
 * search through the host activity. getDataList downloads and parses the XML feed named by the
 * "url" extra and stores each SeriesInfo under "videoInfo". downloadCover and the tap listener
 * built in initPageList both read that key. initPageList slices dataList into pages of itemOnePage
 * items, each page with its own GridView and HotVideoAdapter. It adds one view and one adapter per
 * page, so pageList and adapterList stay index-aligned.
 */
package com.zenrolio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.video.document.SeriesInfo;
import com.elnoren.video.parser.XmlParserFactory;
import com.zenrolio.R;
import com.zenrolio.logic.CoverService;
import com.zenrolio.util.StatWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelHotVideo extends ChannelActivity {
	
	private String TAG = ChannelHotVideo.class.getSimpleName();
	/**
	 * The %s is replaced by the search word in doSearch.
	 */
	private String URL_SEARCH = "http://www.video.example/ipad/getdata.aspx?action=searchtopic&kw=%s";
	/**
	 * Passed unchanged to CategoryVideoActivity as the "cateUrl" extra.
	 */
	String sUrlCateName = "http://www.video.example/ipad/getdata.aspx?action=cate&u=&type=1";
	private final Context context = this;
	ArrayList<SeriesInfo> listvideo = new ArrayList<SeriesInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Unlike the journal and newspaper channels, this can return null: any nonzero response code
	 * from the parser sets data to null after logging. An exception is swallowed and returns data
	 * as it stood at that moment, which may be partly filled.
	 */
	protected ArrayList<Map<String, Object>> getDataList(){
		Intent intent = getIntent();
		String url=intent.getStringExtra("url");
		ArrayList<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
		
		try{
			      Log.d(TAG, "get-CategoryData");
		        	XmlParserFactory xmlParserCateAll = new XmlParserFactory();
		        	xmlParserCateAll.getRequestFile(url);
		        	int ires = xmlParserCateAll.getResponse();
		        	// Only code 0 leads to parsing the series list. The codes -1, 1 and 2, and any
		        	// other nonzero value, each just pick a different log message before the null
		        	// result.
		        	if(ires != 0){
		        		if(ires == -1){
		        			Log.d(TAG, "初始化失败！-get-CategoryData");
		        		}
		        		else if(ires == 1){
		        			Log.d(TAG, "下载失败！-get-CategoryData");
		        		}
		        		else if(ires == 2){
		        			Log.d(TAG, "数据长度为0-get-CategoryData");
		        		}
		        		else {
		        			Log.d(TAG, "解析失败！-get-CategoryData");
		        		}
		        		data = null;
		        	}else {
		        		ArrayList<SeriesInfo> objs = xmlParserCateAll.getTopSeriesInfoListPull();
		        		// Feed order is kept. An empty series list leaves data empty but not null.
		        		if(objs.size()>0){
		        			 for(int i=0; i<objs.size(); i++){
		        			 SeriesInfo vObj = new SeriesInfo();
		 		    		   Map<String,Object> map=new HashMap<String,Object>();
		 		    		   vObj=objs.get(i);
		 		    		   map.put("videoInfo", vObj);
		 		    		   data.add(map);
		        			}
		        			
		        		}
		 		                      
		        	}
		 }
		catch(Exception e ){
			 
		 }
		return data;
	}

	@Override
	protected void onResume() {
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
        Intent intent = new Intent(context, CategoryVideoActivity.class);
        intent.putExtra("cateUrl", sUrlCateName);
        ((HomeHostActivity)HomeHostActivity.context).switchActivity("categoryvideoActivity", intent);
        StatWrapper.onVideoBrowse(context);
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
		tvHotBookRecommend.setText("视频");
	}

	@Override
	protected void downloadCover(List<Map<String, Object>> tmpList) {
        // A null list is skipped. Every item must hold a SeriesInfo under "videoInfo", or getCover
        // throws. Each cover request carries its own message obtained from handler with what set
        // to 1, passed to downloadCover together with the cover URL.
        if (tmpList != null) {
            for (Map<String, Object> map : tmpList) {
                SeriesInfo bookInfo = (SeriesInfo) map.get("videoInfo");
                    String url = bookInfo.getCover();
                    Message msg = handler.obtainMessage(1);
                    ((CoverService)CoverService.context).downloadCover(url, msg);
            }

        }
    }

	@Override
	protected void initPageList() {
		// Both lists are cleared before rebuilding, so each page's view and adapter land at the
		// same index.
		pageList.clear();
        adapterList.clear();
        // With 10 items and itemOnePage 4, i takes 0, 4 and 8, and the pages get items 0–4, 4–8
        // and 8–10. The sublists are views of dataList, not copies, so dataList must not change
        // structurally while these adapters use them. The newspaper channel copies its sublists
        // instead.
        for (int i = 0; i < dataList.size(); i += itemOnePage) {

            View view = LayoutInflater.from(context).inflate(R.layout.hotvideo_page_item, null);
            GridView gvHotBooks = (GridView) view.findViewById(R.id.gvHotBooks);
            List<Map<String, Object>> sublist;
            if (i + itemOnePage < dataList.size()) {
                sublist = dataList.subList(i, i + itemOnePage);
            } else {
                sublist = dataList.subList(i, dataList.size());
            }
            HotVideoAdapter hotVideoAdapter = new HotVideoAdapter(context, sublist, R.layout.hotvideo_page_video_item);
            gvHotBooks.setAdapter(hotVideoAdapter);
            hotVideoAdapter.notifyDataSetChanged();
            // A tap opens SearchVideoItemActivity directly with the series title and serid,
            // instead of going through onGridViewItemClick.
            gvHotBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map<String, Object> selectedItem = (Map<String, Object>) parent.getItemAtPosition(position);
                   
                  SeriesInfo bookInfo = (SeriesInfo) selectedItem.get("videoInfo");
                  Intent intent = new Intent(ChannelHotVideo.this,SearchVideoItemActivity.class);
              	  Bundle bundle = new Bundle();
              	  bundle.putString("title", bookInfo.getTitle());
              	  bundle.putString("serid", new String(bookInfo.getSerid()));
                  intent.putExtras(bundle);
                  Log.i("dbg", new String(bookInfo.getSerid()));
                  
                  ((HomeHostActivity)HomeHostActivity.context).switchActivity("searchvideohotActivity", intent);
                }
            });
            // Long clicks go to the inherited onGridViewItemLongClick. Its return value tells the
            // grid whether the event was consumed.
            gvHotBooks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Map<String, Object> selectedItem = (Map<String, Object>) parent.getItemAtPosition(position);
                	return onGridViewItemLongClick(selectedItem);
                }
            });
            adapterList.add(hotVideoAdapter);
            pageList.add(view);
        }
		
	}

	@Override
	protected void doSearch(String sw, String kw) {
        // Video search sends only searchPath, title and keywords. It sends no domain, history URL
        // or sort settings, unlike the journal and newspaper searches.
        Intent intent = new Intent(context, VideoSearchResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("searchPath", String.format(URL_SEARCH, sw));
        bundle.putString("title", "视频搜索");
        bundle.putString("keywords", kw);
   
        intent.putExtras(bundle);
        ((HomeHostActivity)HomeHostActivity.context).switchActivity("videoSearchResultActivity", intent);
        etSearchBox.setText("");
        StatWrapper.onSearchVideo(this);
	}
	
}

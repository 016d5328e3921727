/*
 * Loads a video page and pulls out the address it redirects to, then opens VideoWebPlayer with
 * that address and the title. onCreate stores the "url" and "title" extras before calling
 * loading(), and process reads those fields.
 */
package com.zenrolio.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.pathserver.LoadingActivity;
import com.zenrolio.util.NetUtil;

public class GetVideoBackUrl extends LoadingActivity{

	private String url;
	
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent  intent = getIntent();
		url= intent.getStringExtra("url");
		title=intent.getStringExtra("title");
		loading();
	}
	@Override
	protected int process(Intent response) {
		 String content = NetUtil.getString(url);
		 int iStart = -1;
		 int iEnd = -1;
		 // For the content <script>location.href="v.mp4";</script>, indexOf gives 8, skipping the
		 // prefix gives 23, the next quote is at 28, and the extracted address is v.mp4.
		 if(content != null){
			iStart = content.indexOf("location.href=\"");
	        iEnd = content.lastIndexOf("\"");
	         if(iStart>-1){
	        	 // skip past the location.href=" prefix
	        	 iStart = iStart+15;
	        	 iEnd = content.indexOf("\"", iStart);
	         }
		 }
        
		 // Without the prefix or a closing quote, the whole page text is passed to the player as
		 // its url. If the fetch returned null, the url passed is null.
		 if(iStart > -1 && iStart < iEnd){
			 content = content.substring(iStart, iEnd);
		 }
		 startWebVideoPlayer(title, content);
		return 0;
	}
	
	private void startWebVideoPlayer(String title, String url){
		 Intent intent= new Intent(GetVideoBackUrl.this, VideoWebPlayer.class);
		 intent.putExtra("title", title);
		 intent.putExtra("url", url);
		 startActivity(intent);
	}
}

/*
 * Answers calls from a course card's web page. play sends a video payload to PlayerActivity and
 * any other type to file handling. doWork opens an assignment page in BaseWebViewActivity. A file
 * whose type can be opened is opened from local storage if it is already there, otherwise it is
 * queued with DownloadUtils. The public knowledgeId, courseId and clazzId fields start null and
 * are only read here, so they must be assigned before calls for the work URL and player extras to
 * carry them.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.common.utils.DownloadUtils;
import com.android.common.utils.EditorNativeObject;
import com.android.common.utils.FileUtils;
import com.android.common.utils.LogUtils;
import com.android.common.utils.StringUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.BaseWebViewActivity;
import com.elnoren.fanya.aphone.ui.PlayerActivity;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.model.DownloadBean;
import com.elnoren.fanya.common.model.VideoBean;

import java.io.File;

import org.json.JSONObject;

public class CardJsCall implements EditorNativeObject.JsCall {

	private Context context;
	public String cardId;
	public String knowledgeId;
	public String courseId;
	public String clazzId;	
	public static final String TAG = "CardWebView";

	public CardJsCall(Context context){
		this.context = context;
	}
	
	
	@Override
	public void play(JSONObject json, WebView webview) {
		Log.d(TAG, json.toString());
		try {
			// getString throws when "type" is absent, and the catch below only logs it, so such a
			// payload does nothing.
			String type = json.getString("type");
			if ( "video".equals(type) ){
				openVideo(json);
			} else { //其他类型打开文件
				openFile(type, json);
			}
		}catch (Exception ex){
			LogUtils.e(ex.toString(),ex);
		}
	}


	@Override
	public void doWork(JSONObject json, WebView webView) {
		Log.d(TAG, "doWork:" + json);

		// Starts the activity from the web view's own context, not the one passed to the
		// constructor.
		Context context = webView.getContext();

		String userId = MoocConfig.getUserid(context);
		// Without a stored user id nothing opens.
		if(StringUtils.isEmpty(userId)) return;

		String url = "http://course.fanya.elnoren.com/android/mworkspecial?workid=%s&schoolid=%s&needRedirect=true&knowledgeid=%s&courseid=%s&curschoolid=%s&userid=%s";
		String workId = json.optString("workid");
		String schoolId = MoocConfig.getSchool(context).id;
		// The user's school id fills both schoolid and curschoolid, and a missing "workid" becomes
		// an empty string rather than null.
		url = String.format(url, workId, schoolId, knowledgeId, courseId, MoocConfig.getSchool(context).id, userId);

		Intent i = new Intent(context, BaseWebViewActivity.class);
		i.putExtra("url", url);
		context.startActivity(i);
	}
	
	public void openVideo(JSONObject json){
		VideoBean video = new VideoBean();
		String url = json.optString("http");		
		video.setUrl(url);
		video.setDuration(json.optInt("duration"));
		video.setObjectid(json.optString("objectid"));
		video.setJobid(json.optString("jobid"));
		
		video.setFastforward(json.optBoolean("fastforward"));
		video.setVbegin(json.optInt("vbegin"));
		video.setVend(json.optInt("vend"));
		video.setScreenshot(json.optString("screenshot"));
		// A missing, zero or negative interval falls back to 120; for example
		// "reportTimeInterval": 0 reports every 120.
		int reportTimeInterval = json.optInt("reportTimeInterval");
		if ( reportTimeInterval <= 0 ){
			reportTimeInterval = 120;
		}
		video.setReportTimeInterval(reportTimeInterval);
		video.setReportUrl(json.optString("reportUrl"));
			
		Uri uri  = Uri.parse(url);
		Intent intent = new Intent(context,PlayerActivity.class);
		intent.setDataAndType(uri, "video/*");
		intent.putExtra("video", video);
		intent.putExtra("clazzId", clazzId);
		intent.putExtra("knowledgeId", knowledgeId);
		context.startActivity(intent);
	}
	
	public void openFile(String type, JSONObject json){
		String objectid = json.optString("objectid");
		String download = json.optString("download");
		json.optString("wap");
		String filename = json.optString("filename");
		
		
		if ( FileUtils.canOpenFileType(context, type)){
			Log.d(TAG, "can open file");
			// objectid and type are joined into a local file name, so each must be a single path
			// segment; an objectid of "../x" or a type containing '/' stops here.
			if ( !isSingleName(objectid) || !isSingleName(type) ){
				Log.w(TAG, "invalid file name: " + objectid + "." + type);
				return;
			}
			File file = FileUtils.getFile(objectid, type);
			// An existing file is opened at once; otherwise a download is queued to that same path
			// under the display filename.
			if ( file.isFile() ){
				openFile(type, file);
			} else {
				downloadFile(type, download, file, filename);
			}
		} else {
			String tip = context.getString(R.string.can_not_open_doc_tip, type);
			// Only office documents, PDF and plain text get the extra suggestion appended to the
			// tip.
			if ( "doc".equals(type) || "docx".equals(type) ||
					"xls".equals(type) || "xlsx".equals(type) ||
					"ppt".equals(type) || "pptx".equals(type) ||
					"pdf".equals(type) || "txt".equals(type) ){
				tip += "(" + context.getString(R.string.recommend_wps) + ")";
			}
			Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
		}
	}
	
	public void openFile(String type, File file){
		FileUtils.openFile(context, type, file);
	}

	/**
	 * Returns false for null, ".", "..", and any name holding a slash, a backslash or a NUL
	 * character.
	 */
	private static boolean isSingleName(String name){
		return name != null && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0;
	}
	
	public void downloadFile(String type, String url, File file, String filename){
		DownloadBean download = new DownloadBean();
		download.fileType = type;
		download.downloadUrl = url;
		download.filePath = file;
		download.docName = filename;
		
		DownloadUtils.addDownload(context, download);
	}



}

/*
 * Handles a VIEW intent for a share link: reads its id parameter and, on a worker thread, asks the
 * server for the real parameter string. On success it sends a new VIEW intent with a custom-scheme
 * URI built from those parameters, and on a failed lookup it shows a toast. The activity finishes
 * after the attempt, or at once when the intent has no data.
 */
package com.gartetor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.superlib.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析分享链接并跳转到对应页面
 */
public class OpenShareActivity extends Activity {
	/**
	 * 获取openshare真实的url参数
	 */
	public static final String GET_REAL_PARM_URL = "http://api.example/apis/other/getUrlParas.jspx?id=";
	
	/**
	 * Lets the worker thread post the toast to the looper this handler was created on.
	 */
	private static final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		final Uri uri=intent.getData();
		if(uri==null){
			finish();
			return;
		}
		new Thread(){				
			@Override
			public void run() {
				String id = uri.getQueryParameter("id");
				// A missing or empty id skips the lookup and just finishes.
				if(!StringUtil.isEmpty(id)){
					String parm = getRealParm(id);
					if(!StringUtil.isEmpty(parm)){
						String str_url = "chaoxingshare://info?" + parm;
						Uri uri = Uri.parse(str_url);
						toMainActivity(uri);
					}
				}
				OpenShareActivity.this.finish();
			};
		}.start();
		
	}
	
	/**
	 * Returns the trimmed paras when the response has result "1"; a missing key throws
	 * JSONException, which is logged. Every other path shows the error toast and returns null.
	 */
	private String getRealParm(String id){
		String content = NetUtil.getString(GET_REAL_PARM_URL+id);
		if(content!=null) {
			try {
				JSONObject jo = new JSONObject(content);
				String result = jo.getString("result");
				if("1".equals(result)){
					JSONObject jo_msg = jo.getJSONObject("msg");
					String paras = jo_msg.getString("paras");
					if (!StringUtil.isEmpty(id)) {
						return paras.trim();
					}
				}
			} catch (JSONException e) {
				Log.w("OpenShareActivity", "getRealParm error!", e);
			}
		}
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(OpenShareActivity.this, R.string.parse_parms_error, Toast.LENGTH_SHORT).show();
			}
		});
		return null;
	}

	/**
	 * Implicit intent; the system resolves it to whatever activity handles the scheme.
	 */
	private void toMainActivity(Uri uri) {
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 intent.setData(uri);
		 startActivity(intent);
	}
}

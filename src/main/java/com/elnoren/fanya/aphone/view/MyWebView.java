/*
 * WebView that renders HTML fragments inside a bundled template and lets the page start native
 * video playback. The constructor makes the view transparent and software-rendered and enables
 * JavaScript. It sends every navigation either nowhere (nativeapi: URLs) or to an external app,
 * and toggles the progress bar set by showHtml as pages start and finish. showHtml puts the
 * fragment into template.html from the assets and registers JsCaller, whose play handler turns a
 * JSON video description into a PlayerActivity launch.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.common.utils.EditorNativeObject;
import com.android.common.utils.LogUtils;
import com.elnoren.fanya.aphone.ui.PlayerActivity;
import com.elnoren.fanya.common.model.VideoBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class MyWebView extends WebView {

    /**
     * Set by showHtml; the page callbacks show it on start and hide it on finish, and skip it
     * while it is null.
     */
    protected View progressBar;
    
    @android.annotation.SuppressLint("NewApi")
    public MyWebView(Context context, AttributeSet attrs){
        super(context,attrs);
        // Color 0 is fully transparent, so whatever lies behind the view shows through.
        setBackgroundColor(0);
        closeHardware(this);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView itself never navigates: nativeapi:
                // links are swallowed, and anything else opens in whichever app handles
                // ACTION_VIEW.
                if (url != null && url.startsWith("nativeapi:")) {
                    return true;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.d(url);
                super.onPageStarted(view, url, favicon);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            
        });
        setWebChromeClient(new WebChromeClient() {  
            @Override  
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {  
                Log.d("MyWebView","url:"+url+"\nmessage:"+message);
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                // The toast is extra; the default alert handling still runs afterwards.
                return super.onJsAlert(view, url, message, result); 
            }  
        });
        WebSettings setting = getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setPluginState(WebSettings.PluginState.ON);
    }
    
    /**
     * Switches the view to a software layer through reflection, so the class still loads where
     * setLayerType does not exist; below API 11 nothing happens, and any failure is only printed.
     */
    public static void closeHardware(View view){
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                final Method method = view.getClass().getMethod("setLayerType", int.class, Paint.class);
                method.invoke(view, View.LAYER_TYPE_SOFTWARE, null);
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requests a redraw on every measure pass before measuring.
        this.invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    public void showHtml(String html,View progressBar) {
        // Uses a fixed base URL, against which relative links in the content resolve.
        showHtml(html, "http://mooc.example",progressBar);
    }
    
    public void showHtml(String html,String baseUrl,View progressBar) {
        // An empty fragment loads nothing and only hides the given progress bar, leaving the field
        // unchanged.
        if(TextUtils.isEmpty(html)){
            LogUtils.e("html is empty");
            if(progressBar!=null){
                progressBar.setVisibility(INVISIBLE);
            }
        }else {
            this.progressBar=progressBar;
            // Every {content} in the template is replaced with the raw fragment; if the asset
            // cannot be read, the page loads empty.
            loadDataWithBaseURL(baseUrl, getFromAssets(getContext(), "template.html").replace("{content}", html), "text/html", "UTF-8", null);
            EditorNativeObject.inject(this).on(JsCaller);
        }
    }
    
    private static final EditorNativeObject.JsCall JsCaller=new EditorNativeObject.JsCall() {
        
       // Only type "video" acts. Missing fields fall back to empty strings, 0 or false, and a
       // missing type throws, which is logged.
       @Override
       public void play(JSONObject obj, WebView webView) {
           System.out.println(obj);
           try {
               String type = obj.getString("type");
               if ("video".equals(type)) {
                   VideoBean video=new VideoBean();
                   String http = obj.optString("http");
                   video.setUrl(http);
                   video.setDuration(obj.optInt("duration"));
                   video.setObjectid(obj.optString("objectid"));
                   video.setJobid(obj.optString("jobid"));
                   video.setFastforward(obj.optBoolean("fastforward"));
                   video.setVbegin(obj.optInt("vbegin"));
                   video.setVend(obj.optInt("vend"));
                   video.setScreenshot(obj.optString("screenshot"));
                   Uri uri = Uri.parse(http);
                   Intent intent = new Intent(webView.getContext(), PlayerActivity.class);
                   intent.setDataAndType(uri, "video/*");
                   intent.putExtra("video", video);
                   webView.getContext().startActivity(intent);
               }
           } catch (Exception e) {
               LogUtils.e(e.toString(), e);
           }
       }
       
       @Override
       public void doWork(JSONObject obj, WebView webView) {
       }
    };
    
    /**
     * Reads an asset as one string. readLine drops line breaks, so lines are joined directly, and
     * a read error returns whatever was read so far.
     */
    public static String getFromAssets(Context context, String fileName) {
        String result = "";
        try {
            BufferedReader bufReader = null;
            InputStreamReader inputReader = null;
            inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                result += line;
        } catch (Exception e) {
            LogUtils.e(e.toString(),e);
        }
        return result;
    }
}

/*
 * Holds the target of a link note and opens it when NoteLayer reports a tap on the link frame. A
 * target is either a URL, opened by an ACTION_VIEW intent in a browser or file viewer, or a page
 * of the current document, reached by sending a message to the reader's NoteHandler. parseUrl or a
 * constructor sets the type, and action dispatches on it.
 */
package com.zenrolio.reader.note;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.zenrolio.reader.ReaderEx;
import com.zenrolio.reader.util.MimeTypeUtil;

public class NoteLink {
    /**
     * Values of mType; a link built with the context-only constructor keeps 0, TYPE_HTTP, until
     * parseUrl or setmType changes it.
     */
    public static final int TYPE_HTTP = 0;
	public static final int TYPE_FILE = 1;
	public static final int TYPE_BOOK = 2; //not use
	public static final int TYPE_SELF = 3;
	
	private String mURL;
	private String mTitle;
	private int mPageType;
	private int mPageNum;
	private int mType;
	private ReaderEx.NoteHandler mNoteHandler; 
	private Context mContext;
	
	public NoteLink(Context context){
		this.mContext = context;
	}
	
	public NoteLink(Context context,String url,int type) {
		this.mURL = url;
		this.mType = type;
		mContext = context;
	}
	
	public NoteLink(Context context, int pageType, int pageNum, int type){
		mContext = context;
		mPageNum = pageNum;
		mPageType = pageType;
		mType = type;
	}
	
	public void parseUrl(String url, int pageType, int pageNum) {
		if (url != null && !url.equals("")) {
			if (url.startsWith("http://")) {
				this.mURL = url;
				this.mType = TYPE_HTTP;
			}else if (url.startsWith("file:///")) {
				this.mURL = url;
				this.mType = TYPE_FILE;
			}else {
				this.mURL = url;
				this.mType = TYPE_HTTP;
			}
		}else { //单页链接
			this.mType = TYPE_SELF;
			this.mPageNum = pageNum;
			this.mPageType = pageType;
		}
	}
	
	/**
	 * TYPE_BOOK and unknown types do nothing. TYPE_SELF needs setmNoteHandler to have been called
	 * first.
	 */
	public void action(){
		Intent intent;
		Message msg;
		if (mType == TYPE_HTTP) {
			intent = getStartBrowserIntent(mURL);
			mContext.startActivity(intent);
		}else if (mType == TYPE_FILE) {
			intent = getOpenFileIntent(mURL);
			mContext.startActivity(intent);
		}else if (mType == TYPE_BOOK) {
    		
		}else if (mType == TYPE_SELF) {
			// message 1: jump to the linked page
			msg = mNoteHandler.obtainMessage(1);
			// arg1 carries the page type and arg2 the page number.
			msg.arg1 = mPageType;
			msg.arg2 = mPageNum;
			msg.sendToTarget();
		}
	}
	
    private Intent getStartBrowserIntent(String url){
    	Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_uri_browsers = Uri.parse(url);
        intent.setData(content_uri_browsers);
        // This prefers the stock Android browser activity, and falls back to any viewer
        // where that activity does not exist.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); 
        if (intent.resolveActivity(mContext.getPackageManager()) == null) {
            intent.setComponent(null);
        }
        return intent;
    }
    
    /**
     * The new-task flag lets startActivity run from a Context that is not an Activity;
     * MimeTypeUtil supplies the MIME type from the URL.
     */
    private Intent getOpenFileIntent(String url) {
    	Intent intent = new Intent();
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setAction(android.content.Intent.ACTION_VIEW);
    	Uri uri = Uri.parse(url);
    	intent.setDataAndType(uri, MimeTypeUtil.getMIMEType(url));
		return intent;
	}

	public String getmURL() {
		return mURL;
	}
	public void setmURL(String mURL) {
		this.mURL = mURL;
	}
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public int getmType() {
		return mType;
	}
	public void setmType(int mType) {
		this.mType = mType;
	}

    public int getmPageNum() {
		return mPageNum;
	}

	public void setmPageNum(int mPageNum) {
		this.mPageNum = mPageNum;
	}

	public int getmPageType() {
		return mPageType;
	}

	public void setmPageType(int mPageType) {
		this.mPageType = mPageType;
	}

	public ReaderEx.NoteHandler getmNoteHandler() {
		return mNoteHandler;
	}

	public void setmNoteHandler(ReaderEx.NoteHandler mNoteHandler) {
		this.mNoteHandler = mNoteHandler;
	}
}

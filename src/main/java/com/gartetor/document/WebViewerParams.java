/*
 * Bundles the settings for opening a web page and is Parcelable, so it can be sent to another
 * component in an Intent. The private Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. CREATOR ties the two together for the Android parcel framework.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How to open a web page: its url (or html), title, whether the client's title bar
 * (useClientTool 1) and the web home button (showWebHomeBtn 1) show, where it opens (loadType 0
 * here, 1 new page, 2 browser), whether it needs login (checkLogin 1), zooming, and what sharing
 * it sends (content, imgUrl).
 */
public class WebViewerParams implements Parcelable {

	private String url;
	private String title;
	private String html;
	private int type;
	private int useClientTool;
	private int showWebHomeBtn;
	private int loadType;
	private String content;
	private String action;
	private int checkLogin;
	private String imgUrl;
	private boolean scalability;

	/**
	 * Strings start as null and ints as 0, so loadType and checkLogin default to 0 unless they are
	 * set.
	 */
	public WebViewerParams() {
	}

	/**
	 * The read order must mirror writeToParcel field for field. A new field has to be added at the
	 * same position in both, or every later value is read from the wrong slot.
	 */
	private WebViewerParams(Parcel in) {
		url = in.readString();
		title = in.readString();
		html = in.readString();
		type = in.readInt();
		useClientTool = in.readInt();
		showWebHomeBtn = in.readInt();
		loadType = in.readInt();
		content = in.readString();
		action = in.readString();
		checkLogin = in.readInt();
		imgUrl = in.readString();
		// The flag travels as an int, so 1 means true and any other value means false.
		scalability = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(title);
		dest.writeString(html);
		dest.writeInt(type);
		dest.writeInt(useClientTool);
		dest.writeInt(showWebHomeBtn);
		dest.writeInt(loadType);
		dest.writeString(content);
		dest.writeString(action);
		dest.writeInt(checkLogin);
		dest.writeString(imgUrl);
		// true is written as 1 and false as 0, matching the == 1 check when reading.
		dest.writeInt(scalability ? 1 : 0);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	/**
	 * Parcelable needs a public static field named CREATOR; without it, unparceling fails at
	 * runtime.
	 */
	public static final Parcelable.Creator<WebViewerParams> CREATOR = new Parcelable.Creator<WebViewerParams>() {

		@Override
		public WebViewerParams createFromParcel(Parcel in) {
			return new WebViewerParams(in);
		}

		@Override
		public WebViewerParams[] newArray(int size) {
			// Returns an array of nulls of the requested size, as Parcel expects for typed arrays.
			return new WebViewerParams[size];
		}
	};

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUseClientTool() {
		return useClientTool;
	}

	public void setUseClientTool(int useClientTool) {
		this.useClientTool = useClientTool;
	}

	public int getShowWebHomeBtn() {
		return showWebHomeBtn;
	}

	public void setShowWebHomeBtn(int showWebHomeBtn) {
		this.showWebHomeBtn = showWebHomeBtn;
	}

	public int getLoadType() {
		return loadType;
	}

	public void setLoadType(int loadType) {
		this.loadType = loadType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getCheckLogin() {
		return checkLogin;
	}

	public void setCheckLogin(int checkLogin) {
		this.checkLogin = checkLogin;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public boolean isScalability() {
		return scalability;
	}

	public void setScalability(boolean scalability) {
		this.scalability = scalability;
	}
}

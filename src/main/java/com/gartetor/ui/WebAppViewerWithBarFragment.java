/*
 * Shows a web page in a fragment, and once loading finishes it slides in a bottom bar with
 * text-size, share and favourite buttons. The bar's views and the page's saved-favourite state are
 * looked up only the first time the bar is shown, then reused. Favourites are keyed by the
 * absolute hash code of the page URL, so showBottomBar and getFavoriteInfo must derive the id the
 * same way. Share taps lazily build share parameters and a popup whose WeChat choices go through
 * showToWenXin. Favourite taps toggle between adding and removing through ScholarshipManager, and
 * setCollectView keeps the flag and icon in step.
 */
package com.gartetor.ui;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.weixin.WxClientApi;
import com.superlib.R;

public class WebAppViewerWithBarFragment extends WebAppViewerFragment implements View.OnClickListener{

	protected static final String TAG = WebAppViewerWithBarFragment.class.getSimpleName();
	protected View mViewBottomBar;
	protected ImageView ivTextSize;
	protected ImageView ivShare;
	protected ImageView ivFavourites;
	
	protected ScholarshipManager scholarshipManager;
	protected boolean isFavorite = false;
	
	/**
	 * Delegates to newInstance_2, so this static factory returns this subclass and not the parent
	 * viewer.
	 */
	public static WebAppViewerFragment newInstance(WebViewerParams params) {
		return newInstance_2(params);
	}

	@Override
	protected int getContentLayout() {
		return R.layout.fragment_web_app_viewer_with_bar;
	}

	public static WebAppViewerWithBarFragment newInstance_2(
			WebViewerParams webViewerParams) {
		WebAppViewerWithBarFragment fragment = new WebAppViewerWithBarFragment();
		initFragment(fragment, webViewerParams);
		return fragment;
	}
	
	/**
	 * Returns true at once when no share parameters exist yet, and false when isApp is false.
	 * Otherwise it creates the WeChat client from the application context on first use and sends
	 * the page URL, title and content, passing isTimeline through.
	 */
	@Override
	protected boolean showToWenXin(boolean isApp,boolean isTimeline) {
		boolean result = false;
		if(shareParams == null){
			return true;
		}
		if(isApp){
			if(mClientApi == null){
				mClientApi = WxClientApi.getInstance(getActivity().getApplicationContext());
			}
			mClientApi.sendWebPage(shareParams.getUrl(), shareParams.getTitle(), null, shareParams.getContent(), isTimeline);
			result = true;
		}		
		return result;
	}
	
	@Override
	public void onPageLoadingFinished(WebView view, String url) {
		super.onPageLoadingFinished(view, url);
		// Runs after every finished page load, so the bar reappears and re-animates each time.
		showBottomBar();
	}
	
	protected void showBottomBar(){
		// No bar for a missing URL or one that is blank after trimming.
		if(webViewerParams.getUrl()==null||webViewerParams.getUrl().trim().equals("")){
			return ;
		}
		// Views and the favourite flag are bound only on the first call; later calls skip straight
		// to showing the bar.
		if(mViewBottomBar == null){
			mViewBottomBar = findViewById(R.id.bottom_bar);
			
			ivTextSize = (ImageView)findViewById(R.id.ivTextSize);
			ivTextSize.setOnClickListener(this);
			
			ivShare = (ImageView)findViewById(R.id.ivShare);
			ivShare.setOnClickListener(this);
			
			ivFavourites = (ImageView)findViewById(R.id.ivFavourites);
			ivFavourites.setOnClickListener(this);
			
			// The id is the decimal string of the absolute hash; for Integer.MIN_VALUE, Math.abs
			// stays negative, giving a leading minus sign.
			String newsId = Math.abs(webViewerParams.getUrl().hashCode())+"";
			scholarshipManager = ScholarshipManager.getInstance();
			if(scholarshipManager.isInFavorite(newsId)){
				isFavorite = true;
				ivFavourites.setImageResource(R.drawable.rss_collected);
			} else {
				isFavorite = false;
				ivFavourites.setImageResource(R.drawable.rss_uncollected);
			}
		}
        mViewBottomBar.setVisibility(View.VISIBLE);
        mViewBottomBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom));
	}

	@Override
	public void onClick(View v) {
		// A text-size tap currently has no effect.
		if(v.getId()==R.id.ivTextSize){
		
		}else if(v.getId()==R.id.ivShare){
			// shareParams and the popup are built only on the first share tap and reused
			// afterwards, while getShareBean reads webViewerParams fresh each time.
			if(sharePopup==null){
				shareParams = new WebViewerParams();
				shareParams.setUrl(webViewerParams.getUrl());
				shareParams.setLoadType(0);
				shareParams.setContent("");
				shareParams.setTitle(webViewerParams.getTitle());
				sharePopup = new SharePopupWindow(getActivity(),new ShareListener() {
					
					@Override
					public boolean shareByYixin() {
						return false;
					}
					
					@Override
					public boolean shareByWeixinFriends() {
						return showToWenXin(true, true);
					}
					
					@Override
					public boolean shareByWeixinFriend() {
						return showToWenXin(true, false);
					}
					
					@Override
					public ShareBean getShareBean() {
						ShareBean shareBean = new ShareBean();
						shareBean.setType(5);
						shareBean.setUrl(webViewerParams.getUrl());
						shareBean.setSubject(webViewerParams.getTitle());
						shareBean.setContent("");
						return  shareBean;
					}
				});
			}
			sharePopup.show();
		}else if(v.getId()==R.id.ivFavourites){
			if(isFavorite){
				scholarshipManager.deleteFromFavorite(getFavoriteInfo());
				setCollectView(false);
			}else{
				if(StringUtil.isEmpty(webViewerParams.getUrl())){
					ToastManager.showTextToast(getActivity(), "内容为空，暂不支持收藏");
				}else{
					scholarshipManager.add2Favorite(getFavoriteInfo());
					setCollectView(true);
				}
			}
		}
	}

	/**
	 * Returns null when the URL is null; otherwise it builds an entry whose id matches the one
	 * derived in showBottomBar.
	 */
	protected RssFavoriteInfo getFavoriteInfo() {
		RssFavoriteInfo info = null;
		if(webViewerParams.getUrl()==null){
			return null;
		}
		info = new RssFavoriteInfo();
		String newsId = Math.abs(webViewerParams.getUrl().hashCode())+"";
		info.setNewsId(newsId);
		info.setTitle(webViewerParams.getTitle());
		info.setDetailUrl(webViewerParams.getUrl());
		info.setResourceType(webViewerParams.getType());
		return info;
	}
	
	/**
	 * Relies on ivFavourites having been bound by showBottomBar, and shows a toast for both adding
	 * and removing.
	 */
	protected void setCollectView(boolean isFavorite){
		if(isFavorite){
			this.isFavorite = true;
			ivFavourites.setImageResource(R.drawable.rss_collected);
			ToastManager.showTextToast(getActivity(), getActivity().getString(R.string.message_add_to_favorite));
		}else{
			this.isFavorite = false;
			ivFavourites.setImageResource(R.drawable.rss_uncollected);
			ToastManager.showTextToast(getActivity(), getActivity().getString(R.string.message_remove_from_favorite));
		}
	}

}

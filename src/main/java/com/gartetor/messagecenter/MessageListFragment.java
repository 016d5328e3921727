/*
 * Shows a paged, pull-to-refresh list of messages for one MessageCategory inside
 * MessageCenterActivity. Cached profiles from MessageCenterDao are shown first; network pages are
 * then fetched on worker threads, parsed into MessageProfile objects and posted to
 * MessageListHandler on the main thread. The handler stores new profiles and merges them into
 * mMessageList, the list the adapter reads. Tapping an item sends a read receipt, marks the item
 * read and loads its body from the cache or the network, and the handler then opens a viewer
 * activity chosen by the body's type id. Categories that need login show a login prompt instead
 * until the user has logged in.
 */
package com.gartetor.messagecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetor.ApplicationConfig;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.WebInterfaces;
import com.gartetor.document.BookInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.opds.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.scholarship.ui.NewsPaperWebViewer;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.ui.LoginActivity;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.WeiXinLoadingActivity;
import com.gartetor.ui.rss.ShareCallBackRssActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.widget.ExtListView;
import com.gartetor.widget.ExtListView.ExtListViewListener;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields outlive the view, so when the view is recreated for the same fragment instance,
 * onActivityCreated reuses the existing adapter and list instead of reloading.
 */
public class MessageListFragment extends Fragment {

	public static final String TAG = MessageListFragment.class.getSimpleName();
	/**
	 * Only a prefix; saveRefreshTime and getLastRefreshTime append "_category_id_" and the
	 * category id, so each category keeps its own time in the "gartetor" preferences.
	 */
	public static final String SP_KEY_LAST_REFRESH_TIME = "message_center_last_refresh_time";
    /**
     * Passed to startActivityForResult by pleaseLoginFirst; onResume re-checks the login state
     * when the login screen returns.
     */
    public static final int REQUEST_CODE_MESSAGE_CENTER_LOGIN = 0xff01;

	/**
	 * Sent as pageSize in the list request, and used by onLoadMore to turn the number of loaded
	 * items into the next page number.
	 */
	private static final int MSG_PAGE_SIZE = 20;

	private View mContainer;
	private Activity mActivity;
	private Handler mHandler;
	private View mUnLoginView;
	private Button mBtnLogin;
	private ExtListView mElvMessage;
    private MessageListAdapter mMessageListAdapter;
    private MessageCategory mCategory;
    /**
     * One-based page index of the latest list request; onRefresh resets it to 1 and onLoadMore
     * derives it from the list size.
     */
    private int mCurrentLoadPage = 1;
    /**
     * Set by onRefresh and cleared when a list success is handled; it tells the handler to replace
     * the list rather than append to it.
     */
    private boolean mIsRefresh;
    private MessageCenterDao mMessageCenterDao;
    /**
     * The same instance is handed to the adapter, so it is only cleared and refilled, never
     * replaced, after startLoading. All changes happen on the main thread.
     */
    private List<MessageProfile> mMessageList;
    /**
     * Id of the item whose body is being opened; 0 means none. It blocks repeated taps on the same
     * item and lets the handler drop bodies for an earlier click.
     */
    private int mClickedItemId;
    /**
     * Updated on every scroll and used to restore the scroll position when the view is recreated.
     */
    private int mLastVisible;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContainer = inflater.inflate(R.layout.fragment_message_list, container, false);
		return mContainer;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A Handler built with no looper binds to the current thread. This runs on the main
		// thread, so worker results are handled there.
		mHandler = new MessageListHandler();
		mMessageCenterDao = new MessageCenterDao(getActivity());
		// The arguments must carry a "category" entry; without it mCategory is null and the next
		// lines throw.
		mCategory = (MessageCategory) getArguments().getSerializable("category");
		initView();
        // A category with needLogin 1 shows only the login prompt while the user is logged out;
        // onResume repeats this check.
        if(mCategory.getNeedLogin() == 1
				&& SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
            mUnLoginView.setVisibility(View.VISIBLE);
        } else {
            // A null adapter means a first start. Otherwise the view was recreated and the kept
            // list is reattached at its old scroll position.
            if(mMessageListAdapter == null) {
                startLoading();
            } else {
                mElvMessage.setAdapter(mMessageListAdapter);
                mElvMessage.setSelection(mLastVisible);
                // The load-more state is rebuilt from the totalCount that every fetched profile
                // carries. For example, 40 items with a totalCount of 45 enables load more; 45 of
                // 45 disables it.
                if (mMessageList.size() > 0) {
					if (mMessageList.size() < mMessageList.get(0).getTotalCount()) {
						mElvMessage.setPullLoadEnable(true);
					} else {
						mElvMessage.setPullLoadEnable(false);
					}
                }
			}
        }
	}

	/**
	 * Must run before startLoading, because startLoading and every list callback use mElvMessage.
	 */
	private void initView() {
		mUnLoginView = mContainer.findViewById(R.id.unloginView);
		mBtnLogin = (Button) mContainer.findViewById(R.id.btnLogin);
		mBtnLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pleaseLoginFirst();
			}
		});
	    mElvMessage = (ExtListView) mContainer.findViewById(R.id.elvMessage);
	    mElvMessage.setOnItemClickListener(new MessageItemClickListener());
	    mElvMessage.setPullRefreshEnable(true);
	    mElvMessage.setPullLoadEnable(false);
		mElvMessage.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mLastVisible = firstVisibleItem;
			}
		});
	    mElvMessage.setListViewListener(new ExtListViewListener() {
			
			@Override
			public void onRefresh() {
				// Load more is switched off during a refresh so the two requests do not run at
				// once; the handler switches it back on when more pages remain.
				mElvMessage.setPullLoadEnable(false);
				mIsRefresh = true;
				mCurrentLoadPage = 1;
				loadMessageList(mCurrentLoadPage);
			}
			
			@Override
			public void onLoadMore() {
				// Refresh is switched off while loading more; the list-success branch of the
				// handler switches it back on.
				mElvMessage.setPullRefreshEnable(false);
				if (mMessageList == null || mMessageList.isEmpty()) {
					mCurrentLoadPage = 1;
				} else {
					// Derives the page from how many items are held. For example, 40 items gives
					// 40 / 20 + 1 = 3.
					mCurrentLoadPage = mMessageList.size() / MSG_PAGE_SIZE + 1;
				}
				loadMessageList(mCurrentLoadPage);
			}
			
			@Override
			public void updateRefreshTime(TextView tvTime) {
				// Fills the refresh header's time label with the relative time of this category's
				// last successful refresh.
				String lastRefreshTimeStr = getLastRefreshTimeStr();
				tvTime.setText(lastRefreshTimeStr);
			}
		});
	}

	/**
	 * Starts from an empty list and adapter, shows whatever is cached, then asks the list to start
	 * its refresh.
	 */
	private void startLoading() {
		mMessageList = new ArrayList<MessageProfile>();
		mMessageListAdapter = new MessageListAdapter(getActivity(), mMessageList);
	    mElvMessage.setAdapter(mMessageListAdapter);
		loadLocalMsg();
	    mElvMessage.startRelresh();
	}

	/**
	 * Replaces the list with this category's cached profiles for the current uid, attaching the
	 * current category object to each. An empty or null result leaves the list as it is.
	 */
	private void loadLocalMsg() {
		String uid = getUid();
		List<MessageProfile> msgList = mMessageCenterDao.findAllMessageProfile(mCategory.getId(), uid);
		if (msgList != null && !msgList.isEmpty()) {
			for (MessageProfile msg : msgList) {
				msg.setCategory(mCategory);
			}
			mMessageList.clear();
			mMessageList.addAll(msgList);
			mMessageListAdapter.notifyDataSetChanged();
		}
		// Always disables load more, so falling back to the cache ends paging until the next
		// refresh.
		mElvMessage.setPullLoadEnable(false);
	}

	/**
	 * Turns the saved refresh time into a relative label. A saved value of -1 (never refreshed)
	 * gives the "not loaded" label and under two minutes gives "just now". For example, 90 minutes
	 * is 5,400,000 ms, which is at least one hour and under one day, so 5,400,000 / 3,600,000 = 1
	 * and the label reads one hour ago.
	 */
	private String getLastRefreshTimeStr() {
		String lastRefreshTimeStr;
		long lastRefreshTime = getLastRefreshTime();
		if (lastRefreshTime < 0) {
			lastRefreshTimeStr = "未加载";
		} else {
			long intervalTime = System.currentTimeMillis() - lastRefreshTime;
			if (intervalTime < 2 * 60 * 1000) {
				lastRefreshTimeStr = "刚刚";
			} else if (intervalTime < 60 * 60 * 1000) {
				int m = (int) (intervalTime / (60 * 1000));
				lastRefreshTimeStr = m + "分钟前";
			} else if (intervalTime < 24 * 60 * 60 * 1000) {
				int h = (int) (intervalTime / (60 * 60 * 1000));
				lastRefreshTimeStr = h + "小时前";
			} else {
				int day = (int) (intervalTime / (24 * 60 * 60 * 1000));
				lastRefreshTimeStr = day + "天前";
			}
		}
		return lastRefreshTimeStr;
	}

	/**
	 * Called from the main thread. All network and parsing work runs on a new thread, and every
	 * outcome, including exceptions, comes back as a handler message.
	 */
	private void loadMessageList(final int page) {
		mContainer.findViewById(R.id.unloginView).setVisibility(View.GONE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = getMessageListUrl(mCategory.getId(), page);
					// getMessageListUrl returns null when the app has no positive first-launch
					// time; that case is reported as a load failure.
					if (url == null || url.trim().equals("")) {
						mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_FAILED,
								mActivity.getString(R.string.loading_failed)).sendToTarget();
						return;
					}
					String result = NetUtil.getString(url);
					if (result == null || result.trim().equals("")) {
						mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_FAILED,
								mActivity.getString(R.string.loading_failed)).sendToTarget();
						return;
					}
					JSONObject joResult = new JSONObject(result);
					// A missing or 0 "result" counts as failure and shows the server's errorMsg if
					// it has one; any other value continues.
					int state = joResult.optInt("result", 0);
					if (state == 0) {
						String errorMsg = joResult.optString("errorMsg",
								mActivity.getString(R.string.loading_failed));
						mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_FAILED, errorMsg).sendToTarget();
						return;
					}
					JSONObject joMsg = joResult.optJSONObject("msg");
					int totalCount = joMsg.optInt("totalCount", 0);
					// A totalCount of 0 or less is reported as a success with no payload, which
					// the handler treats as an empty page.
					if (totalCount > 0) {
						JSONArray jaMessage = joMsg.optJSONArray("results");
						List<MessageProfile> msgList = new ArrayList<MessageProfile>();
						// Null array entries are skipped. Every profile gets the page's
						// totalCount, so the handler can read the total from element 0.
						for (int i = 0; i < jaMessage.length(); i++) {
							JSONObject joMessage = jaMessage.optJSONObject(i);
							if(joMessage != null) {
								MessageProfile msg = new MessageProfile();
								msg.setCategory(mCategory);
								// Each profile is tagged with the current uid, which is also part
								// of the key used to find it in the cache.
								String uid = getUid();
								msg.setUid(uid);
								msg.setId(joMessage.optInt("id"));
								msg.setCataid(joMessage.optInt("cataid"));
								msg.setTypeid(joMessage.optInt("typeid"));
								msg.setTypename(joMessage.optString("typename"));
								msg.setTitle(joMessage.optString("title"));
								msg.setSender(joMessage.optString("sender"));
								msg.setSendername(joMessage.optString("sendername"));
								msg.setSendtime(joMessage.optLong("sendtime"));
								msg.setEndtime(joMessage.optLong("endtime"));
								msg.setUpdatetime(joMessage.optLong("updatetime"));
								msg.setDescription(joMessage.optString("description"));
								msg.setBody(joMessage.optString("body"));
								msg.setLogoimg(joMessage.optString("logoimg"));
								msg.setInvaild(joMessage.optInt("invaild"));
								msg.setUnread(joMessage.optInt("unread"));
								msg.setTotalCount(totalCount);
								msgList.add(msg);
							}
						}
						mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_SUCCESS, msgList).sendToTarget();
					} else {
						mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_SUCCESS).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_LIST_FAILED,
							mActivity.getString(R.string.loading_failed)).sendToTarget();
				}
			}
		}).start();
	}

	private MessageCenterActivity getMCActivity() {
		return (MessageCenterActivity) getActivity();
	}

	/**
	 * Builds the list request from the category, device id, area, school, uid, first-launch time,
	 * page and page size. An area or school id of 0 or less is sent as an empty value, and no URL
	 * is built without a positive first-launch time.
	 */
	private String getMessageListUrl(int categoryId, int page) throws Exception {
		String url = null;
		long firstLaunchTime = ((GarteTorRoboApplication) getActivity().getApplication()).getFirstLaunchTime();
		if (firstLaunchTime > 0) {
			TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String clientId = tm.getDeviceId();
			String areaId = SaveLoginInfo.getAreaId(mActivity) <= 0 ? "" : SaveLoginInfo.getAreaId(mActivity)+ "";
			String schoolId = SaveLoginInfo.getSchoolId(mActivity) <= 0 ? "" : SaveLoginInfo.getSchoolId(mActivity) + "";
			String uid = getUid();
			url = String.format(Locale.getDefault(),
					"http://mc.messages.example/apis/message/messageList.jspx?cataid=%d&clientid=%s&areaid=%s&unitid=%s&uid=%s&time=%s&cpage=%d&pageSize=%d&clientType=android",
					categoryId, clientId, areaId, schoolId, uid, firstLaunchTime, page, MSG_PAGE_SIZE);
		}
		return url;
	}

	private void saveRefreshTime(long time) {
		SharedPreferences sp = getActivity().getSharedPreferences("gartetor", Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread, which here is the main thread.
		sp.edit().putLong(SP_KEY_LAST_REFRESH_TIME + "_category_id_" + mCategory.getId(), time).commit();
	}

	private long getLastRefreshTime() {
		SharedPreferences sp = getActivity().getSharedPreferences("gartetor", Context.MODE_PRIVATE);
		// Returns -1 when this category has never been refreshed; getLastRefreshTimeStr relies on
		// that to detect the "never" case.
		return sp.getLong(SP_KEY_LAST_REFRESH_TIME + "_category_id_" + mCategory.getId(), -1);
	}

	/**
	 * Opens a tapped message. It ignores header or footer rows that are not MessageProfile objects
	 * and repeated taps on an item that is already being opened.
	 */
	class MessageItemClickListener implements AdapterView.OnItemClickListener {
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (MessageProfile.class.isInstance(parent.getItemAtPosition(position))) {
				MessageProfile item = (MessageProfile) parent.getItemAtPosition(position);
				int itemId = item.getId();
				if(itemId == mClickedItemId) {
					return;
				}
				mClickedItemId = item.getId();
				// The read receipt goes out before the type check, so types that cannot be opened
				// are still reported as read.
				response(item.getId());
				// Marks the item read in memory and in the cache, then redraws the list so the
				// unread state clears at once.
				if (item.getUnread() != 0) {
					item.setUnread(0);
					mMessageCenterDao.updateMessageProfile(item);
					mMessageListAdapter.notifyDataSetChanged();
				}
				int typeId = item.getTypeid();
				switch (typeId) {
					case 1:     //资讯
					case 2:     //电子报
					case 3:     //书刊
					case 4:     //期刊
					case 5:     //报纸
					case 6:     //电子书
					case 7:     //外部链接
					case 8:     //单页图文
						showLoading();
						// A cached body is sent through the handler rather than opened directly,
						// so cached and downloaded bodies take the same path, including the
						// stale-click check.
						MessageBody msgBody = mMessageCenterDao.findMessageBodyById(item.getId());
						if (msgBody == null) {
							loadMessageBody(item);
						} else {
							mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_SUCCESS, msgBody).sendToTarget();
						}
						break;
					default:
						// Clears the guard so the item can be tapped again after the toast.
						mClickedItemId = 0;
						Toast.makeText(getActivity(), "亲，此类信息(TYPE_ID = " + typeId + ")暂且无法打开", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}
	};

	/**
	 * The mask layer belongs to the host activity; getActivity is null while detached, in which
	 * case nothing is shown.
	 */
	private void showLoading() {
		MessageCenterActivity mcActivity = getMCActivity();
		if (mcActivity != null) {
			mcActivity.popUpMaskLayer();
		}
	}

	private void hideLoading() {
		MessageCenterActivity mcActivity = getMCActivity();
		if (mcActivity != null) {
			mcActivity.dismissMaskLayer();
		}
	}

	/**
	 * Returns an empty string instead of null when no uid is saved, so the uid can be formatted
	 * into URLs and cache keys.
	 */
	private String getUid() {
		String uid = SaveLoginInfo.getUid(mActivity) == null ? ""
				: SaveLoginInfo.getUid(mActivity);
		return uid;
	}

	/**
	 * Fetches one message body on a worker thread, stores it in the cache and posts it to the
	 * handler. Type 6 needs a second request to turn the body's dxid into book details.
	 */
	private void loadMessageBody(final MessageProfile messageProfile) {
		String uid = getUid();
		TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		final String url = String.format(Locale.getDefault(),
				"http://mc.messages.example/apis/message/messageDetail.jspx?id=%d&uid=%s&receiver=%s&clientType=android",
				messageProfile.getId(), uid, clientId);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = NetUtil.getString(url);
					if (result == null || result.trim().equals("")) {
						mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
								mActivity.getString(R.string.loading_failed)).sendToTarget();
						return;
					}
					JSONObject joResult = new JSONObject(result);
					// Unlike the list request, this requires "result" to be exactly 1.
					if (joResult.optInt("result", 0) != 1) {
						String errorMsg = joResult.optString("errorMsg",
								mActivity.getString(R.string.loading_failed));
						mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED, errorMsg).sendToTarget();
						return;
					}
					JSONObject joMsg = joResult.optJSONObject("msg");
					if (joMsg == null) {
						mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
								mActivity.getString(R.string.no_data)).sendToTarget();
						return;
					}
					// getString throws when "body" is absent; the catch below turns that into a
					// loading-failed message.
					String body = joMsg.getString("body");
					// For type 6 the body is JSON holding a dxid. The book-detail response's "msg"
					// then replaces the body, so the cache stores the book details rather than the
					// dxid wrapper.
					if(messageProfile.getTypeid() == 6) {
						if(body == null || body.trim().equals("")) {
							mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
									mActivity.getString(R.string.no_data)).sendToTarget();
							return;
						}
						JSONObject joBody = new JSONObject(body);
						String dxid = joBody.optString("dxid");
						if(dxid == null || dxid.trim().equals("")){
							mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
									mActivity.getString(R.string.loading_failed)).sendToTarget();
							return;
						}
						
						String opdsInfo = NetUtil.getString(String.format(Locale.getDefault(),"http://mc.messages.example/apis/bookrack/epubBookDetail.jspx?dxid=%s", dxid));
						if (opdsInfo == null || opdsInfo.trim().equals("")) {
							mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
									mActivity.getString(R.string.loading_failed)).sendToTarget();
							return;
						}
						JSONObject joOPDSInfo = new JSONObject(opdsInfo);
						if (joOPDSInfo.optInt("result") != 1) {
							String errorMsg = joResult.optString("errorMsg",
									mActivity.getString(R.string.loading_failed));
							mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED, errorMsg).sendToTarget();
							return;
						}
						body = joOPDSInfo.optString("msg");
					} 
					
					// A non-blank body is saved, so the next tap on this message is served from
					// the cache.
					if (body != null && !body.trim().equals("")) {
						MessageBody msgBody = new MessageBody();
						msgBody.setCateId(mCategory.getId());
						msgBody.setMsgId(messageProfile.getId());
						msgBody.setTypeId(messageProfile.getTypeid());
						msgBody.setBody(body);
						mMessageCenterDao.insertMessageBody(msgBody);
						mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_SUCCESS, msgBody).sendToTarget();
					} else {
						mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
								mActivity.getString(R.string.no_data)).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
							mActivity.getString(R.string.loading_failed)).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread from the handler, as do all the open methods below. Blank input or a
	 * parse error becomes a body-failed message, which resets the click guard and hides the mask.
	 */
	private void openRSSNews(String json) {
		if (json == null || json.trim().equals("")) {
			mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
					getString(R.string.no_data)).sendToTarget();
			return;
		}
		try {
			JSONObject joMsgBody = new JSONObject(json);
			String id = joMsgBody.optString("id");
			String pubDate = joMsgBody.optString("pubDate");
			String siteID = joMsgBody.optString("siteID");
			String title = joMsgBody.optString("title");
			
			Intent intent = new Intent();
			intent.putExtra("id", id);
			// The RSS viewer gets type 5 with the site id as chnlUuid; openRSSNewsPaper sends type
			// 2 with the dxid instead.
			intent.putExtra("type", 5);
			intent.putExtra("chnlUuid", siteID);
			intent.setClass(getActivity(), ShareCallBackRssActivity.class);
			getActivity().startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
			mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
					getString(R.string.loading_failed)).sendToTarget();
		}
	}
	
	/**
	 * Reads the book's d, dxNumber and languageType from the body and hands them to
	 * WeiXinLoadingActivity rather than opening BookDetailActivity directly.
	 */
	private void openBook(String json) {
		if (json == null || json.trim().equals("")) {
			mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
					getString(R.string.no_data)).sendToTarget();
			return;
		}
		try {
			JSONObject joMsgBody = new JSONObject(json);
			String d = joMsgBody.optString("d", "");
			String dxNumber = joMsgBody.optString("dxNumber", "");
			String languageType = joMsgBody.optString("languageType", "");
			String isbn = joMsgBody.optString("isbn", "");
			String publishDate = joMsgBody.optString("publishdate", "");
			String title = joMsgBody.optString("title", "");
			Bundle bundle = new Bundle();
			bundle.putCharSequence(BookDetailActivity.D, d);
			bundle.putCharSequence(BookDetailActivity.DX_NUMBER, dxNumber);
			// The language flag is true only when languageType is exactly "0"; a missing value
			// gives false.
			bundle.putBoolean(BookDetailActivity.LANGUAGE, languageType.equals("0"));
			bundle.putInt("_key_WeiXinLoading_type", 1);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(getActivity(), WeiXinLoadingActivity.class);
			getActivity().startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
			mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
					getString(R.string.loading_failed)).sendToTarget();
		}
	}
	
	/**
	 * Builds a JournalDetailActivity launch from d, dxNumber and languageType, marked with a
	 * from-where value of 3.
	 */
	private void openJournal(String json) {
		if (json == null || json.trim().equals("")) {
			mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
					getString(R.string.no_data)).sendToTarget();
			return;
		}
		try {
			JSONObject joMsgBody = new JSONObject(json);
			String d = joMsgBody.optString("d", "");
			String dxNumber = joMsgBody.optString("dxNumber", "");
			String languageType = joMsgBody.optString("languageType", "");
			String isbn = joMsgBody.optString("isbn", "");
			String publishDate = joMsgBody.optString("publishdate", "");
			String title = joMsgBody.optString("title", "");
			Bundle bundle = new Bundle();
			bundle.putCharSequence(JournalDetailActivity.D, d);
			bundle.putCharSequence(JournalDetailActivity.DX_NUMBER, dxNumber);
			bundle.putBoolean("JournalDetailActivity_lanuage_chinese", languageType.equals("0"));
			bundle.putInt(JournalDetailActivity.KEY_FROM_WHERE, 3);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(getActivity(), JournalDetailActivity.class);
			getActivity().startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
			mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
					getString(R.string.loading_failed)).sendToTarget();
		}
	}
	
	/**
	 * Builds the newspaper viewer's JSON address from the body and opens NewsPaperWebViewer with
	 * the title and dxid.
	 */
	private void openNewsPaper(String json) {
		if (json == null || json.trim().equals("")) {
			mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
					getString(R.string.no_data)).sendToTarget();
			return;
		}
		try {
			JSONObject joMsgBody = new JSONObject(json);
			String d = joMsgBody.optString("d", "");
			String dxNumber = joMsgBody.optString("dxNumber", "");
			String languageType = joMsgBody.optString("languageType", "");
			String title = joMsgBody.optString("title", "");
			// The format string receives dxNumber first and d second.
			String jsonurl = String.format(WebInterfaces.SHARE_SCHOLARSHIP_NP, dxNumber, d);
			Intent intent = new Intent();
			intent.putExtra("title", title);
			intent.putExtra("jsonurl", jsonurl);
			intent.putExtra("dxid", dxNumber);
			intent.setClass(getActivity(), NewsPaperWebViewer.class);
			getActivity().startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
			mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
					getString(R.string.loading_failed)).sendToTarget();
		}
	}
	
	/**
	 * Opens a newspaper item in the RSS viewer using its id and dxid.
	 */
	private void openRSSNewsPaper(String json) {
		if (json == null || json.trim().equals("")) {
			mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
					getString(R.string.no_data)).sendToTarget();
			return;
		}
		try {
			JSONObject joMsgBody = new JSONObject(json);
			String dxid = joMsgBody.optString("dxid");
			String id = joMsgBody.optString("id");
			String pubDate = joMsgBody.optString("pubDate");
			String title = joMsgBody.optString("title");
			
			Intent intent = new Intent();
			intent.putExtra("id", id);
			intent.putExtra("type", 2);
			intent.putExtra("chnlUuid", dxid);
			intent.setClass(getActivity(), ShareCallBackRssActivity.class);
			getActivity().startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
			mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
					getString(R.string.loading_failed)).sendToTarget();
		}
	}
	
	/**
	 * Copies the book-detail JSON saved by loadMessageBody into a BookInfo and opens the OPDS
	 * detail screen with a slide-in transition.
	 */
	private void openOPDSBook(String json) {
		if (json == null || json.trim().equals("")) {
			mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
					getString(R.string.no_data)).sendToTarget();
			return;
		}
		try {
			JSONObject joOPDSInfo = new JSONObject(json);
			BookInfo bookInfo = new BookInfo();
			bookInfo.setAuthor(joOPDSInfo.optString("author"));
			bookInfo.setBookCover(joOPDSInfo.optString("bookCover"));
			bookInfo.setBookPath(joOPDSInfo.optString("bookPath"));
			bookInfo.setCategory(joOPDSInfo.optString("category"));
			bookInfo.setDxid(joOPDSInfo.optString("dxid"));
			bookInfo.setIssued(joOPDSInfo.optString("issued"));
			bookInfo.setSummary(joOPDSInfo.optString("summary"));
			bookInfo.setTitle(joOPDSInfo.optString("title"));
			Intent intent = new Intent(getActivity(),
					OpdsBookDetailActivity.class);
			intent.putExtra("bookInfo", bookInfo);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.scale_out_left);
		} catch(Exception e) {
			e.printStackTrace();
			mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
					getString(R.string.loading_failed)).sendToTarget();
		}
	}
	
	/**
	 * A missing "content" key gives empty HTML rather than a failure. The page title is the
	 * category name.
	 */
	private void openRichText(String json) {
		if (json == null || json.trim().equals("")) {
			mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
					getString(R.string.no_data)).sendToTarget();
			return;
		}
		try {
			WebViewerParams webViewerParams = new WebViewerParams();
			webViewerParams.setTitle(mCategory.getName());
			webViewerParams.setUseClientTool(1);
			
			JSONObject joMsgBody = new JSONObject(json);
			String content = "";
			if(joMsgBody.has("content"))
				content = joMsgBody.getString("content");
			webViewerParams.setHtml(content);
			Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
			intent.putExtra("webViewerParams", webViewerParams);
			startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
			mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
					getString(R.string.loading_failed)).sendToTarget();
		}
	}
	
	/**
	 * Same as openRichText except that "content" is used as the page URL instead of as inline
	 * HTML.
	 */
	private void openOutsideNews(String json) {
		if (json == null || json.trim().equals("")) {
			mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
					getString(R.string.no_data)).sendToTarget();
			return;
		}
		try {
			WebViewerParams webViewerParams = new WebViewerParams();
			webViewerParams.setTitle(mCategory.getName());
			webViewerParams.setUseClientTool(1);
			
			JSONObject joMsgBody = new JSONObject(json);
			String content = "";
			if(joMsgBody.has("content"))
				content = joMsgBody.getString("content");
			webViewerParams.setUrl(content);
			Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
			intent.putExtra("webViewerParams", webViewerParams);
			startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
			mHandler.obtainMessage(MessageListHandler.WHAT_LOAD_MESSAGE_BODY_FAILED,
					getString(R.string.loading_failed)).sendToTarget();
		}
	}
	
	/**
	 * Runs on the main thread and owns every UI change that follows a background load. The "what"
	 * values below tell list results from body results.
	 */
	private class MessageListHandler extends Handler {
		
		public static final int WHAT_LOAD_MESSAGE_LIST_SUCCESS = 1;
		public static final int WHAT_LOAD_MESSAGE_LIST_FAILED = 2;
		public static final int WHAT_LOAD_MESSAGE_BODY_SUCCESS = 3;
		public static final int WHAT_LOAD_MESSAGE_BODY_FAILED = 4;

		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the fragment is detached are dropped.
			Activity activity = getActivity();
			if(activity == null) {
				return;
			}
			switch (msg.what) {
				case WHAT_LOAD_MESSAGE_LIST_SUCCESS:
					// Both indicators are stopped whichever gesture started the load.
					mElvMessage.stopRefresh();
					mElvMessage.stopLoadMore();
					mElvMessage.setPullRefreshEnable(true);
					List<MessageProfile> messageList = (List<MessageProfile>) msg.obj;
					if (messageList != null && !messageList.isEmpty()) {
						for (MessageProfile messageProfile : messageList) {
							// Only profiles whose id and uid are not yet cached are inserted, so
							// cached rows, including their read state, are never overwritten by a
							// fetch.
							if (mMessageCenterDao.findMessageProfileById(messageProfile.getId(), messageProfile.getUid()) == null) {
								mMessageCenterDao.insertMessageProfile(messageProfile);
							}
						}
					}
					// On a refresh, a page shorter than the total replaces the list and enables
					// load more. For example, 20 of 45 gives 20 < 45. A page that holds everything
					// (12 of 12) rebuilds the list from the cache, which now contains the rows
					// just inserted.
					if (mIsRefresh) {
						saveRefreshTime(System.currentTimeMillis());
						mIsRefresh = false;
						if (messageList == null || messageList.isEmpty()) {
							// an empty refresh leaves the current list untouched
						} else if (messageList.size() < messageList.get(0).getTotalCount()) {
							mMessageList.clear();
							mMessageList.addAll(messageList);
							mMessageListAdapter.notifyDataSetChanged();
							mElvMessage.setPullLoadEnable(true);
						} else {
							mElvMessage.setPullLoadEnable(false);
							loadLocalMsg();
						}
					} else {
						// On load more, an empty page ends paging and shows the cache. Otherwise
						// 20 held plus 20 new gives 40 < 45, so the page is appended; once the sum
						// reaches the total, the list is rebuilt from the cache with load more
						// off.
						if (messageList == null || messageList.isEmpty()) {
							mElvMessage.setPullLoadEnable(false);
							loadLocalMsg();
						} else {
							int totalSize = mMessageList.size() + messageList.size();
							if (mMessageList.size() > 0 && totalSize < mMessageList.get(0).getTotalCount()) {
								mMessageList.addAll(messageList);
								mMessageListAdapter.notifyDataSetChanged();
								mElvMessage.setPullLoadEnable(true);
							} else {
								mElvMessage.setPullLoadEnable(false);
								loadLocalMsg();
							}
						}
					}
					break;
				case WHAT_LOAD_MESSAGE_LIST_FAILED:
					mElvMessage.stopRefresh();
					mElvMessage.stopLoadMore();
					if (msg.obj != null) {
						Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
					}
					break;
				case WHAT_LOAD_MESSAGE_BODY_SUCCESS:
					MessageBody msgBody = (MessageBody) msg.obj;
					MessageCenterActivity mcActivity = getMCActivity();
					// When the activity is gone or isCanceled reports true, the body is dropped
					// and only the click guard is reset.
					if(mcActivity != null && !mcActivity.isCanceled()) {
						hideLoading();
						if (msgBody == null) {
							mClickedItemId = 0;
							Toast.makeText(mcActivity, "消息内容为空", Toast.LENGTH_SHORT).show();
							return;
						}
						int msgId = msgBody.getMsgId();
						// A body for a message other than the latest click is ignored, so a slow
						// response cannot open the wrong item.
						if(msgId != mClickedItemId) {
							return;
						}
						int typeId = msgBody.getTypeId();
						String body = msgBody.getBody();
						// The list is disabled for two seconds while the viewer starts, so extra
						// taps cannot launch a second screen.
						mElvMessage.setEnabled(false);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mElvMessage.setEnabled(true);
							}
						}, 2000);
						// Maps each type id to its opener. Type ids outside 1 to 8 never get here,
						// because the click listener filters them out.
						if (typeId == 1) {
							openRSSNews(body);
						} else if(typeId == 3) {
							openBook(body);
						} else if(typeId == 4) {
							openJournal(body);
						} else if(typeId == 5) {
							openNewsPaper(body);
						} else if(typeId == 2) {
							openRSSNewsPaper(body);
						} else if (typeId == 6) {
							openOPDSBook(body);
						} else if(typeId == 8) {	//单页图文
							openRichText(body);
						} else if(typeId == 7) {	//外部链接
							openOutsideNews(body);
						}
						// Cleared after the opener runs, so the same message can be opened again.
						mClickedItemId = 0;
					} else {
						mClickedItemId = 0;
					}
					break;
				case WHAT_LOAD_MESSAGE_BODY_FAILED:
					// Any body failure clears the guard and hides the mask; a toast appears only
					// when a String message was attached.
					mClickedItemId = 0;
					hideLoading();
					if (msg.obj != null && String.class.isInstance(msg.obj)) {
						Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Sends a read receipt and ignores the response; ids of 0 or less are not sent. The device id
	 * and uid are read on the worker thread.
	 */
	private void response(final int msgId) {
		if(msgId <= 0) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				String clientId = ((TelephonyManager) mActivity
						.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				String uid = SaveLoginInfo.getUid(mActivity) == null ? ""
						: SaveLoginInfo.getUid(mActivity);
				String url = String
						.format(Locale.getDefault(),
								"http://mc.messages.example/apis/message/readReceipts.jspx?clientid=%s&receiver=%s&msgids=%s&clientType=android",
								clientId, uid, msgId + "");
				NetUtil.getString(url);
			}
		}).start();
	}

    /**
     * Sends the user to school selection when no school id is saved (-1), and to login otherwise.
     * A configured action in ApplicationConfig takes precedence over the built-in activity class.
     */
    public void pleaseLoginFirst() {
        Intent intent = new Intent();
        if (SaveLoginInfo.getSchoolId(mActivity) == -1) {
            if (ApplicationConfig.SelectSchoolAction != null) {
                intent.setAction(ApplicationConfig.SelectSchoolAction);
            } else {
                intent.setClass(mActivity, SchoolDistrictActivity.class);
            }
        } else {
            if (ApplicationConfig.LoginAction != null) {
                intent.setAction(ApplicationConfig.LoginAction);
            } else {
                intent.setClass(mActivity, LoginActivity.class);
            }
        }
        startActivityForResult(intent, REQUEST_CODE_MESSAGE_CENTER_LOGIN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mCategory is set in onActivityCreated. Returning from login loads the list once the gate
        // no longer applies and nothing has been loaded yet.
        if(mCategory != null) {
            if(mCategory.getNeedLogin() == 1
                    && SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
                mUnLoginView.setVisibility(View.VISIBLE);
            } else {
                if(mMessageListAdapter == null) {
                    startLoading();
                }
            }
        }
    }
}

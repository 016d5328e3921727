/*
 * Loads the category list on a worker thread, hands the parsed list to a main-thread Handler, and
 * then builds a tab row and a ViewPager in which tab i and page i share the same category. Tabs
 * and pager stay in step both ways: a tab click moves the pager, and a page change marks its tab.
 * popUpMaskLayer, dismissMaskLayer and isCanceled support the opening of a message: pressing back
 * while the mask is up records a cancel, and isCanceled reports it until the next mask.
 */
package com.gartetor.messagecenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.NetUtil;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The message center: one tab and one MessageListFragment (argument "category") per category
 * that the server lists for the user's area and school. While a message is being opened a mask
 * covers the screen; the back key then cancels the opening instead of closing the screen.
 */
public class MessageCenterActivity extends FragmentActivity {

	/** areaid, unitid (school), uid. */
	public static final String URL_CATEGORY_LIST = "http://mc.messages.example/apis/message/cataList.jspx?areaid=%s&unitid=%s&uid=%s&clientType=android";

	private static final int MSG_LOAD_SUCCESS = 1;
	private static final int MSG_LOAD_FAILED = 2;

	private View vMask;
	private TextView tvStatus;
	private ViewGroup llTabs;
	private ViewPager vpMessage;
	private List<MessageCategory> categories = new ArrayList<MessageCategory>();
	private boolean canceled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		vMask = findViewById(R.id.vMessageMask);
		tvStatus = (TextView) findViewById(R.id.tvMessageStatus);
		llTabs = (ViewGroup) findViewById(R.id.llMessageTabs);
		vpMessage = (ViewPager) findViewById(R.id.vpMessage);
		// The on-screen back button goes through onBackPressed, so it too cancels a pending
		// opening instead of closing the screen.
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Keeps the tab highlight on the page shown, whether that page was reached by a swipe or
		// by a tab click.
		vpMessage.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		loadCategories();
	}

	private void loadCategories() {
		// An unset area or school (0 or less) is sent as an empty parameter, so area 0 gives
		// areaid= with nothing after it. A missing uid is sent as an empty string, and the uid is
		// URL-encoded.
		String areaId = SaveLoginInfo.getAreaId(this) <= 0 ? "" : SaveLoginInfo.getAreaId(this) + "";
		String schoolId = SaveLoginInfo.getSchoolId(this) <= 0 ? "" : SaveLoginInfo.getSchoolId(this) + "";
		String uid = SaveLoginInfo.getUid(this) == null ? "" : SaveLoginInfo.getUid(this);
		final String url = String.format(Locale.getDefault(), URL_CATEGORY_LIST, areaId, schoolId,
				NetUtil.encodeParamter(uid));
		tvStatus.setText(R.string.loading);
		tvStatus.setVisibility(View.VISIBLE);
		// The request runs on a plain thread, and results come back only through handler, because
		// views must be touched on the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject joResult = new JSONObject(NetUtil.getString(url));
					JSONObject joMsg = joResult.optJSONObject("msg");
					// Only result 1 with a msg object counts. A missing results array gives an
					// empty list, which the handler shows as no data. Any exception in fetching or
					// parsing falls through to MSG_LOAD_FAILED.
					if (joResult.optInt("result", 0) == 1 && joMsg != null) {
						List<MessageCategory> list = new ArrayList<MessageCategory>();
						JSONArray jaCategory = joMsg.optJSONArray("results");
						for (int i = 0; jaCategory != null && i < jaCategory.length(); i++) {
							JSONObject joCategory = jaCategory.getJSONObject(i);
							MessageCategory category = new MessageCategory();
							category.setId(joCategory.optInt("id"));
							category.setName(joCategory.optString("name"));
							category.setNeedLogin(joCategory.optInt("needLogin"));
							list.add(category);
						}
						handler.obtainMessage(MSG_LOAD_SUCCESS, list).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(MSG_LOAD_FAILED);
			}
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so its messages are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The worker may finish after the user has left; a finishing activity ignores the
			// answer.
			if (isFinishing()) {
				return;
			}
			if (msg.what == MSG_LOAD_SUCCESS) {
				categories.clear();
				categories.addAll((List<MessageCategory>) msg.obj);
				// An empty list keeps the status text visible with the no-data message and builds
				// no tabs.
				if (categories.isEmpty()) {
					tvStatus.setText(R.string.no_data);
					return;
				}
				tvStatus.setVisibility(View.GONE);
				showCategories();
			} else {
				tvStatus.setText(R.string.loading_failed);
			}
		}
	};

	private void showCategories() {
		LayoutInflater inflater = getLayoutInflater();
		// Clears earlier tabs so a second load does not double them.
		llTabs.removeAllViews();
		for (int i = 0; i < categories.size(); i++) {
			TextView tab = (TextView) inflater.inflate(R.layout.item_message_category_tab, llTabs, false);
			tab.setText(categories.get(i).getName());
			// Copied into a final local for the click listener. It equals the pager position
			// because tabs and pages both follow the order of categories.
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					vpMessage.setCurrentItem(position);
				}
			});
			llTabs.addView(tab);
		}
		// Each page gets a new MessageListFragment with its category in the arguments;
		// FragmentPagerAdapter calls getItem only when the manager has no fragment for that
		// position yet.
		vpMessage.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				MessageListFragment fragment = new MessageListFragment();
				Bundle args = new Bundle();
				args.putSerializable("category", categories.get(position));
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				return categories.size();
			}
		});
		// Setting the adapter does not fire onPageSelected for page 0, so the first tab is marked
		// here.
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < llTabs.getChildCount(); i++) {
			llTabs.getChildAt(i).setSelected(i == position);
		}
	}

	/**
	 * Covers the screen while a message is opened.
	 */
	public void popUpMaskLayer() {
		// Clears a cancel left by an earlier opening, so each new opening starts uncancelled.
		canceled = false;
		vMask.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves canceled untouched, so an opening that finishes normally keeps isCanceled false.
	 */
	public void dismissMaskLayer() {
		vMask.setVisibility(View.GONE);
	}

	/**
	 * Whether the user gave up waiting for the message being opened.
	 */
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public void onBackPressed() {
		if (vMask.getVisibility() == View.VISIBLE) {
			canceled = true;
			dismissMaskLayer();
			return;
		}
		super.onBackPressed();
	}
}

/*
 * The home fragment with the list of channels. On creation it binds LoginService and loads every
 * page of the channel catalogue in a background task. A tap opens the channel's URL in
 * WebAppViewerActivity with slide animations. When a channel needs login and the service says the
 * user must log in, the prepared launch is kept in tempIntent. It is replayed when request 992
 * comes back with RESULT_OK.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.WebInterfaces;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.school.LoginService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen's channel list, read page by page from the portal's resource catalogue. A
 * channel that needs login goes through the login service first.
 */
public class SubscriptionFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * This is null until the service connects and again after it disconnects. A tap made in that
	 * time skips the login check.
	 */
	protected LoginService.LoginServiceBinder loginServiceBinder;
	/** The channel to open once the login asked for it returns. */
	protected ActivityIntent tempIntent;
	private SlidingMenu slidingMenu;
	private final List<RssChannelInfo> channels = new ArrayList<RssChannelInfo>();
	private ArrayAdapter<RssChannelInfo> adapter;
	private TextView statusView;

	/**
	 * The connection only stores or clears the binder. The binding is made in onCreate and undone
	 * in onDestroy.
	 */
	private ServiceConnection loginServiceConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			loginServiceBinder = null;
		}
	};

	public static SubscriptionFragment getInstance() {
		return new SubscriptionFragment();
	}

	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binding with BIND_AUTO_CREATE creates the service if needed. The binding lasts as long
		// as this fragment.
		getActivity().bindService(new Intent(getActivity(), LoginService.class), loginServiceConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subscription, container, false);
		view.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (slidingMenu != null)
					slidingMenu.toggle();
			}
		});
		statusView = (TextView) view.findViewById(R.id.tv_status);
		ListView listView = (ListView) view.findViewById(R.id.lv_channels);
		adapter = new ArrayAdapter<RssChannelInfo>(getActivity(), R.layout.item_channel, R.id.tv_channel_name, channels) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The name is set explicitly rather than relying on how the adapter turns the item
				// into text.
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(R.id.tv_channel_name)).setText(getItem(position).getName());
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Each new view starts a new load, and its result replaces the whole channel list.
		new LoadChannelsTask().execute();
		return view;
	}

	@Override
	public void onDestroy() {
		// This undoes the binding from onCreate. Without it the Activity would leak the service
		// connection.
		getActivity().unbindService(loginServiceConn);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onItemClick(position);
	}

	public RssChannelInfo getChannelInfo(int position) {
		// An out-of-range position gives null rather than an exception, so onItemClick can be
		// called with any index.
		if (position < 0 || position >= channels.size())
			return null;
		return channels.get(position);
	}

	/**
	 * Opens the channel's web application; a channel that needs login asks for it first.
	 */
	public void onItemClick(int position) {
		RssChannelInfo channel = getChannelInfo(position);
		if (channel == null)
			return;
		WebViewerParams params = new WebViewerParams();
		params.setUrl(channel.getUrl());
		params.setTitle(channel.getName());
		Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		ActivityIntent activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
		// Login is checked only for channels with needLogin equal to 1. When checkNeedLogin
		// returns true, it has already opened the login or school screen with request code 992.
		if (channel.getNeedLogin() == 1 && loginServiceBinder != null && loginServiceBinder.checkNeedLogin(getActivity(), 992)) {
			// The launch is kept so it can run once the login for request 992 returns.
			tempIntent = activityIntent;
		} else {
			startActivity(activityIntent);
		}
	}

	public void startActivity(ActivityIntent activityIntent) {
		Activity activity = getActivity();
		activity.startActivity(activityIntent.getIntent());
		activity.overridePendingTransition(activityIntent.getEnterAnim(), activityIntent.getExitAnim());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 992 must match the request code used in onItemClick.
		if (requestCode == 992) {
			if (tempIntent != null && resultCode == Activity.RESULT_OK)
				startActivity(tempIntent);
			// The kept launch is cleared whatever the result, so a cancelled login never opens the
			// channel later.
			tempIntent = null;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The catalogue URL of one page, for the user's area and school.
	 */
	private String getCatalogUrl(Context context, int page) {
		// The arguments are filled in by String.format first, and then every "p_a_g_e" placeholder
		// is replaced by the page number. For page 3 each placeholder becomes "3".
		return String.format(WebInterfaces.RESOURCE_CATALOG_APP_RSS, ProductConfig.productId,
				SaveLoginInfo.getAreaId(context), SaveLoginInfo.getSchoolId(context),
				ProductConfig.clientType, ProductConfig.version).replace("p_a_g_e", String.valueOf(page));
	}

	/**
	 * Reads the channels of every page; null when the catalogue can't be read.
	 */
	private class LoadChannelsTask extends AsyncTask<Void, Void, List<RssChannelInfo>> {
		/**
		 * The application context is taken when the task is built, while the fragment is still
		 * attached, because getActivity may be null by the time the background work runs.
		 */
		private Context context = getActivity().getApplicationContext();

		@Override
		protected void onPreExecute() {
			statusView.setText(R.string.loading);
			statusView.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<RssChannelInfo> doInBackground(Void... params) {
			List<RssChannelInfo> result = new ArrayList<RssChannelInfo>();
			// allPage starts at 1 and is replaced by each answer. An answer with allPage 3 makes
			// the loop fetch pages 1, 2 and 3. A missing allPage stops after the current page.
			int page = 1;
			int allPage = 1;
			try {
				do {
					String json = NetUtil.getString(getCatalogUrl(context, page));
					// A failed page discards the pages already read, so the list is either
					// complete or not shown at all.
					if (json == null)
						return null;
					JSONObject jo = new JSONObject(json);
					// A result other than 1, or no result field at all, counts as a failure.
					if (jo.optInt("result", 0) != 1)
						return null;
					JSONObject msg = jo.getJSONObject("msg");
					// Each page may change the total, and the loop condition always uses the
					// latest value.
					allPage = msg.optInt("allPage", 1);
					JSONArray list = msg.optJSONArray("list");
					// A page without a list adds nothing but does not end the loop.
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						RssChannelInfo channel = new RssChannelInfo();
						channel.setUuid(item.optString("uuid"));
						channel.setName(item.optString("name"));
						channel.setLogoUrl(item.optString("logo"));
						channel.setUrl(item.optString("url"));
						channel.setNeedLogin(item.optInt("needLogin", 0));
						result.add(channel);
					}
					// The page number is increased after the page's items are added, and it is
					// then checked against allPage.
					page++;
				} while (page <= allPage);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<RssChannelInfo> result) {
			// A detached fragment no longer has a usable view, so the result is dropped.
			if (getActivity() == null)
				return;
			if (result == null) {
				statusView.setText(R.string.loading_failed);
				return;
			}
			// The status line stays visible only for an empty catalogue, showing the no-channel
			// text. Otherwise it is hidden.
			statusView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
			statusView.setText(R.string.no_channel);
			channels.clear();
			channels.addAll(result);
			adapter.notifyDataSetChanged();
		}
	}
}

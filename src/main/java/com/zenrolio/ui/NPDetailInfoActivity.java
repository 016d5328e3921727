/*
 * Shows one newspaper's header details, its cover and a paged list of its articles; tapping an
 * article opens a web viewer, and a header button opens the issue calendar. Each fetch runs on a
 * GetCatalogDataThread that fills the shared list. NPContentHandler then moves those rows into
 * tempList, which the adapter displays, and advances pages. Header fields come only from the
 * launching intent's extras, read in onCreate. The cover arrives through a COVER_OK message
 * prepared for CoverService, and the more button repeats the fetch with the current pages value.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.document.JourContent;
import com.zenrolio.logic.CoverService;
import com.zenrolio.util.JsonParser;

import java.util.ArrayList;

public class NPDetailInfoActivity extends Activity implements View.OnTouchListener {
	private String TAG = NPDetailInfoActivity.class.getSimpleName();

	/** Define the content list view. */
	private ListView jclistview;
	private ProgressBar pbCateWait;
	private RelativeLayout rlWaitMore;
	private Button btnMore;

	private View footerView;
	private View headerView;
	/** Define the content widget. */
	private TextView jcTitle;
	private TextView jcnamedata;
	private TextView jcqihao;
	private Button jcbutton;
	private ImageView jourcover;
	private TextView jcissndata;
	private TextView jclanguage;
	private TextView jclanguagedata;
	private TextView jccatalogs;
	private TextView jccatalogsdata;
	private RelativeLayout view1;

	/** Define NPContent handler. */
	private NPContentHandler handler;
	private String npId;
	private String title;
	private String imgLink;
	private String issn;
	private String period;
	/**
	 * Receives each fetched page from the worker; the handler empties it once the rows are copied.
	 */
	private ArrayList<JourContent> list;
	/**
	 * Rows shown in the list; the adapter reads this list directly.
	 */
	private ArrayList<JourContent> tempList;
	private NPDetailInfoAdapter adapter;
	/**
	 * Next page to request; it advances only after a page with rows has been shown, so a failed
	 * fetch retries the same page.
	 */
	private int pages = 1;

	private static final String NP_DOMAIN = "http://reader-library.example/";
	/**
	 * The %s slot takes the newspaper id and the %d slot the page number.
	 */
	private static final String CONTENT_URL = "http://np-portal.example/views/specific/mobilejson/searchNPInfobyjson.jsp?showinfo=true&npid=%s&page=%d";
	private static final String DETAIL_PATH = "views/iphone/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jour_content);
		// injectViews attaches the header and footer before setAdapter below, as older ListView
		// versions require.
		injectViews();

		handler = new NPContentHandler();

		/** Create a NPContent list */
		list = new ArrayList<JourContent>();
		tempList = new ArrayList<JourContent>();

		adapter = new NPDetailInfoAdapter(this, tempList);
		jclistview.setAdapter(adapter);

		jcbutton.setOnTouchListener(this);

		/** Get the title and the id of the NPCategory that user selected. */
		Intent intent = getIntent();
		// These keys match the extras set by the category screen's item click.
		title = intent.getStringExtra("title");
		npId = intent.getStringExtra("npId");
		imgLink = intent.getStringExtra("imgLink");
		period = intent.getStringExtra("period");
		issn = intent.getStringExtra("issn");

		Log.i(TAG, "npId = " + npId + ",title = " + title + ",imgLink = " + imgLink + ",period = " + period + ",issn = " + issn);
		jcTitle.setText(title);
		jcnamedata.setText(title);

		// An empty period or ISSN shows a placeholder instead of a blank field.
		if (!period.equals("")) {
			jclanguagedata.setText(period);
		} else {
			jclanguagedata.setText("暂无");
		}

		if (!issn.equals("")) {
			jcissndata.setText(issn);
		} else {
			jcissndata.setText("暂无");
		}

		// Without an image link no cover is requested, and the cover view keeps whatever the
		// layout defines.
		if (imgLink != null) {
			getdownloadcover(imgLink);
		} 

		/** Get the content data from the internet. */
		String url = String.format(CONTENT_URL, npId, pages);
		startGetCataLogData(url);

		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pages is read when the button is clicked, so this requests the page after the
				// last one shown.
				String url = String.format(CONTENT_URL, npId, pages);
				handler.obtainMessage(NPContentHandler.MOREDATARESET).sendToTarget();
				GetCatalogDataThread thread = new GetCatalogDataThread(url);
				thread.start();
			}
		});

		/** Add listener to on the button in the head. */
		jcbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (npId != null) {
					Intent intent = new Intent(NPDetailInfoActivity.this,
							NPCalendarActivity.class);
					intent.putExtra("npId", npId);
					intent.putExtra("title", title);
					((HomeHostActivity) HomeHostActivity.context).switchActivity("NPCalendarActivity", intent);
				}
			}
		});

		jclistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// getItemAtPosition accounts for the header offset; the header and footer were
				// added without a data object, so their rows return null.
				JourContent jourContent = (JourContent) arg0.getItemAtPosition(arg2);
				/** 头部和底部的行没有对应的文章 */
				if (jourContent == null) {
					return;
				}
				Intent intent = new Intent(NPDetailInfoActivity.this, WebViewer.class);
				// The article url is relative and is joined to NP_DOMAIN and DETAIL_PATH.
				intent.putExtra("url", NP_DOMAIN + DETAIL_PATH + jourContent.getUrl());
				intent.putExtra("title", jourContent.getTitle());
				((IHostActivity) NPDetailInfoActivity.this.getParent()).switchActivity("WebViewer", intent);
			}
		});
	}

	private void injectViews() {
		jcTitle = (TextView) findViewById(R.id.jcTitle);
		jclistview = (ListView) findViewById(R.id.jclistview);
		pbCateWait = (ProgressBar) findViewById(R.id.pbCateWait);

		headerView = LayoutInflater.from(this).inflate(R.layout.jour_content_head, null);
		jcnamedata = (TextView) headerView.findViewById(R.id.jcnamedata);
		jclanguage = (TextView) headerView.findViewById(R.id.jclanguage);
		jclanguagedata = (TextView) headerView.findViewById(R.id.jclanguagedata);
		jccatalogs = (TextView) headerView.findViewById(R.id.jccatalogs);
		jccatalogsdata = (TextView) headerView.findViewById(R.id.jccatalogsdata);
		jcqihao = (TextView) headerView.findViewById(R.id.jcqihao);
		jcissndata = (TextView) headerView.findViewById(R.id.jcissndata);
		jourcover = (ImageView) headerView.findViewById(R.id.jourcover);
		jcbutton = (Button) headerView.findViewById(R.id.jcbutton);
		view1 = (RelativeLayout) headerView.findViewById(R.id.view1);

		/** 报纸这儿没有“语种”，改成“出版周期” */
		jclanguage.setText("出版周期:");
		jclistview.addHeaderView(headerView);
		jccatalogs.setVisibility(View.GONE);
		jccatalogsdata.setVisibility(View.GONE);

		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		btnMore = (Button) footerView.findViewById(R.id.btnMore);
		jclistview.addFooterView(footerView);

		/** listview 底部按钮隐藏 */
		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);
	}

	/**
	 * The progress message is queued before the thread starts, so the spinner is shown before any
	 * result is handled.
	 */
	private void startGetCataLogData(String url) {
		handler.obtainMessage(NPContentHandler.CATALOG_DATA_REST).sendToTarget();
		GetCatalogDataThread thread = new GetCatalogDataThread(url);
		thread.start();
	}

	class GetCatalogDataThread extends Thread {
		private String url = "";

		public GetCatalogDataThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			// JsonParser adds rows to the shared list and returns the server's total count; an
			// empty list afterwards is treated as an error.
			int hitcount = JsonParser.getContentNewspaperList(url, list);
			if (list.size() > 0) {
				/** 将总数写入消息中 */
				handler.obtainMessage(NPContentHandler.CATALOG_DATA_READY,
						hitcount).sendToTarget();
			} else {
                handler.obtainMessage(NPContentHandler.CATALOG_ERROR).sendToTarget();
			}
		}
	}

	class NPContentHandler extends Handler {
		public final static int CATALOG_DATA_READY = 1;
		public static final int CATALOG_DATA_REST = 2;
		public static final int CATALOG_ERROR = 3;
		public static final int MOREDATARESET = 4;
		public static final int COVER_OK = 5;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CATALOG_DATA_READY:
				/** 隐藏等待进度 */
				pbCateWait.setVisibility(View.GONE);
				rlWaitMore.setVisibility(View.GONE);
				view1.setVisibility(View.VISIBLE);

				// msg.obj is the boxed hit count posted by the worker.
				int hitcount = (Integer) msg.obj;

				/** 将服务器取回的数据放在 tempList 中 */
				tempList.addAll(list);
				// The page is moved out here, on this thread, so each fetch's page is added once
				// even when the worker fills list before a reset message would be handled.
				list.clear();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				/** 显示期号 */
				if (tempList.size() != 0) {
					// The issue line uses the first row's year and is refreshed after every page.
					JourContent jourcontent = tempList.get(0);
					jcqihao.setText(" "+jourcontent.getYear() + "   "+"报内文章 ");
					pages++;
					btnMore.setVisibility(View.VISIBLE);
				}

				/** 表示读取完成 */
				if (tempList.size() == hitcount) {
					rlWaitMore.setVisibility(View.GONE);
					btnMore.setVisibility(View.GONE);
				}
				break;
			case CATALOG_DATA_REST:
				pbCateWait.setVisibility(View.VISIBLE);
				break;
			case CATALOG_ERROR:
			    pbCateWait.setVisibility(View.GONE);
			    rlWaitMore.setVisibility(View.GONE);
			    // After a failed fetch the more button comes back only if rows are already shown,
			    // which lets the user retry the same page; a failed first load offers nothing.
			    if (tempList.size() != 0) {
			        btnMore.setVisibility(View.VISIBLE);
			    }
			    break;
			case MOREDATARESET:
				/** 显示加载中 */
				rlWaitMore.setVisibility(View.VISIBLE);
				// INVISIBLE, unlike GONE, keeps the button's space in the footer while the loading
				// row is shown.
				btnMore.setVisibility(View.INVISIBLE);
				break;
			case COVER_OK:
				String url = (String) msg.obj;
				// The bitmap is looked up in CoverService by the url stored in the message, and
				// the background placeholder is cleared only when a bitmap is found.
				Bitmap bitmap = ((CoverService) CoverService.context).getCover(url);
				if(bitmap != null) {
					jourcover.setBackgroundDrawable(null);
				}
				jourcover.setImageBitmap(bitmap);
				break;
			default:
			}
		}
	}

	public void getdownloadcover(String url) {
		// The url travels in the message's obj, so when the message reaches this handler as
		// COVER_OK the handler knows which cover to look up.
		Message message = handler.obtainMessage(NPContentHandler.COVER_OK); // 新建消息
		message.obj = url;

		CoverService coverService = (CoverService) CoverService.context;
		coverService.downloadCover(url, message);
	}

	private void onBackBtnPressed() {
		((HomeHostActivity) HomeHostActivity.context).back();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the stored intent is replaced; the extras are read in onCreate, so the header and
		// list are not refreshed here.
		setIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		onBackBtnPressed();
	}

	@Override
	public boolean onTouch(View v, MotionEvent arg1) {
		if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
			// While pressed, the color matrix subtracts 50 from red, green and blue to darken the
			// button background; ACTION_UP applies the identity matrix to restore it.
			v.getBackground().setColorFilter(
					new ColorMatrixColorFilter(new float[] { 1, 0, 0, 0, -50,
							0, 1, 0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 }));
			v.setBackgroundDrawable(v.getBackground());
		} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
			v.getBackground().setColorFilter(
					new ColorMatrixColorFilter(new float[] { 1, 0, 0, 0, 0, 0,
							1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 }));
			v.setBackgroundDrawable(v.getBackground());
		}
		// Returning false lets the click listener on jcbutton still receive the tap.
		return false;
	}

}

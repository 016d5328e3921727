/*
 * Runs the app's main tabbed screen. If no current school is held, it sends the user to login and
 * finishes; otherwise it builds three tabs (home, library catalog opened at the school's OPAC URL,
 * and personal center), starts a background cover service and may offer an update. Back presses go
 * to the child activity in the current tab, and a finishing child triggers an exit prompt. A
 * path-request result with usestyle 2 becomes a Book that is queued for download through the
 * bridge provider, added to the shelf when it starts, and then the bookshelf opens in the personal
 * tab.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.elnoren.core.util.StringUtil;
import com.elnoren.download.BookDownloadBridgeProvider;
import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.document.Global;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathResponse;
import com.google.inject.Inject;
import com.zenrolio.R;
import com.zenrolio.dao.SaveLoginInfo;
import com.zenrolio.dao.SqliteSchoolsDao;
import com.zenrolio.document.SchoolInfo;
import com.zenrolio.logic.SchoolHolder;
import com.zenrolio.logic.UpdateService;
import com.zenrolio.util.StatWrapper;
import com.zenrolio.widget.AnimationTabHost;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import roboguice.activity.RoboTabActivity;

public class MainActivity extends RoboTabActivity implements TabHost.OnTabChangeListener,
		AnimationTabHost.OnTabSelectListener {
	private AnimationTabHost mTabHost;

	/**
	 * Set to this instance in onCreate and read by createTabView, finishFromChild and
	 * startBookShelf, so those need onCreate to have run first.
	 */
	public static Context context;
	public static final String TAG_LIBRARY = "LibraryCatalog";
	public static final String TAG_SCANNER = "BarcodeHostActivity";
	public static final String TAG_PERSONAL = "PersonalCenterHostActivity";
	public static final String TAG_BOOKSHELF = "bookShelf";
	public static final String TAG_HOME = "HomeHostActivity";

	private static final String URL_PERSONAL = "http://wap.library.example/index.jspx?xc=4&backurl=/news/showMyNews.jspx";
	protected static final int RESULT_CODE_BOOKSHELF = 2;
	protected static final int RESULT_CODE_READER = 3;
	/**
	 * Matched in onActivityResult; any result other than RESULT_OK for this code is passed on to
	 * pathRequestHelper as an empty message.
	 */
	protected static final int ACTIVITY_PATH_REQUEST = 1026561;

	private SqliteSchoolsDao schoolsDao;

	private AsynPathRequestHelper pathRequestHelper;

	@Inject private BookDownloadBridgeProvider bdBridgeProvider;
	@Inject private IShelfDao shelfDao;
	@Inject private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// 设置获取全局context
		context = this;

		// The cast requires the main layout to declare an AnimationTabHost as its tab host.
		mTabHost = (AnimationTabHost) getTabHost();
		mTabHost.setOpenAnimation(true);
		mTabHost.setTabAnimation(new int[] { R.anim.alpha_in,
				R.anim.alpha_out, R.anim.alpha_in, R.anim.alpha_out });

		TabHost.TabSpec testspec;
		Intent libraryIntent = new Intent(this, LibraryCatalog.class);

		// reLogin finishes this activity, so in this branch no tabs are added and schoolsDao and
		// pathRequestHelper stay null; getSchoolInfo and onActivityResult rely on the else branch
		// having run.
		if (SchoolHolder.getCurrentSchool() == null) {
			// 如果不存在当前登录学校信息，返回到登陆界面重新登陆！
			reLogin();
		} else {
			// The second setIndicator replaces the text-and-icon indicator with the custom image
			// view, so only the selector drawable is shown.
			testspec = mTabHost
					.newTabSpec("HomeHostActivity")
					.setIndicator(
							getString(R.string.home),
							getResources().getDrawable(
									R.drawable.online_resource_main_page))
					.setIndicator(
							createTabView(getResources().getDrawable(
									R.drawable.tab_btn_main_selector)))
					.setContent(new Intent(this, HomeHostActivity.class));
			mTabHost.addTab(testspec);
			schoolsDao = new SqliteSchoolsDao(this);

			// The library tab receives the current school's OPAC address as its "url" extra.
			libraryIntent.putExtra("url", SchoolHolder.getCurrentSchool()
					.getOpacUrl());

			testspec = mTabHost.newTabSpec(TAG_LIBRARY)
					.setIndicator(
							createTabView(getResources().getDrawable(
									R.drawable.tab_btn_library_selector)))
					.setContent(libraryIntent);
			mTabHost.addTab(testspec);

		
			Intent personalCenterIntent = new Intent(this, PersonalCenterHostActivity.class);
			personalCenterIntent.putExtra("url", URL_PERSONAL);
			testspec = mTabHost
					.newTabSpec(TAG_PERSONAL)
					.setIndicator(
							createTabView(getResources().getDrawable(
									R.drawable.tab_btn_personal_selector)))
					.setContent(personalCenterIntent);
			mTabHost.addTab(testspec);

			// initTabWidget runs after every addTab so that each tab child gets the button
			// background.
			mTabHost.setOnTabChangedListener(this);
			mTabHost.setOnTabSelectedListener(this);
			initTabWidget();
			//run background service.
			Intent intent=new Intent("com.zenrolio.logic.CoverService").setPackage(getPackageName());
			startService(intent);
			
			checkVersion();
			// The anonymous helper ignores path responses; here it only receives non-OK result
			// codes forwarded from onActivityResult.
			pathRequestHelper=new AsynPathRequestHelper() {
				@Override
				protected void proccesPathResponse(String bookProtocol,
						PathResponse response) {
				}
			}.setContext(this);
		}

	}

	protected View createTabView(Drawable drawable) {
		// Inflates tab_view with no parent and puts the given drawable in its image view; it uses
		// the static context, not this.
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tabIndicator = factory.inflate(R.layout.tab_view, null);
		ImageView tabImg = (ImageView) tabIndicator
				.findViewById(R.id.tabImageView);
		tabImg.setImageDrawable(drawable);
		return tabIndicator;
	}

	protected void initTabWidget() {
		TabWidget tabHost = getTabWidget();
		for (int i = 0; i < tabHost.getChildCount(); i++) {
			tabHost.getChildAt(i).setBackgroundResource(
					R.drawable.tab_button_selector);
		}
	}

	@Override
	public void onTabChanged(String tabid) {
	}

	public void setCurrentTabByTag(String tag) {
		// Switches only when the tag differs; getCurrentTabTag must be non-null here, because
		// equals is called on it.
		if (!mTabHost.getCurrentTabTag().equals(tag)) {
			mTabHost.setCurrentTabByTag(tag);
		}
	}

	@Override
	public void finishFromChild(Activity child) {
		// A finishing child shows a confirmation instead. Yes finishes this activity, stops the
		// cover service and ends the process with System.exit(0); No has a null listener and only
		// closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle(R.string.notice)
				.setMessage(R.string.sure_to_exit)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MainActivity.this.finish();
								Intent intent=new Intent("com.zenrolio.logic.CoverService").setPackage(getPackageName());
								stopService(intent);
								System.exit(0);
							}
						}).setNegativeButton(R.string.no, null).create()
				.show();
	}

	@Override
	public void onBackPressed() {// 全部activity的back退回到这里调用
		// Back goes to the current tab's activity; with no current activity nothing happens, since
		// super.onBackPressed is never called.
		Activity result = getLocalActivityManager().getCurrentActivity();
		if (result != null)
			result.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_PATH_REQUEST) {
			if (resultCode != Activity.RESULT_OK) {
				pathRequestHelper.sendEmptyMessage(resultCode);
			}else if (resultCode == RESULT_OK) {
				// usestyle defaults to -1 when absent; only 2 leads to a download, and other
				// values fall through with no action.
				int usestyle = data.getIntExtra("usestyle",-1);
				PathResponse resData = (PathResponse) data.getSerializableExtra("response");
				String bookProtocal = data.getStringExtra("bookProtocal");
				
				if (usestyle == 1){
				} else if (usestyle == 2) {
					if(processPathResponse(resData, bookProtocal)){
						startBookShelf();
					}
				}
			}
		}
	}

	/**
	 * Returns true once addDownloadTask returns without throwing, even if it gives no handler; a
	 * null URL, an ssid of 0 or an exception leaves it false.
	 */
	private boolean processPathResponse(final PathResponse resData,String bookProtocol) {
		boolean r = false;
		final Book book = new Book();
		book.title = resData.getBookName();
		book.author = resData.getAuthor();
		// The parsed ssid is checked below; 0 skips the download entirely.
		book.ssid = StringUtil.parseInt(resData.getSSId());
		book.publisher = resData.getPublisher();
		book.publishdate = resData.getPublishDate();
		book.pageNum = resData.getPages();
		book.bookProtocol = bookProtocol;
		// Only the media type "book/epubpdg" sets bookType to 5; any other type keeps the Book's
		// default.
		if (resData.getMediaType()!=null&&resData.getMediaType().equals("book/epubpdg")){
			book.bookType = 5;
		}
		String url = resData.getPdzUrl();

		if (url != null && book.ssid != 0) {
			try {
				int last_index_of_slash = url.lastIndexOf('/');
				if (last_index_of_slash > -1) {
					String prefix = url.substring(0,
							last_index_of_slash + 1);
					String bookName = url
							.substring(last_index_of_slash + 1);
					url = prefix + URLEncoder.encode(bookName, "utf-8");
				}

				//main process goes here:
				BookDownloadManager.DownloadHandler handler = bdBridgeProvider.addDownloadTask(book, new URI(url), new BookDownloadManager.PdzListenerAdapter() {
					
					// On download start the book is tagged with the "classify" preference (null if
					// unset) and inserted into the shelf. This listener then removes itself, so
					// later start events for the book do not insert it again.
					@Override
					public void onStart(Book book, BookDownloadManager.DownloadHandler h) {
						//添加一个图书记录到bookshelf
						String classifyId = preferences.getString("classify", null);
						book.classify = classifyId;
						shelfDao.insert(book);
						BookDownloadManager.DownloadEventAdapter eventAdapter = BookDownloadManager.getEventAdapter(book);
						if(eventAdapter != null){
							eventAdapter.removeListener(this);
						}
					}
					
				});
				
				if(null != handler)handler.start();
				r = true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	/**
	 * Switches to the personal tab first, then asks its host activity, reached through its static
	 * context as an IHostActivity, to show the shelf, so that activity must already exist.
	 */
	protected void startBookShelf() {
		Intent intent = new Intent(ConstantModule.BookShelfAction);
		intent.setClassName(ConstantModule.packageName,
				ConstantModule.BookShelfAction);
		((MainActivity) context).setCurrentTabByTag("PersonalCenterHostActivity");
		((IHostActivity) PersonalCenterHostActivity.context)
				.switchActivity(ConstantModule.BookShelfAction, intent);
	}

	@Override
	public void onTabSelected(boolean selected) {
		// When the flag is false, the current tab's activity, which must implement IHostActivity,
		// goes back to its first screen.
		if (!selected)
			((IHostActivity) getLocalActivityManager().getCurrentActivity())
					.backToFirst();
	}

	/**
	 * 用于检查是否存在更新版本
	 */
	public void checkVersion() {
		// Prompts only while checkUpdate is non-zero and the local version is below the server's;
		// Cancel sets checkUpdate to 0, so later calls in the same process skip the prompt.
		if (Global.checkUpdate != 0) {
			if (Global.localVersion < Global.serverVersion) {
				String updateInfo = getString(R.string.update_tip1)
						+ Global.verName
						+ "\n\n"
						+ (getString(R.string.update_tip2)) + "\n"
						+ Global.updateInfo;
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getString(R.string.update_title))// 提示框标题
						.setMessage(updateInfo)// 提示框的内容

						.setPositiveButton(getString(R.string.update_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Starts the update service with the app name's string id
										// as "titleId" and records the update in the stats
										// wrapper.
										Intent mUpdateServiceIntent = new Intent(
												MainActivity.this,
												UpdateService.class);
										// send applicaiton title id to the
										// service when start it.
										mUpdateServiceIntent.putExtra(
												"titleId",
												R.string.app_name);
										startService(mUpdateServiceIntent);
										StatWrapper.onAppUpdate(MainActivity.this);
									}
								})
						.setNegativeButton(getString(R.string.update_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Global.checkUpdate = 0;
										dialog.dismiss();
									}
								});
				alert.create().show();
			}
		}
	}

	public void reLogin() {
		Intent loginIntent = new Intent(this, LoginActivity.class);
		startActivity(loginIntent);
		this.finish();
	}

	public boolean getSchoolInfo() {

		// -1 means no saved school id; it returns true only when the id is found in schoolsDao and
		// stored as the current school.
		int chid = SaveLoginInfo.getSchoolId(this);// 取得CHID

		if (chid != -1) {
			SchoolInfo school = schoolsDao.get(chid);

			if (school != null) {
				SchoolHolder.setCurrentSchool(school);
				return true;
			}

		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatWrapper.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The download bridge is bound while the activity is started and destroyed in onStop;
		// downloads queued in processPathResponse go through it.
		bdBridgeProvider.bridge(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		bdBridgeProvider.destroy();
	}
}

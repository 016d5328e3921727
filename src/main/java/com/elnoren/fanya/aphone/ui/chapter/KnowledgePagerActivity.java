/*
 * Shows one chapter of the current course at a time as swipeable pages and moves between chapters
 * when the user swipes past either end. Each load fetches the chapter profile in the background
 * and builds the pager in this order: a blank leading page, one page per card, an optional note
 * page and a blank trailing page. Landing on either blank page calls toPrevKnowledge or
 * toNextKnowledge, which go through changeAfterUpdateStatus and changeKnowledge back into load.
 * Chapters with no cards are skipped in the direction of travel, and so are locked ones in a
 * selected course; startMovePos records where skipping began. Separately, document downloads are
 * tracked through DownloadManager to drive a progress dialog and open the finished file.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.content.HttpAsyncLoader;
import com.android.common.utils.DownloadUtils;
import com.android.common.utils.FileUtils;
import com.android.common.utils.LogUtils;
import com.android.common.widget.FragmentPagerActivity;
import com.android.common.widget.FragmentPagerHost;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Card;
import com.elnoren.fanya.common.model.DownloadBean;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;

/**
 * 功能描述：知识点张页Activity
 * 
 */
public class KnowledgePagerActivity extends FragmentPagerActivity implements
		LoadingView.OnRetryListener {
	/**
	 * Index into Global.curCourse.chapterList of the chapter shown; it is -1 when the id is blank
	 * or not found.
	 */
	public int pos = -1; // 当前知识点位置
	/**
	 * Direction of the last move: true shows the first card after loading, false shows the last
	 * real page, and skipping continues the same way.
	 */
	private boolean toNext = true;
	private Loader loader;
	private LoadingView loadingView;
	private String mChapterId;
	/**
	 * Read in onCreate as the chapter to open and cleared in onDestroy.
	 */
	public static String chapterId;
	/**
	 * True from load() until a chapter has been rendered; while true, selecting an end page does
	 * not trigger navigation.
	 */
	private boolean loading = false;
	private FragmentPagerHost tHost;
	private TextView chapter_title;
	private Knowledge chapter;
	private RelativeLayout chapter_tab_bar;
	private String clazzid;
	private String courseId;
	/**
	 * -1 means no skip in progress; a position is the first chapter skipped in the current run; -2
	 * means the run already hit one end and reversed, so hitting an end again means no chapter is
	 * usable.
	 */
	private int startMovePos = -1;
	private DownloadManager dowanloadmanager;
	private BroadcastReceiver bcr;
	private ProgressDialog proDialog;
	public static final Uri CONTENT_URI= Uri.parse("content://downloads/my_downloads");
	private DownloadChangeObserver downloadObserver;
	
	private boolean isSelectCourse = false;
	
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_pager);
		if (Global.curCourse == null) {
			finish();
		} else {
			tHost = getPagerHost();
			
			mChapterId = KnowledgePagerActivity.chapterId;
			
			// A selected course in a class enables study submission, lock checks and the note
			// page, and gives a non-empty clazzid.
			isSelectCourse = (Global.curClazz != null && Global.curCourse.isSelected());
			
			pos = getKnowledgePosById(this.mChapterId);
			injectViews();
			initLisenter();
			
			dowanloadmanager=(DownloadManager)getSystemService(DOWNLOAD_SERVICE);
			registerBroadcastReceiver();
			
			//文档文件的下载监听
			downloadObserver = new DownloadChangeObserver(handler);
			// With notifyForDescendants true, a change to any row under the downloads URI,
			// including progress updates, calls queryDownloadStatus on the handler's thread.
			getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
			
			if (!isSelectCourse) {
				clazzid = "";
			}else{
				clazzid = Global.curClazz.id;
			}
			
			courseId = Global.curCourse.id;

			chapter_tab_bar.setVisibility(View.GONE);
			// Page 1 is the first card, after the blank leading page.
			setDefaultPager(1);
			load();
		}
	}
	
	@SuppressLint("NewApi")
	private void injectViews() {
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		chapter_title = (TextView) findViewById(R.id.chapter_title);
		chapter_tab_bar = (RelativeLayout) findViewById(R.id.chapter_tab_bar);
			
		proDialog = new ProgressDialog(this);
		// 设置进度条风格，风格为长形，有刻度的
		proDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置ProgressDialog提示信息
		proDialog.setMessage(getString(R.string.doc_loading));
		
		// The kilobyte format, and the kilobyte division in queryDownloadStatus, both apply only
		// above API 10, so the shown numbers match the format.
		if (Build.VERSION.SDK_INT > 10) {
			proDialog.setProgressNumberFormat("%1dK/%2dK");
		}
		
	}
	
	private void initLisenter() {
		this.loadingView.setOnRetryListener(this);
		tHost.setOnPagerChangedListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Page 0 and the last page are the blank end pages; selecting one leaves this
				// chapter.
				if (!loading) {
					if (position == 0 ) {
						toPrevKnowledge();
					}else if(position == tHost.getPagerCount()-1){
						toNextKnowledge();
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
	
			}
		});
		
	}
	
	private void queryDownloadStatus() {
		// Nothing is queried while DownloadUtils.lastDownloadId is negative.
		if (DownloadUtils.lastDownloadId < 0) {
			return;
		}
		DownloadManager.Query query = new DownloadManager.Query();
		// 根据下载ID过滤下载记录
		query.setFilterById(DownloadUtils.lastDownloadId);

		// 提取状态
		Cursor c = dowanloadmanager.query(query);
		// Only the row matching that id is read; an empty cursor leaves the dialog as it is.
		if (c != null && c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			int reasonIdx = c.getColumnIndex(DownloadManager.COLUMN_REASON);
			int titleIdx = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
			int fileSizeIdx =
			c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
	        int bytesDLIdx =
            c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
		 String title = c.getString(titleIdx);
		  int fileSize = c.getInt(fileSizeIdx);
		  int bytesDL = c.getInt(bytesDLIdx);
		
		  c.getInt(reasonIdx);
		  StringBuilder sb = new StringBuilder();
		  sb.append(title).append("\n");
		  sb.append("Downloaded ").append(bytesDL).append(" / ").append(fileSize);
		  Log.d("tag", sb.toString());
		  
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
				Log.v("tag", "STATUS_PAUSED");
				break;
			case DownloadManager.STATUS_PENDING:
				Log.v("tag", "STATUS_PENDING");
				break;
			case DownloadManager.STATUS_RUNNING:
				Log.v("tag", "STATUS_RUNNING");
				
				// Bytes become kilobytes to fit the "%1dK/%2dK" format, e.g. 2048000 of 4096000
				// bytes shows 2000K/4000K; older versions show raw byte counts.
				if (Build.VERSION.SDK_INT > 10) {
					fileSize = fileSize / 1024;
					bytesDL = bytesDL / 1024;
				}
				proDialog.setMax(fileSize);
				proDialog.setProgress(bytesDL);
				if (!proDialog.isShowing()) proDialog.show();
			
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				Log.v("tag","下载完成");
				proDialog.dismiss();
				
				// The bean returned for the finished id supplies the file type and path that
				// tipOpenFile opens.
				DownloadBean downloadBean = DownloadUtils.downloadOver(DownloadUtils.lastDownloadId);
				tipOpenFile(downloadBean);
				
				break;
			case DownloadManager.STATUS_FAILED:
				Log.v("tag", "STATUS_FAILED");
				Toast.makeText(this, R.string.doc_load_fail, Toast.LENGTH_SHORT).show();
				
				break;
			}
		}
		if (c != null) {
			c.close();
		}
		}
	
	public void registerBroadcastReceiver() {
        // Download-complete broadcasts re-read the tracked download's status, the same way the
        // content observer does; the receiver is unregistered in onDestroy.
        IntentFilter inf=new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        bcr=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	queryDownloadStatus();
            }
        };
        registerReceiver(bcr, inf);
    }
	
	private void tipOpenFile(DownloadBean downloadBean) {
		FileUtils.openFile(this, downloadBean.fileType, downloadBean.filePath);
	}
	
    /**
     * Builds a single-line marquee tab label; the pager widget is passed as parent only for layout
     * params, because attachToRoot is false.
     */
    private View createIndicator(String mLabel) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tabIndicator = inflater.inflate(R.layout.chapter_tab_indicator,
				this.getPagerHost().getPagerWidget(), false);
		TextView tv = (TextView) tabIndicator.findViewById(R.id.title);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tv.setText(mLabel);
		return tabIndicator;
	}

	
	@Override
	public void onBackPressed() {
		this.tHost.clearAllPagers();
		this.chapter = null;
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		if (bcr != null) {
			unregisterReceiver(bcr); 
		}
		if (downloadObserver != null) {
			getContentResolver().unregisterContentObserver(downloadObserver);
		}
		super.onDestroy();
		// The static id is cleared so a later launch does not reopen this chapter unless chapterId
		// is set again.
		mChapterId = null;
		KnowledgePagerActivity.chapterId = null;
	}
	
	class DownloadChangeObserver extends ContentObserver {

		public DownloadChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			queryDownloadStatus();
		}
	}

	private void load() {
		loading = true;
		// One Loader is created and executed again for each chapter.
		if (this.loader == null) {
			loader = new Loader(this);
			this.loader.setLoadingView(loadingView);
		}
		this.loader.execute();
		
	}

	private class Loader extends HttpAsyncLoader<Void, Void, Knowledge> {

		public Loader(Context context) {
			super(context);

		}

		@Override
		protected Knowledge doInBackground(Void... params) {
			Knowledge knowledge = null;
			// Any exception discards the result and returns null, including one from submitStudy
			// after a successful profile fetch.
			try {
				knowledge = Api.chapterProfile(KnowledgePagerActivity.this,
						mChapterId);
				// Study is submitted only for a selected course and only after the profile was
				// fetched.
				if (knowledge != null && isSelectCourse) {
					Api.submitStudy(KnowledgePagerActivity.this,
							KnowledgePagerActivity.this.clazzid,
							Global.curCourse.id, mChapterId);
				}
			} catch (Exception e) {
				LogUtils.e(e.toString(), e);
				knowledge = null;
			}
			return knowledge;
		}

		@Override
		protected boolean onPreExecute() {
			super.onPreExecute();
			// A chapter already held is rendered without fetching and false is returned;
			// changeKnowledge sets chapter to null so that the next chapter is fetched.
			if (chapter != null) {
				LogUtils.d("数据已加载");
				loadSuccess(chapter);
				return false;
			}
			return true;
		}

		@Override
		protected void loadSuccess(Knowledge result) {
			chapter = result;
			// Only chapters with cards and a layer above 1 are shown; the else branch skips the
			// rest.
			if (chapter.cardList != null && !chapter.cardList.isEmpty()&& chapter.layer > 1 ) {
				startMovePos = -1;
				
				// Page layout, e.g. 3 cards in a selected course: page 0 blank, pages 1-3 cards,
				// page 4 note, page 5 blank, so getPagerCount() is 6.
				tHost.addPager(
						tHost.newPagerSpec("firstCard").setIndicator(
								createIndicator("firstCard")).setContent(
								new CardContentFragment()), true);
				
				// Labels are numbered from 1 and the note page continues the count, e.g. 3 cards
				// give "4." before the note label.
				int i = 1;
				for (Card card : chapter.cardList) {
					tHost.addPager(tHost.newPagerSpec(
							mChapterId + card.cardorder).setIndicator(
							createIndicator(i++ + "." + card.title)).setContent(
							new CardContentFragment(card, clazzid,Global.curCourse.id)));
				}
				
				// The label comes from the course outline at pos and is copied onto the fetched
				// chapter, which is the one handed to the note page.
				String indexString = Global.curCourse.chapterList.get(pos).label;
				chapter.label = indexString;
				
				if (isSelectCourse) {
					KnowlegeNoteFragment knf =KnowlegeNoteFragment.newInstance(chapter,clazzid,courseId);
					tHost.addPager(tHost.newPagerSpec(getString(R.string.note)).setIndicator(createIndicator(i++ + "." +  getString(R.string.note))).setContent(knf));
				}
				
				tHost.addPager(
						tHost.newPagerSpec("lastCard").setIndicator(
								createIndicator("lastCard")).setContent(
								new CardContentFragment()), true);

				// The tab bar shows only when there is more than one card and the course is not a
				// selected course.
				if (chapter.cardList.size() > 1 && !isSelectCourse) {
					chapter_tab_bar.setVisibility(View.VISIBLE);
				}

				// Moving forward opens page 1, the first card; moving back opens page count minus
				// 2, which is the note page when there is one.
				if (toNext) {
					tHost.setCurrentPager(1);
				} else {
					tHost.setCurrentPager(tHost.getPagerCount() - 2);
				}
				// The padding steps chain because each check sees the already padded title: a
				// 13-character title grows to 16, then 19, then 28 characters. So any title over
				// 12 characters gets 15 leading spaces, and shorter titles get none.
				String title = indexString+" " + chapter.name;
				if (title.length()>12) {
					title = "   " + title;
				}
				if (title.length()>15) {
					title = "   " + title;
				}
				if (title.length()>18) {
					title = "         " + title;
				}
				chapter_title.setText(title);
				loading = false;
			} else {
				// The first skipped position is kept so that, on reaching an end, the run can
				// restart from there in the other direction.
				if (startMovePos == -1) {
					startMovePos = pos;
				}
				if (toNext) {
					toNextKnowledge();
				} else {
					toPrevKnowledge();
				}
			}
		}
	}
	
	@Override
	public void retry() {
		load();
	}

	public int getKnowledgePosById(String chapterId) {
		// Returns -1 for a null or blank id, a missing chapter list or no match; otherwise returns
		// the first index whose id equals chapterId.
		if (chapterId == null || "".equals(chapterId.trim()) || Global.curCourse.chapterList == null)
			return -1;
		for (int i = 0; i < Global.curCourse.chapterList.size(); i++) {
			Knowledge chapter = Global.curCourse.chapterList.get(i);
			if (chapterId.equals(chapter.id))
				return i;
		}
		return -1;
	}

	public void toNextKnowledge() {
		if (Global.curCourse != null) {
			// At the last chapter there are three cases. During a skip run it reverses and
			// restarts from where the run began. After one reversal it reports that no chapter is
			// usable. Otherwise the user swiped onto the trailing blank page, so it returns to the
			// last real page.
			if (pos == Global.curCourse.chapterList.size() - 1) {

				if (startMovePos != -1 && startMovePos != -2) {
					Toast.makeText(this, R.string.isLastCard, Toast.LENGTH_SHORT).show();
					toNext = false;
					changeAfterUpdateStatus(startMovePos);
					startMovePos = -2;
				} else if (startMovePos == -2) {
					Toast.makeText(this, R.string.noCanUsedCard, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.isLastCard, Toast.LENGTH_SHORT).show();
					tHost.setCurrentPager(tHost.getPagerCount() - 2);
				}

			} else {
				toNext = true;
				changeAfterUpdateStatus(pos + 1);
			}
		}
	}

	public void toPrevKnowledge() {
		if (Global.curCourse != null) {
			// Mirrors toNextKnowledge, for the first chapter and the leading blank page.
			if (pos == 0) {
				if (startMovePos != -1 && startMovePos != -2) {
					Toast.makeText(this, R.string.isFirstCard, Toast.LENGTH_SHORT).show();
					toNext = true;
					changeAfterUpdateStatus(startMovePos);
					startMovePos = -2;
				} else if (startMovePos == -2) {
					Toast.makeText(this, R.string.noCanUsedCard, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.isFirstCard, Toast.LENGTH_SHORT).show();
					tHost.setCurrentPager(1);
				}

			} else {
				toNext = false;
				changeAfterUpdateStatus(pos - 1);
			}
		}
	}

	/**
	 * For a locked target in a selected course, lock statuses are refreshed on a worker thread,
	 * then changeKnowledge runs on the UI thread and checks the lock again; a failed refresh still
	 * goes on to changeKnowledge.
	 */
	public void changeAfterUpdateStatus(final int pageNo) {
		if (!isSelectCourse) {
			changeKnowledge(pageNo);
        } else {
        	Knowledge knowledge = Global.curCourse.chapterList.get(pageNo);
        	if (knowledge.getShowStatus() != KnowledgeShowStatus.LOCK) {
        		changeKnowledge(pageNo);
        	} else {
        		new Thread() {
        			public void run() {
        				try {
        					if (Global.curCourse == null)
        						return;
        					Api.updateStatus(KnowledgePagerActivity.this,
        							Global.curCourse, clazzid);
        				} catch (Exception e) {
        					e.printStackTrace();
        				}
        				runOnUiThread(new Runnable() {
        					public void run() {
        						changeKnowledge(pageNo);
        					}
        				});
        			}
        		}.start();
        	}
        }
	}
	
	public void changeKnowledge(final int pageNo) {
		if (Global.curCourse != null) {
			pos = pageNo;
			Knowledge knowledge = Global.curCourse.chapterList.get(pos);
			// A chapter still locked in a selected course is skipped in the current direction, and
			// startMovePos is recorded the same way as for an empty chapter.
			if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK && isSelectCourse) {
				if (startMovePos == -1) {
					startMovePos = pos;
				}
				if (toNext) {
					toNextKnowledge();
				} else {
					toPrevKnowledge();
				}
			} else {
				KnowledgePagerActivity.this.mChapterId = Global.curCourse.chapterList.get(pos).id;
				// Pagers are cleared and chapter is set to null before load, so the Loader fetches
				// the new id instead of rendering the old chapter again.
				KnowledgePagerActivity.this.tHost.clearAllPagers();
				chapter_tab_bar.setVisibility(View.GONE);
				chapter = null;
				load();
			}
		}
	}
}

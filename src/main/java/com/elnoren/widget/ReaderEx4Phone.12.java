package com.elnoren.widget;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;
import com.elnoren.core.Res;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.note.NoteListPopupWindow;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.util.pdzParser;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.HashMap;

import roboguice.activity.RoboActivity;

public class ReaderEx4Phone<MainActivity> extends RoboActivity implements
		SeekBar.OnSeekBarChangeListener, View.OnTouchListener,
		ReaderViewActionListener, ScreenProvider {

	private Context mContext;

	private int mReadType; // 读取模式
	private int mReadMode;
	private boolean mReadModeChanged;
	private boolean isShowGotopageItem;

	private ImageButton categoryButton;

	private int mBookType;

	/**
	 * Maps page type ID to the page count of that type; key 6 supplies the total page count.
	 */
	private HashMap<Integer, Integer> pageInfo; // <页类型ID,页总数>
	private CurlView mCurlView;

	private pdzParser pdfparser;

	private File infoRuleFile;

	private PathResponse resData;

	private int mTotalPage;

	private NoteListPopupWindow mNoteListPopupWindow;
	private PdfNoteView mPdfNoteView;

	private String nowUserNotePath;
	private String nowUserOldNotePath;

	protected boolean mStop;
	private int share_note;
	private boolean isMyNote;

	/**
	 * Static, so the size is shared by all instances of this activity and outlives any one of
	 * them.
	 */
	public static int screenWidth;
	public static int screenHeight;

	private boolean showTwoPages;

	@SuppressWarnings("unused")
	private class SizeChangedObserver implements CurlView.SizeChangedObserver {

		@Override
		public void onSizeChanged(int w, int h) {

			// Two-page mode renders each page at half the view width; the call after the if/else
			// then resets the output size to the full width in both branches.
			if (showTwoPages) {
				mCurlView.setViewMode(2);
				// Margins are kept just above zero instead of exactly zero.
				mCurlView.setMargins(.00001f, .00001f, .00001f, .00001f);
				setEpubOutputSize(w / 2, h);

			} else {
				mCurlView.setViewMode(1);
				mCurlView.setMargins(.00001f, .00001f, .00001f, .00001f);
				setEpubOutputSize(w, h);
			}
			setEpubOutputSize(w, h);
		}
	}

	/**
	 * 处理异步事件
	 */
	private class BookLoadStateHandler extends Handler {
		public static final int GET_BOOKINFO = 100;
		public static final int LOAD_BOOK_FIRST = 101;
		public static final int UPDATE_PAGE_INFO = 102;
		public static final int VIEW_LOADING_BAR = 104;
		public static final int VIEW_ON_DRAW = 105;
		public static final int LOAD_BOOK_ERROR = 106;
		public static final int VIEW_ON_HINT = 107;

		public static final int UPDATE_PDF_NOTE_POSITION = 108;
		public static final int RELOAD_NOTE_FILE = 109;
		public static final int UPDATE_PAGE_CURRENT = 110;
		public static final int UPDATE_PDF_NOTE_VIEW = 111;

		public static final int INFORULEFILE_DOWNLOAD_FINISHED = 113;
		public static final int LOAD_TOTAL_PAGE_FINISHED = 115;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOAD_TOTAL_PAGE_FINISHED: {
				categoryButton.setEnabled(true);
				categoryButton.setVisibility(View.VISIBLE);
				initViewButton();
				isShowGotopageItem = true;
			}
				break;
			case LOAD_BOOK_FIRST: {
				loadBookFirst();
			}
				break;
			case UPDATE_PAGE_INFO: {

				// In every state the seek bar is updated from msg.obj (page type), arg1 (page
				// number) and arg2 (total); only state 1 also stores the total and syncs the note
				// view.
				if (mState != 1) {
					int pt = (Integer) msg.obj;
					setSeekBar(pt, msg.arg1, msg.arg2);

				} else {
					int pt = (Integer) msg.obj;
					mTotalPage = msg.arg2;
					setSeekBar(pt, msg.arg1, msg.arg2);

					// Book types 101 and 102 have no PDF note overlay, so the note view is left
					// untouched for them.
					if (mBookType != 101
							&& mBookType != 102) {

						if (mPdfNoteView != null) {
							mPdfNoteView.setCurrentPageTypeInfo(pt, msg.arg1);
						}

						updatePdfNoteView(pt, msg.arg1, false);
					}
				}
			}
				break;
			case VIEW_LOADING_BAR: {
				viewLoadingBar(msg.arg1);
			}
				break;

			// Drawing is skipped once mStop is set and outside state 1; the read-mode change is
			// applied only on the first draw after it was flagged, then cleared.
			case VIEW_ON_DRAW: {
				if (!mStop) {
					if (mState == 1) {
						mCurlView.onDrawView();

						if (mReadModeChanged) {
							mReadModeChanged = false;

							setSeekBarVisble(mReadMode);

							setImageButtonBmp();
						}
					}
				}
			}
				break;

			// The error code in arg1 replaces the "{1}" placeholder in the localized message
			// before the activity closes.
			case LOAD_BOOK_ERROR: {
				viewLoadingBar(0);
				String tip = getString(Res.getResourceId(mContext, "string",
						"book_load_error"));
				tip = tip.replace("{1}", msg.arg1 + "");
				Toast.makeText(ReaderEx4Phone.this, tip, Toast.LENGTH_SHORT)
						.show();
				finish();
			}
				break;

			case VIEW_ON_HINT: {
				String sMsg = (String) msg.obj;
				Toast.makeText(ReaderEx4Phone.this, sMsg, Toast.LENGTH_SHORT)
						.show();
			}
				break;

			case UPDATE_PDF_NOTE_POSITION: {

				if (mPdfNoteView != null) {
					mPdfNoteView.setImgPos(msg.arg1, msg.arg2);
				}
			}
				break;

			case RELOAD_NOTE_FILE: {
				String notePath = (String) msg.obj;
				reloadNoteFile(notePath);
			}
				break;

			case UPDATE_PDF_NOTE_VIEW: {

				if (mPdfNoteView != null) {
					PageInfo pi = (PageInfo) msg.obj;

					if (pi != null) {
						int width = msg.arg1;
						int height = msg.arg2;

						mPdfNoteView.setImgInfo(width, height);

						mPdfNoteView.update(pi.pageType, pi.pageNo);
					}

				}
			}
				break;

			case INFORULEFILE_DOWNLOAD_FINISHED: {
				if (mReadType == 1 && mBookType == 51) {
					if (infoRuleFile != null && infoRuleFile.exists()) {
						// Rebuilds pageInfo from the downloaded rule file; index 0 of the parser
						// result is skipped, so page types start at 1.
						final int[] pageInfoEx = pdfparser.getPdgPageInfo(infoRuleFile
								.getAbsolutePath());
						if (pageInfoEx != null) {
							final int size = pageInfoEx.length;
							// A page type absent from resData.pageInfo gets a count of 0 even when
							// the rule file reports pages for it, so only types the network data
							// knows are shown.
							for (int i = 1; i < size; i++) {
								Integer pages = resData.pageInfo.get(i);
								int page = pageInfoEx[i];
								// 网络数据中没有该页类型时，页数置为0
								if (pages == null && page > 0) {
									page = 0;
								}
								pageInfo.put(i, page);
							}

							// The total comes from page type 6 alone; if the loop above never
							// stored key 6 (array shorter than 7), get returns null and unboxing
							// throws.
							mTotalPage = pageInfo
									.get(6);
						} else {
							Toast.makeText(
									ReaderEx4Phone.this,
									Res.getResourceId(ReaderEx4Phone.this,
											"string", "open_book_error"),
									Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
					}
				}
			}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 按钮点击事件处理
	 */
	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				if (v.getId() == Res
						.getResourceId(mContext, "id",
								"go_bookmarks_button")) {
					if (mBookType == 101
							|| mBookType == 102) {

						ShowBookmarks(v);
					} else {
						PageInfo pi = getCurPageInfo();

						if (pi != null) {

							boolean hasBookmark = hasBookmark(pi.pageType,
									pi.pageNo);

							// Toggles the bookmark; after a delete the button state is the inverse
							// of its success, so a failed delete still shows the bookmark.
							if (hasBookmark == true) {
								hasBookmark = !deleteBookmark(pi.pageType,
										pi.pageNo);
							} else {
								// New bookmarks are titled with today's date in yyyy-MM-dd form.
								String title = DateFormat
										.format("yyyy-MM-dd", new Date()).toString();
								hasBookmark = addBookmark(title, pi.pageType,
										pi.pageNo);
							}

							setBookmarkBtnImage(hasBookmark);
						}
					}
				} else if (v.getId() == Res.getResourceId(mContext,
						"id", "go_category_button")
						|| v.getId() == Res.getResourceId(mContext,
								"id", "go_category_button2")) {
					if (mBookType == 101
							|| mBookType == 102) {

						ShowCatalog(v);

					} else {

						// The catalog popup and its three tabs (catalog, notes, bookmarks) are
						// built once and reused; portrait uses the layout's default size,
						// landscape a square of screenHeight.
						if (readCatalogPopupWindow == null) {

							if (screenHeight > screenWidth) {
								readCatalogPopupWindow = new ReadCatalogPopupWindow(
										ReaderEx4Phone.this,
										Res.getResourceId(mContext, "layout",
												"read_pdg_catalog"));

							} else {
								readCatalogPopupWindow = new ReadCatalogPopupWindow(
										ReaderEx4Phone.this,
										Res.getResourceId(mContext, "layout",
												"read_pdg_catalog"),
										screenHeight, screenHeight);
							}

							readCatalogPopupWindow.addCatalogView(
									ShowCatalog(v), null);

							readCatalogPopupWindow.addCatalogView(
									getReadNoteListView(), null);

							// 书签列表初始化
							readCatalogPopupWindow.addCatalogView(
									getPdfBookmarksView(), null);
						}

						// Assumes a current page exists; a null PageInfo here throws and is caught
						// by the handler below.
						PageInfo pi = getCurPageInfo();
						catalogManager.setCurrentPage(pi.pageType, pi.pageNo);

						readNoteListManager.refreshNoteList();
						bookmarkAdapter.refresh();
						readCatalogPopupWindow.showAtLocation(
								getWindow().getDecorView(), Gravity.LEFT, 0, 0);
					}

				} else if (v.getId() == Res.getResourceId(mContext,
						"id", "read_page_tip")) {
					showGotoPageDlg();
				}

				else if (v.getId() == Res.getResourceId(mContext,
						"id", "btn_prev")) {
					goPrevPage();
				} else if (v.getId() == Res.getResourceId(mContext,
						"id", "btn_next")) {
					goNextPage();
				} else if (v.getId() == Res.getResourceId(mContext,
						"id", "ibtn_read_back")) {

					closeBook();
					finish();
				} else if (v.getId() == Res.getResourceId(mContext,
						"id", "ibtn_read_lightness")) {
					viewToolBars(View.INVISIBLE, 0);

					showLightnessPopupWindow();
				} else if (v.getId() == Res.getResourceId(mContext,
						"id", "ibtn_read_goto_page")) {
					viewToolBars(View.INVISIBLE, 0);

					showReadProgressPopupWindow();
				} else if (v.getId() == Res.getResourceId(mContext,
						"id", "ibtn_read_pdf_settings")) {
					viewToolBars(View.INVISIBLE, 0);

					showReadPdfSettingPopupWindow();
				} else if (v.getId() == Res.getResourceId(mContext,
						"id", "ibtn_read_pdf_orientation")) {

					changeOrientation();
				}
			} catch (Exception e) {
				Log.e("ReaderEx4Phone", e.toString(), e);
			}
		}
	}

	class PdgFilter implements FilenameFilter {

		public boolean isPdg(String filename) {

			// The match ignores case, so ".PDG" is accepted too.
			return (filename.toLowerCase().endsWith(".pdg"));
		}

		@Override
		public boolean accept(File dir, String filename) {
			return isPdg(filename);
		}
	}

	// 云端通知接收
	class CloudNotifyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Assumes the broadcast carries extras; a null bundle would throw. Types 1, 3 and 4
			// are received but change nothing.
			Bundle bundle = intent.getExtras();
			// Type 2 delivers a list of sharing users, type 5 the share status, and any other
			// value a note file to reload.
			int cloudNotifyType = bundle.getInt("cloud_notify_type", 0);
			if (cloudNotifyType == 1) {
				if (mBookType != 101) {
				}
			} else if (cloudNotifyType == 2) {
				String shareList = bundle.getString("share_list");
				if (shareList != null && shareList.length() > 0) {
					if (mNoteListPopupWindow != null) {
						mNoteListPopupWindow.setUserList(shareList);
					}

					if (readNoteListManager != null) {
						readNoteListManager.setUserList(shareList);
					}
				}

			} else if (cloudNotifyType == 3) {

			} else if (cloudNotifyType == 4) {

			} else if (cloudNotifyType == 5) {
				int share_status = bundle.getInt("share_status", 0);
				share_note = share_status;
			}

			else {
				String noteFile = bundle.getString("note_file");
				int dshare = bundle.getInt("dshare", 0);

				// A note file is accepted only when it matches the current view: own notes with
				// dshare 0, or shared notes with dshare 1.
				if (noteFile != null && noteFile.length() > 0
						&& ((isMyNote == true && dshare == 0) || (isMyNote == false && dshare == 1))) {

					// Types 51, 2 and 100 keep two note files: the extra one goes through
					// reloadNoteFile and the main one through the PDF note loader.
					if (mBookType == 51 || mBookType == 2 || mBookType == 100) {
						String noteFile_ex = bundle.getString("note_ex_file");
						// The check is on noteFile, not noteFile_ex, so noteFile_ex may be null
						// when passed on.
						if (noteFile != null && noteFile.length() > 0) {
							reloadNoteFile(noteFile_ex);
						}

						reloadPdfNoteFile(noteFile);
					} else {
						reloadNoteFile(noteFile);
					}

					if (mNoteListPopupWindow != null) {
						mNoteListPopupWindow.refreshNoteList();
					}

					if (readNoteListManager != null) {
						readNoteListManager.refreshNoteList();
					}
				}
			}
		}

	}

	/**
	 * Callback for note actions: 0 shares a note, 1 jumps to a page (arg1 type, arg2 number), 2
	 * shows another user's notes, 3 returns to own notes, 4 syncs a user's notes from the cloud.
	 */
	class NoteHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				shareMyNote(msg.arg1);
				break;

			case 1: {
				int pageType = msg.arg1;
				int pageNo = msg.arg2;

				gotoPage(pageType, pageNo);

				if (readCatalogPopupWindow != null) {
					readCatalogPopupWindow.dismiss();
				}
			}
				break;

			case 2: {
				isMyNote = false;
				if (mPdfNoteView != null) {
					mPdfNoteView.setMyNote(isMyNote);
				}

				String userName = (String) msg.obj;
				getUserSharedNote(userName);

			}
				break;

			case 3:

				// Notes are reloaded only when switching back from another user's notes; the lists
				// are refreshed either way.
				if (isMyNote == false) {
					isMyNote = true;

					if (mPdfNoteView != null) {
						mPdfNoteView.setMyNote(isMyNote);
					}

					if (mBookType == 51 || mBookType == 2 || mBookType == 100) {

						reloadPdfNoteFile(nowUserNotePath);

						reloadNoteFile(nowUserOldNotePath);
					} else {
						reloadNoteFile(nowUserNotePath);
					}
				}

				if (mNoteListPopupWindow != null) {
					mNoteListPopupWindow.refreshNoteList();
				}

				if (readNoteListManager != null) {
					readNoteListManager.refreshNoteList();
				}
				break;

			case 4: {
				cloudUserData(4);

				String selUserName = (String) msg.obj;
				if (selUserName != null && selUserName.length() > 0) {

					// 请求同步用户笔记
					getShareNoteFromCloud(selUserName);
				}
			}

				break;
			default:
				break;
			}

			// Every message is reported as handled, including unknown codes.
			return true;
		}

	}

	private ReadCatalogPopupWindow readCatalogPopupWindow;
	private ReadCatalogManager catalogManager;

	private ReadNoteListManager readNoteListManager;
	private BookmarkAdapterEx bookmarkAdapter;

	private int mState;

}

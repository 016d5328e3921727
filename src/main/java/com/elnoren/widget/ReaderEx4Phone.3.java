package com.elnoren.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.elnoren.core.Res;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.other.document.Book;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.BitmapProvider2;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.note.TagEditorPdf;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.widget.readerex.ScreenParam;

import roboguice.activity.RoboActivity;

/**
 * Reader activity for phones. It wires the curl page view, the note views and the toolbars, and it
 * acts as their action listener and screen provider.
 */
public class ReaderEx4Phone<MainActivity> extends RoboActivity implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, ReaderViewActionListener, ScreenProvider {

	private static final String TAG = "ReaderEx4Phone";

	private Context mContext;
	private ContentResolver c;
	private int oldScreenTimeout;

	// 缓存配置
	private static final String CFG_ORIENTATION = "orientation";
	private static final String CFG_READMODE = "ReadMode";
	private static final String CFG_READMODE_EP = "ReadModeEp";
	private static final String CFG_READMODE_LAN = "ReadModeLan";
	private static final String CFG_SCREEN_CLOSE_MODE = "ScreenCloseMode";
	private static final String CFG_READ_MODE = "ReadModeDayNight";// 阅读器日/夜间模式切换
	private int mState;

	protected boolean mDrawToolbarInPage;// 是否在页面底部绘制标注工具条
	// 屏幕关闭状态
	private int mScreenCloseMode;

	// 阅读模式（日/夜）
	private int mReadMode;

	// Curl部分
	private CurlView mCurlView;
	// 双页pdf显示
	private boolean showTwoPages;

	private GridInputProcessorCurl mInputProcessorCurl;

	private BitmapProvider mBitmapProvider;
	private int orientation;// 横竖屏幕切换
	private ReaderViewEx mReaderViewEx;
	private BitmapManager bmManager;
	private NoteDrawView mNoteViewEp;
	private TextView readPageTip;
	private Button ibtnReadBack;
	private ImageButton ibtnReadLightness;
	private ImageButton ibtnReadPdfSettings;
	private ImageButton ibtnChangeOrientation;
	private ImageButton ibtnGotoPage;
	private Handler noteHandler;
	private TagEditorPdf mTagEditorPdf;
	private PdfNoteView mPdfNoteView;
	private int mBookType;

	public static int screenHeight;
	public static int screenWidth;

	private View vReadBottomToolBtns;
	private ImageButton mNoteActvBtn;
	private ImageButton mNoteCloseBtn;
	private ImageButton mNoteLineBtn, mNoteHighLtBtn, mNoteRectBtn, mNoteTagBtn, mNoteLiberalBtn, mNoteUndoBtn,
			mNoteLinkBtn;
	private ImageButton bookmarksButton;
	private ImageButton categoryButton;
	// 阅读设置按钮
	private ImageButton mReadSettingsBtn;
	// 放大 缩小按钮
	private ImageButton mZoomOutBtn, mZoomInBtn;
	private NoteContainer mNoteContainer;
	private NoteView mNoteView;
	private NotePopViewContainer mNotePopViewContainer;
	private ScreenParam.EpubMarginParam epubMarginParam;
	private ScreenParam mScreenParam;

	private LinearLayout toolBarTop;
	private LinearLayout toolBarBottom;
	private RelativeLayout toolBarBottom_bg;
	private SeekBar seekBarEp;
	private SeekBar seekBarEpNight;

	private ButtonClickListener mClickedListener;
	private View.OnClickListener mNoteListener;
	private ReaderViewEx.OnGoToPageListener gotoPageListener;
	private View.OnClickListener mReadSettingsClickListener;

	private void initListener() {
		mReaderViewEx.setActionListener(this);
		mReaderViewEx.setGoToPageListener(gotoPageListener);

		mNoteActvBtn.setOnClickListener(mNoteListener);
		mNoteCloseBtn.setOnClickListener(mNoteListener);
		mNoteLineBtn.setOnClickListener(mNoteListener);
		mNoteHighLtBtn.setOnClickListener(mNoteListener);
		mNoteRectBtn.setOnClickListener(mNoteListener);
		mNoteTagBtn.setOnClickListener(mNoteListener);
		mNoteLiberalBtn.setOnClickListener(mNoteListener);
		mNoteUndoBtn.setOnClickListener(mNoteListener);
		mNoteLinkBtn.setOnClickListener(mNoteListener);

		this.seekBarEp.setOnSeekBarChangeListener(this);
		this.seekBarEp.setOnTouchListener(this);
		this.seekBarEpNight.setOnSeekBarChangeListener(this);
		this.seekBarEpNight.setOnTouchListener(this);

		this.bookmarksButton.setOnClickListener(this.mClickedListener);
		this.categoryButton.setOnClickListener(this.mClickedListener);
		this.readPageTip.setOnClickListener(this.mClickedListener);
		this.ibtnReadBack.setOnClickListener(this.mClickedListener);
		this.ibtnGotoPage.setOnClickListener(this.mClickedListener);
		this.ibtnReadLightness.setOnClickListener(this.mClickedListener);
		this.ibtnReadPdfSettings.setOnClickListener(this.mClickedListener);
		this.ibtnChangeOrientation.setOnClickListener(this.mClickedListener);
	}

	/**
	 * This must run after the views are found and screenWidth and screenHeight are set, because
	 * the bitmap manager and the reader view copy those sizes here.
	 */
	private void initSetPar() {
		mNoteView.setScreenProvider(this);
		mNotePopViewContainer.setmNoteView(mNoteView);
		mNoteView.setNoteContainer(mNoteContainer);
		mNoteView.setNotePopViewContainer(mNotePopViewContainer);
		mNoteContainer.mToolBarBottom = toolBarBottom;

		mTagEditorPdf.setPdfNoteView(mPdfNoteView);
		mPdfNoteView.setBitmapManager(bmManager);
		mPdfNoteView.setTagEditor(mTagEditorPdf);
		mPdfNoteView.setNotePopViewContainer(mNotePopViewContainer);

		mPdfNoteView.setScreenProvider(this);

		mNoteViewEp.setReadModel(mState); // 阅读模式（单页、双页）
		mNoteViewEp.setScreenSize(screenWidth, screenHeight);
		mNoteViewEp.setActionListener(this);
		mNoteView.setmNoteHandler(noteHandler);
		mNoteContainer.setmNoteView(mNoteView);

		// Book types 101 and 102 get an opaque white reader background.
		if (mBookType == 101 || mBookType == 102) {
			this.mReaderViewEx.setBackgroundColor(Color.argb(255, 255, 255, 255));
		}

		bmManager.updateScreenInfo(screenWidth, screenHeight);
		mReaderViewEx.setBitmapManager(bmManager);
		mReaderViewEx.setScreenWH(screenWidth, screenHeight);

		this.mReadSettingsBtn.setOnClickListener(mReadSettingsClickListener);
		// Read mode 1 is night; every other value falls back to the normal day look.
		if (this.mReadMode == 1) {
			this.changeToNight();
		} else
			this.changeToNormal();
	}

	private void initConfig() {
		{
			// The current system screen-off timeout is saved so that it can be put back later. If
			// the setting is missing, only a log line is written and oldScreenTimeout stays 0.
			try {
				c = this.getContentResolver();
				oldScreenTimeout = Settings.System.getInt(c, Settings.System.SCREEN_OFF_TIMEOUT);
			} catch (Settings.SettingNotFoundException e) {
				Log.d(TAG, "Error getting old screen timeout");
			}
		}

		mScreenCloseMode = getConfig(CFG_SCREEN_CLOSE_MODE);

		mReadMode = getConfig(CFG_READ_MODE);

		Intent intentParent = getIntent();
		Book bookInfo = (Book) intentParent.getSerializableExtra("bookInfo");

		// Book types 1, 4 and 5 always open in portrait and use the ReadModeEp key. Other books
		// get their orientation from the cache and use a separate mode key per orientation.
		if (bookInfo != null && (bookInfo.bookType == 1 || bookInfo.bookType == 4 || bookInfo.bookType == 5)) {
			this.mState = getConfigOfKey(CFG_READMODE_EP);
			// getConfigOfKey returns -1 when nothing is stored, so -1 is replaced by the default
			// here and in the branches below.
			if (mState == -1) {
				mState = 0;
			}
			// Mode 1 also turns on drawing the annotation toolbar inside the page.
			if (mState == 1) {
				this.mDrawToolbarInPage = true;
			}
			this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else {			
			orientation = getConfigOfKey(CFG_ORIENTATION); // 读取横竖屏缓存，预设为竖屏状态
			// 横竖屏幕切换
			if (orientation == -1) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			// A landscape reader defaults to mode 2 and portrait to mode 0. The two are stored
			// under different keys so that each orientation remembers its own mode.
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				mState = getConfigOfKey(CFG_READMODE_LAN); // 横竖屏不同方式
				if (mState == -1) {
					mState = 2;
				}
			} else {
				mState = getConfigOfKey(CFG_READMODE); // 横竖屏不同方式
				if (mState == -1) {
					mState = 0;
				}
			}
		}
		// The orientation is requested once here from the resolved value. The layout that follows,
		// and the screen size read from it, depend on this choice.
		setRequestedOrientation(orientation);

		String action = intentParent.getAction();

		// A file opened through ACTION_VIEW is checked after the orientation is chosen. An .epub
		// or .txt path then takes its read mode from the ReadModeEp key, overriding the mode
		// picked above for the current orientation.
		if (Intent.ACTION_VIEW.equals(action)) {
			// Uri.decode returns its input unchanged when given null. A VIEW intent with no data
			// string would therefore reach endsWith with null.
			String bookPath = Uri.decode(intentParent.getDataString());
			if (bookPath.endsWith(".epub") || bookPath.endsWith(".txt")) {
				this.mState = getConfigOfKey(CFG_READMODE_EP);
				if (mState == -1) {
					mState = 0;
				}
			}
		}
	}

	/**
	 * 初始化Curl相关的成员
	 * 
	 */
	private void initCurlMember() {
		// The two-page and single-page layouts use different CurlView ids. showTwoPages must be
		// decided before this call, and the provider type and sizes below follow the same flag.
		if (this.showTwoPages) {
			this.mCurlView = (CurlView) findViewById(Res.getResourceId(mContext, "id", "curl2"));
		} else {
			this.mCurlView = (CurlView) findViewById(Res.getResourceId(mContext, "id", "curl"));
		}

		this.mInputProcessorCurl = new GridInputProcessorCurl(this, this.mCurlView);

		this.mInputProcessorCurl.setActionListener(this);
		this.mInputProcessorCurl.setNoteView(this.mNoteViewEp);
		this.mInputProcessorCurl.setFromType(0);

		if (this.showTwoPages) {
			this.mBitmapProvider = new BitmapProvider2(this);
		} else
			this.mBitmapProvider = new BitmapProvider(this);

		this.mBitmapProvider.setActionListener(this);
		this.mBitmapProvider.setBitmapManager(this.bmManager);

		// Each page gets half the screen width, minus one pixel, in two-page mode. For example, a
		// 1080x1920 screen gives pages of 539x1919, and single-page mode gives 1079x1919.
		if (this.showTwoPages) {
			// 双页显示时左右各占屏幕宽度的一半
			this.mBitmapProvider.setScreenSize(screenWidth / 2 - 1, screenHeight - 1);
		} else {
			this.mBitmapProvider.setScreenSize(screenWidth - 1, screenHeight - 1);
		}

		this.mCurlView.setBitmapProvider(mBitmapProvider);

		this.mCurlView.setSizeChangedObserver(new SizeChangedObserver());

		// Curling past the last page is turned off, so the final page cannot be flipped away.
		this.mCurlView.setAllowLastPageCurl(false);

		this.mCurlView.setBackgroundColor(Color.WHITE);

		if (this.mReadMode == 1) {
			// In night mode, blank pages are drawn near-black instead of in the white view
			// background.
			this.mCurlView.setBlankPageColor(Color.argb(255, 16, 16, 16));
		}

		// The side bitmaps need mBitmapProvider, so this call must stay after the provider is
		// created.
		this.setBookSideBitmap(this.mReadMode);

		this.mNoteViewEp.setNoteProvider(mBitmapProvider);
	}

	private void setBookSideBitmap(int mode) {
		// Only large screens draw the book-edge frame. Smaller screens clear all four sides so
		// that no edge from before is left behind.
		if (this.mScreenParam.isLargeInche()) {
			this.mBitmapProvider.setBackgroundRight(this.getResourcesBmp(Res.getResourceId(mContext, "drawable", "whiteskin_bookbg_right")));
			this.mBitmapProvider.setBackgroundTop(this.getResourcesBmp(Res.getResourceId(mContext, "drawable", "whiteskin_bookbg_top")));
			this.mBitmapProvider.setBackgroundBottom(this.getResourcesBmp(Res.getResourceId(mContext, "drawable", "whiteskin_bookbg_bottom")));
			this.mBitmapProvider.setBackgroundLeft(this.getResourcesBmp(Res.getResourceId(mContext, "drawable", "whiteskin_bookbg_left")));
		} else {
			this.mBitmapProvider.setBackgroundLeft(null);
			this.mBitmapProvider.setBackgroundRight(null);
			this.mBitmapProvider.setBackgroundTop(null);
			this.mBitmapProvider.setBackgroundBottom(null);
		}
	}

	private void initViewButton() {
		if ((this.mBookType == 101 || this.mBookType == 102)) {

			this.bookmarksButton.setVisibility(View.VISIBLE);
			this.vReadBottomToolBtns.setVisibility(View.GONE);
			this.mNoteActvBtn.setVisibility(View.GONE);
			this.mZoomInBtn.setVisibility(View.GONE);
			this.mZoomOutBtn.setVisibility(View.GONE);
			// The page tip stays visible only in mode 1 for these book types.
			if (this.mState != 1) {
				this.readPageTip.setVisibility(View.GONE);
			}
			this.mReadSettingsBtn.setVisibility(View.VISIBLE);
			this.setBottomBarStyle(this.mReadMode);

		} else {
			this.bookmarksButton.setVisibility(View.VISIBLE);
			this.mNoteActvBtn.setVisibility(View.VISIBLE);
			this.seekBarEp.setVisibility(View.GONE);
			this.seekBarEpNight.setVisibility(View.GONE);

			// Zoom buttons are hidden in mode 1.
			if (this.mState == 1) {
				this.mZoomInBtn.setVisibility(View.GONE);
				this.mZoomOutBtn.setVisibility(View.GONE);
			}
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				ibtnChangeOrientation.setImageResource(Res.getResourceId(mContext, "drawable", "pdf_orientation_vertical"));

			} else {
				ibtnChangeOrientation.setImageResource(Res.getResourceId(mContext, "drawable", "pdf_orientation_horizontal"));

			}
		}
	}

	/**
	 * This sets the day (0) or night (1) skin of the top bar. In mode 1 it also aligns the top
	 * buttons with the page bitmap's right margin. Any other style value changes no images, but
	 * the layout is still reset.
	 */
	private void setTopButtonMargins(int style) {
		if (this.mBookType == 101 || this.mBookType == 102) {
			if (style == 0) {
				this.toolBarTop.setBackgroundResource(Res.getResourceId(mContext, "drawable", "epub_top_background"));

				this.bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "btn_bookmark_normal"));
				this.mReadSettingsBtn.setImageResource(Res.getResourceId(mContext, "drawable", "btn_read_settings"));
				this.categoryButton.setImageResource(Res.getResourceId(mContext, "drawable", "go_category_button_new"));

			} else if (style == 1) {
				this.toolBarTop.setBackgroundResource(Res.getResourceId(mContext, "drawable", "epub_top_background_night"));

				this.bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "btn_bookmark_night"));
				this.mReadSettingsBtn.setImageResource(Res.getResourceId(mContext, "drawable", "btn_read_settings_night"));
				this.categoryButton.setImageResource(Res.getResourceId(mContext, "drawable", "go_category_button_new_night"));
			}
			this.setTopButtonLayout();

			if (this.mState == 1) {

				// On small screens the category button's left margin is raised by 13 px, because
				// left_Margin is subtracted below.
				int left_Margin; // 小屏幕时目录按钮的左边距修正
				if (!this.mScreenParam.isLargeInche()) {
					left_Margin = -13;
				} else {
					left_Margin = 0;
				}
				((ViewGroup.MarginLayoutParams) bookmarksButton.getLayoutParams()).rightMargin = this.mBitmapProvider.getBmpMarginRight()
						+ epubMarginParam.right - 14;
				((ViewGroup.MarginLayoutParams) bookmarksButton.getLayoutParams()).leftMargin = 5;

				if (this.mState == 1 && this.mScreenParam.isLargeInche()) {

					((ViewGroup.MarginLayoutParams) categoryButton.getLayoutParams()).topMargin = DisplayUtil.dp2px(this, 5.0F);
				}

				((ViewGroup.MarginLayoutParams) categoryButton.getLayoutParams()).leftMargin = this.mBitmapProvider.getBmpMarginRight()
						+ epubMarginParam.left - 14 - left_Margin;
			}

		}
	}

	/**
	 * Fixed dp sizes are used, and CENTER_INSIDE keeps the icons unscaled within them.
	 */
	private void setTopButtonLayout() {
		ViewGroup.LayoutParams params = this.bookmarksButton.getLayoutParams();
		params.height = DisplayUtil.dp2px(this, 36.0F);
		params.width = DisplayUtil.dp2px(this, 40.0F);
		this.bookmarksButton.setLayoutParams(params);
		this.bookmarksButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		params = this.mReadSettingsBtn.getLayoutParams();
		params.height = DisplayUtil.dp2px(this, 36.0F);
		params.width = DisplayUtil.dp2px(this, 40.0F);
		this.mReadSettingsBtn.setLayoutParams(params);
		this.mReadSettingsBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		params = this.categoryButton.getLayoutParams();
		params.height = DisplayUtil.dp2px(this, 30.0F);
		params.width = DisplayUtil.dp2px(this, 40.0F);
		this.categoryButton.setLayoutParams(params);
		this.categoryButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	/**
	 * This calls setTopButtonMargins first, so the top and bottom bars switch style together.
	 */
	private void setBottomBarStyle(int style) {
		this.setTopButtonMargins(style);

		if (this.toolBarBottom_bg != null) {
			this.toolBarBottom_bg.setBackgroundResource(0);
		}
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) seekBarEp.getLayoutParams();
		int marginR;

		// In mode 1 the seek bar is also inset by the page bitmap's right margin, so that it lines
		// up with the drawn page.
		if (this.mState != 1) {
			marginR = DisplayUtil.dp2px(this, this.epubMarginParam.right);
		} else {
			marginR = this.mBitmapProvider.getBmpMarginRight()+ DisplayUtil.dp2px(this, this.epubMarginParam.right);
		}

		mp.rightMargin = marginR;
		mp.leftMargin = marginR;

		// Both seek bars share one LayoutParams object, so the day and night bars keep identical
		// margins.
		seekBarEp.setLayoutParams(mp);
		seekBarEpNight.setLayoutParams(mp);

	}

	/**
	 * Only book types 101 and 102 switch seek bars. Style 0 shows the day bar and style 1 the
	 * night bar.
	 */
	private void setSeekBarVisble(int style) {
		if (this.mBookType == 101 || this.mBookType == 102) {
			if (style == 0) {
				seekBarEp.setVisibility(View.VISIBLE);
				seekBarEpNight.setVisibility(View.GONE);
			} else if (style == 1) {
				seekBarEp.setVisibility(View.GONE);
				seekBarEpNight.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 尺寸变化时按单页/双页设置CurlView的显示模式、边距和输出尺寸
	 *
	 */
	private class SizeChangedObserver implements CurlView.SizeChangedObserver {

		@Override
		public void onSizeChanged(int w, int h) {
			// View mode 2 with half the width is used for two pages, and mode 1 with the full
			// width for one page. The margins are kept just above zero rather than exactly zero.
			if (showTwoPages) {
				mCurlView.setViewMode(2);
				mCurlView.setMargins(0.00001f, 0.00001f, 0.00001f, 0.00001f);
				ReaderEx4Phone.this.setEpubOutputSize(w / 2, h);
			} else {
				mCurlView.setViewMode(1);
				mCurlView.setMargins(0.00001f, 0.00001f, 0.00001f, 0.00001f);
				ReaderEx4Phone.this.setEpubOutputSize(w, h);

			}
			ReaderEx4Phone.this.setEpubOutputSize(w, h);
		}
	}

}

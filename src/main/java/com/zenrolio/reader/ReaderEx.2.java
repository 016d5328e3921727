package com.zenrolio.reader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.elnoren.core.util.Util;
import com.elnoren.other.document.Book;
import com.elnoren.util.pdzParser;
import com.zenrolio.R;
import com.zenrolio.reader.curl.BitmapProvider;
import com.zenrolio.reader.curl.CurlView;
import com.zenrolio.reader.curl.GridInputProcessorCurl;
import com.zenrolio.reader.note.NoteContainer;
import com.zenrolio.reader.note.NotePopViewContainer;
import com.zenrolio.reader.note.NoteView;
import com.zenrolio.reader.note.NoteXmlParser;
import com.zenrolio.reader.note.TagEditor;
import com.zenrolio.reader.util.BitmapManager;

import roboguice.activity.RoboActivity;

public class ReaderEx extends RoboActivity implements SeekBar.OnSeekBarChangeListener {

	private ReaderView mReaderView;
	private CurlView mCurlView;
	private GridInputProcessor mInputProcessor;
	private GridInputProcessorCurl mInputProcessorCurl;
	private BitmapProvider mBitmapProvider;

	private SeekBar seekBar, seekBarEp;
	private ImageButton prevPageButton, nextPageButton, bookFontZoomIn,
			bookFontZoomOut;
	private ProgressBar loadingImg;
	private ImageButton bookmarksButton, mNoteListBtn;
	private ImageButton categoryButton, categoryButtonEpub;

	private int mState;
	private BitmapManager bmManager;
	private TextView textBookName;
	private ImageButton mNoteActvBtn;
	private ImageButton mLightnessBtn;
	private VerticalSeekBar seekbarLightness;
	private View lightnessToolsView;
	private View lightnessView;
	private ImageButton lightDecreaseButton, lightIncreaseButton;
	private LinearLayout toolBarTop, toolBarBottom;
	private RelativeLayout toolBarBottom_bg;
	private RelativeLayout bottomToolBarGroup;
	private RelativeLayout mNoteToolsBar;
	private NoteView mNoteView;
	private ImageButton mNoteLineBtn, mNoteHighLtBtn, mNoteRectBtn,
			mNoteTagBtn, mNoteLiberalBtn, mNoteToBlkBtn, mNoteToBluBtn,
			mNoteToGrnBtn, mNoteToRedBtn, mNoteToYelBtn;
	private LinearLayout mNoteColorPaint, mNoteLinePaint, mBottomToolBar;
	private Button mNoteCloseBtn, mNoteUndoBtn;
	private NoteContainer mNoteContainer;
	private NotePopViewContainer mNotePopViewContainer;
	private TagEditor mTagEditor;
	private ImageButton mNoteLineS1, mNoteLineS2, mNoteLineS3;
	public static NoteXmlParser mNoteXmlParser = null;
	private pdzParser pdfparser;

	private int bookType;
	private Animation slideInBottomAnim;
	private Animation slideOutBottomAnim;

	private int bgWidth;
	private int bgHeight;
	private int mAlpha;
	public final Handler handler;

	private View.OnClickListener mBookFontZoomOutListener;
	private View.OnClickListener mBookFontZoomInListener;
	private View.OnClickListener mBookmarksListener;
	private View.OnClickListener onCategoryListener;
	private View.OnClickListener mLightnessListener;
	private View.OnClickListener mPrePage;
	private View.OnClickListener mNextPage;
	private View.OnClickListener mLightIncrease;
	private View.OnClickListener mLightDecrease;
	private View.OnClickListener mGotoPage;
	private View.OnClickListener mNoteListener;
	private View.OnClickListener mNoteListListener;

	private static int getOrientation(Context context) {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int orientation = display.getOrientation();
		return orientation;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The step order matters. The layout must be set and the views injected before noteAndTag,
		// toolBar and readerView, because those dereference the fields filled here.
		super.onCreate(savedInstanceState);
		// let the window extend past the screen edges
		Window window = getWindow();
		int flag = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		window.setFlags(flag, flag);
		mState = 0;
		initConfig();
		initMember();
		setContentView(R.layout.reader_ex);
		injectViews();
		// noteAndTag must run before toolBar and readerView. Both of those use mNoteContainer and
		// mNoteView, which it looks up.
		noteAndTag();
		toolBar();
		readerView();
		// The saved "Alpha" value is applied to the lightness overlay. Valid values are 0 to 255,
		// and onDestroy writes it back.
		mAlpha = GetConfig("Alpha");
		lightnessView.getBackground().setAlpha(mAlpha);// 0~255
		// mNoteXmlParser is static and shared by every instance, so it is cleared on each create.
		// That way onDestroy saves only a parser set up for this reader.
		mNoteXmlParser = null;
		// 写入消息队列，通知activity更新ui
		final Message getBookInfo = new Message();
		// Message code 100 asks the handler to load the book information and update the UI from
		// the message queue, after onCreate returns.
		getBookInfo.what = 100;
		handler.sendMessage(getBookInfo);

		slideInBottomAnim = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_bottom);
		slideOutBottomAnim = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_bottom);
	}

	private void readerView() {
		bmManager.setReadModal(mState);
		mReaderView = (ReaderView) findViewById(R.id.reader_ex_view);
		mNoteView.setmReaderView(mReaderView);
		// Only sliding mode (0) gives the ReaderView the note container and builds the grid input
		// processor. In curl mode (2), mInputProcessor stays null.
		if (mState == 0) {
			mReaderView.mNoteContainer = this.mNoteContainer;
			initSlipMember();
		}
	}

	private void initConfig() {
		mState = 0;

		int mode = getConfigOfKey("ReadMode");
		Intent intentParent = this.getIntent();
		// When the "bookInfo" extra is missing or its bookType is not 1, 4 or 5, this branch
		// leaves the mode at 0.
		Book bookInfo = (Book) intentParent.getSerializableExtra("bookInfo");
		if (bookInfo == null
				|| !(bookInfo.bookType == 5 || bookInfo.bookType == 1 || bookInfo.bookType == 4)) {
			mState = mode;
			mState = 0;
		} else {
			mode = getConfigOfKey("ReadModeEp");
			if (mode == 0) {
				mState = 2;
			} else if (mode == 1) {
				mState = 0;
			}

			mState = 2;
		}

		String action = intentParent.getAction();
		String filePath = null;
		// For a file opened from another app, the decoded data string decides the mode by its
		// extension. Only .epub and .txt files consult ReadModeEp. getDataString can return null
		// here, and endsWith would then throw.
		if (Intent.ACTION_VIEW.equals(action)) {
			filePath = Uri.decode(intentParent.getDataString());
			if (filePath.endsWith(".epub")||filePath.endsWith(".txt")) {
				mode = getConfigOfKey("ReadModeEp");
				if (mode == 0) {
					mState = 2;
				} else if (mode == 1) {
					mState = 0;
				}
			}
		}

		// 翻页模式下锁定为竖屏方向
		if (bookInfo != null && mState == 2) {
			// SDK 9 and above have SCREEN_ORIENTATION_SENSOR_PORTRAIT. Older versions read the
			// current rotation and request a fixed portrait instead.
			if (getSDKVersionNumber() > 8) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else {
				// getOrientation returns one of the Surface.ROTATION_* constants for the default
				// display.
				int oritentation = getOrientation(this);
				if (oritentation == Surface.ROTATION_0 || oritentation == Surface.ROTATION_90
						|| oritentation == Surface.ROTATION_270) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					
				} else if (oritentation == Surface.ROTATION_180) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			}
		}
		
	}

	private static int getSDKVersionNumber() {
		int sdkVersion = 0;
		try {
			// Build.VERSION.SDK is a string. If it cannot be parsed, this returns 0, which sends
			// callers down the older-platform branch.
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return sdkVersion;
	}

	private void initCurlMember() {
		bmManager.setReadModal(mState);
		mReaderView = (ReaderView) findViewById(R.id.reader_ex_view);
		mNoteView.setmReaderView(mReaderView);
		mNoteContainer.setmNoteView(mNoteView);

		bookFontZoomIn.setOnClickListener(mBookFontZoomInListener);
		bookFontZoomOut.setOnClickListener(mBookFontZoomOutListener);

		mInputProcessorCurl = new GridInputProcessorCurl(this, mCurlView);
		mBitmapProvider = new BitmapProvider(this);
		mBitmapProvider.setBitmapManager(bmManager);
		// Each dimension is one pixel smaller than the measured background size, e.g. 800 x 1280
		// becomes 799 x 1279.
		mBitmapProvider.setScreenSize(bgWidth-1, bgHeight-1);
		mBitmapProvider.setFromType(0);
		mCurlView.setBitmapProvider(mBitmapProvider);

		// The observer resizes the epub output whenever the curl view changes size.
		mCurlView.setSizeChangedObserver(new SizeChangedObserver());

		// the last page may not be curled
		mCurlView.setAllowLastPageCurl(false);
		mCurlView.setBackgroundColor(Color.WHITE);

		// 614400 is 1024 x 600 pixels. Screens with more pixels than that get the full-size page
		// skins, and smaller ones get the "_s" variants. setBottomBarStlye uses the same
		// threshold, so keep the two in step.
		if (bgWidth * bgHeight > 614400) {
			mBitmapProvider
					.setBackgroundLeft(getResourcesBmp(R.drawable.whiteskin_bookbg_left));
			mBitmapProvider
					.setBackgroundRight(getResourcesBmp(R.drawable.whiteskin_bookbg_right));
			mBitmapProvider
					.setBackgroundTop(getResourcesBmp(R.drawable.whiteskin_bookbg_top));
			mBitmapProvider
					.setBackgroundBottom(getResourcesBmp(R.drawable.whiteskin_bookbg_bottom));
		} else {
			mBitmapProvider
					.setBackgroundLeft(getResourcesBmp(R.drawable.whiteskin_bookbg_left_s));
			mBitmapProvider
					.setBackgroundRight(getResourcesBmp(R.drawable.whiteskin_bookbg_right_s));
			mBitmapProvider
					.setBackgroundTop(getResourcesBmp(R.drawable.whiteskin_bookbg_top_s));
			mBitmapProvider
					.setBackgroundBottom(getResourcesBmp(R.drawable.whiteskin_bookbg_bottom_s));
		}

	}

	private void initSlipMember() {
		mNoteContainer.setmNoteView(mNoteView);
		// The input processor is told the current mode. setReadViewVisibility sets the mode on it
		// again later.
		mInputProcessor = new GridInputProcessor(this, mReaderView);
		mInputProcessor.setReadModal(mState);
		mReaderView.setBitmapManager(bmManager);
		mReaderView.setGridInputProcessor(mInputProcessor);
		// 添加背景图片
		mReaderView.setDefaultBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.reader_bg));
		mReaderView.setLeftShadowBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.read_view_left_shadow));
		mReaderView.setRightShadowBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.read_view_right_shadow));
	}

	/**
	 * 初始化 view按钮
	 */
	private void initViewButton() {
		// Book types 101 and 102 hide bookmarks and notes. In curl mode they also swap to the font
		// zoom buttons, the epub seek bar and the epub catalogue button.
		if (bookType == 101 || bookType == 102) {
			bookmarksButton.setVisibility(View.GONE);
			mNoteListBtn.setVisibility(View.GONE);
			mNoteActvBtn.setVisibility(View.GONE);
			if (mState == 2) {
				bookFontZoomIn.setVisibility(View.VISIBLE);
				bookFontZoomOut.setVisibility(View.VISIBLE);
				prevPageButton.setVisibility(View.GONE);
				nextPageButton.setVisibility(View.GONE);
				seekBar.setVisibility(View.GONE);
				seekBarEp.setVisibility(View.VISIBLE);
				mBottomToolBar.setVisibility(View.GONE);
				categoryButtonEpub.setVisibility(View.VISIBLE);
				categoryButton.setVisibility(View.GONE);
				mLightnessBtn.setVisibility(View.GONE);
				textBookName.setVisibility(View.GONE);

				// This needs mBitmapProvider, which exists only in curl mode, i.e. the mState == 2
				// branch.
				setBottomBarStlye(1);
			} else {
				seekBar.setVisibility(View.VISIBLE);
				seekBarEp.setVisibility(View.GONE);
				mBottomToolBar.setVisibility(View.VISIBLE);
				categoryButtonEpub.setVisibility(View.GONE);
				categoryButton.setVisibility(View.VISIBLE);
				mLightnessBtn.setVisibility(View.VISIBLE);
				textBookName.setVisibility(View.VISIBLE);
			}

		} else {
			bookmarksButton.setVisibility(View.VISIBLE);
			mNoteListBtn.setVisibility(View.VISIBLE);
			mNoteActvBtn.setVisibility(View.VISIBLE);
			bookFontZoomIn.setVisibility(View.GONE);
			bookFontZoomOut.setVisibility(View.GONE);

			seekBar.setVisibility(View.VISIBLE);
			seekBarEp.setVisibility(View.GONE);
			mBottomToolBar.setVisibility(View.VISIBLE);
			categoryButtonEpub.setVisibility(View.GONE);
			categoryButton.setVisibility(View.VISIBLE);
			mLightnessBtn.setVisibility(View.VISIBLE);
			textBookName.setVisibility(View.VISIBLE);
		}
	}

	private void setBottomBarStlye(int stlye) {
		// This reads margins from mBitmapProvider, so it may only run after initCurlMember has
		// created the provider. Otherwise the call fails on null.
		MarginLayoutParams mp = (MarginLayoutParams) seekBarEp
				.getLayoutParams();

		if (bgWidth * bgHeight > 614400) {
			MarginLayoutParams rightMargin = (MarginLayoutParams) categoryButtonEpub
					.getLayoutParams();
			// The epub catalogue button sits 14 px further right than the seek bar. For example, a
			// provider margin of 10 gives 10 + 52 - 14 = 48.
			rightMargin.rightMargin = mBitmapProvider.getBmpMarginRight() + 52
					- 14;

			int rightMar = mBitmapProvider.getBmpMarginRight() + 52;
			int bottomMar = mBitmapProvider.getBmpMarginBottom() + 30;
			mp.rightMargin = rightMar;
			// The seek bar's left margin is 8 px less than its right margin. With a provider
			// margin of 10 that gives right 62 and left 54.
			mp.leftMargin = rightMar - 8;
			mp.bottomMargin = bottomMar;

			MarginLayoutParams mpBtn = (MarginLayoutParams) bottomToolBarGroup
					.getLayoutParams();
			mpBtn.bottomMargin = bottomMar;

		} else {
			MarginLayoutParams rightMargin = (MarginLayoutParams) categoryButtonEpub
					.getLayoutParams();
			rightMargin.rightMargin = mBitmapProvider.getBmpMarginRight() + 26
					- 14;

			int rightMar = mBitmapProvider.getBmpMarginRight() + 26;
			int bottomMar = mBitmapProvider.getBmpMarginBottom() + 30;
			mp.rightMargin = rightMar;
			mp.leftMargin = rightMar - 8;
			mp.bottomMargin = bottomMar;

			MarginLayoutParams mpBtn = (MarginLayoutParams) bottomToolBarGroup
					.getLayoutParams();
			mpBtn.bottomMargin = bottomMar;
		}

		seekBarEp.setLayoutParams(mp);
		// Clearing the toolbar backgrounds lets the page skin drawn by the bitmap provider show
		// through in page-curl mode.
		toolBarTop.setBackgroundResource(0);
		toolBarBottom_bg.setBackgroundResource(0);
		mBottomToolBar.setBackgroundResource(0);
	}

	private void toolBar() {
		toolBarTop = (LinearLayout) findViewById(R.id.read_tool_bar_top);
		toolBarBottom = (LinearLayout) findViewById(R.id.read_tool_bar_bottom);
		mNoteContainer.mToolBarBottom = toolBarBottom;
		seekBar.setOnSeekBarChangeListener(this);
		seekBarEp.setOnSeekBarChangeListener(this);

		bookmarksButton.setOnClickListener(mBookmarksListener);
		categoryButton.setOnClickListener(onCategoryListener);
		mLightnessBtn.setOnClickListener(mLightnessListener);
		prevPageButton.setOnClickListener(mPrePage);
		nextPageButton.setOnClickListener(mNextPage);
		lightIncreaseButton.setOnClickListener(mLightIncrease);
		lightDecreaseButton.setOnClickListener(mLightDecrease);
		// The page tip view is registered through setReadPageTip in injectViews, so toolBar must
		// run after it.
		getReadPageTip().setOnClickListener(mGotoPage);
		categoryButtonEpub.setOnClickListener(onCategoryListener);
	}

	private void noteAndTag() {
		mNoteView = (NoteView) findViewById(R.id.mNoteView);
		mNoteContainer = (NoteContainer) findViewById(R.id.mNoteContainer);
		// The drawing cache is enabled on the note container's children.
		mNoteContainer.setChildrenDrawingCacheEnabled(true);
		mNotePopViewContainer = (NotePopViewContainer) findViewById(R.id.mNotePopViewContainer);

		mNoteToolsBar = (RelativeLayout) findViewById(R.id.mNoteTools);
		mTagEditor = (TagEditor) findViewById(R.id.mTagEditor);
		mTagEditor.setNoteView(mNoteView);
		mNoteView.setTagEditor(mTagEditor);
		mNoteView.setNoteContainer(mNoteContainer);
		mNoteView.setNotePopViewContainer(mNotePopViewContainer);
		mNoteView.setVisibility(View.GONE);
		mTagEditor.setNoteContainer(mNoteContainer);
		mTagEditor.setNotePopViewContainer(mNotePopViewContainer);

		// One listener serves every note tool, colour and line-size button, so it must tell them
		// apart by the clicked view.
		mNoteActvBtn.setOnClickListener(mNoteListener);
		mNoteCloseBtn.setOnClickListener(mNoteListener);
		mNoteLineBtn.setOnClickListener(mNoteListener);
		mNoteHighLtBtn.setOnClickListener(mNoteListener);
		mNoteRectBtn.setOnClickListener(mNoteListener);
		mNoteTagBtn.setOnClickListener(mNoteListener);
		mNoteLiberalBtn.setOnClickListener(mNoteListener);
		mNoteUndoBtn.setOnClickListener(mNoteListener);
		mNoteToBlkBtn.setOnClickListener(mNoteListener);
		mNoteToBluBtn.setOnClickListener(mNoteListener);
		mNoteToGrnBtn.setOnClickListener(mNoteListener);
		mNoteToRedBtn.setOnClickListener(mNoteListener);
		mNoteToYelBtn.setOnClickListener(mNoteListener);
		mNoteLiberalBtn.setOnClickListener(mNoteListener);

		mNoteLineS1.setOnClickListener(mNoteListener);
		mNoteLineS2.setOnClickListener(mNoteListener);
		mNoteLineS3.setOnClickListener(mNoteListener);

		// The note list button has its own listener, separate from the note tool buttons.
		mNoteListBtn.setOnClickListener(mNoteListListener);
	}

	private void injectViews() {
		textBookName = Util.v(this, R.id.book_name);
		setReadPageTip(Util.v(this, R.id.read_page_tip));
		seekBar = Util.v(this, R.id.read_progress);
		loadingImg = Util.v(this, R.id.loading_img);
		bookmarksButton = Util.v(this, R.id.go_bookmarks_button);
		categoryButton = Util.v(this, R.id.go_category_button);
		mLightnessBtn = Util.v(this, R.id.go_lightness_button);
		mNoteListBtn = Util.v(this, R.id.go_note_list_button);
		mNoteActvBtn = Util.v(this, R.id.go_note_button);
		mNoteCloseBtn = Util.v(this, R.id.mNoteCloseBtn);
		mNoteTagBtn = Util.v(this, R.id.mNoteTag);
		mNoteLineBtn = Util.v(this, R.id.mNoteLine);
		mNoteLiberalBtn = Util.v(this, R.id.mNoteLiberalLine);
		mNoteHighLtBtn = Util.v(this, R.id.mNoteHighLt);
		mNoteRectBtn = Util.v(this, R.id.mNoteRect);
		mNoteUndoBtn = Util.v(this, R.id.mNoteUndoBtn);
		mNoteLinePaint = Util.v(this, R.id.mNoteLinePaint);
		mNoteColorPaint = Util.v(this, R.id.mNoteColorPaint);
		mNoteToRedBtn = Util.v(this, R.id.mNoteColorRed);
		mNoteToYelBtn = Util.v(this, R.id.mNoteColorYellow);
		mNoteToBluBtn = Util.v(this, R.id.mNoteColorBlue);
		mNoteToGrnBtn = Util.v(this, R.id.mNoteColorGreen);
		mNoteToBlkBtn = Util.v(this, R.id.mNoteColorBlack);
		mNoteLinePaint = Util.v(this, R.id.mNoteLinePaint);
		mNoteLineS1 = Util.v(this, R.id.mNoteLineSize1);
		mNoteLineS2 = Util.v(this, R.id.mNoteLineSize2);
		mNoteLineS3 = Util.v(this, R.id.mNoteLineSize3);
		mBottomToolBar = Util.v(this, R.id.llBottomToolBar);

		lightnessView = Util.v(this, R.id.lightness_view);
		lightnessToolsView = Util.v(this, R.id.lightness_tool);
		seekbarLightness = Util.v(this, R.id.lightness_seekbar);
		prevPageButton = Util.v(this, R.id.btn_prev);
		nextPageButton = Util.v(this, R.id.btn_next);
		lightIncreaseButton = Util.v(this, R.id.light_increase_button);
		lightDecreaseButton = Util.v(this, R.id.light_decrease_button);

		mCurlView = (CurlView) findViewById(R.id.curl);
		bookFontZoomIn = Util.v(this, R.id.btn_font_zoomin);
		bookFontZoomOut = Util.v(this, R.id.btn_font_zoomout);
		categoryButtonEpub = Util.v(this, R.id.go_category_button_epub);
		seekBarEp = Util.v(this, R.id.read_progressepub);

		toolBarBottom_bg = Util.v(this, R.id.read_toolbar_bottom_bg);
		bottomToolBarGroup = Util.v(this, R.id.rlBottomToolBarGroup);
	}

	public void setReadViewVisibility() {
		// This uses mInputProcessor, which initSlipMember creates only in mode 0.
		mReaderView.setVisibility(View.VISIBLE);
		mInputProcessor.setReadModal(mState);
	}

	@Override
	protected void onDestroy() {
		// Pending notes are saved and the PDF parser is closed before the bitmap provider and the
		// epub parser are released.
		if (mNoteXmlParser != null) {
			mNoteXmlParser.save();
		}
		if (pdfparser != null) {
			pdfparser.EndPdf();
		}
		closeBookOnCurl();
		// Brightness is persisted before super.onDestroy.
		SaveConfig("Alpha", mAlpha);
		super.onDestroy();
	}

	private void closeBookOnCurl() {
		destroyBitmapProvider();
		closeEpubParser();
	}

	private void destroyBitmapProvider() {
		// The bitmap provider exists only in curl mode (mode 2), so it is destroyed only then.
		if (mState == 2) {
			mBitmapProvider.onDestroy();
		}
	}

	private class SizeChangedObserver implements
			CurlView.SizeChangedObserver {
		@Override
		public void onSizeChanged(int w, int h) {

			// Whatever the aspect ratio, a single-page view mode is kept and the margins are
			// effectively zero. The new size is then passed on for epub output.
			if (w > h) {
				mCurlView.setViewMode(1);
				mCurlView.setMargins(.00001f, .00001f, .00001f, .00001f);
			} else {
				mCurlView.setViewMode(1);
				mCurlView.setMargins(.00001f, .00001f, .00001f, .00001f);
			}
			setEpubOutputSize(w, h);
		}
	}
}

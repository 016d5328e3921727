package com.elnoren.widget;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.elnoren.core.Res;
import com.elnoren.reader.ReaderImageActivity;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.document.CurPageNotes;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.WordInfo;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserEpub;
import com.elnoren.util.EpubParser;

import roboguice.activity.RoboActivity;

public class ReaderEx4Phone<MainActivity> extends RoboActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnTouchListener, ReaderViewActionListener,
        ScreenProvider {

    private Context mContext;

    private final BookLoadStateHandler bookLoadStateHandler;

    private int mBookType;

    private int mState;

    private int mScreenType;

    private CurlView mCurlView;

    private ImageButton mReadSettingsBtn;

    private ReaderViewEx mReaderViewEx;

    private ReadSettingsPopupWindow readSettingsPopupWindow;

    private View lightnessView;

    private int mAlpha;

    private ContentResolver c;

    private int mScreenCloseMode;

    private int mZoomFontState;

    private int oldScreenTimeout;

    private int mReadMode;

    private RelativeLayout mReadBackgroundLayout;

    private boolean mReadModeChanged;

    private GridInputProcessorCurl mInputProcessorCurl;

    private EpubParser epubParser;

    private int[] lineSizes;

    private NoteView mNoteView;

    private boolean mViewNote;

    private NoteDrawView mNoteViewEp;

    private PdfNoteView mPdfNoteView;

    private ImageButton categoryButton;

    private ImageButton bookmarksButton;

    private NoteContainer mNoteContainer;

    private BitmapManager bmManager;

    private NoteXmlParser mNoteXmlParser;
    private NoteXmlParserEpub mEpubNoteXmlParser;

    private ImageButton mNoteActvBtn;

    private BitmapProvider mBitmapProvider;

    private boolean isShowGotopageItem;

    private int orientation;

    public void onActionShowHint(int type, int state, String hint) {
        // Type 0 shows the given text, type 2 shows the end-of-book tip, and any other type is
        // treated as a zoom font hint.
        if (type == 0) {

            showHintMessage(hint);

        } else if (type == 2) {
            showHintMessage(getResources().getString(
                    Res.getResourceId(mContext, "string", "read_tip_endpage")));
        } else {
            showZoomFontHint(type, state);
        }
    }

    public void onActionViewRefresh() {
        sendOnDrawMessage();
    }

    public void onActionViewLoading(int visible) {
        sendMessageLoading(visible);
    }

    public void onActionViewLightnessBar(int visible) {
    }

    public void onActionViewGotoPageDialog(int left, int top) {
        showGotoPageDlg();
    }

    public void onActionPageInfoChange(int pageType, int pageNum, int totalPage) {
        // Posts message 102 with the page number as arg1, the total as arg2 and the page type
        // boxed in obj.
        bookLoadStateHandler
                .obtainMessage(102, pageNum, totalPage,
                        Integer.valueOf(pageType)).sendToTarget();
    }

    public void onActionGotoPage(int type, int pageIndex) {
        gotoPage(type, pageIndex);
    }

    public void onActionAfterZoomFont() {
        // After a font zoom, both flags are cleared so the bitmap provider does not redraw or post
        // draw messages for the old layout.
        mBitmapProvider.setDrawCurrentPageStates(false);
        mBitmapProvider.setSendDrawMessageStates(false);

    }

    public void onActionRefreshNotePosition(int displayWidth, int displayHeight) {
        float zoomValue = mCurlView.getZoomValue();
        // The note overlay must match the zoomed page. A 480×800 display at zoom 1.5 yields a
        // 720×1200 area, offset by the curl view margins.
        onImgInfoChange(mCurlView.getMarginLeft(displayWidth),
                mCurlView.getMarginTop(displayHeight), displayWidth * zoomValue,
                displayHeight * zoomValue, zoomValue);
    }

    public void onActionZoomPageEnd(boolean flag) {
        if (mInputProcessorCurl != null) {
            mInputProcessorCurl.setScaleEnd(flag);
        }
    }

    public void onActionNoteModeChange(boolean flag) {
        // When a curl input processor exists it receives the note mode and the reader view does
        // not. Mode 0 is off and 1 is on.
        if (mInputProcessorCurl != null) {
            mInputProcessorCurl.setNoteMode(!flag ? 0 : 1);
        } else if (mReaderViewEx != null) {
            mReaderViewEx.setNoteMode(!flag ? 0 : 1);
        }
    }

    private void showReadSettingsView(View anchor) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mLayoutInflater.inflate(
                Res.getResourceId(this, "layout", "popup_sub"), null);
        // All state setters run before initViews so the popup builds its controls from the current
        // values.
        readSettingsPopupWindow = new ReadSettingsPopupWindow(this, anchor,
                contentView);
        readSettingsPopupWindow.setReaderViewActionListener(this);
        readSettingsPopupWindow.changeBackground(mReadMode);
        readSettingsPopupWindow.setReadMode(mReadMode);
        readSettingsPopupWindow.setPageMode(mState);
        readSettingsPopupWindow.setLightnessValue(mAlpha);
        readSettingsPopupWindow.setScreenCloseMode(mScreenCloseMode);
        readSettingsPopupWindow.setZoomBtnEnable(mZoomFontState);
        readSettingsPopupWindow.initViews();
        readSettingsPopupWindow.show();
    }

    public void onScreenCloseModeChange(int scMode) {
        // The mode is saved before the system setting is changed, so it persists even if putInt
        // fails.
        SaveConfig("ScreenCloseMode", scMode);
        mScreenCloseMode = scMode;
        if (scMode != 0) {
            // Modes 1, 2 and 3 map to 5, 10 and 30 minutes in milliseconds. Mode 100 and any
            // unknown mode leave -1. Mode 0 takes the else branch and puts the captured timeout
            // back.
            int nTime = -1;
            switch (scMode) {
            case 1:
                nTime = 300 * 1000;
                break;

            case 2:
                nTime = 600 * 1000;
                break;

            case 3:
                nTime = 1800 * 1000;
                break;

            case 100:
                nTime = -1;
                break;
            default:
                break;
            }
            // The system timeout is written only when a positive previous timeout was captured.
            // Otherwise the device setting is left untouched in every mode.
            if (oldScreenTimeout > 0) {
                if (!Settings.System.putInt(c,
                        "screen_off_timeout", nTime)) {
                    Log.d("ReaderEx4Phone", "Error reseting screen timeout");
                }
            }
        } else {
            if (oldScreenTimeout > 0) {
                if (!Settings.System.putInt(c,
                        "screen_off_timeout", oldScreenTimeout)) {
                    Log.d("ReaderEx4Phone", "Error reseting screen timeout");
                }
            }
        }
    }

    public void onPageModeChange(int pageMode) {
        // Page mode is stored under separate keys for EPUB-type books (101, 102) and for other
        // books by orientation. The activity is then rebuilt so the new mode takes effect.
        if (mBookType != 101
                && mBookType != 102) {
            if (orientation == 0) {
                SaveConfig("ReadModeLan", pageMode);
            } else {
                SaveConfig("ReadMode", pageMode);
            }
        } else {
            SaveConfig("ReadModeEp", pageMode);
        }
        rebuildReaderExActivity();
    }

    public void onReadModeChange(int index) {
        int readMode = getConfig("ReadModeDayNight");
        // Acts only when the day/night index differs from the stored one, so repeated selection of
        // the same mode does no redraw work.
        if (readMode != index) {
            SaveConfig("ReadModeDayNight", index);
            mReadModeChanged = true;
            mReadMode = index;
            setTopButtonMargins(mReadMode);
            setReadModeDayOrNight(index);
            if (index == 0) {
                bmManager.setReadMode(mReadMode);
                mReaderViewEx.setReadMode(mReadMode);
                changeToNormal();
                // In the non-curl page states, the shown page is bookmarked and its child views
                // are discarded. This forces the pages to be rebuilt with the new colours at the
                // same position.
                if (mState == 0
                        || mState == 2) {
                    mReaderViewEx.saveCurPageBookmark();
                    mReaderViewEx.removeAllChildrenView();
                    mReaderViewEx.resetDisplayedViewIndex();
                }
            } else if (index == 1) {
                bmManager.setReadMode(mReadMode);
                mReaderViewEx.setReadMode(mReadMode);
                changeToNight();
                if (mState == 0
                        || mState == 2) {
                    mReaderViewEx.saveCurPageBookmark();
                    mReaderViewEx.removeAllChildrenView();
                    mReaderViewEx.resetDisplayedViewIndex();
                }
            }

            // In curl mode the cached page bitmaps were rendered with the old colours, so the side
            // bitmap, background and every cached page are regenerated.
            if (mState == 1) {
                setBookSideBitmap(index);
                mCurlView.updateBackground();
                mBitmapProvider.reloadAllCachePages();
            }

        }

    }

    public void onLightnessValueChange(int progress) {
        // Maps the slider to overlay opacity inversely: progress 50 gives alpha 150, and progress
        // 0 gives 200. A higher progress means a more transparent dark layer and a brighter page.
        // The value is only persisted in onLightnessChangeEnd.
        mAlpha = 200 - progress;
        lightnessView.getBackground().setAlpha(mAlpha);
        lightnessView.invalidate();
    }

    public void onLightnessChangeEnd() {
        SaveConfig("Alpha", mAlpha);
    }

    private void setReadModeDayOrNight(int readMode) {
        int fontColor = 0xFF000000;
        int bgColor = 0xFFFFFFFF;
        // Alpha of the page's back face during a curl turn. It is 0.2 by day and raised to 0.8 at
        // night, so the turning page stays dark.
        double pageBackAlpha = 0.2f;

        if (readMode == 0) {
            bgColor = 0xFFF7F7F7;
            if (mBookType == 101
                    || mBookType == 102) {
                mReaderViewEx
                        .setBackgroundColor(bgColor);
            }
        } else if (readMode == 1) {
            fontColor = 0xFF575757;
            bgColor = 0xFF191919;
            pageBackAlpha = 0.8f;
            if (mBookType == 101
                    || mBookType == 102) {
                mReaderViewEx.setBackgroundColor(bgColor);
            }
        }
        if (mState == 1) {
            mCurlView.setBlankPageColor(bgColor);
            mCurlView.setPageBackFaceAlpha(pageBackAlpha);
            mBitmapProvider.setReadMode(mReadMode);
        }
        if (mBookType == 101
                || mBookType == 102) {
            // The parser takes colour channels in blue, green, red order. Night mode therefore
            // passes 0x57,0x57,0x57 for the text and 0x19,0x19,0x19 for the background.
            epubParser.setForegroundColor(Color.blue(fontColor),
                    Color.green(fontColor), Color.red(fontColor));
            epubParser.setBackgroundColor(Color.blue(bgColor),
                    Color.green(bgColor), Color.red(bgColor));
        }

    }

    public void onNoteAttrChange(int which, int value) {
        if (which == 1) {
            mNoteView.mColorStyle = value;
            mNoteView.mPaint.setColor(value);
            SaveConfig("noteColor", value);
            mNoteView.redrawExactPoint();
        } else if (which == 2) {
            // Here value is an index into lineSizes, but the stored config holds the resulting
            // width, not the index.
            mNoteView.setmPenWidth(lineSizes[value]);
            SaveConfig("noteLineSize", lineSizes[value]);
            mNoteView.redrawExactPoint();
        }
    }

    public void onNotifyMessage(Message msg) {
        switch (msg.what) {
        case 1:
            int obj = msg.arg1;
            // arg1 values other than 0 and 1 keep the current visibility but still reapply it.
            if (obj == 0) {
                mViewNote = false;
            } else if (obj == 1) {
                mViewNote = true;
            }
            viewNote(mViewNote);
            break;

        case 2:
            if (mBookType != 101
                    && mBookType != 102) {
                // For non-EPUB books, msg.obj must be an Integer that selects the action. 0 clears
                // the PDF notes and reports a page change, 1 refreshes the note view, and 2
                // forwards the page change to the note container. Note that arg1 and arg2 are
                // passed in differing orders to these calls.
                Integer arg1 = (Integer) msg.obj;

                if (arg1.intValue() == 0) {
                    clearPdfNoteList();
                    notifyNotePageChanged(msg.arg2, msg.arg1);
                } else if (arg1.intValue() == 1) {
                    updatePdfNoteView(msg.arg2, msg.arg1, false);
                } else if (arg1.intValue() == 2) {
                    if (mNoteContainer != null) {
                        mNoteContainer.notifyPageChanged(msg.arg1, msg.arg2,
                                mState);
                    }
                }
            }
            break;
        default:
            break;
        }

    }

    private void viewNote(boolean viewNote) {
        if (viewNote) {
            mNoteContainer.canView = true;
            mNoteContainer.setVisibility(View.VISIBLE);
            mPdfNoteView.setVisibility(View.VISIBLE);
        } else {
            mNoteContainer.canView = false;
            mNoteContainer.setVisibility(View.GONE);
            mPdfNoteView.setVisibility(View.GONE);
        }
    }

    private void changeToNight() {
        mPdfNoteView.setReadMode(mReadMode);
        if (mBookType != 101
                && mBookType != 102) {
            nightMode();
        } else {
            // EPUB books switch colours only in page states 0, 1 and 2, or in any other state when
            // the screen type is 101.
            if (mState == 0
                    || mState == 2
                    || mState == 1) {
                nightMode();
            } else {
                if (mScreenType == 101) {
                    nightMode();
                }
            }
        }

    }

    private void changeToNormal() {
        mPdfNoteView.setReadMode(mReadMode);
        if (mBookType != 101
                && mBookType != 102) {
            normalMode();
        } else {
            if (mState == 0
                    || mState == 2
                    || mState == 1) {
                normalMode();
            } else {
                if (mScreenType == 101) {
                    normalMode();
                }
            }
        }
    }

    private void nightMode() {
        mReadBackgroundLayout.setBackgroundColor(getResources().getColor(
                Res.getResourceId(mContext, "color", "read_mode_night_bg")));
        if (mBookType != 101
                && mBookType != 102) {
            bookmarksButton.setImageResource(Res.getResourceId(mContext,
                    "drawable", "bookmark_add"));
            mReadSettingsBtn.setImageResource(Res.getResourceId(mContext,
                    "drawable", "btn_read_settings_night"));
        }
        // For EPUB books in the page states, the seek bar and bottom bar take the night style (1).
        // normalMode uses style 0.
        if (mBookType == 101
                || mBookType == 102) {
            if (mState == 1
                    || mState == 0
                    || mState == 2) {
                setSeekBarVisble(1);
                setBottomBarStyle(1);
            }
        }

    }

    private void normalMode() {
        mReadBackgroundLayout.setBackgroundColor(getResources().getColor(
                Res.getResourceId(mContext, "color", "read_mode_normal_bg")));
        if (mBookType != 101
                && mBookType != 102) {
            categoryButton.setImageResource(Res.getResourceId(mContext,
                    "drawable", "go_category"));
            bookmarksButton.setImageResource(Res.getResourceId(mContext,
                    "drawable", "bookmark_add"));
            mReadSettingsBtn.setImageResource(Res.getResourceId(mContext,
                    "drawable", "read_settings_btn"));
            mNoteActvBtn.setImageResource(Res.getResourceId(mContext,
                    "drawable", "note_open"));
        }
        if (mBookType == 101
                || mBookType == 102) {
            if (mState == 1
                    || mState == 0
                    || mState == 2) {
                setSeekBarVisble(0);
                setBottomBarStyle(0);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The go-to-page item is shown or hidden on every menu preparation according to
        // isShowGotopageItem.
        if (!isShowGotopageItem) {
            menu.findItem(Res.getResourceId(mContext, "id", "gotopage"))
                    .setVisible(false);
        } else {
            menu.findItem(Res.getResourceId(mContext, "id", "gotopage"))
                    .setVisible(true);
        }

        return true;
    }

    @Override
    public Bitmap getScreenBitmap() {
        return mCurlView.getViewBitmap();
    }

    @Override
    public int getPageMode() {
        return mState;
    }

    @Override
    public boolean onScreenTapUp(MotionEvent e) {
        // A tap in curl mode on book types 51, 2 or 100 leaves note mode. It returns false so the
        // tap is not consumed.
        if (mState == 1
                && (mBookType == 51
                        || mBookType == 2 || mBookType == 100)) {
            setInputProcessorNoteMode(false);
        }
        return false;
    }

    @Override
    public NoteInfo isTouchEpubPageNote(final int sx, final int sy) {

        // Only EPUB-type books are hit-tested. Returns the first note on the current page that
        // contains the touched word, or null.
        if (bmManager != null
                && (mBookType == 101
                        || mBookType == 102)) {
            // In curl mode the provider is moved to the current page first so the notes read
            // belong to the visible page.
            if (mBitmapProvider != null && mState == 1) {
                mBitmapProvider.toCurPage();
            }
            CurPageNotes cpns = bmManager.getCurPageNotes();

            WordInfo wi = mNoteViewEp.verifyTouchPointWord(sx, sy);
            if (cpns != null) {
                for (NoteInfo pn : cpns.Notes) {
                    Log.d("ReaderEx4Phone", "getBookNotes:" + pn.toString());
                    if (pn.isContainWordInfo(wi))
                        return pn;
                }
            }

        }

        return null;

    }

    @Override
    public void onTouchEpubPageNote(NoteInfo pn) {
        // Note mode 2 opens the touched note for editing. In curl mode the page info and margin
        // come from the bitmap provider, otherwise from the reader view.
        if (mState == 1) {
            mNoteViewEp.setPageInfo(mBitmapProvider.getCurrentPageInfo(false));
            mNoteViewEp.setMarginLeft(mBitmapProvider.getMarginRight());
            mInputProcessorCurl.setNoteMode(2);
        } else {
            mNoteViewEp.setPageInfo(mReaderViewEx.getCurPageWordInfo());
            mReaderViewEx.setNoteMode(2);
        }
        mEpubNoteXmlParser.getNoteTag(pn);
        mNoteViewEp.editNode(pn);

    }

    @Override
    public void onSaveComplete(boolean saved, int sleepNum) {
        if (saved) {
            cloudUserData(3);
        } else {
            // Retries a failed note save up to five times, 100 ms apart. Each retry passes
            // sleepNum + 1, so attempts 0 to 4 retry and the fifth failure is dropped. The sleep
            // blocks whichever thread delivered this callback.
            if (sleepNum < 5) {
                try {
                    Thread.sleep(100L);
                    mNoteXmlParser.asychronousSave(sleepNum + 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the reader's toolbar and is consumed, so the system options menu is
        // not shown from this key.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            viewToolBar();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showInterImage(String interImageName) {
        Bitmap interImageBmp = null;

        interImageBmp = bmManager.getMultiImageData(interImageName);

        // The image activity is started only when the named image could be loaded. The bitmap
        // itself is not passed in the intent.
        if (interImageBmp != null) {

            Intent intent = new Intent(ReaderEx4Phone.this, ReaderImageActivity.class);

            startActivity(intent);
        }

    }
}

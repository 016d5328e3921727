package com.zenrolio.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.UtilBookFileCover;
import com.google.inject.Inject;
import com.zenrolio.R;
import com.zenrolio.reader.curl.CurlView;
import com.zenrolio.reader.curl.GridInputProcessorCurl;
import com.zenrolio.reader.document.PageInfo;
import com.zenrolio.reader.note.NoteContainer;
import com.zenrolio.reader.note.PdfNoteView;
import com.zenrolio.reader.util.BitmapManager;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;

public class ReaderEx extends RoboActivity implements SeekBar.OnSeekBarChangeListener {

    @Inject
    private IBookDao bookDao;
    private int bookFromType;
    @Inject
    private IRecentBookDao recentBookDao;
    private SeekBar seekBarEp;
    private String ssId;
    private int totalPage;
    private ReaderView mReaderView;
    private CurlView mCurlView;
    private GridInputProcessor mInputProcessor;
    private GridInputProcessorCurl mInputProcessorCurl;
    private BitmapManager bmManager;
    private int bookType;
    private int mState;
    PointF mTouchBegin;
    public final Handler handler;
    TextWatcher mTextWatcher;

    private DectedTouchThread sDectedTouchThread;
    
    private SeekBar seekBar;
    private TextView readPageTip;
    public boolean getTouchScreenCenter() {
        boolean ret = true;
        Log.i("TouchScreenCenter", "mCurOrientation =" + mCurOrientation);
        // In landscape the zone test is skipped, and getTouchScreenCenterLandscape always reports
        // a center touch.
        if (mCurOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            ret = getTouchScreenCenterLandscape();
        } else {
            // Tap zones for portrait: the width splits into quarters and the height into thirds.
            // For example, 1080x1920 gives uLenX = 270 and uLenY = 640.
            int uLenX = bgWidth / 4;
            int uLenY = bgHeight / 3;
            int mTouchPoint  = 0;
            // When mLandscape is set, width and height swap roles, so the quarters are taken along
            // the height and the thirds along the width.
            if(mLandscape == true) {
                uLenX = bgHeight / 4;
                uLenY = bgWidth / 3;
            } else {
                uLenX = bgWidth / 4;
                uLenY = bgHeight / 3;
            }
    
            // A touch in the left quarter, or anywhere in the right quarter, marks mTouchPoint.
            // The three right-quarter branches together cover every y, so only x decides the
            // result.
            if(mTouchBegin.x <= uLenX) {
                mTouchPoint = 1;
            } else if(mTouchBegin.x > uLenX * 3 && mTouchBegin.y <= uLenY) {
                mTouchPoint = 1;
            } else if(mTouchBegin.x > uLenX * 3 && (mTouchBegin.y > uLenY) && (mTouchBegin.y <= uLenY * 2)) {
                mTouchPoint = 1;
            } else if(mTouchBegin.x > uLenX * 3 && (mTouchBegin.y > uLenY * 2)) {
                mTouchPoint = 1;
            }
            
            // Returns false for a touch in the left or right quarter and true for the middle half.
            // The check reads mTouchBegin, which must be set before this call.
            if(mTouchPoint == 1) {
                ret = false;
            }
        }
        return ret;
    }
    
    public boolean getTouchScreenCenterLandscape() {
        return true;
    }


    public void onSingleTapConfirmed(MotionEvent e) {
        // a tap in the middle of the screen
        if (!(e.getX() > bgWidth / 4 * 3
                || e.getX() < bgWidth / 4
                || e.getY() <= bgHeight / 3
        || e.getY() >= bgHeight / 3 * 2)
        ) {
            Message msg = handler.obtainMessage();
            msg.what = 103;
            handler.sendMessage(msg);
        }
    }

    public void onFling(int direction) {

    }
    
    public void sendImgPosition(int left, int top, float scale) {
        // Posts what=1 to the note container with a list of [PointF(left, top), Float scale]. The
        // receiver must unpack the list in that order.
        Message msgXY = mNoteContainer.mHandler.obtainMessage();
        mNoteContainer.mHandler.getClass();
        msgXY.what = 1;
        PointF point = new PointF(left, top);
        ArrayList<Object> aList = new ArrayList<Object>();
        aList.add(point);
        aList.add(Float.valueOf(scale));
        msgXY.obj = aList;
        msgXY.sendToTarget();
    }
    
    private boolean toolBarView;
    public boolean getToolBarVisible() {
        return toolBarView;
    }
    private int bgWidth;
    private int bgHeight;
    
    private void getScreenParams() {
        // Get the screen data
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        bgWidth = dm.widthPixels;
        bgHeight = dm.heightPixels;
        Log.i("getScreenParams", "bgWidth =" + bgWidth + ", bgHeight=" + bgHeight);
    }
    private int mCurOrientation;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    private void setPageScreenSize(int screenWidth, int screenHeight) {
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.gotopage:
            showDialog(2);
            break;
        case R.id.book_detail:
            showDialog(1);
            break;
        default:
            handled = false;
        }
        
        return handled;
    }
    
    protected boolean mIsNextPage;
    private boolean mLandscape;
    public void setIsNextPage(boolean isNextPage) {
        this.mIsNextPage = isNextPage;
    }
    
    private VerticalSeekBar seekbarLightness;
    public void setLightness() {
        Toast.makeText(this, getString(R.string.set_lightness), Toast.LENGTH_SHORT).show();
        // The seek bar runs inversely to mAlpha, since progress = 200 - mAlpha, so the bar's max
        // is expected to be 200. mAlpha 0 shows progress 200.
        seekbarLightness.setProgress(200-mAlpha);
        lightnessToolsView.setVisibility(View.VISIBLE);
        seekbarLightness.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress,
                    boolean fromUser) {
                // A higher progress gives a lower alpha on the overlay, making the page brighter.
                // For example, progress 150 gives alpha 50.
                mAlpha = 200 - progress;
                lightnessView.getBackground().setAlpha(mAlpha);
                lightnessView.invalidate();
            }
        });
        
    }
    
    public void dismissSetLightnessView() {
        if(lightnessToolsView.isShown()) {
            lightnessToolsView.setVisibility(View.GONE);
        }
    }
    
    public int getTouchCanCurl(int uLenX, int uLenY) {
        int ret = 0;
        int leftLander = 0;
        // Only x is checked; the left and right quarters clear the sub view. The result is always
        // 0.
        leftLander = bgWidth / 4;
        if(uLenX <= leftLander) {
            clearPageSubView();
        } else if(uLenX > leftLander * 3){
            clearPageSubView();
        }
        return ret;
    }
    
    public void clearPageSubView() {
    }
    public void onTouchUp(MotionEvent e) {
        // Book types 51, 2 and 100 with a note view get touch-up handling. The watcher thread is
        // started once and reused for later touch-ups.
        if ((bookType == 51
                || bookType == 2
                || bookType == 100 ) && pdfNoteView != null){
            if (sDectedTouchThread == null) {
                DectedTouchThread mDectedTouchThread = new DectedTouchThread();
                sDectedTouchThread = mDectedTouchThread;
                sDectedTouchThread.start();
            }
            // Stamps the time of a zoom gesture's release. DectedTouchThread polls this stamp to
            // fire onZoomTouchUp once the zoom settles.
            if (mInputProcessor.isZoomGesture()) {
                lastZoomTouchUpTime = System.currentTimeMillis();
                
            }
            pdfNoteView.onTouchUp(e);
        }
    }
    
    public void setSeekBarMax (int total){
        // Book types 101 and 102 use seekBarEp and all others use seekBar. A null bar is skipped
        // quietly.
        if((bookType == 101) || (bookType == 102)){
            if(seekBarEp != null){
                Log.d("Test-Page", "total =" + total);
                seekBarEp.setMax(total);
            }
        } else {
            if(seekBar != null){
                Log.d("Test-Page", "total =" + total);
                seekBar.setMax(total);
            }
        }
    }
    
    public void setPageSize(int pageWidth, int pageHeight) {
    }
    
    public void PageScroll(int x, int y) {
    }
    
    public boolean getLandscape() {
        Configuration cf = getResources().getConfiguration();
        int ori = cf.orientation;
        // Any orientation other than portrait, including undefined or square, counts as landscape.
        return ori != Configuration.ORIENTATION_PORTRAIT;
    }
    
    public boolean getIsFirstPage() {
        return false;
    }
    
    public boolean getIsLastPage() {
        return false;
    }
    
    public boolean onScale(float span, float focusX, float focusY) {
        return false;
    }
    
    // Stores the current reading position in the recent books list
    private void setRecentRead(PageInfo pi) {
        // A null ssId skips saving. Otherwise ssId must parse as an integer, or Integer.valueOf
        // throws NumberFormatException.
        if (ssId == null) {
            Log.d("ReaderEx", "ssId is null! function return!");
        } else {
            Intent intent = getIntent();
            int fromType = intent.getIntExtra("fromType", 0);
            String extInfo = "";
            // extInfo comes from a different extra depending on fromType: 2 reads "extInfo" and 1
            // reads "bookProtocal". Any other type stores an empty string, while a missing extra
            // stores null.
            if (fromType == 2) {
                extInfo = intent.getStringExtra("extInfo");
            } else if (fromType == 1) {
                extInfo = intent.getStringExtra("bookProtocal");
            }
            Book book = new Book();
            book.ssid = Integer.valueOf(ssId);
            book.pageType = pi.pageType;
            book.pageNo = pi.pageNo;
            book.fromType = fromType;
            book.extInfo = extInfo;
            recentBookDao.insertOrUpdate(book);
            // Only book type 3 refreshes the stored page count from the bitmap manager, and it
            // also updates totalPage.
            if (bookType == 3) {
                totalPage = bmManager.getCount();
                recentBookDao.updatePageNum(ssId, totalPage);
            }
        }
    }
    
    public boolean onScale(float span) {
        return true;
    }
    
    public boolean onScroll(int dx, int dy) {
        return true;
    }
    
    public boolean setScaleEnd(boolean end) {
        return mInputProcessorCurl.setScaleEnd(end);
    }
    
    public Bitmap getCurlViewBmp() {
        return mCurlView.getViewBitmap();
    }
    
    public void setIndexAfterZoom(int index) {
        mCurlView.setCurrentIndex(index);
    }
    
    /**
     * Polls every 100 ms. When more than 600 ms have passed since the last zoom touch-up and the
     * reader is still zooming, it fires onZoomTouchUp once, then clears the stamp so it does not
     * fire again.
     */
    private final class DectedTouchThread extends Thread{
        private boolean running = true;
        
        public DectedTouchThread(){
            super("DectedTouchThread");
        }
        
        private void finish(){
            running = false;
        }
        
        public void run() {
            try {
                // The running flag and lastZoomTouchUpTime are plain fields shared with the UI
                // thread without synchronization or volatile.
                while (running) {
                    if (lastZoomTouchUpTime > 0) {
                        long time = System.currentTimeMillis();
                        if ((time - lastZoomTouchUpTime) > 600
                                && mReaderView.isZooming()) {
                            lastZoomTouchUpTime = 0;
                            pdfNoteView.onZoomTouchUp();
                        }
                    }
                    Thread.sleep(100);
                }
            } catch (Exception e) {
            }
        }
    }

        
    private void SaveConfig(String name,int valueint){
        // Settings share the private "ss_Config" file. commit() writes synchronously on the
        // calling thread.
        SharedPreferences share = this.getSharedPreferences("ss_Config", Activity.MODE_PRIVATE); 
        SharedPreferences.Editor editor = share.edit();//取得编辑器 
        editor.putInt(name, valueint); 
        editor.commit();//提交刷新数据
    }

    private int GetConfig(String name) {
        SharedPreferences share = this.getSharedPreferences("ss_Config", Activity.MODE_PRIVATE); 
        // A missing key reads as 0.
        int SID = share.getInt(name, 0);
        return SID;
    }
    
    private int getConfigOfKey(String key) {
        SharedPreferences share = this.getSharedPreferences("ss_Config", Activity.MODE_PRIVATE); 
        int ret = share.getInt(key, 0);
        return ret;
    }
    
    
    public void onLongPress(MotionEvent e) {
        // A long press near the right edge, within 60 px, opens the lightness control. The press
        // must also be at least 150 px away from the top and bottom.
        if (e.getX() > bgWidth - 60 && e.getY() > 150 && e.getY() < bgHeight - 150) setLightness();
    }
    
    private class SizeChangedObserver implements CurlView.SizeChangedObserver {
        @Override
        public void onSizeChanged(int w, int h) {
            // Both orientations set the same mode and near-zero margins. The EPUB output size
            // follows every resize.
            if (w > h) {
                mCurlView.setViewMode(1);
                mCurlView.setMargins(0.00001f, 0.00001f, 0.00001f, 0.00001f);
            } else {
                mCurlView.setViewMode(1);
                mCurlView.setMargins(0.00001f, 0.00001f, 0.00001f, 0.00001f);
            }

            setEpubOutputSize(w,h);
        }
    }
    
    private int mAlpha;
    EditText inputPageNo;
    
    private List<Map<String, Object>> noteList;
    private View lightnessToolsView;
    private View lightnessView;
    private void viewBookInfo(View detailView) {
        // ssId.length() >= 0 is always true, so only null is excluded. ssId must still parse as an
        // int.
        if(null!=ssId&&ssId.length()>=0){
            int ssid = Integer.parseInt(ssId);
            Book book = bookDao.get(ssid, BOOK_INFO_MAPPER);
            File bookFile = UtilBookFileCover.getBookFile(book);
            TextView bkName = (TextView) detailView.findViewById(R.id.book_name_detail);
            TextView bkAuthor = (TextView) detailView.findViewById(R.id.author_detail);
            TextView bkPublisher = (TextView) detailView.findViewById(R.id.publisher_detail);
            TextView bkPublishDate = (TextView) detailView.findViewById(R.id.publish_date_detail);
            TextView bkPages = (TextView) detailView.findViewById(R.id.total_pages_detail);
            TextView bkBookType = (TextView) detailView.findViewById(R.id.book_type_detail);
            TextView bkFilePath = (TextView) detailView.findViewById(R.id.file_path_detail);
            
            bkName.setText(book.getTitle());
            bkAuthor.setText(book.getAuthor());
            bkPublisher.setText(book.getPublisher());
            bkPublishDate.setText(book.getPublishdate());
            int pageNum = book.getPageNum();
            // A stored page count of 0 falls back to the in-memory totalPage.
            if (pageNum==0) {
                pageNum = totalPage;
            }
            bkPages.setText(String.valueOf(pageNum));
            
            switch(book.bookType) {
                case 0: bkBookType.setText("pdz");
                break;
                case 1: bkBookType.setText("epub");
                break;
                case 2: bkBookType.setText("pdf");
                break;
                case 3: bkBookType.setText("pdg");
                break;
                default:
                    break;
            }
            // book read online
            if(bookFromType == 1){
                bkBookType.setText("pdg");
                bkFilePath.setText(getString(R.string.read_online));
            }else{
                bkFilePath.setText(bookFile.getAbsolutePath());
            }
        
        }
        
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        
        LayoutInflater factory = null;
        View textEntryView = null;
        switch (id) {
            case 1:
                factory = LayoutInflater.from(this);
                textEntryView = factory.inflate(R.layout.book_detail, null);
                viewBookInfo(textEntryView);
                dialog = new AlertDialog.Builder(ReaderEx.this).setTitle(
                        R.string.book_detail_title).setView(textEntryView).setPositiveButton(
                        R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                
                            }
                        }).create();
                break;
            case 2:
                factory = LayoutInflater.from(this);
                textEntryView = factory.inflate(R.layout.goto_page, null);
                TextView pageTip = (TextView)textEntryView.findViewById(R.id.page_tip);
                String strPageTip = getString(R.string.page_no_range);
                // Fills "{1}" in the resource text with the valid range, for example "1-350".
                strPageTip = strPageTip.replace("{1}", "1-" + totalPage);
                pageTip.setText(strPageTip);
                inputPageNo = (EditText) textEntryView.findViewById(R.id.page_no); 
                inputPageNo.addTextChangedListener(mTextWatcher);
                
                dialog = new AlertDialog.Builder(ReaderEx.this).setTitle(
                        R.string.goto_page_title).setView(textEntryView).setPositiveButton(
                        R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Editable et = inputPageNo.getText();
                                if(et != null) {
                                    String pageno = et.toString().trim();
                                    if(pageno != null && pageno.length() > 0) {
                                        // Integer.parseInt throws on input that is not numeric or
                                        // that overflows an int, unless the text watcher restricts
                                        // it.
                                        int pageNo = Integer.parseInt(pageno);
                                        // Only pages 1..totalPage are accepted. mState 0 routes to
                                        // the reader view and any other state to the curl view,
                                        // both with page type 6.
                                        if (pageNo <= totalPage && pageNo >= 1) {
                                            if (mState == 0) {
                                                mReaderView.gotoPage(6, pageNo);
                                            } else {
                                                mCurlView.gotoPage (6, pageNo, false);
                                            }
                                        } else {
                                            Toast.makeText(ReaderEx.this, getString(R.string.input_page_no_error), Toast.LENGTH_SHORT)
                                            .show();
                                        }
                                    }
                                }
                                
                            }
                        }).setNegativeButton(
                        R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
             break;
        }
        return dialog;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Request codes 107, 108 and 109 with result 1 return a target page. A missing extra
        // defaults to page type 0 and page 0.
        if ((requestCode == 108 || requestCode == 107|| requestCode == 109) && resultCode == 1) {
            int pageType = data.getIntExtra("pageType", 0);
            int pageNo = data.getIntExtra("pageNo", 0);
            gotoPage(pageType,pageNo);
        }
    }

    public TextView getReadPageTip() {
        return readPageTip;
    }

    public void setReadPageTip(TextView readPageTip) {
        this.readPageTip = readPageTip;
    }

    public class NoteHandler extends Handler {

        public static final int SHARE_MYNOTE = 0;

        public static final int GOTO_PAGE = 1;

        public static final int LOAD_USER_NOTE = 2;

        public static final int LOAD_MY_NOTE = 3;
        
        public static final int REFRESH_NOTE_LIST = 4;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries the page type and arg2 the page number.
                case GOTO_PAGE: {
                    int pageType = msg.arg1;
                    int pageNo = msg.arg2;
                    gotoPage(pageType, pageNo);

                }
                break;
                case LOAD_USER_NOTE: {
                    String userName = (String) msg.obj;
                    break;
                }
                case REFRESH_NOTE_LIST: {
                    String selUserName = (String) msg.obj;
                    Log.d("ReaderEx", "REFRESH_NOTE_LIST:" + selUserName);
                    if (selUserName != null) {
                        selUserName.length();
                    }
                }
                break;
            }
        }
    }

    private PopupWindow mNotePopupWindow;

    private NoteContainer mNoteContainer;

    class NoteListViewItemListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Each note map must hold "pageNum" as a String and "pageType" as an Integer. Other
            // types throw ClassCastException.
            int pageNum = Integer
                    .parseInt((String) ((Map<String, Object>) noteList
                            .get(position)).get("pageNum"));
            int pageType = (Integer) ((Map<String, Object>) noteList
                    .get(position)).get("pageType");
            
            // The seek bar is synced before the jump so its position matches the new page.
            int totalPage = bmManager.getCount();
            setSeekBar(pageType, pageNum, totalPage);
            
            mReaderView.gotoPage(pageType, pageNum);
            mNotePopupWindow.dismiss();

        }
    }

    class NoteListViewItemLongListener implements AdapterView.OnItemLongClickListener {

        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            Dialog dlg = createAlertDlg(getString(R.string.note_sure_to_delete_page), position);
            dlg.show();
            return true;
        }
    }

    class NoteListItemComparator implements Comparator<Map<String, Object>> {
        public int compare(Map<String, Object> note1, Map<String, Object> note2) {
            int result = 0;

            String strPageNum1 = (String) note1.get("pageNum");
            String strPageNum2 = (String) note2.get("pageNum");

            int pageType1 = (Integer) note1.get("pageType");
            int pageType2 = (Integer) note2.get("pageType");
            if (pageType1 > pageType2) {
                result = 1;
            } else if (pageType1 < pageType2) {
                result = -1;
            } else {
                int nPageNum1 = Integer.parseInt(strPageNum1);
                int nPageNum2 = Integer.parseInt(strPageNum2);
                if (nPageNum1 > nPageNum2)
                    result = 1;
                else if (nPageNum1 < nPageNum2)
                    result = -1;

            }
            return result;
        }
    }

     private PdfNoteView pdfNoteView;
 
     private long lastZoomTouchUpTime;

    class PdgFilter implements FilenameFilter{
        public boolean isPdg(String fileName){
            // The match ignores case, so ".PDG" is accepted as well.
            return fileName.toLowerCase().endsWith(".pdg");
        }
        
        public boolean accept(File file, String fileName) {
            return isPdg(fileName);
        }
    }
}

package com.zenrolio.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.core.HttpAsyncClient;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.EpubParser;
import com.google.inject.Inject;
import com.zenrolio.R;
import com.zenrolio.reader.curl.BitmapProvider;
import com.zenrolio.reader.curl.CurlView;
import com.zenrolio.reader.note.BookNoteAdapter;
import com.zenrolio.reader.note.NotePopViewContainer;
import com.zenrolio.reader.note.NoteView;
import com.zenrolio.reader.note.NoteXmlParser;
import com.zenrolio.reader.note.PdfNoteView;
import com.zenrolio.reader.util.BitmapManager;
import com.zenrolio.util.StatWrapper;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;

/**
 * Reader activity that keeps the progress bar, the page tip text and the note list in step with
 * the page in view. mState picks the view that turns pages: 0 sends page jumps to ReaderView, and
 * 2 sends them to CurlView.
 */
public class ReaderEx extends RoboActivity implements SeekBar.OnSeekBarChangeListener {
    public final Handler handler;
    private SeekBar seekBar;
    private SeekBar seekBarEp;
    private TextView readPageTip;
    private ProgressBar loadingImg;
    private int mState;
    private CurlView mCurlView;
    private BitmapProvider mBitmapProvider;
    private LinearLayout toolBarTop;
    private LinearLayout toolBarBottom;
    private RelativeLayout mNoteToolsBar;
    private NoteView mNoteView;
    private ReaderView mReaderView;
    private PdfNoteView pdfNoteView;
    private BitmapManager bmManager;
    private int totalPage;
    private int startPage;
    private PathResponse resData;
    private int readType;
    public boolean loadingBar;
    private MuPDFCore mupdfCore;
    private int bookType;
    private String pdfCacheFile;
    private NotePopViewContainer mNotePopViewContainer;
    public File sdcardLocation;
    @Inject
    private HttpAsyncClientProvider httpClientProvider;
    private EpubParser epubParser;
    private HashMap<Integer, Integer> pageInfo;
    private HashMap<Integer, Integer> validPageType;
    private PopupWindow mNotePopupWindow;
    private List<Map<String, Object>> noteList;
    private BookNoteAdapter mBNAdapter;
    public static NoteXmlParser mNoteXmlParser = null;
    PointF mTouchBegin = new PointF();
    PointF mTouchEnd = new PointF();

    public class NoteHandler extends Handler {
        public static final int SHARE_MYNOTE = 0;
        public static final int GOTO_PAGE = 1;
        public static final int LOAD_USER_NOTE = 2;
        public static final int LOAD_MY_NOTE = 3;
        public static final int REFRESH_NOTE_LIST = 4;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_NOTE_LIST:
                    String selUserName = (String) msg.obj;
                    Log.d("ReaderEx", "REFRESH_NOTE_LIST:" + selUserName);
                    if (selUserName != null) {
                        selUserName.length();
                    }
                    break;
                case SHARE_MYNOTE:
                    break;
                case GOTO_PAGE: // notelist goto page
                    int pageType = msg.arg1;
                    int pageNo = msg.arg2;
                    gotoPage(pageType, pageNo);
                    break;
                case LOAD_USER_NOTE:
                    String userNames = (String) msg.obj;
                    break;
                case LOAD_MY_NOTE:
                    break;
                default:
            }
        }
    }

    class NoteListItemComparator implements Comparator<Map<String, Object>> {
        @Override
        public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
            String strPageNum1 = (String) lhs.get("pageNum");
            String strPageNum2 = (String) rhs.get("pageNum");
            int pageType1 = (Integer) lhs.get("pageType");
            int pageType2 = (Integer) rhs.get("pageType");
            int i = 0;
            if (pageType1 > pageType2) {
                i = 1;
            } else if (pageType1 < pageType2) {
                i = -1;
            } else {
                // Page numbers are stored as strings. A value that is not numeric throws
                // NumberFormatException during the sort.
                int nPageNum1 = Integer.parseInt(strPageNum1);
                int nPageNum2 = Integer.parseInt(strPageNum2);
                if (nPageNum1 > nPageNum2)
                    i = 1;
                else if (nPageNum1 < nPageNum2)
                    i = -1;
                else
                    i = 0;
            }
            return i;
        }
    }

    class NoteListViewItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int pageNum = Integer.parseInt((String) noteList.get(position).get("pageNum"));
            int pageType = (Integer) noteList.get(position).get("pageType");
            int totalPage = bmManager.getCount();
            setSeekBar(pageType, pageNum, totalPage);
            mReaderView.gotoPage(pageType, pageNum); // click notelist item ------ goto pageType and pageNum
            mNotePopupWindow.dismiss();
        }
    }

    class NoteListViewItemLongListener implements AdapterView.OnItemLongClickListener {

	    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
	    		long id) {
	    	String title = getString(R.string.note_sure_to_delete_page);
	    	createAlertDlg((String) title, position).show();
	    	return true;
	    }
	};
    /**
     * Returns the labels of the page types the book contains, or null when there are none or
     * readType is neither 0 nor 1. It also fills validPageType for the positions it returns.
     * Earlier entries are overwritten but never cleared.
     */
    private String[] getPageType() {
        String[] pageTypeArray = getResources().getStringArray(R.array.page_type);
        if (readType == 0) {
            int count = 0;
            for (int i = 1; i <= 6; i++) {
                // pageInfo.get returns Integer, and it is unboxed here. Every key from 1 to 6 must
                // be present, or this line throws NullPointerException.
                int pages = pageInfo.get(i);
                if (pages > 0)
                    count++;
            }
            if (count > 0) {
                String[] ss = new String[count];
                int index = 0;
                for (int i = 1; i <= 6; i++) {
                    int pages = pageInfo.get(i);
                    if (pages > 0) {
                        ss[index] = pageTypeArray[i];
                        // validPageType maps a position in the returned list to a real page type.
                        // For example, if only types 2 and 5 have pages, it holds {0→2, 1→5} and
                        // the list is [array[2], array[5]].
                        validPageType.put(index, i);
                        index++;
                    }
                }
                return ss;
            }
        }
        else if (readType == 1) {
            int size = resData.pageType.size();
            if (size > 0) {
                String ss[] = new String[size];
                for (int i = 0; i < size; i++) {
                    int  pageType =  (int)resData.pageType.get(i);
                    validPageType.put(i, pageType);
                    // Each page type is used as a direct index into R.array.page_type. That array
                    // must therefore be longer than the largest type in resData.pageType.
                    ss[i] = pageTypeArray[ pageType];
                }
                return ss;
            }
        }
        return null;
    }

    /*
     * pageType:  1:cover, 2:book, 3:legal, 4:foward, 5:catelog, 8:attach, 9:backcover
     */
    public void setSeekBar(int pageType, int curPage, int totalPage) {
		// Book types 101 and 102 in curl mode use the second seek bar. All other combinations fall
		// through to the main bar.
		if (bookType == 101 || bookType == 102)  {
			if (mState == 2) {
				setSeekBarEp(pageType, curPage, totalPage);
				return;
			}
		}
        if (seekBar != null) {
            // Type 6 is the only type that moves the bar. It counts pages relative to startPage,
            // so with startPage=3, curPage=10 and totalPage=50 the bar gets max 47 and progress 7.
            // Every other type resets the bar to 0 and shows a labelled "type:page" tip instead.
            if (pageType == 6) {
                seekBar.setMax(totalPage - startPage);
                seekBar.setProgress(curPage - startPage);
                readPageTip.setText(curPage + "/" + totalPage);
            } else {
                seekBar.setProgress(0);
                String tipText = "";
                String tip = getString(R.string.page_no_tip);
                tip = tip.replace("{1}", "" + curPage);
                switch (pageType) {
                    case 1:
                        tipText = getString(R.string.cov_page) + ":" + tip;
                        break;
                    case 2:
                        tipText = getString(R.string.bok_page) + ":" + tip;
                        break;
                    case 3:
                        tipText = getString(R.string.leg_page) + ":" + tip;
                        break;
                    case 4:
                        tipText = getString(R.string.fow_page) + ":" + tip;
                        break;
                    case 5:
                        tipText = getString(R.string.cat_page) + ":" + tip;
                        break;
                    case 8:
                        tipText = getString(R.string.att_page) + ":" + tip;
                        break;
                    case 9:
                        tipText = getString(R.string.bac_page) + ":" + tip;
                        break;
                }
                getReadPageTip().setText(tipText);
            }
        }
    }

    public void setSeekBarEp(int pageType, int curPage, int totalPage) {
        // A curPage of 0 or below is ignored completely, and the bar and tip keep their old state.
        if (seekBarEp != null && curPage > 0) {
            if ( pageType==6 ) {
                seekBarEp.setProgress(curPage);
                // A total of 0 or less means the page count is not known yet, so the tip is hidden
                // rather than showing "n/0".
                if ( totalPage<=0 )
                    readPageTip.setVisibility(View.GONE);
                else {
                    // The max is set only on the change from hidden to shown. After that, a later
                    // change in totalPage does not update the bar's max.
                    if ( readPageTip.getVisibility()==View.GONE) {
						if (bookType != 101 && bookType != 102)
							readPageTip.setVisibility(View.VISIBLE);
                        seekBarEp.setMax(totalPage);
                    }
                    readPageTip.setText(curPage + "/" + totalPage);
                }
            } else {
                seekBarEp.setProgress(0);
                String tipText="";
				String tip = getString(R.string.page_no_tip);
                tip = tip.replace("{1}", "" + curPage);
				switch (pageType) {
					case 1:
						tipText = getString(R.string.cov_page) + ":" + tip;
						break;
					case 2:
						tipText = getString(R.string.bok_page) + ":" + tip;
						break;
					case 3:
						tipText = getString(R.string.leg_page) + ":" + tip;
						break;
					case 4:
						tipText = getString(R.string.fow_page) + ":" + tip;
						break;
					case 5:
						tipText = getString(R.string.cat_page) + ":" + tip;
						break;
					case 8:
						tipText = getString(R.string.att_page) + ":" + tip;
						break;
					case 9:
						tipText = getString(R.string.bac_page) + ":" + tip;
						break;
				}
				readPageTip.setText(tipText);
            }
        }
    }

	public void viewLoadingBar(int status) {
		if (status == 1) {
			loadingBar = true;
			loadingImg.setVisibility(View.VISIBLE);
		} else {
			loadingBar = false;
			loadingImg.setVisibility(View.GONE);
		}
	}
	
	public void loadingCircleOn()
	{
		Message msg = handler.obtainMessage();
		msg.what = 115;	
		handler.sendMessage(msg); 
	}
	
	public void loadingCircleOff1()
	{
		Message msg = handler.obtainMessage();
		msg.what = 114;
		handler.sendMessage(msg); 
	}
	
	public void sendMessageLoading(int visible, int style) {
		Message msg = handler.obtainMessage();
        msg.what = 104;
        msg.arg1 = visible;
        msg.arg2 = style;
        handler.sendMessage(msg);
	}
	
	public void showHintMessage(String msgHint)
	{
	}  
	
	
	public ReaderView getReaderView()
	{
		return mReaderView;
	}
	
	public BookPageFactory getPageFactory()
	{
		return null;
	}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // The shown number starts at 1. Progress 0 is shown as page 1, so the tip never reads
        // "0/total".
        if ( progress<=0 ) progress=1;
        getReadPageTip().setText(progress + "/" + totalPage);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
		if (mState == 2) {
			if (bookType == 101 || bookType == 102) {
				// The tip fades in only when the bar has more than one position to drag across.
				if (seekBar.getMax() > 1)
					viewPageTips(0);
			}
		}
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.v("ReaderEx", "onStopTrackingTouch");
        int progress = seekBar.getProgress();
        if ( mState==0 ) {
			// The bar's progress is relative to startPage, so startPage is added back here to get
			// the absolute page number. This undoes the subtraction done in setSeekBar.
			mReaderView.gotoPage(6, startPage + progress);
		}
        else if ( mState==2 ) {
        	// The third argument passes on the open state of the bitmap provider.
        	if (mBitmapProvider.getOpenStates() )
        		mCurlView.gotoPage(6, startPage + progress, true);
        	else 
        		mCurlView.gotoPage(6, startPage + progress, false);
    	}	
        
        if (mState == 2) {
        	if (bookType == 101 || bookType == 102) {
                viewPageTips(4);
            }
        }
    }
    
    public void viewPageTips(int visibility) {
        // The value 4 equals View.INVISIBLE. The tip fades out over 400 ms and is made invisible
        // only when the animation ends, so it does not vanish before the fade finishes. Any other
        // value fades it in.
        if ( visibility==4 ) {
            if ( readPageTip.getVisibility()== View.VISIBLE) {
                Animation anim = new AlphaAnimation(1f, 0);
                anim.setDuration(400);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        readPageTip.setVisibility(View.INVISIBLE);
                    }
                });
                readPageTip.startAnimation(anim);
            }
        }
        else {
            final Animation anim = new AlphaAnimation(0,1f);
            anim.setDuration(400);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    readPageTip.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            readPageTip.startAnimation(anim);
        }
    }

    private HttpAsyncClient checksClient() {
        // This loop spins without sleeping until the provider reports ready, so the calling thread
        // stays busy and blocked for the whole wait. A call from the UI thread freezes the screen
        // until the provider is ready.
        while( !httpClientProvider.isReady() ) {
            // waiting
        };
        Log.d("ReaderEx", "Connect HttpAsyncService break");
        Log.d("ReaderEx", "Connect HttpAsyncService!");
        return httpClientProvider;
    }

    @SuppressWarnings("deprecation")
    public int getScreenWidth()
    {
    	return getWindow().getWindowManager().getDefaultDisplay().getWidth();
    }

    public int getScreenHeight()
    {
    	Rect frame = new Rect();
    	getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    	int height = frame.height();
    	return height;
    }
    
    private void deletePdfCache(){
    	Log.v("ReaderEx", "deletePdfCache ");
    	// Only types 51 and 2 have a render cache. For type 2, a null pdfCacheFile means there is
    	// nothing to delete. The PDF object is destroyed before the files are removed.
    	if ( bookType==51 || bookType==2) {
    		if (bookType==2 && pdfCacheFile ==null )
    			return;
        	Log.v("ReaderEx", "deletePdfCache true");
            if (bmManager != null) {
            	Log.v("ReaderEx", "deletePdfCache bmManager !=null");
            	bmManager.destroyPdfObj();
            }
        	File pdfCache = new File(pdfCacheFile);
          	// listFiles returns null when the path is not a directory or cannot be read. The loop
          	// below would then throw.
          	File[] lists = pdfCache.listFiles();
          	for(int i=0; i<lists.length;i++){
        		Log.v("ReaderEx", "deletePdfCache i " + i);
          		File file = lists[i];
          		file.delete();
          	}
    	}
    }

	public void onBackPressed() {
		// While a note is being edited, the first Back press only closes the note tools. Style 7
		// is the state that noteCompleted sets.
		if (mNoteView.mNoteStyle != 7) {
			noteCompleted();
		} else {
			// delete the temporary pdzx file
			File pdzxFile = new File(sdcardLocation, "elnoren/iLibrary/pdzx_temp.epub");
			if (pdzxFile.exists())
				pdzxFile.delete();
			// mupdfcore close
			if (mupdfCore != null){
				mupdfCore.onDestroy();
				Log.v("ReaderEx", "onBackPressed mupdfcore");
			}
			// The field is cleared even when it was already null, so a second Back press does not
			// call onDestroy again.
			mupdfCore = null;
			if (readType == 1 || readType == 4) {
				stopDownload();
			}
			// In mode 1, Back only returns the note view to mode 0, and the activity stays open.
			// The cache is deleted only when the activity actually closes.
			if (pdfNoteView != null && pdfNoteView.getMode() == 1) {
				Log.v("ReaderEx", "onBackPressed pdfNoteView.getMode() == 1 pdfNoteView.setMode(0);");
				pdfNoteView.setMode(0);
			} else{
				Log.v("ReaderEx", "onBackPressed deletePdfCache();");
				deletePdfCache();
				super.onBackPressed();
			}
		}
	}
	/**
	 * Leaves note editing: it resets the style to 7, hides the note tools and the tag editor, and
	 * brings back both main toolbars.
	 */
	protected void noteCompleted(){
		mNoteView.mNoteStyle = 7;
		mNoteView.clearExactModel();
		mNoteToolsBar.setVisibility(View.GONE);
		toolBarTop.setVisibility(View.VISIBLE);
		toolBarBottom.setVisibility(View.VISIBLE);
		mNotePopViewContainer.setmSelectedNote(null);
		mNoteView.mTagEditor.setVisibility(View.GONE);
		mNoteView.mTagEditor.mTagText.setEnabled(false);
		mNoteView.setVisibility(View.GONE);
	}
    
    /**
     * The download flag is cleared before cancel is called. bmManager is then set to null, so any
     * later use needs a new manager.
     */
    private void stopDownload(){
        if (bmManager != null){
            bmManager.setDownloadingPic(false);
        }
        if (bmManager != null && bmManager.isWorking()) {
            bmManager.cancel();
        }
        bmManager = null;
    }
    
	//点击开始显示笔记列表
	
    private void showNoteList(View v) {
        if (mNotePopupWindow != null && mNotePopupWindow.isShowing()) {
            mNotePopupWindow.dismiss();
        }
        else {
            // View 加载
            View noteListPopupView = LayoutInflater.from(this).inflate(R.layout.book_note_list_popup, null);
            ListView mNoteListView = (ListView) noteListPopupView.findViewById(R.id.note_list_lv_list);

            Button btnClearAll = (Button) noteListPopupView.findViewById(R.id.btn_delete_all_note);

            // The list is rebuilt from the parser each time the popup opens. The old adapter's
            // list is emptied first.
            if (noteList != null) {
                noteList.clear();
                noteList = null;
            }
            noteList = new ArrayList<Map<String, Object>>();
            NoteHandler noteHandler = new NoteHandler();

            mNoteXmlParser.getNoteList(noteList, noteHandler);  // 获取note列表
            NoteListItemComparator noteListItemComparator = new NoteListItemComparator();
            // The sort is by page type first and then by page number as an integer. This order has
            // to match what the adapter shows, because clicks and deletes use the same position.
            Collections.sort(noteList, noteListItemComparator);
            noteHandler.sendEmptyMessage(0);

            // noteList adapter init , listener
            mBNAdapter = new BookNoteAdapter(this, noteList);
            mNoteListView.setAdapter(mBNAdapter); // 添加适配
            mNoteListView.setOnItemClickListener(new NoteListViewItemListener());
            mNoteListView.setOnItemLongClickListener(new NoteListViewItemLongListener());
            btnClearAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 在删除之前判断一下noteList 是否有内容
					if (noteList == null || noteList.size() <= 0)
						return;
					createAlertDlg(getString(R.string.note_sure_to_delete_all),
							-1).show();
				}	        	
	        });
            
            // NotePopupWindow init
            mNotePopupWindow = new PopupWindow(noteListPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // This integer is used as a raw ARGB value. Its top byte is 0, so the background is
            // fully transparent.
            ColorDrawable dw = new ColorDrawable(686869);
            mNotePopupWindow.setBackgroundDrawable(dw);
            // Making the popup focusable lets Back and outside touches reach it instead of the
            // reader.
            mNotePopupWindow.setFocusable(true);
            mNotePopupWindow.showAtLocation(noteListPopupView.getRootView(), Gravity.NO_GRAVITY, 0, 0);

            StatWrapper.onAnnoList(this);   // 添加统计
        }
    }
    
    public void setEpubOutputSize(int w,int h) {
    	int vWidth=w;
    	int vHeight=h;
    	if (epubParser != null) {
			if (mState == 0) {
				int ileft = mReaderView.getLeftShadowWidth();
				int iright = mReaderView.getRightShadowWidth();
				// In flat mode the output width leaves out both shadow widths and a further 40 px,
				// so w=720 with 10 px shadows on each side gives 660. In curl mode the margins are
				// subtracted twice, once for each side. The height is changed only in curl mode.
				vWidth = w - ileft - iright - 40;
			} else if (mState == 2) {
				int iright = mBitmapProvider.getMarginRight();
				vWidth = w - iright*2;
				int itop = mBitmapProvider.getMarginTop();
				vHeight = h - itop*2;
			}

        	epubParser.setOutputWidth(vWidth);
        	epubParser.setOutputHeight(vHeight);
        } 
    }  
    
	 public Dialog createAlertDlg(String msg, final int position) {
	    	return new AlertDialog.Builder(this)
	    		.setTitle(R.string.note_alert)
	    		.setMessage(msg)
	    		.setPositiveButton(R.string.note_ok, new DialogInterface.OnClickListener() {

	    			public void onClick(DialogInterface dialog, int which) {
	    				// A position of -1 means delete all notes. Any other value is an index
	    				// into the sorted noteList, and its page is removed from the parser before
	    				// the row is removed.
	    				if(position==-1){
	    					mNoteXmlParser.removeAll();
	    					noteList.clear();
	    					mBNAdapter.notifyDataSetChanged();
	    				}else{
	    					int pageNum = Integer.parseInt((String) noteList.get(position).get("pageNum"));
	    					int pageType = (Integer) noteList.get(position).get("pageType");
	    					mNoteXmlParser.removePage(String.valueOf(pageNum), String.valueOf(pageType));
	    					noteList.remove(position);
	    					mBNAdapter.notifyDataSetChanged();
	    				}
	    			}
    			})
    			.setNegativeButton(R.string.note_cancle, null)
    			.create();
	    }
	 

	 public void gotoPage(int pageType, int pageNum) {
		 	// This throws if bmManager was set to null by stopDownload.
		 	int totalPage = bmManager.getCount();
            setSeekBar(pageType, pageNum, totalPage);
            if (mState == 0) {
                mReaderView.gotoPage(pageType, pageNum); // click notelist item ------ goto pageType and pageNum
            }else if (mState == 2) {
				mCurlView.gotoPage(pageType, pageNum, false);
			}
	 }

	public boolean  drawBookPages() {
		return true;
	}

	public boolean  drawBookPagesOnTouchActionUP() {
		return true;
	}
	

	public void setTouchBegin(MotionEvent e) {
		mTouchBegin.x = e.getX();
		mTouchBegin.y = e.getY();		
	}
	public void setTouchEnd(MotionEvent e) {
		mTouchEnd.x = e.getX();
		mTouchEnd.y = e.getY();	
	}
	public int getDragLengthX() {
		// The result is positive when the touch moves left or up. The cast to int drops the
		// fractional part.
		float ilen = mTouchBegin.x - mTouchEnd.x;
		return Integer.valueOf((int)ilen);	
	}	
	public int getDragLengthY() {
		float ilen = mTouchBegin.y - mTouchEnd.y;
		return Integer.valueOf((int)ilen);	
	}
	public boolean getDragIsContinue() {
		return true;
	}
}

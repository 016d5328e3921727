/*
 * Shows an online book one page at a time. onCreate takes the address and title from the intent,
 * strips the flag and nowpage parameters to form a base address, and starts InitThread to fetch
 * the first page off the UI thread. Each fetch posts a message to MyHandler, which on the UI
 * thread hides the progress bar and either shows the text, building PageInfo from the first page's
 * chapter table, or opens an error dialog that closes the reader. A horizontal fling longer than
 * 120 pixels moves PageInfo one page on or back and starts MyThread1, which fetches the page at
 * the address setNewUrl builds; the field content carries its text to the handler.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenrolio.R;
import com.zenrolio.document.SearchResultInfo1;
import com.zenrolio.util.JsonParser;

import java.util.ArrayList;
import java.util.Map;

public class ReadOnlineEpub extends Activity implements OnGestureListener {

    protected String IPhoneBookread = "http://book1.m.reader.example/views/specific/iphone/";
    //TextView标题
    private TextView tvtitle, tvcontent;
    //滚动条
    private ScrollView sView;
    //VIEW切换器
    private ViewFlipper flipper;
    //返回按钮
    private Button btnback, btnonlineBack;
    //页面宽度
    private int bgWidth;
    //用户操作监听
    private GestureDetector detector;
    //消息处理器
    MyHandler myHandler;
    //页面信息
    private PageInfo pageInfo;
    // 获得按键后的跳转页
    private String pageurl;

    private ProgressBar Pbwait;

    //定义内容缓存器
    public String content = "";
    //从页书中获得的url
    public String url = "http://book1.m.reader.example/views/specific/mobilejson/searchBookContentbyjson.jsp?bname=徒步·加德满都到拉萨&json=mjson&dxid=000002140050&ssnum=10529813&d=B4588D94564A194A9AC799A82C5725FA&nowpage=1&flag=1&showcp=true";
    /**
     * Both defaults are replaced in onCreate: url by the intent's url extra, this one by that
     * address without its flag and nowpage parameters.
     */
    public String urlWithOutChapter = "http://book1.m.reader.example/views/specific/mobilejson/searchBookContentbyjson.jsp?ssnum=10529813&" +
            "dxid=000002140050&id=75395&bname=%E5%BE%92%E6%AD%A5%C2%B7%E5%8A%A0%E5%BE%B7%E6%BB%A1%E9%83%BD%E5%88%B0%E6%8B%89%E8%90%A8&" +
            "d=B4588D94564A194A9AC799A82C5725FA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
        setContentView(R.layout.readonlietxt);
        injectViews();
        // The url extra must be present. For an address with &nowpage=1&flag=1&showcp=true, the
        // regex below removes the first two and keeps &showcp=true, so setNewUrl can add its own
        // values.
        url = getIntent().getStringExtra("url");
        // the next page's address is the book's own, without its chapter and page
        urlWithOutChapter = url.replaceAll("&(flag|nowpage)=[^&]*", "");
        //手势检测
        detector = new GestureDetector(this);
        //获得标题
        String title = getIntent().getStringExtra("title");
        tvtitle.setText(title);
        // The handler has to exist before the thread starts, since InitThread sends to it; made
        // here, it is tied to the UI thread's looper.
        myHandler = new MyHandler();
        // The thread loads the content and posts it to handleMessage, which shows it on the UI
        // thread.
        InitThread m = new InitThread();
        new Thread (m).start();
    }

    /**
     * 获取当前页面内容
     * @param url
     * @return
     */
    public int initContentPageInfo(String url) {
        // Fetches and shows a page on the calling thread, returning -1 on a null result or null
        // content and 1 otherwise; since setContentPageInfo sets a text view, the caller must be
        // on the UI thread.
        SearchResultInfo1 result = JsonParser.getEpubresult(url);
        // A request that fails gives a result without content, not null.
        if (result == null || result.getContent() == null) {
            return -1;
        }
        setContentPageInfo(result);
        return 1;
    }

    private void setContentPageInfo(SearchResultInfo1 result) {
        content = result.getContent();
        tvcontent.setText(content);
        Object chapterpage = result.getChapterpage();
        // A new PageInfo replaces the old one, so chapter and page go back to 1 whatever position
        // was reached.
        pageInfo = new PageInfo();
        pageInfo.setChapterpage(chapterpage);
    }

    /**
     * 获取下一页内容
     * @param url
     * @return
     */
    public int readcontent(String url) {
        // Unlike initContentPageInfo it only stores the text and touches no view, so MyThread1 can
        // call it; the FLING case of MyHandler shows the result.
        SearchResultInfo1 result = JsonParser.getEpubresult(url);
        if (result == null || result.getContent() == null) {
            return -1;
        }
        content = result.getContent();
        return 1;
    }

    /**
     * 设置新Url
     * @param pageInfo
     * @return
     */
    public String setNewUrl(PageInfo pageInfo) {
        int chapter = pageInfo.getChapter();
        int pagenum = pageInfo.getCurrentPage();
        // Chapter goes in flag and page in nowpage: chapter 2, page 5 gives the base address
        // followed by &flag=2&nowpage=5.
        String newurl = urlWithOutChapter + "&flag=" + String.valueOf(chapter) + "&nowpage=" + String.valueOf(pagenum);
        return newurl;
    }

    private void showErrorDlg() {
        // The dialog's only button finishes the activity, so a failed load ends the reader.
        new AlertDialog.Builder(this)
                .setTitle("网络出现异常").setMessage("网络连接异常")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    //根据ID获取控件指针
    public void injectViews() {
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        btnback = (Button) findViewById(R.id.btnonlineBack);
        tvcontent = (TextView) findViewById(R.id.content);
        sView = (ScrollView) this.findViewById(R.id.ScrollView);
        flipper = (ViewFlipper) this.findViewById(R.id.ViewFlipper01);
        //获得屏幕宽度，并以此设置控件参数
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        bgWidth = metric.widthPixels;
        btnonlineBack = (Button) findViewById(R.id.btnonlineBack);
        //缓冲进度条
        Pbwait = (ProgressBar) findViewById(R.id.readonlineWait);

        //返回button监听事件
        btnonlineBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    public int getpage(String urls) {
        // The value is everything after the first &pages= to the end, so it has to be the last
        // parameter: ...&pages=12 gives 12, ...&pages=-1 gives -1, and an empty value gives 1.
        int index = urls.indexOf("&pages=") + 7;
        String pages = urls.substring(index, urls.length());

        if (pages.equals("") || pages == null) {
            return 1;
        } else {
            if (pages.equals("-1")) {
                return -1;
            } else
                return Integer.parseInt(pages);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Until the first page has loaded there is no PageInfo, so flings are ignored.
        if (pageInfo == null) {
            return false;
        }
        MyThread1 mt = new MyThread1();

        // Only the horizontal distance counts: a fling from x 400 to x 250 covers 150 pixels, more
        // than 120, and goes to the next page; speed is not checked.
        if ((e1.getX() - e2.getX()) > 120) {    //向左滑动-下一页
            flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
            Pbwait.setVisibility(View.VISIBLE);
            // setPagePosition has to come first, since nextPage and prePage branch on the
            // positions it computes from the current chapter and page.
            pageInfo.setPagePosition();
            pageInfo.nextPage();
            // The thread starts after the move, so setNewUrl reads the new chapter and page; the
            // flipper animates now, and the text is replaced when FLING or -1 arrives.
            new Thread(mt).start();
            sView.scrollTo(0, 0);
            flipper.showNext();
        } else if ((e2.getX() - e1.getX()) > 120) {    //向右滑动-上一页
            flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
            Pbwait.setVisibility(View.VISIBLE);
            pageInfo.setPagePosition();
            pageInfo.prePage();
            new Thread(mt).start();
            sView.scrollTo(0, 0);
            flipper.showPrevious();
        }

        // Reported as handled even when the distance is 120 pixels or less in both directions.
        return true;
    }

    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    public void onLongPress(MotionEvent arg0) {
    }


    public void onShowPress(MotionEvent arg0) {
    }


    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }


    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the detector before normal dispatch and its result is ignored, so
        // flings are seen even when a child view handles the event.
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
        return false;
    }

    class InitThread implements Runnable {
        @Override
        public void run() {
            SearchResultInfo1 result = JsonParser.getEpubresult(url);
            Message msg = new Message();
            // Failure is -1, matched by a literal case in MyHandler; on success the result travels
            // in obj for setContentPageInfo.
            msg.what = (result == null || result.getContent() == null) ? -1 : MyHandler.SET_CONTENT;
            msg.obj = result;
            myHandler.sendMessage(msg);
        }
    }

    class MyThread1 implements Runnable {
        @Override
        public void run() {
            Message msg = new Message();
            // readcontent writes content on this thread; the handler reads it after the message
            // arrives.
            msg.what = (readcontent(setNewUrl(pageInfo)) == -1) ? -1 : MyHandler.FLING;
            myHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the thread that created it, here the UI thread, where handleMessage shows what the
     * threads loaded.
     */
    class MyHandler extends Handler {
        public static final int SET_CONTENT = 1;
        private static final int FLING = 2;
        public int SHOW_ERROR = -1;

        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        // 子类必须重写此方法,接受数据
        @Override
        public void handleMessage(Message msg) {
            // 此方法在ui线程运行
            switch (msg.what) {
                case SET_CONTENT:
                    Pbwait.setVisibility(View.INVISIBLE);
                    setContentPageInfo((SearchResultInfo1) msg.obj);
                    tvcontent.setText(content);
                    break;
                case FLING:
                    Pbwait.setVisibility(View.INVISIBLE);
                    tvcontent.setText(content);
                    break;
                case -1:
                    Pbwait.setVisibility(View.INVISIBLE);
                    // A reader the user has left takes no dialog: its window is gone.
                    if (!isFinishing())
                        showErrorDlg();
                    break;
                default:
                    Pbwait.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * 记录页码信息
     */
    class PageInfo {
        /**
         * Entry i holds one key, the chapter number i+1 as a string, mapped to that chapter's last
         * page as a string.
         */
        ArrayList<Map<String, Object>> chapterpage;

        // 章节总数
        private int chapterTotal = 1;
        // 当前章节数
        private int chapter = 1;
        // 当前页数
        private int page = 1;
        // 各章节的第一页
        private int[] chapterPageStart;
        // 各章节的最后一页
        private int[] chapterPageEnd;

        public PageInfo() {
            super();
        }

        // 章节在首尾的标志
        private final int CHAPTER_LESS_EQUALE_1 = -1;
        /**
         * chapterPos is -1 for the first chapter, 0 for a middle one and 1 for the last; pagePos
         * below does the same for pages within a chapter.
         */
        private final int CHAPTER_BETWEEN_1_TOTAL = 0;
        private final int CHAPTER_MORE_EQUAL_TOTAL = 1;
        private int chapterPos;
        // 当前页在章节首尾的标志
        private final int PAGE_LESS_EQUALE_1 = -1;
        private final int PAGE_BETWEEN_1_TOTAL = 0;
        private final int PAGE_MORE_EQUAL_TOTAL = 1;
        private int pagePos;

        /**
         * 到下一页
         */
        public void nextPage () {
            // With chapter ends [10, 8, 12], chapter 1 page 10 moves to chapter 2 page 1, a middle
            // page gains one, and chapter 3 page 12 stays where it is.
            switch (chapterPos) {
                case CHAPTER_LESS_EQUALE_1:
                    if (pagePos == PAGE_LESS_EQUALE_1) {
                        page++;
                    } else if (pagePos == PAGE_BETWEEN_1_TOTAL) {
                        page++;
                    } else if (pagePos == PAGE_MORE_EQUAL_TOTAL && chapter < chapterTotal) {
                        chapter++;
                        page = 1;
                    }
                    break;
                case CHAPTER_BETWEEN_1_TOTAL:
                    if (pagePos == PAGE_LESS_EQUALE_1) {
                        page++;
                    } else if (pagePos == PAGE_BETWEEN_1_TOTAL) {
                        page++;
                    } else if (pagePos == PAGE_MORE_EQUAL_TOTAL) {
                        chapter++;
                        page = 1;
                    }
                    break;
                case CHAPTER_MORE_EQUAL_TOTAL:
                    if (pagePos == PAGE_LESS_EQUALE_1) {
                        page++;
                    } else if (pagePos == PAGE_BETWEEN_1_TOTAL) {
                        page++;
                    } else if (pagePos == PAGE_MORE_EQUAL_TOTAL) {
                        chapter = chapterTotal;
                        // On the last page of the last chapter the position is set to that
                        // chapter's last page, so it does not move.
                        page = chapterPageEnd[chapter - 1];
                    }
                    break;
            }
        }

        // 到上一页
        public void prePage () {
            // With chapter ends [10, 8, 12], chapter 2 page 1 goes to chapter 1 page 10, chapter 1
            // page 1 stays put, and any other page loses one.
            switch (chapterPos) {
                case CHAPTER_LESS_EQUALE_1:
                    if (pagePos == PAGE_LESS_EQUALE_1) {
                        chapter = 1;
                        page = 1;
                    } else if (pagePos == PAGE_BETWEEN_1_TOTAL) {
                        page--;
                    } else if (pagePos == PAGE_MORE_EQUAL_TOTAL) {
                        page--;
                    }
                    break;
                case CHAPTER_BETWEEN_1_TOTAL:
                    if (pagePos == PAGE_LESS_EQUALE_1) {
                        chapter--;
                        page = chapterPageEnd[chapter - 1];
                    } else if (pagePos == PAGE_BETWEEN_1_TOTAL) {
                        page--;
                    } else if (pagePos == PAGE_MORE_EQUAL_TOTAL) {
                        page--;
                    }
                    break;
                case CHAPTER_MORE_EQUAL_TOTAL:
                    if (pagePos == PAGE_LESS_EQUALE_1) {
                        chapter--;
                        page = chapterPageEnd[chapter - 1];
                    } else if (pagePos == PAGE_BETWEEN_1_TOTAL) {
                        page--;
                    } else if (pagePos == PAGE_MORE_EQUAL_TOTAL) {
                        page--;
                    }
                    break;
            }
        }


        private void judgePagePos () {
            switch (pagePos) {
                case PAGE_LESS_EQUALE_1:
                    judgePagePos();
                    break;
            }
        }

        // 判断当前的章节和页数的位置坐标
        public void setPagePosition () {
            // chapter is checked against 1 before chapterTotal, so with one chapter it counts as
            // the first; for example chapter 2 of 3 at page 8 of 8 gives chapterPos 0 and pagePos
            // 1.
            if (chapter <= 1) {
                chapterPos = CHAPTER_LESS_EQUALE_1;
            } else if (chapter > 1 && chapter < chapterTotal) {
                chapterPos = CHAPTER_BETWEEN_1_TOTAL;
            }  else if (chapter >= chapterTotal) {
                chapterPos = CHAPTER_MORE_EQUAL_TOTAL;
            }

            // Needs chapterPageStart and chapterPageEnd from setChapterpage and a chapter between
            // 1 and chapterTotal, or the index is out of range.
            if (page <= chapterPageStart[chapter-1]) {
                pagePos = PAGE_LESS_EQUALE_1;
            } else if (page > chapterPageStart[chapter-1] && page < chapterPageEnd[chapter-1]) {
                pagePos = PAGE_BETWEEN_1_TOTAL;
            } else if (page >= chapterPageEnd[chapter-1]) {
                pagePos = PAGE_MORE_EQUAL_TOTAL;
            }
        }

        /**
         * 设置各章节页码信息
         */
        public void setChapterpage(Object chapterpage) {
            // The result's chapter table must be an ArrayList of maps; its size is the chapter
            // count, and both page arrays are rebuilt from it.
            this.chapterpage = (ArrayList<Map<String, Object>>)chapterpage;
            chapterTotal = this.chapterpage.size();
            setChapterStartPage();
            setChapterEndPage();
        }

        /**
         * 存储各章节的第一页
         */
        private void setChapterStartPage () {
            chapterPageStart = new int[chapterTotal];
            for (int i = 0; i < chapterTotal; i++) {
                // Pages are numbered within each chapter, so every chapter starts at 1.
                chapterPageStart[i] = 1;
            }
        }

        /**
         * 存储各章节的最后一页的页数
         */
        private void setChapterEndPage () {
            chapterPageEnd = new int[chapterTotal];
            for (int i = 0; i < chapterTotal; i++) {
                Map<String, Object> tmp = chapterpage.get(i);
                String key = String.valueOf((i+1));
                String value = (String)tmp.get(key);
                // Entry 0 holding '1' mapped to '10' gives chapterPageEnd[0] = 10; a missing key
                // or a non-numeric value makes parseInt throw.
                chapterPageEnd[i] = Integer.parseInt(value);
            }
        }


        /**
         * @return the chapter
         */
        public int getChapter() {
            // Read by setNewUrl on MyThread1 right after onFling has moved the position on the UI
            // thread.
            return chapter;
        }

        /**
         * @return the currpage
         */
        public int getCurrentPage() {
            return page;
        }
    }
}

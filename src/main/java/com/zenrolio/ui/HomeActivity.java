/*
 * Runs the home screen: a channel grid, a flipping news strip, a school logo or name, and a search
 * bar that switches the page into a search mode with its own grid of search channels. Touching the
 * bar, or tapping a search-type tile, slides the page up and sets `flag`. Pressing search sets
 * `isSearch` and slides the page back; when that animation ends, `startSearch` encodes the keyword
 * and `doSearch` builds the URL bundle for `selectedChannel` and hands it to the host activity.
 * Each `onResume` starts a thread that fetches news and the logo, and `NewsHandler` applies the
 * results on the main thread.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zenrolio.R;
import com.zenrolio.document.NewsInfo;
import com.zenrolio.logic.SchoolHolder;
import com.zenrolio.util.JsonParser;
import com.zenrolio.util.NetUtil;
import com.zenrolio.util.StatWrapper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object serves as the click, editor-action and item-click listener for several views, so each
 * callback tells its source apart by view id.
 */
public class HomeActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener {

    protected static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Set at construction to the activity itself, so every later use of this field is the same
     * object as `this`.
     */
    private Context mContext = this;
    /**
     * True while search mode is showing, from the start of the slide-in until a slide-out begins;
     * checking it keeps the slide-in from starting twice.
     */
    private boolean flag = false;
    /**
     * Read by the slide-out's end listener: the search button and the IME search action set it
     * true, while the back key and outside touches set it false, so only the first two run a
     * search once the page is back.
     */
    private boolean isSearch = false;
    private InputMethodManager imm;
    private GridView gvHomeChannels;
    private List<Map<String, Object>> channelsList;
    private SimpleAdapter adapter;

    private ImageView ivLogo;
    private TextView tvLogo;
    private EditText editSearchBar;
    private RelativeLayout home, rlLogoBar;

    /**
     * Replaced in place by `NewsHandler` on the main thread; the same list is what a tap on any
     * news line passes to `NoticeActivity`.
     */
    private ArrayList<NewsInfo> newsInfoList;

    private ImageButton scanne;
    private Button btnSearch;
    private ImageButton ibtnSearchIcon;
    private GridView gvSearchChannels;
    private List<Map<String, Object>> searchChannelsList;
    private SearchChannelAdapter searchChannelAdapter;
    private ViewFlipper viewFlipperHomeNews;
    /**
     * Root folder on external storage; `downloadLogo` stores logos under "logo/xc" below it.
     */
    private String localDir;

    /**
     * Values 0 to 4 equal the positions of the search-channel grid built from `icons` and
     * `titles`, which lets a grid position be stored directly as the selected channel; 5 to 7 have
     * no tile in that grid.
     */
    public static final int CHANNEL_BOOK = 0;
    public static final int CHANNEL_JOURNAL = 1;
    public static final int CHANNEL_NEWSPAPER = 2;
    public static final int CHANNEL_THESIS = 3;
    public static final int CHANNEL_VIDEO = 4;
    public static final int CHANNEL_CHAPTER = 5;
    public static final int CHANNEL_NEWS = 6;
    public static final int CHANNEL_WEBPAGE = 7;

    /**
     * 移动端主机地址
     */
    public static final String URL_BOOK_HOST = "http://book.library.example/";
    /**
     * 图书详细页面的url路径
     */
    public static final String BOOK_DETAIL_PATH = "views/iphone/";
    /**
     * Each search template has one %s slot for the URL-encoded keyword and ends with a "Pages="
     * parameter that the format call leaves without a value.
     */
    public static final String URL_SEARCH = "http://book.library.example/jsonsearch.jsp?sw=%s&channel=search&Pages=";
    /**
     * The hot-info templates take the school id through %d and are filled in `getChannelsList`.
     */
    private static final String URL_HOTBOOK = "http://m.vendor.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=book";
    private static final String URL_CHAPTER = "http://m.vendor.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=book";
    public static final String URL_BOOK_DOMAIN = "book1.m.vendor.example";
    public static final String BOOK_SEARCH_REQUEST_URL_SORT = "http://book1.m.vendor.example/jsonsearch.jsp?sw=%s&channel=search&searchtype=1&Sort=3&Pages=";

    public static final String JOURNAL_URL_DOMAIN = "jour.m.vendor.example";

    public static final String JourURL_SEARCH = "http://book.library.example/jsonsearch.jsp?sw=%s&channel=searchJour&Pages=";
    private static final String URL_JOURNAL = "http://m.vendor.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=jour";
    public static final String JOURNAL_URL_HOST = "http://journals.library.example/";
    public static final String JOURNAL_SEARCH_REQUEST_URL_SORT_BY_TIME = "http://book1.m.vendor.example/jsonsearch.jsp?sw=%s&channel=searchJour&Sort=1&Pages=";

    public static final String CHAPTERSURL_SEARCH = "http://book1.m.vendor.example/jsonsearch.jsp?sw=%s&channel=goqw.jsp&xc=json&Pages=";
    public static final String CHAPTERSURL_HOST = "http://qw.m.vendor.example/views/specific/mobilessreader";

    private static final String URL_NEWSPAPER = "http://m.vendor.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=np";
    public static final String NEWSPAPERURL_SEARCH = "http://book.library.example/jsonsearch.jsp?sw=%s&channel=searchNP&Pages=";
    public static final String NEWSPAPERURL_DOMAIN = "newspaper.m.vendor.example";
    public static final String NEWSPAPERURL_HOST = "http://newspaper.m.vendor.example/";

    private static final String THESIS_SEARCH_URL = "http://book.library.example/jsonsearch.jsp?sw=%s&channel=searchThesis&Pages=";

    private static final String URL_HOMENEWS = "http://wap.library.example/api/tdbinfo/tdbInfo.jspx";

    /**
     * The format arguments are, in order, the domain (%s), a classify id (%d), the keyword inside
     * the pre-encoded formula (%s) and the keyword again as sw (%s); each %% in the template comes
     * out as a single % after formatting, so the encoded bytes reach the URL intact.
     */
    public static final String SEARCH_HISTORY_URL = "http://wap.library.example/api/hisfav/search/addSearch.jspx?searchDomain=%s&classifyId=%d&formula=%%28%%E6%%89%%80%%E6%%9C%%89%%E5%%AD%%97%%E6%%AE%%B5%%3D%s%%29&sw=%s&ec=gbk&searchNum=";

    private static final String VIDEOSURL_SEARCH = "http://book.library.example/jsonsearch.jsp?sw=%s&channel=searchVideo";
    /**
     * Has no format specifier, so `String.format(URL_VIDEO, schoolid)` ignores the extra argument
     * and returns this text unchanged.
     */
    private static final String URL_VIDEO = "http://www.video-vendor.example/ipad/getdata.aspx?action=hot&page=1&count=20&u=&type=2";

    /**
     * The web and news templates get a UTF-8 encoded keyword, not GB2312, and leave `p.pageNum`
     * open.
     */
    private static final String WEBPAGE_SEARCH_URL = "http://dx.search.example:8181/webpage/majax.jhtml?sw=%s&p.pageSize=10&p.pageNum=";
    private static final String NEWS_SEARCH_URL = "http://dx.search.example:8181/news/majax.jhtml?sw=%s&p.pageSize=10&p.pageNum=";

    /**
     * Stored under "type" in each home-channel map: TYPE_TO_SEARCH opens search mode preset to
     * that channel, and TYPE_TO_CHANNEL starts the map's "action".
     */
    private static final int TYPE_TO_CHANNEL = 0;
    private static final int TYPE_TO_SEARCH = 1;
    /**
     * Durations in milliseconds: 300 for the slide, 500 for the fades of the two grids.
     */
    private static final int ANIMATION_TIME = 300;
    private static final int ANIMATION_TIME_ALPHA = 500;
    private TranslateAnimation transAnimIn, transAnimOut;
    private AlphaAnimation alphaAnimIn, alphaAnimOut;

    private NewsHandler handler;
    /**
     * Starts at 0, the book channel, so a search run before any channel is picked searches books.
     */
    private int selectedChannel = 0;

    /**
     * Parallel to `titles`; `initSearchChannelsList` loops over this array's length and indexes
     * `titles` with it, so the two must keep the same length and order.
     */
    private int[] icons = {R.drawable.search_channel_book, R.drawable.search_channel_journal,
            R.drawable.search_channel_newspaper, R.drawable.search_channel_thesis,
            R.drawable.search_channel_video};

    private String[] titles = {"图书", "期刊", "报纸", "学位论文", "视频"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `injectViews` has to follow `setContentView`, since it looks up views in the layout set
        // here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        injectViews();

        // The handler is created before the school check because that check may post RELOGIN to
        // it.
        handler = new NewsHandler();

        // Without a current school a relogin is queued and setup stops here, before the lists,
        // adapters and input manager are created.
        if (SchoolHolder.getCurrentSchool() == null) {
            handler.obtainMessage(NewsHandler.RELOGIN).sendToTarget();
            return;
        } else {
            tvLogo.setText(SchoolHolder.getCurrentSchool().getName());
        }
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        localDir = Environment.getExternalStorageDirectory() + File.separator + "iLibrary";

        channelsList = new ArrayList<Map<String, Object>>();
        searchChannelsList = new ArrayList<Map<String, Object>>();

        // Appends the five home tiles; `SimpleAdapter` binds only the "icon" and "title" keys, and
        // the other keys are read in `onItemClick`.
        getChannelsList(channelsList);

        newsInfoList = new ArrayList<NewsInfo>();
        adapter = new SimpleAdapter(mContext, channelsList, R.layout.home_channels_gride_item,
                new String[] {"icon", "title"}, new int[] {R.id.ivChannelsIcon,
                        R.id.tvChannelsTitle});
        gvHomeChannels.setAdapter(adapter);
        gvHomeChannels.setOnItemClickListener(this);

        initSearchChannelsList();
        searchChannelAdapter = new SearchChannelAdapter(searchChannelsList, mContext);
        gvSearchChannels.setAdapter(searchChannelAdapter);
        gvSearchChannels.setOnItemClickListener(this);
        // The first touch starts the slide into search mode. The listener returns false in both
        // branches so the EditText still handles the touch itself and takes focus and the cursor.
        editSearchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!flag) {
                    showSearchAnimationIn();
                    flag = true;
                    return false;
                } else {
                    return false;
                }
            }
        });
        editSearchBar.setOnEditorActionListener(this);
    }

    /**
     * Uses measured heights, so it must run after layout; it is called lazily from the first
     * slide, which follows a user action. `f` is the logo bar's height as a fraction of `home`'s
     * height, and since the offsets are relative to `home` itself, a shift of -f moves it up
     * exactly one bar height: with a 120 px bar and a 1200 px page, f = 0.1 and the page moves up
     * 120 px.
     */
    private void initAnimations() {
        float f = (float) rlLogoBar.getMeasuredHeight() / (float) home.getMeasuredHeight();
        transAnimIn =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, -f);
        transAnimIn.setDuration(ANIMATION_TIME);
        transAnimIn.setInterpolator(getParent(), android.R.anim.accelerate_decelerate_interpolator);
        transAnimOut =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -f, Animation.RELATIVE_TO_SELF, 0.f);
        transAnimOut.setDuration(ANIMATION_TIME);
        transAnimOut.setInterpolator(getParent(), android.R.anim.accelerate_interpolator);
        // The same two fade animations serve both grids in both directions, one grid fading in
        // while the other fades out.
        alphaAnimIn = new AlphaAnimation(0, 1);
        alphaAnimIn.setDuration(ANIMATION_TIME_ALPHA);
        alphaAnimOut = new AlphaAnimation(1, 0);
        alphaAnimOut.setDuration(ANIMATION_TIME_ALPHA);
    }

    /**
     * 隐藏顶部栏和书库list，显示搜图标签列表
     */
    protected void showSearchAnimationIn() {
        // Slides `home` up by the logo bar's height while the search grid fades in and the home
        // grid fades out.
        if (transAnimIn == null)
            initAnimations();
        // Set again on each call, replacing the listener from any earlier run.
        transAnimIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation arg0) {
                scanne.setVisibility(View.GONE);
                btnSearch.setVisibility(View.VISIBLE);
                // Clearing the fill-after translation makes `home` draw at its layout position
                // again, and the logo bar goes GONE in the same step.
                home.clearAnimation();
                gvSearchChannels.setVisibility(View.VISIBLE);
                gvHomeChannels.setVisibility(View.GONE);
                rlLogoBar.setVisibility(View.GONE);
            }
        });
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(transAnimIn);
        // Fill-after keeps `home` shifted up between the end of the slide and the clear in the
        // listener.
        animationSet.setFillAfter(true);
        home.startAnimation(animationSet);
        gvSearchChannels.startAnimation(alphaAnimIn);
        gvHomeChannels.startAnimation(alphaAnimOut);
    }

    /**
     * 显示本地书库，显示顶部栏, 隐藏搜图标签列表
     */
    protected void showSearchAnimationOut() {
        // Reverses the slide-in: `home` starts one bar height up and moves back to 0 while the
        // grids fade the opposite way, and a search runs at the end only if `isSearch` is set.
        if (transAnimOut == null)
            initAnimations();
        transAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation arg0) {
                rlLogoBar.setVisibility(View.VISIBLE);
                scanne.setVisibility(View.VISIBLE);
                btnSearch.setVisibility(View.GONE);
                gvSearchChannels.setVisibility(View.GONE);
                gvHomeChannels.setVisibility(View.VISIBLE);
                // The search starts only after the page is back in place, so the keyword is read
                // from the bar at that moment.
                if (isSearch) {
                    startSearch();
                }
            }
        });
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(transAnimOut);
        animationSet.setFillAfter(true);
        // The bar is made visible before the animation starts, so it is laid out and shown while
        // `home` slides down.
        rlLogoBar.setVisibility(View.VISIBLE);
        home.startAnimation(animationSet);
        gvSearchChannels.startAnimation(alphaAnimOut);
        gvHomeChannels.startAnimation(alphaAnimIn);
    }

    /**
     * Fills `list` with one map per home tile in display order: book, journal, newspaper, thesis,
     * video. Only the journal tile is TYPE_TO_CHANNEL and starts its "action" with its "url". The
     * thesis map has no "url" or "action", which the search path never reads.
     */
    private void getChannelsList(List<Map<String, Object>> list) {
        // Same guard as in `onCreate`: with no school there is no id for the URLs, so a relogin is
        // queued and the list stays empty.
        if (SchoolHolder.getCurrentSchool() == null) {
            handler.obtainMessage(NewsHandler.RELOGIN).sendToTarget();
            return;
        }

        int schoolid = SchoolHolder.getCurrentSchool().getId();
        Map<String, Object> channel;
        channel = new HashMap<String, Object>();
        channel.put("icon", R.drawable.main_page_channel_book);
        channel.put("title", "图书");

        channel.put("url", String.format(URL_HOTBOOK, schoolid));
        channel.put("action", "com.zenrolio.ui.ChannelHotBook");
        channel.put("type", TYPE_TO_SEARCH);
        channel.put("channel", CHANNEL_BOOK);
        list.add(channel);

        channel = new HashMap<String, Object>();
        channel.put("icon", R.drawable.main_page_channel_journal);
        channel.put("title", "期刊");
        channel.put("url", String.format(URL_JOURNAL, schoolid));
        channel.put("action", "com.zenrolio.ui.ChannelHotJournal");
        channel.put("type", TYPE_TO_CHANNEL);
        channel.put("channel", CHANNEL_JOURNAL);
        list.add(channel);

        channel = new HashMap<String, Object>();
        channel.put("icon", R.drawable.main_page_channel_newspaper);
        channel.put("title", "报纸");
        channel.put("url", String.format(URL_NEWSPAPER, schoolid));
        channel.put("action", "com.zenrolio.ui.ChannelNewspaper");
        channel.put("type", TYPE_TO_SEARCH);
        channel.put("channel", CHANNEL_NEWSPAPER);
        list.add(channel);

        channel = new HashMap<String, Object>();
        channel.put("icon", R.drawable.main_page_channel_thesis);
        channel.put("title", "学位论文");
        channel.put("type", TYPE_TO_SEARCH);
        channel.put("channel", CHANNEL_THESIS);
        list.add(channel);

        channel = new HashMap<String, Object>();
        channel.put("icon", R.drawable.main_page_channel_video);
        channel.put("title", "视频");
        channel.put("url", String.format(URL_VIDEO, schoolid));
        channel.put("action", "com.zenrolio.ui.ChannelHotVideo");
        channel.put("type", TYPE_TO_SEARCH);
        channel.put("channel", CHANNEL_VIDEO);
        list.add(channel);
    }

    /**
     * Builds maps holding only "icon" and "title", so position i in the search grid is channel
     * constant i for the first five channels.
     */
    private void initSearchChannelsList() {
        for (int i = 0; i < icons.length; i++) {
            Map<String, Object> channel;
            channel = new HashMap<String, Object>();
            channel.put("icon", icons[i]);
            channel.put("title", titles[i]);
            searchChannelsList.add(channel);
        }
    }

    /**
     * Caches the layout's views and makes this activity the click listener of the three buttons;
     * it must run after `setContentView`.
     */
    private void injectViews() {
        viewFlipperHomeNews = (ViewFlipper) findViewById(R.id.viewFlipperHomeNews);
        gvHomeChannels = (GridView) findViewById(R.id.gvHomeChannels);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        tvLogo = (TextView) findViewById(R.id.tvLogo);
        editSearchBar = (EditText) findViewById(R.id.editSearchBar);
        home = (RelativeLayout) findViewById(R.id.home);
        rlLogoBar = (RelativeLayout) findViewById(R.id.rlLogoBar);
        scanne = (ImageButton) findViewById(R.id.scanne);
        btnSearch = (Button) findViewById(R.id.btnSearchbar);
        ibtnSearchIcon = (ImageButton) findViewById(R.id.ibtnSearchIcon);
        gvSearchChannels = (GridView) findViewById(R.id.gvSearchChannels);

        btnSearch.setOnClickListener(this);
        scanne.setOnClickListener(this);
        ibtnSearchIcon.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearchbar) {
            onSearchBtnPressed();
        } else if (v.getId() == R.id.scanne) {
            Intent intent = new Intent(this, BarcodeMenuPage.class);
            ((IHostActivity) getParent()).switchActivity("BarcodeMenuPage", intent);
        } else if (v.getId() == R.id.ibtnSearchIcon) {

        }

    }

    /**
     * Works only in search mode. `isSearch` is set before the slide-out starts so its end listener
     * runs the search, and `flag` is cleared at once, so a second press during the slide does
     * nothing.
     */
    protected void onSearchBtnPressed() {
        if (flag) {
            isSearch = true;
            showSearchAnimationOut();
            flag = false;
        }
    }

    /**
     * Hides the keyboard, then URL-encodes the keyword as GB2312 for the search templates: "ab c"
     * becomes "ab+c". An empty bar shows a toast and nothing is searched.
     */
    protected void startSearch() {
        // 获取所输入的内容
        String kw = editSearchBar.getText().toString();
        imm.hideSoftInputFromWindow(editSearchBar.getWindowToken(), 0);
        Log.d(TAG, "SearchBox==" + kw);
        String sw = null;
        if ((kw != null) && !(kw.equals(""))) {
            try {
                sw = URLEncoder.encode(kw, "gb2312"); // 将关键词转换成gb2312格式编码

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            doSearch(sw);
        } else
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
    }


    /**
     * Chooses a target activity and fills a bundle for the selected channel:
     * `SearchResultActivity` by default, replaced by the video or new-search activity for those
     * channels. A channel value with no case still opens the default activity with an empty
     * bundle. The bar is cleared once the host has switched.
     */
    protected void doSearch(String sw) {
        Intent intent = new Intent(mContext, SearchResultActivity.class);
        Bundle bundle = new Bundle();
        // `kw` holds the same encoded value as `sw`, so the history URL gets the keyword in both
        // of its keyword slots.
        String kw = sw;
        switch (getSelectedChannel()) {
        case CHANNEL_BOOK:// 图书
            bundle.putString("searchPath", String.format(URL_SEARCH, sw));
            bundle.putString("sortUrl", String.format(BOOK_SEARCH_REQUEST_URL_SORT, sw));
            bundle.putString("domain", URL_BOOK_HOST + BOOK_DETAIL_PATH);
            // The classify id differs per channel: 1 for books, 12 for journals, 24 for
            // newspapers, 16 for theses.
            bundle.putString("searchHistory", String.format(SEARCH_HISTORY_URL, URL_BOOK_DOMAIN,
                    1, sw, kw));
            bundle.putString("hasSort", "YES");
            bundle.putString("type", "book");
            bundle.putString("title", "图书搜索");
            StatWrapper.onSearchBook(this);
            break;

        case CHANNEL_JOURNAL:// 期刊
            bundle.putString("searchPath", String.format(JourURL_SEARCH, sw));
            bundle.putString("sortUrl", String.format(JOURNAL_SEARCH_REQUEST_URL_SORT_BY_TIME, sw));
            bundle.putString("domain", JOURNAL_URL_HOST + BOOK_DETAIL_PATH);
            bundle.putString("searchHistory", String.format(SEARCH_HISTORY_URL, JOURNAL_URL_DOMAIN,
                    12, sw, kw));
            bundle.putString("hasSort", "YES");
            bundle.putString("type", "journal");
            bundle.putString("title", "期刊搜索");
            StatWrapper.onSearchJournal(this);
            break;

        case CHANNEL_NEWSPAPER:// 报纸
            bundle.putString("searchPath", String.format(NEWSPAPERURL_SEARCH, sw));
            bundle.putString("domain", URL_BOOK_HOST + BOOK_DETAIL_PATH);
            bundle.putString("searchHistory", String.format(SEARCH_HISTORY_URL,
                    NEWSPAPERURL_DOMAIN, 24, sw, kw));
            bundle.putString("hasSort", "NO");
            bundle.putString("type", "newspaper");
            bundle.putString("title", "报纸搜索");
            StatWrapper.onSearchNewspaper(this);
            break;

        case CHANNEL_THESIS:// 学位论文
            bundle.putString("searchPath", String.format(THESIS_SEARCH_URL, sw));
            // Theses reuse the journal host, the journal history domain and the "journal" type,
            // and differ only in the search template, classify id and title.
            bundle.putString("domain", JOURNAL_URL_HOST + BOOK_DETAIL_PATH);
            bundle.putString("searchHistory", String.format(SEARCH_HISTORY_URL, JOURNAL_URL_DOMAIN,
                    16, sw, kw));
            bundle.putString("hasSort", "NO");
            bundle.putString("type", "journal");
            bundle.putString("title", "学位论文搜索");
            StatWrapper.onSearchDissertation(this);
            break;
        case CHANNEL_VIDEO:// 视频
            // The video branch gives only a search path and a title, with no sort, domain or
            // history keys.
            intent = new Intent(mContext, VideoSearchResultActivityNB.class);
            bundle.putString("searchPath", String.format(VIDEOSURL_SEARCH, sw));
            bundle.putString("title", "视频搜索");
            StatWrapper.onSearchVideo(this);
            break;

        case CHANNEL_CHAPTER:// 章节
            bundle.putString("searchPath", String.format(CHAPTERSURL_SEARCH, sw));
            bundle.putString("domain", CHAPTERSURL_HOST);
            bundle.putString("hasSort", "NO");
            bundle.putString("type", "chapter");
            bundle.putString("title", "章节搜索");
            StatWrapper.onSearchChapter(this);
            break;

        case CHANNEL_WEBPAGE:// 网页
            // These search services take UTF-8, so the GB2312-encoded keyword is re-encoded before
            // formatting.
            sw = gb2312ToUtf8(sw);
            intent = new Intent(mContext, NewSearchResultActivity.class);
            bundle.putString("searchPath", String.format(WEBPAGE_SEARCH_URL, sw));
            bundle.putString("hasSort", "NO");
            bundle.putString("title", "网页搜索");
            StatWrapper.onSearchWeb(this);
            break;

        case CHANNEL_NEWS:// 新闻
            sw = gb2312ToUtf8(sw);
            intent = new Intent(mContext, NewSearchResultActivity.class);
            bundle.putString("searchPath", String.format(NEWS_SEARCH_URL, sw));
            bundle.putString("hasSort", "NO");
            bundle.putString("type", "news");
            bundle.putString("title", "新闻搜索");
            StatWrapper.onSearchNews(this);
            break;
        default:
            break;
        }
        // The host is reached through the static `HomeHostActivity.context` and shows the result
        // activity under the key "searchResultActivity".
        intent.putExtras(bundle);
        ((HomeHostActivity) HomeHostActivity.context).switchActivity("searchResultActivity",
                intent);
        editSearchBar.setText("");
    }

    /**
     * 将gb2312转为utf-8数据
     */
    protected String gb2312ToUtf8(String sw) {
        try {
            sw = URLDecoder.decode(sw, "gb2312");
            sw = URLEncoder.encode(sw, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sw;
    }

    private void displayNews() {
        // Old lines are removed first, so the repeated fetch on each resume does not pile up
        // entries.
        viewFlipperHomeNews.removeAllViews();
        for (int i = 0; i < newsInfoList.size(); i++) {
            String title = newsInfoList.get(i).getTitle();
            String href = newsInfoList.get(i).getHref();
            TextView textView = new TextView(mContext);
            textView.setText(title);
            textView.setTextSize(16);
            textView.setTextColor(Color.rgb(137, 137, 137));
            textView.setSingleLine(true);
            // The title and href are passed to the listener, but every line's click opens the
            // whole news list.
            textView.setOnClickListener(new newsTitleOnClickListener(mContext, title, href));
            viewFlipperHomeNews.addView(textView);
        }
        viewFlipperHomeNews.setInAnimation(AnimationUtils.loadAnimation(mContext,
                android.R.anim.slide_in_left));
        viewFlipperHomeNews.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                android.R.anim.slide_out_right));
        // Each news title is one single-line view in the flipper, which now cycles through them
        // with the slide animations set above.
        viewFlipperHomeNews.startFlipping();
    }

    /**
     * Shown when the fetch finds no news: adds one welcome line, and sets no animation and starts
     * no flipping.
     */
    private void displayDefaultNews() {
        TextView textView = new TextView(mContext);
        textView.setText("欢迎试用移动图书馆");
        textView.setTextSize(16);
        textView.setTextColor(Color.rgb(137, 137, 137));
        viewFlipperHomeNews.addView(textView);
    }

    private String newsUrl;

    /**
     * Network and file work run on a new thread, and results go to `handler`, which applies them
     * on the main thread. The logo message is posted before the news message, so they are handled
     * in that order. The local `newsInfoList` here shadows the field; the thread hands its list
     * over only through the message.
     */
    protected void asynGetNewsInfoList() {
        new Thread() {
            @Override
            public void run() {
                if (SchoolHolder.getCurrentSchool() == null) {
                    handler.obtainMessage(NewsHandler.RELOGIN).sendToTarget();
                    return;
                }

                // `String.format` with no arguments returns the URL unchanged.
                newsUrl = String.format(URL_HOMENEWS);
                String newsData = NetUtil.getString(newsUrl);
                // The logo URL and the news items both come from the single response fetched here.
                String logo = JsonParser.getSchoolLogoUrl(newsData);
                String logopath = downloadLogo(logo);
                handler.obtainMessage(NewsHandler.LOGO_READY, logopath).sendToTarget();
                ArrayList<NewsInfo> newsInfoList = JsonParser.getNewsInfos(newsData);

                Log.d(TAG, newsInfoList.size() + " newsUrl" + newsUrl);

                // An empty list shows the welcome line instead of the flipper.
                if (newsInfoList.size() == 0) {
                    handler.obtainMessage(NewsHandler.DATA_NULL).sendToTarget();
                } else {
                    handler.obtainMessage(NewsHandler.DATA_READY, newsInfoList).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * 下载LOGO
     */
    private String downloadLogo(String url) {
        File f = null;
        String logoPath = null;
        StringBuilder logoF = new StringBuilder(localDir);
        logoF.append(File.separator).append("logo");
        logoF.append(File.separator).append("xc");

        final File xcDirF = new File(logoF.toString());
        // `mkdirs` creates the whole logo/xc chain on first use.
        if (!xcDirF.exists()) {
            xcDirF.mkdirs();
        }

        int i = url.lastIndexOf('.');
        if (i < 0) {
            return logoPath;
        } else {
            if (SchoolHolder.getCurrentSchool() == null) {
                handler.obtainMessage(NewsHandler.RELOGIN).sendToTarget();
                return logoPath;
            }

            StringBuilder logoName = new StringBuilder();
            logoName.append(SchoolHolder.getCurrentSchool().getId());
            logoName.append(url.substring(i));
            f = new File(xcDirF, logoName.toString());
        }

        // an already downloaded logo is reused as is
        long ret = f.exists() ? 0 : -1;
        if (!f.exists()) {
            try {
                // The empty file is created before downloading, so every failure path below
                // deletes it, and the next resume retries the download.
                f.createNewFile();
                ret = NetUtil.downloadFile(url, f);
            } catch (IOException e) {
                e.printStackTrace();
                f.delete();
                return logoPath;
            }

        }

        // A negative return from `NetUtil.downloadFile` counts as failure; 0, the value set for a
        // file already present, keeps the path.
        if (ret < 0) {
            f.delete();
        } else {
            logoPath = f.getAbsolutePath();
        }

        return logoPath;
    }

    @Override
    protected void onResume() {
        // News and logo are fetched again on every resume, not only on creation.
        asynGetNewsInfoList();
        super.onResume();
        StatWrapper.onResume(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event
                        .getAction()) == KeyEvent.ACTION_UP)) {
            onSearchBtnPressed();
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent.getId() == R.id.gvSearchChannels) {
            setSelectedChannel(position);
        } else if (parent.getId() == R.id.gvHomeChannels) {
            Map<String, Object> channel = channelsList.get(position);
            String url = (String) channel.get("url");
            String action = (String) channel.get("action");
            // Each map built in `getChannelsList` has an Integer "type", so this unboxing does not
            // meet a null there.
            int type = (Integer) channel.get("type");
            if (type == TYPE_TO_SEARCH) {
                int channelType = (Integer) channel.get("channel");
                Log.e("wsg", channelType + "********");
                setSelectedChannel(channelType);
                if (!flag) {
                    showSearchAnimationIn();
                    flag = true;
                }
                // Focusing the bar and showing the keyboard lets the user type straight away after
                // picking a tile.
                editSearchBar.requestFocus();
                imm.showSoftInput(editSearchBar, 0);
            } else if (action != null) {
                Intent intent = new Intent(action);
                intent.putExtra("url", url);
                ((HomeHostActivity) HomeHostActivity.context).switchActivity(action, intent);
            }
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean fired = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && (event.getAction() == KeyEvent.ACTION_UP || event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (flag) {
                isSearch = false;
                showSearchAnimationOut();
                flag = false;
            }
        } else {
            fired = super.dispatchKeyEvent(event);
        }

        return fired;
    }

    @Override
    public void onBackPressed() {
        // The default back behavior runs only when the logo bar is showing and search mode is off.
        if ((rlLogoBar.getVisibility() == View.VISIBLE) && !flag) {
            Log.i("zzy", "onBackPressed");
            super.onBackPressed();
        }
    }


    public int getSelectedChannel() {
        return selectedChannel;
    }

    /**
     * Stores the channel and tells the adapter, then paints the highlight straight onto the child
     * views that exist now: child i gets the selected background when i equals the channel and no
     * image otherwise. Each child's tag must be a `SearchChannelAdapter.ListItemView`. A value
     * such as 5 to 7, beyond the five tiles, highlights none. The final notify makes the adapter
     * rebind its views.
     */
    public void setSelectedChannel(int selectedChannel) {
        this.selectedChannel = selectedChannel;
        searchChannelAdapter.setSelectedChannel(selectedChannel);
        for (int i = 0; i < gvSearchChannels.getChildCount(); i++) {
            if (i == selectedChannel) {
                ((SearchChannelAdapter.ListItemView) gvSearchChannels.getChildAt(i).getTag()).ivBackground
                        .setImageResource(R.drawable.online_resource_search_channels_selected);
            } else {
                ((SearchChannelAdapter.ListItemView) gvSearchChannels.getChildAt(i).getTag()).ivBackground
                        .setImageResource(0);
            }

        }
        searchChannelAdapter.notifyDataSetChanged();
    }

    /**
     * Created in `onCreate` on the main thread, so it is bound to that looper and its messages run
     * on the UI thread; the fetch thread reaches views only through it.
     */
    class NewsHandler extends Handler {

        public static final int DATA_READY = 0;
        public static final int DATA_NULL = 1;
        public static final int LOGO_READY = 2;
        public static final int RELOGIN = 3;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATA_READY:
                // The items are copied into the field list, which keeps its identity, and the
                // message's list is emptied. A null payload still redraws from the current field
                // list.
                ArrayList<NewsInfo> tmp = (ArrayList<NewsInfo>) msg.obj;
                if (tmp != null) {
                    if (newsInfoList == null)
                        newsInfoList = new ArrayList<NewsInfo>();
                    if (newsInfoList != null) {
                        newsInfoList.clear();
                        newsInfoList.addAll(tmp);
                        tmp.clear();
                    }
                }
                displayNews();
                break;
                case DATA_NULL:
                displayDefaultNews();
                break;
                case LOGO_READY:
                // A null path means no logo could be stored, so the school name text is shown in
                // place of the image.
                String logo = (String) msg.obj;
                    if (logo != null) {
                        ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                        ivLogo.setImageURI(Uri.parse(logo));
                        tvLogo.setVisibility(View.GONE);
                        ivLogo.setVisibility(View.VISIBLE);
                    } else {
                        tvLogo.setVisibility(View.VISIBLE);
                        ivLogo.setVisibility(View.GONE);
                    }
                    break;
                case RELOGIN:
                // The school is checked again when the message is handled, so a relogin queued
                // earlier is skipped if a school has been set since; otherwise
                // `MainActivity.context` performs it.
                if (SchoolHolder.getCurrentSchool() == null)
                        ((MainActivity) MainActivity.context).reLogin();
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Keeps only the context; the title and href given to the constructor are not stored.
     */
    class newsTitleOnClickListener implements View.OnClickListener {
        private Context context;

        public newsTitleOnClickListener(Context mContext, String title, String href) {
            context = mContext;
        }

        @Override
        public void onClick(View v) {
            // Opens `NoticeActivity` through the host with the field's current news list as the
            // "newsInfoList" extra.
            Intent intent = new Intent(context, NoticeActivity.class);
            intent.putExtra("newsInfoList", newsInfoList);
            ((HomeHostActivity) HomeHostActivity.context).switchActivity("NoticeActivity", intent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            System.out.println("down");
            if (getCurrentFocus() != null) {
                    if (flag) {
                        isSearch = false;
                        showSearchAnimationOut();
                        flag = false;
                    }
                    if (getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            break;
        default:
            }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onPause() {
        // The superclass call comes before the stats call, mirroring `onResume`, where the stats
        // call also follows the superclass.
        super.onPause();
        StatWrapper.onPause(this);
    };
}

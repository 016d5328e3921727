/*
 * Shows one journal's details in a list header and its articles as a paged list below. onCreate
 * finds the views, builds the first page URL and starts a GetCatalogDataThread. That thread
 * fetches the total hit count and one page of articles through JsonParser and posts both to
 * JourCountentHandler, which runs on the UI thread. The handler appends to tempList, which the
 * adapter also reads, advances pages and either shows the "more" footer button or removes the
 * footer. The cover image is requested from CoverService with a COVER_OK message. The header
 * button opens the year list, and tapping an article opens it in WebViewer.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolio.R;
import com.zenrolio.document.JourContent;
import com.zenrolio.logic.CoverService;
import com.zenrolio.util.JsonParser;

import java.util.ArrayList;

/**
 * Implements OnTouchListener only to tint the header button while it is pressed.
 */
public class JourContentActivity extends Activity implements View.OnTouchListener {
	private String TAG = JourContentActivity.class.getSimpleName();
	/**
	 * Every view change caused by the background threads goes through this handler so it runs on
	 * the UI thread.
	 */
	private JourCountentHandler handler;
	/**
	 * Backing list shared with the adapter; it is only appended to inside the handler, followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<JourContent> tempList;
	private JourContentAdapter adapter;
	/**
	 * %s takes the magid and %d the page number; unitid and enc are appended separately at each
	 * use.
	 */
	private String contenturl="http://journals.example/views/specific/mobilejson/searchJourInfobyjson.jsp?showinfo=true&magid=%s&Pages=%d";
	private String joururl="http://guide.example/views/guide/magjsoninfo.jsp?magid=%s";
	private String MAGID_JOUR_URL = "http://journals.example/views/specific/mobilejson/searchJourInfobyjson.jsp?magid=%s";
	private String JOUR_CONTENT="http://periodicals.example/views/iphone/";
	/**
	 * Next page to request: it starts at 1 and the handler increments it after each page while
	 * more articles remain.
	 */
	private int pages=1;
	private String imageurl="";
	
	private TextView jctitle;
	private TextView jcname;
	private TextView jclanguage;
	private TextView jcissn;
	private TextView jccatalogs;
	private TextView tvjccatalogs;
	private TextView tvjclanguage;
	private TextView jcqihao;
	private Button jcbutton;
	private RelativeLayout view1;
	
	private ListView jclistview;
	private ProgressBar pbWait;
	private RelativeLayout rlWaitMore;
	private Button btnMore;
	
	private View headerView;
	private View footerView;
	private String magid;
	private ImageView jourcover;
	private String title;
	/**
	 * Total article count from the server, 0 until CATALOG_HIT_COUNT arrives; compared with
	 * tempList's size to decide whether another page exists.
	 */
	public int hitcounts=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jour_content);
		
		// Must run before setAdapter: it finds jclistview, and it adds the header and footer,
		// which older ListView versions accept only before an adapter is set.
		injectViews();
		// Created before startGetCataLogData and initUI, because both post messages through it.
		handler = new JourCountentHandler();
                tempList=new ArrayList<JourContent>();
		adapter=new JourContentAdapter(JourContentActivity.this,tempList);
                jclistview.setAdapter(adapter);

                Intent intent=getIntent();
                magid=intent.getStringExtra("magid");
                title=intent.getStringExtra("title");
                jctitle.setText(title);
                
                // For example, magid "A1" and pages 1 give "...magid=A1&Pages=1", and the unitid
                // and enc pair is then appended.
                String url=String.format(contenturl, magid,pages);
                
                // enc is computed from the same page number string that goes into Pages=.
                url+="&unitid=4965&enc="+JsonParser.getJouralEnc(null,String.valueOf(pages));
                
                startGetCataLogData(url);
                jcbutton.setOnTouchListener(this);
                jcbutton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent=new Intent(JourContentActivity.this,JourYearActivity.class);
						String jourYearUrl = String.format(MAGID_JOUR_URL, magid);
						// The year-list URL carries no page, so enc is computed with a null page.
						jourYearUrl+="&unitid=4965&enc="+JsonParser.getJouralEnc(null,null);
						intent.putExtra("jourYearUrl", jourYearUrl);
						intent.putExtra("title", title);
						((HomeHostActivity) HomeHostActivity.context).switchActivity("JourYearActivity",
								intent);
						
					}
				});
		// Uses the current value of pages, which the handler has already advanced past the last
		// loaded page.
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url=String.format(contenturl, magid,pages);
                
                url+="&unitid=4965&enc="+JsonParser.getJouralEnc(null,String.valueOf(pages));
                	// Shows the footer spinner and makes the button INVISIBLE, so it takes no
                	// further taps while this page loads.
                	handler.obtainMessage(JourCountentHandler.MOREDATARESET)
                	.sendToTarget();
			        GetCatalogDataThread thread = new GetCatalogDataThread(url,
						"jourconent");
			        thread.start();
			}
		});
		jclistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					JourContent jc=(JourContent)arg0.getItemAtPosition(arg2);
					// header and footer rows carry no article
					if (jc == null)
						return;
					Intent intent=new Intent(JourContentActivity.this, WebViewer.class);
					// Lower-cases the first letter of the detail page name before joining it to
					// the base path.
					String url = JOUR_CONTENT+jc.getUrl().replace("JourDetail.jsp","jourDetail.jsp");
					url+="&unitid=4965&enc="+JsonParser.getJouralEnc(null,null);
					intent.putExtra("url", url);
					intent.putExtra("title", jc.getTitle());
					((IHostActivity) getParent()).switchActivity("WebViewer",
							intent);
			}
		});
		initUI(getIntent());
	}

        /**
         * Fills the header from intent extras: title, issn, period and imgLink. The language row
         * is hidden, and the catalogs row is relabelled to show the publication period. It
         * finishes by starting the cover download.
         */
        public void initUI(Intent intent) {
		String jcnamedata =intent.getStringExtra("title");
		jcname.setText(jcnamedata);
                jclanguage.setVisibility(View.GONE);
                tvjclanguage.setVisibility(View.GONE);
		String jcissndata = intent.getStringExtra("issn");
		jcissn.setText(jcissndata);
		tvjccatalogs.setText("出版周期：");
                String jccatalogsdata=intent.getStringExtra("period");
                jccatalogs.setText(jccatalogsdata);
               
                imageurl=intent.getStringExtra("imgLink");
                getdownloadcover(imageurl);
		
	}
	
        
	/**
	 * Starts a new, independent thread on every call; earlier threads are not stopped.
	 */
	public void startCatalogData(String url) {
		GetCatalogDataThread thread = new GetCatalogDataThread(url,
				"jourconent");
		thread.start();
	}

	public void injectViews() {
		jctitle=(TextView)findViewById(R.id.jcTitle);
		jclistview = (ListView) findViewById(R.id.jclistview);
		pbWait = (ProgressBar) findViewById(R.id.pbCateWait);

		// The header is inflated without a parent and is reached only through its own findViewById
		// calls.
		headerView=LayoutInflater.from(this).inflate(R.layout.jour_content_head, null);
		jcname=(TextView)headerView.findViewById(R.id.jcnamedata);
		jclanguage=(TextView)headerView.findViewById(R.id.jclanguagedata);
		jcissn=(TextView)headerView.findViewById(R.id.jcissndata);
		jccatalogs=(TextView)headerView.findViewById(R.id.jccatalogsdata);
		jourcover=(ImageView)headerView.findViewById(R.id.jourcover);
		jcbutton=(Button) headerView.findViewById(R.id.jcbutton);
		jcqihao=(TextView)headerView.findViewById(R.id.jcqihao);
                tvjclanguage=(TextView)headerView.findViewById(R.id.jclanguage);
                tvjccatalogs=(TextView)headerView.findViewById(R.id.jccatalogs);
                jourcover.setBackgroundResource(R.drawable.jour_cover_content_bg);
                view1=(RelativeLayout)headerView.findViewById(R.id.view1);
		jclistview.addHeaderView(headerView);
		
		footerView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		btnMore = (Button) footerView.findViewById(R.id.btnMore);
		jclistview.addFooterView(footerView);
		// The footer stays hidden until the first page arrives and the handler decides whether
		// more exist.
		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);
	}
	class  BtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCateBack:onBackBtnPressed();break;
			default:break;
			}
		}
	}
	/**
	 * The URL is put in msg.obj so that when COVER_OK is handled it can look up that same URL's
	 * bitmap from CoverService.
	 */
	public void getdownloadcover(String url){
		Message msg = handler.obtainMessage(JourCountentHandler.COVER_OK);
		msg.obj = url;
		((CoverService)(CoverService.context)).downloadCover(url, msg);
		
	}
	private void onBackBtnPressed() {
		((HomeHostActivity) HomeHostActivity.context).back();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	/**
	 * Background loader for one page. The name argument is stored but not read by run.
	 */
	class GetCatalogDataThread extends Thread{
		private String url="";
		private String name="";
		public GetCatalogDataThread(String url,String name){
			this.url=url;
			this.name=name;
		}
		@Override
		public void run() {
			// The hit-count request gets unitid and enc only if the URL lacks an enc parameter.
			String tempUrl = url;
			if (!url.contains("enc="))
				tempUrl = url + "&unitid=4965&enc="
						+ JsonParser.getJouralEnc(null, null);
			// The hit count is posted before the article list, so the handler, which takes
			// messages in order, has hitcounts set before CATALOG_DATA_READY compares against it.
			int hitcount=JsonParser.getContenthit(tempUrl);
			// A count of zero or less is reported as an error.
			if(hitcount>0)
				handler.obtainMessage(JourCountentHandler.CATALOG_HIT_COUNT,hitcount)
				.sendToTarget();
			else
				handler.obtainMessage(JourCountentHandler.CATALOG_ERROR)
				.sendToTarget();
			 ArrayList<JourContent> jclist=JsonParser.getContentJourList(url);
			// An empty page is also treated as an error and shows the toast.
			if(jclist.size()>0)
				handler.obtainMessage(JourCountentHandler.CATALOG_DATA_READY,jclist)
					.sendToTarget();
			else
				handler.obtainMessage(JourCountentHandler.CATALOG_ERROR)
				.sendToTarget();
		}
	}

	class JourCountentHandler extends Handler {
               public static final int CATEGORY_DATA_RESET=1;
		public static final int CATALOG_DATA_READY=2;
		public static final int CATALOG_DATA_REST = 3;
		public static final int CATALOG_ERROR = 11;
		public static final int MOREDATARESET = 12;
		public static final int CATALOG_HIT_COUNT = 4;
		public static final int JOUR_INFO = 5;
		public static final int COVER_OK = 13;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CATALOG_HIT_COUNT:
				hitcounts=(Integer)msg.obj;
				break;
			// Restores the "more" button only if a "more" load was in progress, so the user can
			// retry that page.
			case CATALOG_ERROR:
				pbWait.setVisibility(View.GONE);
				if (rlWaitMore.getVisibility() == View.VISIBLE) {
					rlWaitMore.setVisibility(View.GONE);
					btnMore.setVisibility(View.VISIBLE);
				}
				Toast.makeText(JourContentActivity.this, "数据获取信息有误，请重试！！", Toast.LENGTH_LONG)
				.show();
				break;
			case CATALOG_DATA_READY:
						rlWaitMore.setVisibility(View.GONE);
						ArrayList<JourContent> list=new ArrayList<JourContent>();
						list=(ArrayList<JourContent>) msg.obj;
						tempList.addAll(list);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
					}
					if (tempList.size() != 0) {
						pbWait.setVisibility(View.GONE);
						view1.setVisibility(View.VISIBLE);
						// The header shows the year and issue number of the first loaded article.
						JourContent jc=tempList.get(0);
						jcqihao.setText(jc.getYear()+"."+jc.getQihao()+"   "+"刊内文章");
						
						// For example, with hitcounts 45 and 20 articles loaded, pages becomes 2
						// and the button appears. Once tempList reaches 45, the footer is removed.
						if (tempList.size() != hitcounts) {
							pages++;
							btnMore.setVisibility(View.VISIBLE);
						} else
							jclistview.removeFooterView(footerView);
					}
					break;
			case CATALOG_DATA_REST:
				pbWait.setVisibility(View.VISIBLE);
				break;
			case MOREDATARESET:
				rlWaitMore.setVisibility(View.VISIBLE);
				btnMore.setVisibility(View.INVISIBLE);
				break;
			case COVER_OK:
				String url=(String) msg.obj;
				Bitmap cover=((CoverService)(CoverService.context)).getCover(url);
				if(cover!=null){
						// Clears the placeholder background set in injectViews so that only the
						// downloaded cover shows.
						jourcover.setBackgroundDrawable(null);
						jourcover.setImageBitmap(cover);
				}
				break;
			}
		}
	}

	/**
	 * Shows the main progress bar before the thread starts; CATALOG_DATA_READY or CATALOG_ERROR
	 * hides it.
	 */
	protected void startGetCataLogData(String url) {
		handler.obtainMessage(JourCountentHandler.CATALOG_DATA_REST).sendToTarget();
		startCatalogData(url);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		onBackBtnPressed();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On press, a colour matrix with -50 offsets lowers red, green and blue, which darkens the
		// button. On release, the identity matrix restores it. Returning false lets the click
		// listener still fire.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			 v.getBackground()
			 .setColorFilter(new ColorMatrixColorFilter(new float[] { 1, 0, 0, 0,
			 -50, 0, 1, 0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0,
			 1, 0 })); 
			 // Setting the same drawable again makes the view redraw with the new filter.
			 v.setBackgroundDrawable(v.getBackground());
		}else if (event.getAction() == MotionEvent.ACTION_UP) { 
	            v.getBackground().setColorFilter(
	                    new ColorMatrixColorFilter(new float[] { 1, 0, 0, 0, 0, 0, 1,
	                            0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 })); 
	            v.setBackgroundDrawable(v.getBackground());
	        }
		return false;
	}
}

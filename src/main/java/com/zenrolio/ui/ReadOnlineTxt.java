/*
 * Shows one page of text fetched over the network and turns pages on touches in the outer quarters
 * of the screen, show-presses and flings. Each turn builds url from IPhoneBookread, pageurl and a
 * page number, shows the progress bar and starts a MyThread. That thread calls readcontent on a
 * worker thread, which stores pageurl, pagecurrent and content. It then posts the result code to
 * MyHandler, which on the main thread hides the progress bar and shows the text or an error
 * dialog. While the bar is visible, none of the three handlers starts a turn.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zenrolio.R;
import com.zenrolio.document.SearchResultInfo;
import com.zenrolio.util.JsonParser;
import com.zenrolio.util.NetUtil;

public class ReadOnlineTxt extends Activity implements OnGestureListener{

	private TextView tvtitle;
	private Button btnback,btnonlineBack;
	private TextView tvcontent;
	MyHandler myHandler;
	String content;
	private String pageurl;
	private int pagecurrent;
	private ScrollView sView;
	private ViewFlipper flipper;
	private int bgWidth;
	private ProgressBar Pbwait;

	/**
	 * Base of every page URL built on a turn; pageurl and a page number are appended to it.
	 */
	protected String IPhoneBookread="http://book.library.example/views/iphone/";
	String url="";
	private GestureDetector detector;
	/** The down time of the last touch that onTouchEvent saw; the detector's show-press leaves it alone. */
	private long touchDown;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.readonlietxt);
        
        // Also stores the screen width in bgWidth, against which the page-turn zones are measured.
        injectViews();
        url=getIntent().getStringExtra("url");
        // The activity is its own listener; dispatchTouchEvent feeds the detector every event.
        detector = new GestureDetector(this);
        String title=getIntent().getStringExtra("title");
        tvtitle.setText(title);
        
        myHandler = new MyHandler();
        // The first page loads from the intent's URL as given; later pages use URLs built from
        // pageurl.
        MyThread m=new MyThread();   
        new Thread(m).start(); 
 
    }
    
    
    /**
     * Runs on the worker thread. It returns 1 after storing the page's URL part, text and number,
     * or -1 with all three left unchanged; MyHandler uses the value as its message code.
     */
    public int readcontent(String url){
    	SearchResultInfo resultinfo=JsonParser.getsearchresult(url);
    	// A request that fails gives a result without content, not null.
    	if(resultinfo==null||resultinfo.getContent()==null)
    		return -1;
    	pageurl=resultinfo.getUrl();
    	content=resultinfo.getContent();
    	// The number comes from the requested URL's pages parameter, not from counting turns.
    	pagecurrent=getpage(url);
    	return 1;
    }
    
    private void showErrorDlg() {
		new AlertDialog.Builder(this)
		.setTitle("网络出现异常").setMessage("网络连接异常")
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closing the dialog closes the reader too.
				finish();
			}
		})
		.create().show();;


	}
          
	public void injectViews() {
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		// btnback and btnonlineBack look up the same view; only btnonlineBack gets a listener.
		btnback = (Button) findViewById(R.id.btnonlineBack);
		tvcontent=(TextView) findViewById(R.id.content);
		sView=(ScrollView) findViewById(R.id.ScrollView);
		flipper=(ViewFlipper) findViewById(R.id.ViewFlipper01);
		
		DisplayMetrics  metric=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		bgWidth=metric.widthPixels;
		
		btnonlineBack = (Button) findViewById(R.id.btnonlineBack);
		Pbwait=(ProgressBar) findViewById(R.id.readonlineWait);		

		btnonlineBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

	}

    	@Override
	public boolean onTouchEvent(MotionEvent e){
		boolean result=false;
		MyThread m=new MyThread();
		// A touch turns the page on its down event alone, and none turns while the progress bar
		// shows that a page loads: the loads share pageurl, pagecurrent and content.
		if(e.getAction()!=MotionEvent.ACTION_DOWN||Pbwait.getVisibility()==View.VISIBLE)
			return false;
		touchDown=e.getDownTime();
		// Zones are quarters of the width with integer division: at 1080 pixels, x above 810 turns
		// forward, x below 270 turns back, and the middle does nothing. Only the forward turn
		// returns true.
		if(e.getX()>((bgWidth/4)*3)){
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,  R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,  R.anim.push_left_out));
			// With pagecurrent 3 this asks for page 4; pagecurrent changes only when readcontent
			// succeeds for that URL.
			url=IPhoneBookread+pageurl+(pagecurrent+1);
			Pbwait.setVisibility(View.VISIBLE);	
			new Thread(m).start(); 
			flipper.showNext();
			result=true;		
		}else{
			if(e.getX()<(bgWidth/4)){
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,  R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,  R.anim.push_right_out));
				// On the first page only a toast shows and no load starts, but the flipper still
				// shows its previous child.
				if(pagecurrent==1)
					Toast.makeText(this, "当前是第一页", Toast.LENGTH_SHORT).show();
				else{
					url=IPhoneBookread+pageurl+(pagecurrent-1);
					Pbwait.setVisibility(View.VISIBLE);	
					new Thread(m).start(); 
				}	
				flipper.showPrevious();
			}
		}

	   return result;
	}
    

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	               float velocityY) {
		MyThread m=new MyThread();
		// None turns while a page loads, as in onTouchEvent.
		if(Pbwait.getVisibility()==View.VISIBLE)
			return true;
		// A horizontal move of more than 120 pixels counts: right to left turns forward, left to
		// right turns back. Smaller flings change nothing but are still reported as handled.
		if (e1.getX() - e2.getX() > 120) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,  R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,  R.anim.push_left_out));
			url=IPhoneBookread+pageurl+(pagecurrent+1);
			Pbwait.setVisibility(View.VISIBLE);
			new Thread(m).start(); 
			// Each fling turn scrolls the text back to its top.
			sView.scrollTo(0, 0);
			flipper.showNext();
        } else if (e2.getX() - e1.getX() > 120) {
        	flipper.setInAnimation(AnimationUtils.loadAnimation(this,  R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,  R.anim.push_right_out));
			if(pagecurrent==1)
				Toast.makeText(this, "当前是第一页", Toast.LENGTH_SHORT).show();
			else{
				url=IPhoneBookread+pageurl+(pagecurrent-1);
				Pbwait.setVisibility(View.VISIBLE);	
				new Thread(m).start(); 
			}
			sView.scrollTo(0, 0);			
			flipper.showPrevious();
		}
   return true;
	}
	
	/**
	 * A missing or empty pages parameter means page 1, and "-1" gives -1; any other value goes to
	 * Integer.parseInt.
	 */
	public int getpage(String urls){
		String page=NetUtil.getParam(urls, "pages");
		if (page != null && !page.equals(""))
			if(page.equals("-1"))
				return -1;
			else
				return Integer.parseInt(page);
		else
			return 1;
	}
	
	class MyHandler extends Handler{   	
    	public MyHandler(){    		
    	}    	
    	public MyHandler(Looper L){
    		super(L);
    	}
     	  
     	/**
     	 * Every code hides the progress bar, which lets the next turn start; 1 shows the stored
     	 * text and -1 offers the error dialog.
     	 */
     	public void handleMessage(Message msg){
     		int i=msg.what;
     		switch(i){
     		  case 1:
     			Pbwait.setVisibility(View.INVISIBLE);  
     			tvcontent.setText(content);   			
	 		    break;
     		  case -1:
     			Pbwait.setVisibility(View.INVISIBLE);    
     			// A reader the user has left takes no dialog: its window is gone.
     			if(!isFinishing())
     				showErrorDlg();
     			break;
	 		  default:
     			Pbwait.setVisibility(View.INVISIBLE);     			
	 		    break;
	 		}
     	}
     }
	
	/**
	 * Reads the field url when it runs, so each caller sets url before starting the thread.
	 */
	class MyThread implements Runnable{
	        public void run(){
		          int i=readcontent(url);
		          myHandler.sendEmptyMessage(i);
	        }
	}


	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		MyThread m=new MyThread();
		// The same page-turn zones as onTouchEvent, for a press on the text, which the scroll view
		// takes before onTouchEvent sees it; a touch that onTouchEvent saw is turned there.
		if(e.getDownTime()==touchDown||Pbwait.getVisibility()==View.VISIBLE)
			return;
		if(e.getX()>(bgWidth/4*3)){
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,  R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,  R.anim.push_left_out));
			url=IPhoneBookread+pageurl+(pagecurrent+1);
			Pbwait.setVisibility(View.VISIBLE);
			new Thread(m).start();
			sView.scrollTo(0, 0);			
			flipper.showNext();

		}else if(e.getX()<(bgWidth/4)){
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,  R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,  R.anim.push_right_out));
			if(pagecurrent==1)
				Toast.makeText(this, "当前是第一页", Toast.LENGTH_SHORT).show();
			else{
				url=IPhoneBookread+pageurl+(pagecurrent-1);
				Pbwait.setVisibility(View.VISIBLE);	
				new Thread(m).start(); 
			}
			sView.scrollTo(0, 0);			
			flipper.showPrevious();

		}		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each event before normal dispatch, including events the scroll view
		// then consumes; this is how onShowPress and onFling receive them.
		detector.onTouchEvent(ev);	
		return super.dispatchTouchEvent(ev);
	}
	
}

/*
 * Main screen with a left sliding menu that hosts the subscription fragment. Activity results go
 * to the share handler first and reach the fragment only if the handler does not consume them. Two
 * Back presses within 2000 ms exit the application, and a single press shows a hint. While the
 * menu is open, touches pass through a gesture detector, where a rightward fling can open the
 * navigation screen. Opening the menu calls the registered refresh listener.
 */
package com.gartetor.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.gartetor.ApplicationConfig;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.util.MyGestureListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.superlib.R;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends SlidingActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	protected SubscriptionFragment  mHomeFragment;
	private FragmentManager fm;
	private MainHandler mShareHandler;
	private Timer mTimer;
	/**
	 * Counts Back presses; a timer resets it to 0 after 2000 ms.
	 */
	private int mCloseCount = 0;
	private GestureDetector gestureDetector;
	private SlidingMenu sm;
	private MenuFragment.MenuRefreshListener menuRefreshListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mTimer = new Timer();
		// The menu must be set before the fragment receives it and before any touch reaches
		// dispatchTouchEvent, which reads it without a null check.
		sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		mHomeFragment = getSubscriptionFragment();
		mHomeFragment.setSlidingMenu(sm);
		fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.mainContent, mHomeFragment).commit();
		mShareHandler = new MainHandler(this);
		mShareHandler.getIntentData();
		
		GarteTorRoboApplication.initPushService(getApplicationContext());
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {

				// Until the menu and its view exist, flings fall through to the parent listener.
				if (sm==null||sm.getMenu()==null)
					return super.onFling(e1, e2, velocityX, velocityY);

				// The navigation screen opens only when the config flag is set, the menu is
				// showing, the fling moves right and it starts left of the menu's right edge;
				// fromLast marks how the screen was opened.
				if(ApplicationConfig.isShowNewsNavigationActivity && sm.isMenuShowing() && e2.getX() > e1.getX() && e1.getX() < sm.getMenu().getRight()) { //slide right
					Intent intent2=new Intent(MainActivity.this, NewhandNavigationActivity.class);
					intent2.putExtra("fromLast", true);
					startActivity(intent2);
					overridePendingTransition(R.anim.slide_in_left, R.anim.hold);
					
					return true;
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				if (menuRefreshListener!=null){
					menuRefreshListener.refresh();
				}
			}
		});
	}
	
	/**
	 * Protected so a subclass can supply a different home fragment.
	 */
	protected SubscriptionFragment getSubscriptionFragment(){
		return SubscriptionFragment.getInstance();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share handler returns true when it consumed the result; otherwise the home fragment
		// receives it.
		if(!mShareHandler.onActivityResult(requestCode, resultCode, data)) {
			mHomeFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		
		mCloseCount++;
		// Example: the first press sets the count to 1, shows the hint and schedules a reset; a
		// second press within 2000 ms reaches 2 and exits.
		if (mCloseCount >= 2) {
			((GarteTorRoboApplication)getApplication()).exit();
			mCloseCount = 0;
			clearNotification();
		} else {
			Toast.makeText(this, R.string.hint_app_exit, Toast.LENGTH_SHORT).show();
			// A cancelled Timer cannot schedule again, so a new one is created for each first
			// press.
			mTimer.cancel();
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// Runs on the timer's own thread.
					mCloseCount = 0;
					
				}
			}, 2000);
		}
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The push service is told when this screen starts and stops, matching onStop below.
		PushManager.activityStarted(this);		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		PushManager.activityStoped(this);
	}
	
	private void clearNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels the notification posted under this drawable's resource id.
		nm.cancel(R.drawable.video_view_play);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// The detector is consulted only while the menu is showing; if it handles the event, the
		// normal dispatch is skipped.
		if (sm.isMenuShowing() && gestureDetector.onTouchEvent(ev))
			return true;

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Only one listener is kept; a new call replaces the previous one.
	 */
	public void setMenuRefreshListener(MenuFragment.MenuRefreshListener l){
		menuRefreshListener = l;
	}
}

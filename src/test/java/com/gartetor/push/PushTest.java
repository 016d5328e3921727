/*
 * Checks the push receiver while the app is already running. A clicked notification is shown over
 * the home screen, which is brought forward. A bind result registers the client on the portal,
 * which can later cancel it. The bind test polls with idle, which lets background requests answer
 * and then drains the main looper.
 */
package com.gartetor.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.gartetor.ningbo.GarteTorMainActivity;
import com.gartetor.ningbo.Start;
import com.superlib.R;
import com.zenrolio.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push while the app runs: the push service (the Baidu SDK stand-in) delivers what a test gives
 * it to the app's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Sleeps 50 ms so work on other threads can progress, then runs what is queued on the main
	 * looper. The loops call this up to 400 times, which is at least 20 s.
	 */
	private static void idle() throws InterruptedException {
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aClickedMessageIsShownOverTheRunningApp() throws Exception {
		Activity main = Start.launch(new Intent().setClassName(app, GarteTorMainActivity.class.getName()));
		// the system's task list: the main screen on top
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Setting the task list to one task with the home screen on top separates this case from
		// the cold start in StartChainTest.
		task.topActivity = main.getComponentName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		// Drops the starts left by launching the home screen, so the reads below see only the
		// receiver's starts.
		shadowOf(app).clearNextStartedActivities();

		Intent click = new Intent(PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK);
		click.putExtra(PushConstants.EXTRA_NOTIFICATION_TITLE, "闭馆通知");
		click.putExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT, "周一闭馆");
		new PushMessageReceiver().onReceive(app, click);
		// the last started first: the message over the app brought to the front
		Intent message = shadowOf(app).getNextStartedActivity();
		assertEquals(PushNotificationActivity.class.getName(), message.getComponent().getClassName());
		// The second start raises the existing home screen with FLAG_ACTIVITY_REORDER_TO_FRONT
		// instead of creating a new one.
		Intent raised = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, GarteTorMainActivity.class), raised.getComponent());
		assertTrue((raised.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

		Activity shown = Start.launch(message);
		assertEquals("闭馆通知", ((TextView) shown.findViewById(R.id.tvPushTitle)).getText().toString());
		assertEquals("周一闭馆", ((TextView) shown.findViewById(R.id.tvPushMessage)).getText().toString());
		shown.findViewById(R.id.btnPushOk).performClick();
		assertTrue(shown.isFinishing());
	}

	@Test
	public void aBoundClientIsRegisteredOnThePortal() throws Exception {
		// the main screen starts the push service and listens for its binding
		Start.launch(new Intent().setClassName(app, GarteTorMainActivity.class.getName()));
		// A bind report with error code 0 and app, user and channel ids is delivered straight to
		// the receiver, as the push service would deliver it.
		Intent bound = new Intent(PushConstants.ACTION_RECEIVE);
		bound.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		bound.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		bound.putExtra(PushConstants.EXTRA_APP_ID, "app-1");
		bound.putExtra(PushConstants.EXTRA_USER_ID, "user-7");
		bound.putExtra(PushConstants.EXTRA_CHANNEL_ID, "channel-7");
		new PushMessageReceiver().onReceive(app, bound);
		PushProxy proxy = new PushProxy();
		// Polls until the portal request that follows the bind reports success; the assertion
		// after the loop decides the result.
		for (int i = 0; i < 400 && !proxy.checkFirstAddClientSuccess(app); i++)
			idle();
		assertTrue(proxy.checkFirstAddClientSuccess(app));
		// the portal kept the client: cancelling it succeeds
		proxy.cancelClient(app);
		// A cancel can only succeed for a client the portal kept, so success here also confirms
		// the registration.
		for (int i = 0; i < 400 && !proxy.checkCancelClientSuccess(app); i++)
			idle();
		assertTrue(proxy.checkCancelClientSuccess(app));
	}
}

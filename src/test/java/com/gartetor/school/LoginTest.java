/*
 * Covers logging in from the home screen. Tapping the MOOC row while logged out asks LoginActivity
 * for a result, and that result decides whether the MOOC screen opens. The setup resets
 * Singletons, starts StubServer and tells Robolectric which binder to return when the home screen
 * binds LoginService. login registers a LoginHelper listener, presses the button and polls until a
 * finish, an error or a dialog arrives. Tests then read what SaveLoginInfo, MoocConfig and the
 * collections database hold.
 */
package com.gartetor.school;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.MoocConfig;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.ningbo.GarteTorMainActivity;
import com.gartetor.ningbo.MoocMainActivity;
import com.gartetor.ningbo.Start;
import com.gartetor.ui.LoginActivity;
import com.superlib.R;
import com.zenrolio.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account's jobs from the program's start: the login gate of the MOOC channel, the login
 * screen against the stand-in portal, and the choice of another school.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Position of the MOOC row in the home screen's channel list.
	 */
	private static final int MOOC = 0;

	private Application app;

	@Before
	public void startServer() throws Exception {
		Singletons.reset();
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// The home screen binds the login service; Robolectric hands out the service's binder
		// only when told which one.
		Intent bind = new Intent(app, LoginService.class);
		// The binder comes from a LoginService built by setupService, so the home screen's bind
		// gets a working service in the same process.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, LoginService.class),
				Robolectric.setupService(LoginService.class).onBind(bind));
	}

	/** The home screen, once its channels and the splash's school list update have arrived. */
	private Activity mainScreen() throws Exception {
		Activity splash = Start.launch(Start.startIntent());
		Activity main = Start.launch(Start.settle(splash));
		assertTrue(main instanceof GarteTorMainActivity);
		ListView list = (ListView) main.findViewById(R.id.lv_channels);
		// Polls up to 400 times until the channel list has rows and the splash has stored a
		// version code. Both arrive from background requests.
		for (int i = 0; i < 400 && (list.getCount() == 0 || SaveLoginInfo.getVersionCode(app).length() == 0); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return main;
	}

	private ShadowActivity.IntentForResult tapMooc(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.lv_channels);
		// A logged-out tap starts LoginActivity for a result. A logged-in tap starts the MOOC
		// screen directly, which is recorded with request code -1.
		list.performItemClick(null, MOOC, MOOC);
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** Fills in the login screen and presses login; returns once the screen has had the answer. */
	private void login(LoginActivity screen, String username, String password) throws Exception {
		// A one-element array lets the anonymous listener set a flag that the polling loop reads.
		final boolean[] answered = new boolean[1];
		LoginHelper.getInstance().addLoginStateListener(new LoginStateListener() {
			public void loginStart(int type) {
			}

			public void loginFinish(int type) {
				answered[0] = true;
			}

			public void loginError(int type, String msg) {
				answered[0] = true;
			}

			public void updateUI(int type) {
			}

			public void onCompeleteInfoDialogDismiss(int type) {
			}
		});
		((EditText) screen.findViewById(R.id.etUsername)).setText(username);
		((EditText) screen.findViewById(R.id.etPassword)).setText(password);
		screen.findViewById(R.id.btnLogin).performClick();
		// Stops on any dialog as well, because an account without a phone answers with a
		// completion dialog instead of finishing.
		for (int i = 0; i < 400 && !answered[0] && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("the login answered", answered[0] || ShadowDialog.getLatestDialog() != null);
	}

	@Test
	public void moocTapWhileLoggedOutOpensTheLoginScreen() throws Exception {
		ShadowActivity.IntentForResult login = tapMooc(mainScreen());
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(992, login.requestCode);
	}

	@Test
	public void loginWithAStandInUserReturnsAndOpensTheChannelLoggedIn() throws Exception {
		Activity main = mainScreen();
		ShadowActivity.IntentForResult request = tapMooc(main);
		LoginActivity screen = (LoginActivity) Start.launch(request.intent);
		login(screen, "reader1", "secret");
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(SaveLoginInfo.LOGIN_ONLINE, SaveLoginInfo.getMode(app));
		assertEquals("reader1", SaveLoginInfo.getUsername(app));

		shadowOf(main).clearNextStartedActivities();
		// Returning RESULT_OK with no data makes the home screen open MoocMainActivity.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(MoocMainActivity.class.getName(), opened.getComponent().getClassName());
		// The MOOC module reads its user from the login's msg.other.mooc.
		assertTrue(MoocConfig.isLogin(app));
		assertEquals("50001", MoocConfig.getUserid(app));
		assertEquals("101", MoocConfig.getSchool(app).id);
	}

	@Test
	public void wrongPasswordShowsTheRefusalAndStaysLoggedOut() throws Exception {
		LoginActivity screen = (LoginActivity) Start.launch(tapMooc(mainScreen()).intent);
		login(screen, "reader1", "wrong");
		// The server's refusal shows as a toast. The screen stays open with its button enabled,
		// and the mode stays UNLOGIN.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertTrue(screen.findViewById(R.id.btnLogin).isEnabled());
		assertEquals(SaveLoginInfo.UNLOGIN, SaveLoginInfo.getMode(app));
	}

	@Test
	public void choosingAnotherSchoolChangesTheStoredSchool() throws Exception {
		LoginActivity screen = (LoginActivity) Start.launch(tapMooc(mainScreen()).intent);
		TextView schoolName = (TextView) screen.findViewById(R.id.tvSchoolName);
		assertEquals("宁波大学", schoolName.getText().toString());
		schoolName.performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		Activity district = Start.launch(request.intent);
		ListView list = (ListView) district.findViewById(R.id.lvSchools);
		// In the district screen, row 1 opens the 鄞州区 list. Row 0 of that list stores school 201
		// in area 2 and finishes the screen.
		list.performItemClick(null, 1, 1);
		assertEquals("鄞州区", ((TextView) district.findViewById(R.id.tvTitle)).getText().toString());
		list.performItemClick(null, 0, 0);
		assertTrue(district.isFinishing());
		assertEquals(201, SaveLoginInfo.getSchoolId(app));
		assertEquals(2, SaveLoginInfo.getAreaId(app));

		// The result is fed back by hand, so the login screen shows the newly stored school.
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals("浙江万里学院", schoolName.getText().toString());
		// The login then goes to that school's account on its area's portal.
		login(screen, "reader2", "wanli");
		assertEquals(SaveLoginInfo.LOGIN_ONLINE, SaveLoginInfo.getMode(app));
		assertEquals(201, SaveLoginInfo.getSchoolId(app));
	}

	@Test
	public void loginSyncsTheSchoolsWebAppsIntoTheUsersCollections() throws Exception {
		LoginActivity screen = (LoginActivity) Start.launch(tapMooc(mainScreen()).intent);
		login(screen, "reader1", "secret");
		SqliteCollectionsDao collections = SqliteCollectionsDao.getInstance(app);
		List<String> ids = new ArrayList<String>();
		// The collections are written in the background after login, so the database is polled
		// until the user's rows of types 0 and 10 for school 101 appear.
		for (int i = 0; i < 400 && ids.isEmpty(); i++) {
			Thread.sleep(50);
			for (RssCollectionsInfo c : collections.getByTypeAndOwner(new int[] { 0, 10 }, 101, "reader1"))
				ids.add(c.getSiteId());
		}
		// The app in focus goes first.
		assertEquals(Arrays.asList("app-opac", "app-nbu-guide"), ids);
	}

	@Test
	public void anAccountWithoutPhoneCompletesItWithTheSmsCodeAndLogsIn() throws Exception {
		// Area 1 and school 102 select the account that the login test expects to lack a phone.
		SaveLoginInfo.saveAreaId(app, 1);
		SaveLoginInfo.saveSchoolId(app, 102);
		LoginActivity screen = (LoginActivity) Start.launch(tapMooc(mainScreen()).intent);
		login(screen, "newcomer", "welcome");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.info_phone)).setText("13900000003");
		((EditText) dialog.findViewById(R.id.info_mail)).setText("newcomer@nbut.lib.example");
		dialog.findViewById(R.id.btnSendCheckCode).performClick();
		// Sending the code runs in the background. tvSendedText becoming visible marks its answer,
		// after which the code is entered and confirmed.
		for (int i = 0; i < 400 && dialog.findViewById(R.id.tvSendedText).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		((EditText) dialog.findViewById(R.id.info_checkcode)).setText("246810");
		dialog.findViewById(R.id.btnDialogPositive).performClick();
		// Confirming completes the account and logs in. The screen finishing ends the wait, and
		// the phone number is then stored as a long.
		for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(13900000003L, SaveLoginInfo.getPhoneNumber(app));
		assertEquals(SaveLoginInfo.LOGIN_ONLINE, SaveLoginInfo.getMode(app));
	}

	@Test
	public void loggedInUserOpensTheChannelWithoutTheLoginScreen() throws Exception {
		SaveLoginInfo.saveUserInfo(app, "reader1", "secret", 1, 101);
		Activity main = mainScreen();
		// An offline account already counts as logged in for the MOOC tap, so no login screen
		// opens.
		assertEquals(SaveLoginInfo.LOGIN_OFFLINE, SaveLoginInfo.getMode(app));
		ShadowActivity.IntentForResult started = tapMooc(main);
		assertEquals(MoocMainActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(-1, started.requestCode);
	}

	@Test
	public void cancelledLoginOpensNothing() throws Exception {
		Activity main = mainScreen();
		ShadowActivity.IntentForResult request = tapMooc(main);
		shadowOf(main).clearNextStartedActivities();
		// A cancelled login result leaves the home screen with no further started activity.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}

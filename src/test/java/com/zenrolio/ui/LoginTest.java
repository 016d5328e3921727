/*
 * Robolectric tests that drive the login screen against a stub server. Each test starts from reset
 * singletons and a freshly started stub. The tests cover the school list's letter grouping, icons
 * and local copy, a successful login and a refused one, passwords with URL-reserved characters,
 * and the profile form shown to accounts that lack a phone number and mail address. The profile
 * tests call the two static helpers in order: profileForm to find the dialog, then complete to
 * fill it and send it.
 */
package com.zenrolio.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.Singletons;
import com.zenrolio.dao.SaveLoginInfo;
import com.zenrolio.dao.SqliteSchoolsDao;
import com.zenrolio.util.NetUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen of the older tab UI, started by its action as the reader sends it: the school
 * list, the OPAC login, the profile completion it asks for and the saved account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The assertions on saved login info, such as the empty username after a refused login, assume
	 * the reset and stub start done here before every test.
	 */
	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		StubServer.start();
	}

	@Test
	public void schoolListFromThePortalIsSortedByInitialWithLogosAndKeptLocally() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity login = TabScreens.loginScreen();
		final SelectSchoolActivity select = TabScreens.schoolList(login, "浙江万里学院");
		final ListView list = (ListView) select.findViewById(R.id.lvSchools);
		// The icons appear after the rows are shown, so the test blocks until the 宁波大学 row's icon
		// has a drawable before comparing anything.
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return ((ImageView) list.getChildAt(TabScreens.position(select, "宁波大学")).findViewById(R.id.ivSchoolIcon))
						.getDrawable() != null;
			}
		});
		// The list interleaves one-letter headers with school names, each header followed by its
		// schools: three headers and four schools give seven lines.
		assertEquals("B\n北仑区图书馆\nN\n宁波大学\n宁波工程学院\nZ\n浙江万里学院\n", TabScreens.texts(list));
		assertNotNull(((ImageView) list.getChildAt(TabScreens.position(select, "宁波大学"))
				.findViewById(R.id.ivSchoolIcon)).getDrawable());
		// The letter index beside the list holds only the three initials, not the names.
		assertEquals("B\nN\nZ\n", TabScreens.texts(select.findViewById(R.id.llLetters)));
		// The fetched schools are also written to the local schools database, which is closed once
		// counted.
		SqliteSchoolsDao schools = new SqliteSchoolsDao(app);
		assertEquals(4, schools.getAll().size());
		schools.close();
		assertEquals("2", SaveLoginInfo.getVersionCode(app));

		// Choosing a school returns to the login screen and puts the school's name into its school
		// field.
		TabScreens.chooseSchool(login, "浙江万里学院");
		assertEquals("浙江万里学院", ((TextView) login.findViewById(R.id.etSelectSchools)).getText().toString());
	}

	@Test
	public void loginOpensTheTabScreenAndSavesTheAccount() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A successful login ends on the home tab and saves the username and the school id, 101
		// for 宁波大学.
		MainActivity main = TabScreens.login("宁波大学", "20130001", "nbu123");
		assertEquals(MainActivity.TAG_HOME, main.getTabHost().getCurrentTabTag());
		assertEquals("20130001", SaveLoginInfo.getUsername(app));
		assertEquals(101, SaveLoginInfo.getSchoolId(app));
	}

	@Test
	public void passwordWithAmpersandAndPlusLogsIn() throws Exception {
		// In a form-encoded body "&" would start a new parameter and "+" would read as a space, so
		// this checks that the login succeeds and the saved password keeps both characters.
		TabScreens.login("宁波大学", "20130003", "nbu&7+8");
		assertEquals("nbu&7+8", SaveLoginInfo.getPassword(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void refusedLoginShowsTheServersReasonAndStays() throws Exception {
		LoginActivity login = TabScreens.loginScreen();
		TabScreens.chooseSchool(login, "宁波大学");
		TabScreens.enter(login, "20130001", "wrong");
		// The refusal arrives later as an alert dialog, so the test waits until one exists.
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("用户名或密码错误", shadowOf(dialog).getMessage().toString());
		// The login screen stays open and nothing is saved, so the stored username reads empty.
		assertFalse(login.isFinishing());
		assertEquals("", SaveLoginInfo.getUsername(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void accountWithoutPhoneAndMailCompletesItsProfileBeforeTheTabScreen() throws Exception {
		LoginActivity login = TabScreens.loginScreen();
		TabScreens.chooseSchool(login, "浙江万里学院");
		TabScreens.enter(login, "20140001", "wanli");
		Dialog form = profileForm();
		// The profile form comes prefilled with the school chosen on the login screen.
		assertEquals("浙江万里学院", ((TextView) form.findViewById(R.id.info_school)).getText().toString());
		// The seven-digit phone 1390000 is answered with an error dialog instead of the tab
		// screen.
		complete(form, "1390000", "li@zwu.lib.example");
		// the form is sent on a thread of its own: its answer comes later
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("手机号输入有误", shadowOf(error).getMessage().toString());

		// retry: the login asks for the profile again
		error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// After the error's negative button the form shows again, and an eleven-digit number gets
		// through to the tab screen.
		complete(profileForm(), "13900000021", "li@zwu.lib.example");
		assertEquals(MainActivity.class, TabScreens.main(login).getClass());
		assertEquals("20140001", SaveLoginInfo.getUsername(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void profileWithAmpersandInTheNameAndPlusInTheMailIsSavedWhole() throws Exception {
		LoginActivity login = TabScreens.loginScreen();
		TabScreens.chooseSchool(login, "浙江万里学院");
		TabScreens.enter(login, "20140002", "wanli2");
		Dialog form = profileForm();
		((EditText) form.findViewById(R.id.info_displayname)).setText("赵 & 钱");
		((EditText) form.findViewById(R.id.info_phone)).setText("13900000022");
		((EditText) form.findViewById(R.id.info_mail)).setText("zhao+lib@zwu.lib.example");
		// The fields are set here instead of through complete, so the display name can carry "&"
		// and the mail a "+".
		form.findViewById(R.id.btn_complete).performClick();
		TabScreens.main(login);
		// the personal page of the session shows the name the server kept
		assertTrue(NetUtil.getString("http://wap.nbdl.gov.cn/index.jspx").contains("赵 & 钱（20140002）"));
	}

	/**
	 * profileForm blocks until the latest dialog is showing and contains btn_complete, which tells
	 * the form apart from an alert such as the phone error, then returns that dialog.
	 */
	static Dialog profileForm() throws Exception {
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Requiring isShowing skips a form already dismissed, so after a retry the new
				// form is the one returned.
				return d != null && d.isShowing() && d.findViewById(R.id.btn_complete) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * complete puts a fixed display name into the form, adds the given phone and mail, presses
	 * complete and then calls TabScreens.settle before returning.
	 */
	static void complete(Dialog form, String phone, String mail) {
		((EditText) form.findViewById(R.id.info_displayname)).setText("Li Hua 李华");
		((EditText) form.findViewById(R.id.info_phone)).setText(phone);
		((EditText) form.findViewById(R.id.info_mail)).setText(mail);
		form.findViewById(R.id.btn_complete).performClick();
		TabScreens.settle();
	}
}

/*
 * Walks the app's older tab UI under Robolectric the way a user would. A login runs through
 * loginScreen, chooseSchool (built on schoolList and position), enter and main, which follows the
 * tab screen's start and creates the services it starts. Robolectric records started activities
 * and services instead of running them. Each helper therefore takes the recorded intent, launches
 * it with Start.launch and delivers any result back with receiveResult. Work done on workers is
 * awaited through waitFor and settle, which run the main looper between short sleeps.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.other.util.ConstantModule;
import com.gartetor.ningbo.Start;
import com.zenrolio.LocalServices;
import com.zenrolio.HttpAsyncService;
import com.zenrolio.R;
import com.zenrolio.bookshelf.ShelfScreen;
import com.zenrolio.document.SchoolInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older tab UI as the program runs it: the login screen started by its action (as the
 * reader's certificate check sends it), the school picked in its list, then the tab screen with
 * each tab's host and the screens that host shows.
 */
public class TabScreens {
	/**
	 * The action the login screen is registered under; the package manager resolves it to a class.
	 */
	public static final String LOGIN_ACTION = "com.zenrolio.ui.LoginActivity";

	/** The login screen, started by its action. */
	public static LoginActivity loginScreen() throws Exception {
		Intent intent = new Intent(LOGIN_ACTION);
		// The resolved class name makes the intent explicit, so Start.launch gets a concrete
		// component.
		intent.setClassName(RuntimeEnvironment.getApplication(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return (LoginActivity) Start.launch(intent);
	}

	/** The school list the login screen opens, once it shows the school. */
	public static SelectSchoolActivity schoolList(LoginActivity login, final String name) throws Exception {
		// Clicking the school field starts the list for a result; it is only recorded, not run.
		login.findViewById(R.id.etSelectSchools).performClick();
		// The recorded intent is launched here by hand, since Robolectric does not start the list
		// itself.
		final SelectSchoolActivity select = (SelectSchoolActivity) Start.launch(
				shadowOf(login).getNextStartedActivityForResult().intent);
		// Robolectric keeps the start in its list of all starts too, newest first: taken off, so that
		// a slow login's tab screen is not mistaken for this list
		shadowOf(login).getNextStartedActivity();
		// The list fills from the stub server on a worker, so the wait lasts until the school's
		// row is there.
		waitFor(new Condition() {
			public boolean holds() {
				return position(select, name) >= 0;
			}
		});
		// The list is laid out so its rows exist as child views for the click.
		ShelfScreen.layout(select);
		return select;
	}

	/** The row of the school in the list, or -1. */
	public static int position(SelectSchoolActivity select, String name) {
		ListView list = (ListView) select.findViewById(R.id.lvSchools);
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			// Rows are maps; the null check skips a row with no "schoolInfo" entry.
			SchoolInfo school = (SchoolInfo) ((Map<?, ?>) list.getAdapter().getItem(p)).get("schoolInfo");
			if (school != null && school.getName().equals(name))
				return p;
		}
		// Returns -1 when the school is absent, for example if the list never loaded within
		// waitFor's limit.
		return -1;
	}

	/** Picks the school in the school list the login screen opens, and goes back to the login. */
	public static void chooseSchool(LoginActivity login, String name) throws Exception {
		SelectSchoolActivity select = schoolList(login, name);
		ListView list = (ListView) select.findViewById(R.id.lvSchools);
		int position = position(select, name);
		// getChildAt counts from the first visible row, so the position is shifted: row 5 with row
		// 3 first visible is child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		// Back finishes the list with the result the click set; receiveResult delivers it to the
		// login as the system would.
		select.onBackPressed();
		shadowOf(login).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** Types the account into the login screen and presses the login button. */
	public static void enter(LoginActivity login, String username, String password) {
		((EditText) login.findViewById(R.id.etUsername)).setText(username);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		// The login request runs asynchronously; main waits for the tab screen it starts.
		login.findViewById(R.id.btnLogin).performClick();
	}

	/** Logs in from the login screen and opens the tab screen it starts, with its cover service. */
	public static MainActivity login(String school, String username, String password) throws Exception {
		LoginActivity login = loginScreen();
		chooseSchool(login, school);
		enter(login, username, password);
		return main(login);
	}

	/** The home tab's host, with reader 20130001 of 宁波大学 logged in and the tab screen laid out. */
	public static ActivityGroup homeHost() throws Exception {
		// The account every tab test logs in with.
		MainActivity main = login("宁波大学", "20130001", "nbu123");
		ActivityGroup host = tab(main, MainActivity.TAG_HOME);
		ShelfScreen.layout(main);
		return host;
	}

	/** The tab screen the login screen starts, with the services the tab screen starts. */
	public static MainActivity main(Activity login) throws Exception {
		Intent next = Start.settle(login);
		// A null intent means the login started no screen; the assert reports that instead of
		// failing inside launch.
		assertNotNull("the login starts the tab screen", next);
		MainActivity main = (MainActivity) Start.launch(next);
		// The tab screen starts services as it opens, and Robolectric only records them.
		startServices();
		return main;
	}

	/** Creates the services that were started, as the system would. */
	@SuppressWarnings("unchecked")
	public static void startServices() throws Exception {
		Intent started;
		// Each call removes one recorded start, so the loop ends once the queue is empty,
		// including starts made by the services created here.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = RuntimeEnvironment.getApplication().getPackageManager().resolveService(started, 0).serviceInfo.name;
			// The class comes from the manifest, hence the unchecked cast; startCommand runs with
			// flags 0 and start id 1.
			Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create().startCommand(0, 1);
		}
		// Work posted while the services were created runs before returning.
		settle();
	}

	/**
	 * Gives the app the binders of its local services (Robolectric binds none by itself): the
	 * HTTP client and the download manager, which the path request and the tab screen bind.
	 */
	public static void bindServices() {
		// Both binders are registered under their actions; tests bind them before logging in.
		LocalServices.bind(HttpAsyncService.class, ConstantModule.HttpServerAction);
		LocalServices.bind(BookDownloadManager.class, ConstantModule.BookDownloadManagerAction);
	}

	/**
	 * Answers the path request the tab screen asked for (a book:// link): the path request screen
	 * asks the path server and its result goes back to the tab screen.
	 */
	public static void answerPathRequest(MainActivity main) throws Exception {
		// The tab screen started the path request for a result; its recorded intent is taken here.
		Intent request = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
		Activity path = Start.launch(request);
		// Polls for up to 400 rounds of 50 ms, settling after each sleep so the screen's callbacks
		// run. Once the limit passes, whatever result it has set so far is used.
		for (int i = 0; i < 400 && !path.isFinishing(); i++) {
			Thread.sleep(50);
			settle();
		}
		// The path screen's result reaches the tab screen as onActivityResult would on a device.
		shadowOf((Activity) main).receiveResult(request, shadowOf(path).getResultCode(), shadowOf(path).getResultIntent());
		settle();
	}

	/** The screen of the tab (a host, or the catalogue), shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(MainActivity main, String tag) {
		// Switching tabs creates the tab's activity, and the settle lets it run its start-up work.
		main.getTabHost().setCurrentTabByTag(tag);
		settle();
		// The cast is unchecked; a wrong type fails at the caller's assignment.
		return (T) main.getCurrentActivity();
	}

	/** The screen a tab's host shows. */
	public static Activity current(ActivityGroup host) {
		settle();
		// The host shows whichever activity its local manager last started.
		return host.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the main looper and lets worker threads answer, until the condition holds or 20 s passed. */
	public static void waitFor(Condition condition) throws Exception {
		// The condition is checked before each round, so one already true costs only the final
		// settle; after 400 rounds of 50 ms the method returns without failing.
		for (int i = 0; i < 400 && !condition.holds(); i++) {
			settle();
			Thread.sleep(50);
		}
		// Runs the work posted during the last round before the caller reads the screen.
		settle();
	}

	public interface Condition {
		/**
		 * The check may throw, so conditions can call helpers that throw.
		 */
		boolean holds() throws Exception;
	}

	public static void settle() {
		// Runs every task queued on the main looper that is due now; delayed tasks stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the screen's animations run to their end. */
	public static void animate() {
		// Advancing the looper's clock by one second runs the delayed tasks that end animations.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The texts a view shows, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// An invisible view adds nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// Buttons are TextViews too, so their labels appear; an empty text still adds a newline.
		if (view instanceof TextView)
			sb.append(((TextView) view).getText()).append('\n');
		// Children are visited in order, depth first, so the lines follow the layout's order.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				sb.append(texts(group.getChildAt(i)));
		}
		return sb.toString();
	}
}

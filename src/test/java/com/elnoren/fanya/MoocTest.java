/*
 * Robolectric tests of the MOOC module's screens: the channel entry from the portal, class and
 * course grids, chapters and their card pager, notes, discussions, notices, classmates, login and
 * logout, and the error views. Each test resets the singletons, starts the StubServer and clears
 * the MOOC statics. Most then store a user with logIn and drive screens with launch, idle and
 * started. Answers come back on worker threads, so the helpers advance the main looper in 50 ms
 * steps and sleep between rounds, for up to 400 rounds, until a Check holds. Lists are read back
 * through their adapters and compared with the data the server returns.
 */
package com.elnoren.fanya;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.widget.FragmentPagerHost;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.aphone.ui.courselist.MyClassActivity;
import com.elnoren.fanya.aphone.ui.courselist.OpenClassActivity;
import com.elnoren.fanya.aphone.ui.courselist.SchoolCoursesActivity;
import com.elnoren.fanya.aphone.ui.discuss.DiscussDetailActivity;
import com.elnoren.fanya.aphone.ui.discuss.MyClassDiscussActivity;
import com.elnoren.fanya.aphone.ui.notice.NoticeActivity;
import com.elnoren.fanya.aphone.ui.notice.NoticeGroupActivity;
import com.elnoren.fanya.aphone.ui.user.ClassmateActivity;
import com.elnoren.fanya.aphone.ui.user.ClassmateGroupActivity;
import com.elnoren.fanya.aphone.ui.user.UserActivity;
import com.elnoren.fanya.aphone.ui.user.BaseUserInfoActivity;
import com.elnoren.fanya.aphone.ui.user.LoginActivity;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.fanya.common.model.User;
import com.gartetor.ningbo.GarteTorMainActivity;
import com.gartetor.ningbo.MoocMainActivity;
import com.gartetor.school.SaveLoginInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrolio.Singletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MOOC channel against the stand-in MOOC server, with the MOOC user of the stand-in portal's
 * reader2 (student 50002 of school 201) logged in. The tab screens run in MoocMainActivity's TabHost.
 */
@RunWith(RobolectricTestRunner.class)
public class MoocTest {
	/** The MOOC part of the portal's login result (msg.other.mooc). */
	static final String MOOC_USER = "{\"cxid\":\"50002\",\"uid\":\"50002\",\"uname\":\"reader2\",\"moocUname\":\"reader2\",\"realname\":\"李华\",\"roleid\":\"3\",\"schoolid\":\"201\",\"schoolName\":\"浙江万里学院\"}";

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		StubServer.start();
		clearMoocState();
	}

	/** MoocConfig caches its user and Global keeps the course in statics, which outlive a test. */
	@After
	public void clearMoocState() {
		MoocConfig.setUser(app(), null);
		Global.curCourse = null;
		Global.curClazz = null;
		Global.myClazzList = null;
		Global.updateClazz = false;
		// The pager's static chapter id is cleared together with Global's fields so each test
		// opens its chapter from nothing.
		KnowledgePagerActivity.chapterId = null;
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores the MOOC user and school as NingboSubscriptionFragment.parseMoocLoginInfo does. */
	static void logIn(String moocJson) {
		// Only jsonString is set. The user id later read through MoocConfig.getUserid comes from
		// this JSON, as the channel test checks.
		User user = new User();
		user.jsonString = moocJson;
		MoocConfig.setUser(app(), user);
		// The school is stored on its own, with id 201 to match schoolid in the JSON.
		Site site = new Site();
		site.id = "201";
		site.name = "浙江万里学院";
		MoocConfig.setSchool(app(), site);
	}

	static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
		// setup() drives the activity through create, start, resume and visible, so the returned
		// screen is on display.
		return Robolectric.buildActivity(type, intent).setup();
	}

	@SuppressWarnings("unchecked")
	static Activity launch(Intent intent) throws Exception {
		// The class is loaded from the intent's component name, so any intent a screen started can
		// be launched without knowing its type.
		Activity activity = controller((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).get();
		// Without a check, idle runs a few rounds so that the first requests can post their
		// results.
		idle(activity, null);
		return activity;
	}

	static Activity launch(Class<? extends Activity> type) throws Exception {
		return launch(new Intent(app(), type));
	}

	/** Runs the main looper and the worker threads until done() holds, or for up to twenty seconds. */
	static void idle(Activity activity, Check done) throws Exception {
		for (int i = 0; i < 400; i++) {
			// idleFor moves the looper's clock on by 50 ms, so delayed posts that fall due in that
			// time run too, not only ready ones.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			// With no check it returns when i reaches 5, after six 50 ms looper advances and five
			// sleeps.
			if (done == null ? i > 4 : done.holds())
				return;
			// The real sleep lets worker threads, which the looper does not run, make progress
			// between rounds.
			Thread.sleep(50);
		}
	}

	interface Check {
		boolean holds() throws Exception;
	}

	/** Waits for the activity to start another and returns the intent. */
	static Intent started(Activity activity) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			// getNextStartedActivity takes the intent off Robolectric's queue, so the next call
			// returns only a later start.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
		}
		// Fails after about 20 s instead of returning null, so callers can use the result
		// directly.
		throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
	}

	static List<String> texts(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh through the adapter, so the texts are what the adapter
			// binds, whatever is on screen; rows without the id are skipped.
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(id);
			if (text != null)
				texts.add(text.getText().toString());
		}
		return texts;
	}

	/** My classes, a course opened from them, and the course's chapter list. */
	static Activity openMyCourse(int position) throws Exception {
		// My classes is reached through the MOOC main screen's tab, as a user reaches it.
		Activity myClass = launchTab(R.string.my_class);
		final AdapterView<?> grid = (AdapterView<?>) myClass.findViewById(R.id.gv_course);
		idle(myClass, new Check() {
			public boolean holds() {
				return grid.getAdapter().getCount() > 0;
			}
		});
		// A click with a null view still runs the grid's item listener for that position.
		grid.performItemClick(null, position, 0);
		Intent intent = started(myClass);
		// Checks that the click opened the course screen before launching it.
		assertEquals(CourseKnowledgeActivity.class.getName(), intent.getComponent().getClassName());
		return launch(intent);
	}

	static KnowledgePagerActivity openChapter(Activity course, int position) throws Exception {
		ListView chapters = (ListView) course.findViewById(R.id.listView);
		chapters.performItemClick(null, position, 0);
		final KnowledgePagerActivity pager = (KnowledgePagerActivity) launch(started(course));
		idle(pager, new Check() {
			public boolean holds() {
				// A page count above zero means the chapter's cards have arrived.
				return pager.getPagerHost().getPagerCount() > 0;
			}
		});
		return pager;
	}

	static List<String> pageIndicators(KnowledgePagerActivity pager) {
		List<String> pages = new ArrayList<String>();
		// The pager widget's children are the page indicators, and each shows its page title in
		// R.id.title.
		ViewGroup strip = pager.getPagerHost().getPagerWidget();
		for (int i = 0; i < strip.getChildCount(); i++)
			pages.add(((TextView) strip.getChildAt(i).findViewById(R.id.title)).getText().toString());
		return pages;
	}

	/** The MOOC screen, with the tab labelled label chosen: the screen that its TabHost shows. */
	static Activity launchTab(int label) throws Exception {
		TabActivity tabs = (TabActivity) launch(MoocMainActivity.class);
		return showTab(tabs, label);
	}

	static Activity showTab(TabActivity tabs, int label) throws Exception {
		// Tabs are tagged with their label strings, so a label resource is enough to select a tab.
		tabs.getTabHost().setCurrentTabByTag(tabs.getString(label));
		// getCurrentActivity returns the child activity that the TabHost hosts for the chosen tab.
		Activity screen = tabs.getCurrentActivity();
		idle(screen, null);
		return screen;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void moocChannelStoresThePortalsMoocUserAndOpensTheThreeTabs() throws Exception {
		// The portal login is saved as the app stores it, with MOOC_USER nested under
		// msg.other.mooc where the channel reads it.
		SaveLoginInfo.saveUserInfo(app(), "reader2", "wanli", 2, 201);
		SaveLoginInfo.saveLoginResultStr(app(), "{\"result\":1,\"msg\":{\"other\":{\"mooc\":" + MOOC_USER + "}}}");
		Intent home = new Intent(app(), GarteTorMainActivity.class);
		// Only built through setup and not idled; the channel list loads afterwards, so the check
		// below waits for it.
		Activity main = controller(GarteTorMainActivity.class, home).get();
		final ListView channels = (ListView) main.findViewById(com.zenrolio.R.id.lv_channels);
		idle(main, new Check() {
			public boolean holds() {
				return channels.getAdapter() != null && channels.getAdapter().getCount() > 0;
			}
		});
		// The first channel is expected to be the MOOC one; the assertion on the started class
		// checks this.
		channels.performItemClick(null, 0, 0);
		Intent mooc = started(main);
		assertEquals(MoocMainActivity.class.getName(), mooc.getComponent().getClassName());
		// Opening the channel has already stored the user and the school, before the MOOC screen
		// even starts.
		assertEquals("50002", MoocConfig.getUserid(app()));
		assertEquals("201", MoocConfig.getSchool(app()).id);

		MoocMainActivity tabs = (MoocMainActivity) launch(mooc);
		// Three tabs: my classes, course selection and notices. My classes is current when the
		// screen opens.
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals(tabs.getString(R.string.my_class), tabs.getTabHost().getCurrentTabTag());
		assertTrue(tabs.getCurrentActivity() instanceof MyClassActivity);
		assertTrue(showTab(tabs, R.string.select_course) instanceof SchoolCoursesActivity);
		// isShown checks that the selected tab's content is actually visible after the switch.
		assertTrue(tabs.getTabHost().getCurrentView().isShown());
		assertTrue(showTab(tabs, R.string.mooc_notice2) instanceof NoticeGroupActivity);
	}

	@Test
	public void myClassesListTheStudentsCourses() throws Exception {
		logIn(MOOC_USER);
		Activity myClass = launchTab(R.string.my_class);
		final AdapterView<?> grid = (AdapterView<?>) myClass.findViewById(R.id.gv_course);
		idle(myClass, new Check() {
			public boolean holds() {
				return grid.getAdapter().getCount() > 0;
			}
		});
		List<String> names = new ArrayList<String>();
		// Null items are skipped so only real classes enter the comparison.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (grid.getAdapter().getItem(i) != null)
				names.add(((Clazz) grid.getAdapter().getItem(i)).course.name);
		// Order matters: the names must come in the order the server lists the student's classes.
		assertEquals(Arrays.asList("高等数学", "大学英语"), names);
	}

	@Test
	public void schoolCoursesListTheSchoolsOptionalCourses() throws Exception {
		logIn(MOOC_USER);
		Activity school = launchTab(R.string.select_course);
		final AdapterView<?> grid = (AdapterView<?>) school.findViewById(R.id.gv_course);
		idle(school, new Check() {
			public boolean holds() {
				return grid.getAdapter().getCount() > 0;
			}
		});
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (grid.getAdapter().getItem(i) != null)
				names.add(((Course) grid.getAdapter().getItem(i)).name);
		assertEquals(Arrays.asList("高等数学", "大学英语", "线性代数"), names);
	}

	@Test
	public void aCourseOpensItsChapters() throws Exception {
		logIn(MOOC_USER);
		final Activity course = openMyCourse(0);
		assertEquals("高等数学", text(course, R.id.course_title));
		ListView chapters = (ListView) course.findViewById(R.id.listView);
		// The list holds chapter headings and their sections in one run, in server order.
		assertEquals(Arrays.asList("函数与极限", "函数", "数列的极限", "函数的连续性", "导数与微分", "导数的概念"),
				texts(chapters, R.id.title));
		// A student of the class gets the notes and the discussion.
		assertEquals(View.VISIBLE, course.findViewById(R.id.btn_note).getVisibility());
		assertEquals(View.VISIBLE, course.findViewById(R.id.btn_discuss).getVisibility());
	}

	@Test
	public void aChaptersCardsPageOnToTheNextOpenChapterPastLockedOnes() throws Exception {
		logIn(MOOC_USER);
		Activity course = openMyCourse(0);
		// Position 1 is the second row, the first section under the first heading, as the title
		// check on 1.1 confirms.
		final KnowledgePagerActivity pager = openChapter(course, 1);
		// The chapter's two cards and its note page sit between the empty edge pages firstCard and
		// lastCard.
		assertEquals(Arrays.asList("firstCard", "1.函数的概念", "2.函数的性质", "3.笔记", "lastCard"), pageIndicators(pager));
		assertTrue(text(pager, R.id.chapter_title).endsWith("1.1 函数"));

		// Past the last page comes the next chapter.
		final FragmentPagerHost host = pager.getPagerHost();
		// Moving onto the last edge page makes the pager load the next chapter in the same screen.
		host.setCurrentPager(host.getPagerCount() - 1);
		idle(pager, new Check() {
			public boolean holds() {
				return text(pager, R.id.chapter_title).endsWith("1.2 数列的极限");
			}
		});
		// The next chapter brings its own set of pages.
		assertEquals(Arrays.asList("firstCard", "1.极限的定义", "2.笔记", "lastCard"), pageIndicators(pager));

		// The locked 1.3 and the heading 2 are passed over.
		host.setCurrentPager(host.getPagerCount() - 1);
		idle(pager, new Check() {
			public boolean holds() {
				return text(pager, R.id.chapter_title).endsWith("2.1 导数的概念");
			}
		});
		// idle never fails on its own, so the title is asserted again after the wait.
		assertTrue(text(pager, R.id.chapter_title).endsWith("2.1 导数的概念"));
	}

	@Test
	public void aNoteSavedOnAChapterAppearsInTheCoursesNotes() throws Exception {
		logIn(MOOC_USER);
		Activity course = openMyCourse(0);
		ListView chapters = (ListView) course.findViewById(R.id.listView);
		// Position 2 is the section that the note's label checked below refers to.
		chapters.performItemClick(null, 2, 0);
		// Built through a kept controller so that the screen can be paused later.
		final ActivityController<KnowledgePagerActivity> controller = controller(KnowledgePagerActivity.class, started(course));
		final KnowledgePagerActivity pager = controller.get();
		idle(pager, new Check() {
			public boolean holds() {
				return pager.getPagerHost().getPagerCount() > 0;
			}
		});
		// Index 2 is the note page of this chapter's four pages: edge, card, note, edge.
		pager.getPagerHost().setCurrentPager(2);
		idle(pager, new Check() {
			public boolean holds() {
				// The note editor exists only after its page's fragment has been made.
				return pager.findViewById(R.id.et_note) != null;
			}
		});
		// nanoTime makes the note unique, so a note left on the server by an earlier run cannot
		// match.
		String note = "极限 note " + System.nanoTime();
		((EditText) pager.findViewById(R.id.et_note)).setText(note);
		// The note is saved when the screen pauses; no save button is pressed.
		controller.pause();
		idle(pager, null);

		course.findViewById(R.id.btn_note).performClick();
		Activity notes = launch(started(course));
		final ListView list = (ListView) notes.findViewById(R.id.lv_note);
		idle(notes, new Check() {
			public boolean holds() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// The newest note comes first and carries its section's label.
		assertEquals(note, texts(list, R.id.tv_note).get(0).trim());
		assertEquals("第1.2节", texts(list, R.id.tv_label).get(0));
	}

	@Test
	public void aChaptersCardAndNoteKeepTheirPagesWhenTheScreenIsRecreated() throws Exception {
		logIn(MOOC_USER);
		Activity course = openMyCourse(0);
		((ListView) course.findViewById(R.id.listView)).performItemClick(null, 2, 0);
		ActivityController<KnowledgePagerActivity> controller = controller(KnowledgePagerActivity.class, started(course));
		final KnowledgePagerActivity pager = controller.get();
		idle(pager, new Check() {
			public boolean holds() {
				return pager.findViewById(R.id.et_note) != null;
			}
		});
		// the system makes the screen again (a rotation) and restores its pages' fragments
		controller.recreate();
		// recreate makes a new activity, so the fragment manager comes from controller.get() and
		// not from pager.
		FragmentManager fm = controller.get().getSupportFragmentManager();
		// Restored page fragments are found by tags of the form name#position, here a card id and,
		// below, the note label.
		WebView card = (WebView) fm.findFragmentByTag("400131#1").getView().findViewById(R.id.wvCard);
		// The re-created card fragment loaded its HTML again from its arguments; the shadow
		// records the last data loaded.
		assertTrue(shadowOf(card).getLastLoadDataWithBaseURL().data.contains("存在N"));
		final TextView label = (TextView) fm.findFragmentByTag(pager.getString(R.string.note) + "#2").getView().findViewById(R.id.tv_label);
		// The label fills in after re-creation, so it is waited for before the assertion.
		idle(pager, new Check() {
			public boolean holds() {
				return label.getText().length() > 0;
			}
		});
		assertEquals("第1.2节", label.getText().toString());
	}

	@Test
	public void aDiscussionPostedAppearsWithItsReplyAndPraise() throws Exception {
		logIn(MOOC_USER);
		Activity course = openMyCourse(0);
		course.findViewById(R.id.btn_discuss).performClick();
		Intent discussIntent = started(course);
		Activity discuss = launch(discussIntent);

		// Opens the screen for writing a new discussion.
		discuss.findViewById(R.id.discuss_new).performClick();
		final Activity write = launch(started(discuss));
		String title = "问题 " + System.nanoTime();
		((EditText) write.findViewById(R.id.title)).setText(title);
		((EditText) write.findViewById(R.id.content)).setText("导数和微分有什么区别？");
		write.findViewById(R.id.publish).performClick();
		idle(write, new Check() {
			public boolean holds() {
				return write.isFinishing();
			}
		});
		// The message tells what failed when publishing does not finish within the wait.
		assertTrue("the new discussion is published", write.isFinishing());

		// Back on the list, the new discussion comes first.
		final MyClassDiscussActivity list = (MyClassDiscussActivity) launch(discussIntent);
		final ListView lv = (ListView) list.findViewById(R.id.lv_discuss);
		idle(list, new Check() {
			public boolean holds() {
				return lv.getAdapter().getCount() > 0;
			}
		});
		assertEquals(title, texts(lv, R.id.tv_title).get(0));
		// The row is built once and clicked directly; its buttons update on this same view, which
		// the waits below watch.
		View row = lv.getAdapter().getView(0, null, lv);
		final Button praise = (Button) row.findViewById(R.id.btn_support);
		// A new discussion starts with no praise.
		assertEquals("0", praise.getText().toString());
		praise.performClick();
		idle(list, new Check() {
			public boolean holds() {
				return "1".equals(praise.getText().toString());
			}
		});
		// Reply opens an input on the list screen itself, not a new activity.
		row.findViewById(R.id.btn_reply).performClick();
		((EditText) list.findViewById(R.id.et_reply)).setText("区别在于增量。");
		list.findViewById(R.id.btn_reply_send).performClick();
		// The reply button shows the reply count, which must reach 1 once the reply is sent.
		final Button reply = (Button) row.findViewById(R.id.btn_reply);
		idle(list, new Check() {
			public boolean holds() {
				return "1".equals(reply.getText().toString());
			}
		});

		// The server has both: a new list shows them, and the discussion shows its reply.
		Activity again = launch(discussIntent);
		ListView lv2 = (ListView) again.findViewById(R.id.lv_discuss);
		// Without a check, idle runs a few rounds before the list is read.
		idle(again, null);
		assertEquals(title, texts(lv2, R.id.tv_title).get(0));
		View row2 = lv2.getAdapter().getView(0, null, lv2);
		assertEquals("1", ((Button) row2.findViewById(R.id.btn_support)).getText().toString());
		assertEquals("1", ((Button) row2.findViewById(R.id.btn_reply)).getText().toString());
		// Clicking the row opens the discussion's detail screen with its replies.
		row2.performClick();
		Intent detailIntent = started(again);
		assertEquals(DiscussDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		Activity detail = launch(detailIntent);
		final ListView replies = (ListView) detail.findViewById(R.id.lv_discuss);
		idle(detail, new Check() {
			public boolean holds() {
				return replies.getAdapter().getCount() > 0;
			}
		});
		assertEquals(Arrays.asList("区别在于增量。"), texts(replies, R.id.tv_content));
		assertEquals(Arrays.asList("李华"), texts(replies, R.id.tv_creator));
	}

	@Test
	public void noticesAreGroupedByTheStudentsCourses() throws Exception {
		logIn(MOOC_USER);
		Activity notices = launchTab(R.string.mooc_notice2);
		final ListView groups = (ListView) notices.findViewById(R.id.lv_notice_group);
		idle(notices, new Check() {
			public boolean holds() {
				return groups.getAdapter().getCount() > 0;
			}
		});
		// Newest first; a course the student does not take has no group.
		assertEquals(Arrays.asList("高等数学", "大学英语"), texts(groups, R.id.tv_name));
		groups.performItemClick(null, 0, 0);
		Activity course = launch(started(notices));
		assertEquals(NoticeActivity.class, course.getClass());
		assertEquals("高等数学", text(course, R.id.tv_title));
		// The course's notices are listed by title, newest first.
		assertEquals(Arrays.asList("期中考试", "第一章作业"), texts((ListView) course.findViewById(R.id.lv_notice), R.id.tv_title));
	}

	@Test
	public void classmatesListWithoutTheUser() throws Exception {
		logIn(MOOC_USER);
		// Launched directly rather than from the personal centre.
		Activity groups = launch(ClassmateGroupActivity.class);
		final ListView classes = (ListView) groups.findViewById(R.id.lv_clazz);
		idle(groups, new Check() {
			public boolean holds() {
				return classes.getAdapter().getCount() > 0;
			}
		});
		classes.performItemClick(null, 0, 0);
		Intent intent = started(groups);
		assertEquals(ClassmateActivity.class.getName(), intent.getComponent().getClassName());
		Activity classmates = launch(intent);
		final ListView list = (ListView) classmates.findViewById(R.id.lv_classmate);
		idle(classmates, new Check() {
			public boolean holds() {
				return list.getAdapter().getCount() > 0;
			}
		});
		assertEquals("高等数学", text(classmates, R.id.tv_title));
		// Only the two other students of the class are listed.
		assertEquals(Arrays.asList("王芳", "张伟"), texts(list, R.id.tv_name));
	}

	@Test
	public void aFailedAnswerShowsTheRetryViewAndRetryLoadsAgain() throws Exception {
		// A user the MOOC server does not know: it answers 404.
		logIn(MOOC_USER.replace("50002", "89999"));
		Activity myClass = launchTab(R.string.my_class);
		final View loading = myClass.findViewById(R.id.loading_view);
		final TextView retry = (TextView) myClass.findViewById(R.id.retry);
		idle(myClass, new Check() {
			public boolean holds() {
				return retry.getVisibility() == View.VISIBLE;
			}
		});
		// The loading view stays visible on error and shows the retry text.
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertTrue(retry.getText().toString().startsWith(myClass.getString(R.string.error_data)));

		// Storing the known user before the retry lets the same screen load successfully.
		logIn(MOOC_USER);
		retry.performClick();
		final AdapterView<?> grid = (AdapterView<?>) myClass.findViewById(R.id.gv_course);
		idle(myClass, new Check() {
			public boolean holds() {
				return grid.getAdapter().getCount() > 0;
			}
		});
		// The loading view is gone once the courses have arrived.
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void anEmptyChapterAnswerShowsTheRetryView() throws Exception {
		logIn(MOOC_USER);
		Activity course = openMyCourse(0);
		// A chapter the server has no such node for answers {"data":[]}.
		Global.curCourse.chapterList.get(1).id = "49999";
		ListView chapters = (ListView) course.findViewById(R.id.listView);
		chapters.performItemClick(null, 1, 0);
		final KnowledgePagerActivity pager = (KnowledgePagerActivity) launch(started(course));
		final TextView retry = (TextView) pager.findViewById(R.id.retry);
		idle(pager, new Check() {
			public boolean holds() {
				return retry.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.VISIBLE, pager.findViewById(R.id.loading_view).getVisibility());
		// No pages are made from an empty answer.
		assertEquals(0, pager.getPagerHost().getPagerCount());
	}

	/** The module's own main screen, started by its name as Android would start it. */
	static TabActivity launchMain() throws Exception {
		// The component is given as a class name string in the app's package, and launch loads the
		// class by that name.
		return (TabActivity) launch(new Intent().setClassName(app(), "com.elnoren.fanya.aphone.ui.MainActivity"));
	}

	@Test
	public void theModulesMainScreenStartedByNameShowsItsFourTabs() throws Exception {
		logIn(MOOC_USER);
		TabActivity tabs = launchMain();
		// Four tabs: my classes, open classes, notices and personal centre.
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertTrue(tabs.getCurrentActivity() instanceof MyClassActivity);
		assertTrue(showTab(tabs, R.string.open_class) instanceof OpenClassActivity);
		assertTrue(tabs.getTabHost().getCurrentView().isShown());
		assertTrue(showTab(tabs, R.string.mooc_notice2) instanceof NoticeGroupActivity);
		assertTrue(showTab(tabs, R.string.personal_center) instanceof UserActivity);
	}

	static AdapterView<?> courses(Activity screen) throws Exception {
		final AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.gv_course);
		idle(screen, new Check() {
			public boolean holds() {
				return grid.getAdapter().getCount() > 0;
			}
		});
		return grid;
	}

	@Test
	public void openCoursesListTheRecommendedCoursesAndOpenTheirChapters() throws Exception {
		// Runs with no MOOC user stored.
		Activity open = showTab(launchMain(), R.string.open_class);
		AdapterView<?> grid = courses(open);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (grid.getAdapter().getItem(i) != null)
				names.add(((Course) grid.getAdapter().getItem(i)).name);
		assertEquals(Arrays.asList("高等数学", "中国古代史"), names);

		grid.performItemClick(null, 1, 0);
		Intent intent = started(open);
		assertEquals(CourseKnowledgeActivity.class.getName(), intent.getComponent().getClassName());
		// The open courses screen marks the course it opens with the extra from = 2.
		assertEquals(2, intent.getIntExtra("from", 0));
		Activity course = launch(intent);
		assertEquals("中国古代史", text(course, R.id.course_title));
		assertEquals(Arrays.asList("先秦", "夏商周"), texts((ListView) course.findViewById(R.id.listView), R.id.title));
	}

	@Test
	public void anUnreadableCourseProfileShowsErrorData() throws Exception {
		Activity open = showTab(launchMain(), R.string.open_class);
		AdapterView<?> grid = courses(open);
		// A course the server has no profile for answers {"data":[]}.
		((Course) grid.getAdapter().getItem(0)).id = "3999";
		grid.performItemClick(null, 0, 0);
		idle(open, new Check() {
			public boolean holds() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(open.getString(R.string.error_data), ShadowToast.getTextOfLatestToast());
		// After the error no screen is started and no current course is kept.
		assertNull(shadowOf(open).getNextStartedActivity());
		assertNull(Global.curCourse);
	}

	/** Logged out at school 201: the open courses offer the module's own login. */
	static Activity openLogin() throws Exception {
		// logIn and then clearing the user leaves the school stored but no user, which is the
		// logged-out state at school 201.
		logIn(MOOC_USER);
		MoocConfig.setUser(app(), null);
		Activity open = showTab(launchMain(), R.string.open_class);
		Button login = (Button) open.findViewById(R.id.btn_login);
		// The login button is visible only while no user is logged in.
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		Intent intent = started(open);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		Activity screen = launch(intent);
		assertEquals("浙江万里学院", text(screen, R.id.school_name));
		return screen;
	}

	static void logInAs(final Activity login, String name, String password) throws Exception {
		((EditText) login.findViewById(R.id.username)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		idle(login, new Check() {
			public boolean holds() {
				// Stops either on success, when the screen finishes, or on refusal, when a toast
				// appears.
				return login.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
	}

	@Test
	public void theLoginOfTheOpenCoursesLogsTheStudentIn() throws Exception {
		Activity login = openLogin();
		logInAs(login, "reader2", "wanli");
		assertTrue(login.isFinishing());
		assertEquals("50002", MoocConfig.getUserid(app()));
		assertEquals("李华", MoocConfig.getUser(app()).name);
		// The stored credentials keep the username in their email field.
		assertEquals("reader2", MoocConfig.getUsernameAndPassword(app()).email);
	}

	@Test
	public void aPasswordWithAmpersandAndPlusLogsIn() throws Exception {
		Activity login = openLogin();
		// & and + have special meaning in form encoding; a successful login shows they reach the
		// server intact.
		logInAs(login, "student4", "mooc&7+8");
		assertTrue(login.isFinishing());
		assertEquals("80004", MoocConfig.getUserid(app()));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		Activity login = openLogin();
		logInAs(login, "reader2", "wrong");
		assertEquals(login.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A refused login stores no user.
		assertFalse(MoocConfig.isLogin(app()));
	}

	@Test
	public void thePersonalCentreShowsTheUserRefreshedFromTheServer() throws Exception {
		// A stale name is stored; the saved credentials log in again on resume.
		logIn(MOOC_USER.replace("李华", "李小华"));
		// The saved credentials let the screen log in again on resume and replace the stale name.
		MoocConfig.setUsernameAndPassword(app(), "reader2", "wanli");
		final Activity user = showTab(launchMain(), R.string.personal_center);
		idle(user, new Check() {
			public boolean holds() {
				return "李华".equals(text(user, R.id.tv_name));
			}
		});
		assertEquals("李华", text(user, R.id.tv_name));
		assertEquals("reader2", text(user, R.id.tv_account));
		// The image loader keys the avatar by its address and size.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) user.findViewById(R.id.icon_user))
				.startsWith("http://mooc.example/u/28/50002_"));
		// The refreshed user is also stored back in MoocConfig.
		assertEquals("李华", MoocConfig.getUser(app()).name);

		user.findViewById(R.id.vg_base_info).performClick();
		Activity info = launch(started(user));
		assertEquals(BaseUserInfoActivity.class, info.getClass());
		assertEquals("李华", text(info, R.id.tv_name));
		// The classmate row starts the classmate groups screen.
		user.findViewById(R.id.vg_classmate).performClick();
		assertEquals(ClassmateGroupActivity.class.getName(), started(user).getComponent().getClassName());
	}

	@Test
	public void logoutClearsTheUserAndOpensTheOpenCourses() throws Exception {
		logIn(MOOC_USER);
		Activity user = showTab(launchMain(), R.string.personal_center);
		// Logout finishes the user screen and starts the open courses.
		user.findViewById(R.id.logout).performClick();
		Intent intent = started(user);
		assertEquals(OpenClassActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(user.isFinishing());
		assertFalse(MoocConfig.isLogin(app()));
		Activity open = launch(intent);
		// The login button confirms the open courses now see no user.
		assertEquals(View.VISIBLE, open.findViewById(R.id.btn_login).getVisibility());
	}
}

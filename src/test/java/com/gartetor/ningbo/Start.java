/*
 * Follows the app from one screen to the next. startIntent builds the first intent, launch creates
 * the activity it names, and settle runs the main looper until that activity or the application
 * starts another, returning an intent that has a component. start chains these steps at most 20
 * times, then renders the last decor view and prints its texts. launch and settle are public
 * static, so OpenShareTest and MessageCenterTest walk screens the same way.
 */
package com.gartetor.ningbo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, as Android would: the launcher, or the activity named by
 * -Dstart.activity, or the screen that answers the action -Dstart.action. It follows each
 * activity started, then prints the texts of the last screen and saves it as start.png in the
 * build folder.
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.start();
		// loads the native graphics here: first used by a screen's worker threads at once, they abort the JVM
		BitmapFactory.decodeFile(new File(StubServer.dataDir(), "scholar/cover.png").getPath());
		Intent intent = startIntent();
		Activity activity = launch(intent);
		// Twenty hops bound a chain of screens that keep starting one another. The loop also ends
		// at the first screen that starts nothing within settle's wait.
		for (int i = 0; i < 20; i++) {
			Intent next = settle(activity);
			if (next == null)
				break;
			System.out.println("started: " + next);
			activity = launch(next);
		}
		System.out.println("screen: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		// build.dir comes from the command line; without it the file goes to target/start.png,
		// relative to the working directory.
		savePng(root, new File(System.getProperty("build.dir", "target"), "start.png"));
		printTexts(root);
	}

	public static Intent startIntent() {
		// A non-empty start.activity wins over start.action, and both win over the launcher; empty
		// values count as unset.
		String name = System.getProperty("start.activity");
		String action = System.getProperty("start.action");
		Intent intent;
		if (name != null && !name.isEmpty()) {
			intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		} else if (action != null && !action.isEmpty()) {
			intent = new Intent(action);
		} else {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		}
		if (intent.getComponent() == null) {
			// Only an action, or the launcher category with the package, is set here, so the
			// package manager picks the activity, and the first match is taken when several
			// answer.
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
			if (found.isEmpty())
				throw new IllegalArgumentException("no activity answers " + intent);
			intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		}
		return intent;
	}

	/** Creates, starts and resumes the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws Exception {
		// The intent must already carry a component, or this line throws a NullPointerException.
		String name = intent.getComponent().getClassName();
		ResolveInfo alias = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		// For an activity-alias, targetActivity names the real class, because the alias name
		// itself is not a class Class.forName could load.
		if (alias != null && alias.activityInfo.targetActivity != null)
			name = alias.activityInfo.targetActivity;
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Lets the main looper and the app's worker threads run until the activity starts another
	 * one, or for up to ten seconds; returns the intent started, or null.
	 */
	public static Intent settle(Activity activity) throws InterruptedException {
		// The wait is 100 rounds, each advancing the looper clock by 100 ms and sleeping 100 ms of
		// real time for worker threads, so about ten seconds in all.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null)
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				// An implicit intent is resolved to a component so that launch() can use it.
				if (next.getComponent() == null) {
					ResolveInfo info = activity.getPackageManager().resolveActivity(next, 0);
					if (info == null) {
						System.out.println("nothing answers " + next);
						// The unresolvable intent has already been taken off the queue, so the
						// loop goes on waiting for another.
						continue;
					}
					next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				}
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	static void printTexts(View view) {
		// An invisible or gone view is skipped together with all its children, so only texts on
		// screen print, depth first.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0)
				System.out.println("text: " + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				printTexts(group.getChildAt(i));
		}
	}

	static void savePng(View root, File file) throws Exception {
		// The size is fixed at 480 by 800. Measure and layout run before draw, so a decor view
		// that was never laid out still gets that size.
		int width = 480;
		int height = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved: " + file);
	}
}

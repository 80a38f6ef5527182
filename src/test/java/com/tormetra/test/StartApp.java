/*
 * Starts the app from its manifest launcher activity, lets it reach the home screen and prints
 * what that screen shows, with few assertions. The launcher is found by resolving a MAIN/LAUNCHER
 * intent for the app's package; follow then starts the next screen, and waitFor polls the home
 * screen's embedded top activity until its news list has rows. Under the nested Runner on x86_64
 * hosts, native graphics mode lets the decor view be drawn into a PNG under target.
 */
package com.tormetra.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.AInformationActivity;
import com.tormetra.R;
import com.tormetra.TopLineActivity;
import com.tormetra.WelcomeActivity;
import com.tormetra.bean.AinformationBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start command (README): the server stand-in, then the manifest's launcher activity as
 * Android starts it, the splash running on into the home screen, and what that screen shows.
 */
@RunWith(StartApp.Runner.class)
public class StartApp extends AppTestBase {

	/** Draws the screen where Robolectric's native graphics exist (x86_64). */
	public static class Runner extends AppTestRunner {
		static {
			// The static block runs when the runner class loads, before any test of this class
			// starts; other architectures keep the default graphics mode and skip the drawing
			// below.
			String arch = System.getProperty("os.arch");
			if ("amd64".equals(arch) || "x86_64".equals(arch)) {
				System.setProperty("robolectric.graphicsMode", "NATIVE");
			}
		}

		public Runner(Class<?> testClass) throws org.junit.runners.model.InitializationError {
			super(testClass);
		}
	}

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Takes the first activity that answers the launcher intent.
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		System.out.println("launcher: " + info.activityInfo.name + " (server stand-in at " + server.baseUrl() + ")");
		Activity welcome = launch(WelcomeActivity.class, launcher.setClassName(app, info.activityInfo.name));
		final Activity home = follow(welcome, AInformationActivity.class);
		final TopLineActivity top = waitFor("the home screen's news", new Callable<TopLineActivity>() {
			public TopLineActivity call() {
				// The news screen is embedded through LocalActivityManager under the id top and
				// exists only once the home screen has started it.
				Activity a = ((AInformationActivity) home).getLocalActivityManager().getActivity("top");
				return a != null && ((ListView) a.findViewById(R.id.topline_list)).getCount() > 0 ? (TopLineActivity) a : null;
			}
		});
		// Gives pending main-looper work 1.5 s before anything is read.
		idleFor(1500);
		System.out.println("screen: " + home.getClass().getSimpleName() + " (title: " + home.getTitle() + ")");
		System.out.println("channels: " + textOf(home.findViewById(R.id.title)).trim().replace('\n', '|'));
		StringBuilder headlines = new StringBuilder();
		// The headlines come from the toplist extra of the news screen's intent, not from its
		// views.
		for (Object t : (ArrayList<?>) top.getIntent().getSerializableExtra("toplist")) {
			headlines.append("\n  ").append(((AinformationBean.Top) t).title);
		}
		System.out.println("headlines:" + headlines);
		ListView list = (ListView) top.findViewById(R.id.topline_list);
		StringBuilder feeds = new StringBuilder();
		// Starts after the header views, so only feed rows are read.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			feeds.append("\n  ").append(((TextView) row.findViewById(R.id.feed_title)).getText());
		}
		System.out.println("feeds:" + feeds);
		View decor = home.getWindow().getDecorView();
		// Draws only in native mode and only once layout has given the decor a width, since a
		// zero-size bitmap cannot be created.
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode")) && decor.getWidth() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target/home.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("drawn: " + png.getAbsolutePath());
		}
	}
}

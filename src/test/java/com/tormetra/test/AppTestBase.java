package com.tormetra.test;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormetra.bean.UserBean;
import com.tormetra.tools.SingletonChildUtil;
import com.tormetra.tools.SingletonRecord;
import com.tormetra.tools.SingletonTopUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The host's part: a phone with a device id, a mounted SD card and a network, the app's server
 * stand-in on 127.0.0.1, and helpers that follow the app from one screen to the next.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;
	protected Application app;
	private final ArrayList<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void startHost() {
		server = StubServer.startAndPointApp(0);
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopHost() {
		if (UserBean.getUsefulActivity() != null) {
			UserBean.getInstance().logOut();
		}
		for (ActivityController<?> c : controllers) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished by the app
			}
		}
		SingletonTopUtil.getInstance().getActivityList().clear();
		SingletonChildUtil.getInstance().getActivityList().clear();
		SingletonRecord.getInstance().getRecordMap().clear();
		idleFor(300);
		server.stop();
	}

	/** Starts a screen as Android would, through its whole start-up. */
	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(c);
		return c.get();
	}

	protected <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(app, cls));
	}

	/** Starts the screen that the app last asked for, which must be of the given class. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(final Activity from, final Class<T> cls) {
		Intent next = waitFor("an intent for " + cls.getSimpleName(), new Callable<Intent>() {
			public Intent call() {
				Intent i = shadowOf(from).getNextStartedActivity();
				if (i == null) {
					i = shadowOf(app).getNextStartedActivity();
				}
				return i;
			}
		});
		if (!cls.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + cls.getName() + " but the app started " + next.getComponent());
		}
		return launch(cls, next);
	}

	/** Runs the main looper until the condition gives a non-null, non-false value (20 s at most). */
	protected static <V> V waitFor(String what, Callable<V> condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				V v = condition.call();
				if (v != null && !Boolean.FALSE.equals(v)) {
					return v;
				}
			} catch (Exception e) {
				// not there yet
			}
			sleep(20);
		}
		fail("timed out waiting for " + what);
		return null;
	}

	protected static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Waits for a dialog whose message contains the text, and returns it. */
	protected static AlertDialog waitForDialog(final String text) {
		return waitFor("a dialog saying " + text, new Callable<AlertDialog>() {
			public AlertDialog call() {
				for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof AlertDialog && d.isShowing()
							&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) {
						return (AlertDialog) d;
					}
				}
				return null;
			}
		});
	}

	protected static String waitForToast(final String text) {
		return waitFor("a toast saying " + text, new Callable<String>() {
			public String call() {
				String t = ShadowToast.getTextOfLatestToast();
				return t != null && t.contains(text) ? t : null;
			}
		});
	}

	/** All the text that a view tree shows, one piece a line. */
	protected static String textOf(View v) {
		StringBuilder sb = new StringBuilder();
		collectText(v, sb);
		return sb.toString();
	}

	private static void collectText(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectText(g.getChildAt(i), sb);
			}
		}
	}

	protected static String screenText(Activity a) {
		return textOf(a.getWindow().getDecorView());
	}
}

/*
 * Exercises the magazine tab against the stub server: paging the issue grid, downloading an
 * issue's archive and deleting it, keeping the download state in preferences, and opening an issue
 * in the reader, which unzips it once. The helpers chain. openMagazines reaches the grid from
 * home, row builds a fresh row from the adapter, state reads the row's button text, download
 * clicks and waits for the success toast, read opens the reader, and pageCount waits for either
 * pages or a failure toast. freshProcess runs before each test and is called again inside one test
 * to act as an app restart.
 */
package com.tormetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.adapter.AMagazineAdapter;
import com.tormetra.newcache.BitmapCommonUtils;
import com.tormetra.test.AppTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The magazine list, download and delete; reading an issue. */
public class MagazineTest extends AppTestBase {

	/** The adapter keeps its rows in static maps: a new process starts without them. */
	@Before
	public void freshProcess() throws Exception {
		// Only static fields yield a value here; instance fields give null and are skipped. Any
		// map or collection found is emptied.
		for (Field f : AMagazineAdapter.class.getDeclaredFields()) {
			f.setAccessible(true);
			Object v = java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? f.get(null) : null;
			if (v instanceof Map) {
				((Map<?, ?>) v).clear();
			} else if (v instanceof Collection) {
				((Collection<?>) v).clear();
			}
		}
	}

	/** From the home screen, the third tab of the bottom bar, with its first page of issues. */
	private AMagazineActivity openMagazines() {
		// Home is launched directly; its third bar entry opens the magazines.
		Activity home = launch(AInformationActivity.class);
		home.findViewById(R.id.rl_toolbar_3).performClick();
		return shown(follow(home, AMagazineActivity.class));
	}

	private static AMagazineActivity shown(final AMagazineActivity mags) {
		waitFor("the issues", new Callable<Boolean>() {
			public Boolean call() {
				return grid(mags).getChildCount() > 0;
			}
		});
		return mags;
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.magazine_list);
	}

	/**
	 * getView with a null convertView builds a new row each time, so it shows the adapter's
	 * current state for that position rather than a recycled child.
	 */
	private static View row(Activity a, int position) {
		GridView g = grid(a);
		return g.getAdapter().getView(position, null, g);
	}

	private static String state(Activity a, int position) {
		return textOf(row(a, position).findViewById(R.id.textview_down)).trim();
	}

	private File archiveDir(String name) {
		// For 萌宠志第12期 this is the chongwu/萌宠志第12期 folder of the disk cache, which holds the
		// archive and its unzipped pages.
		return BitmapCommonUtils.getDiskCacheDir(app, "chongwu/" + name);
	}

	/** Clicks an issue's download button and waits until the row says 删除. */
	private void download(final Activity a, final int position) {
		// Clears earlier toasts so the wait cannot match an older 下载成功.
		ShadowToast.reset();
		row(a, position).findViewById(R.id.amagazine_down).performClick();
		waitForToast("下载成功");
		assertEquals("删除", state(a, position));
	}

	private ReadMagazineActivity read(Activity mags, int position) {
		// Clearing toasts lets pageCount treat any toast as coming from this opening.
		ShadowToast.reset();
		row(mags, position).findViewById(R.id.amagazine_background).performClick();
		return follow(mags, ReadMagazineActivity.class);
	}

	/** The pages the reader shows once it has unzipped (0 when it failed). */
	private static int pageCount(final ReadMagazineActivity r) {
		// The wait ends when the pager has an adapter or any toast was shown. A failure shows only
		// a toast, so the count is 0.
		ViewPager p = waitFor("the pages or a failure", new Callable<ViewPager>() {
			public ViewPager call() {
				ViewPager p = (ViewPager) r.findViewById(R.id.read_magazine_viewpager);
				return p.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null ? p : null;
			}
		});
		return p.getAdapter() == null ? 0 : p.getAdapter().getCount();
	}

	@Test
	public void listDownloadAndDelete() throws Exception {
		final AMagazineActivity mags = openMagazines();
		// The first page holds five issues.
		assertEquals(5, grid(mags).getCount());
		View first = row(mags, 0);
		assertEquals("第12期", textOf(first.findViewById(R.id.amagazine)).trim());
		assertEquals("未下载", state(mags, 0));
		final ImageView cover = (ImageView) first.findViewById(R.id.amagazine_background);
		waitFor("the cover", new Callable<Boolean>() {
			public Boolean call() {
				return cover.getDrawable() != null;
			}
		});

		grid(mags).setSelection(4); // scrolled to the end: the next page comes
		waitFor("the second page", new Callable<Boolean>() {
			public Boolean call() {
				// The second page brings two more: 5 becomes 7, and row 6 is 第6期.
				return grid(mags).getCount() == 7;
			}
		});
		assertEquals("第6期", textOf(row(mags, 6).findViewById(R.id.amagazine)).trim());

		// The first click starts the download. The row says 下载中 with the progress bar visible
		// until the success toast.
		row(mags, 0).findViewById(R.id.amagazine_down).performClick();
		assertEquals("下载中", state(mags, 0));
		assertEquals(View.VISIBLE, row(mags, 0).findViewById(R.id.progressBar).getVisibility());
		waitForToast("下载成功");
		assertEquals("删除", state(mags, 0));
		assertEquals(View.INVISIBLE, row(mags, 0).findViewById(R.id.progressBar).getVisibility());
		final File dir = archiveDir("萌宠志第12期");
		// The archive is saved as the issue name plus .zip inside that issue's folder.
		assertTrue(new File(dir, "萌宠志第12期.zip").length() > 0);

		// The same button now deletes. The folder goes away later, hence the wait.
		row(mags, 0).findViewById(R.id.amagazine_down).performClick();
		waitForToast("删除杂志成功!");
		assertEquals("未下载", state(mags, 0));
		waitFor("the archive gone", new Callable<Boolean>() {
			public Boolean call() {
				return !dir.exists();
			}
		});
	}

	@Test
	public void readDownloadedIssue() throws Exception {
		AMagazineActivity mags = openMagazines();
		download(mags, 0);
		ReadMagazineActivity r = read(mags, 0);
		assertEquals(3, pageCount(r));
		assertNull(ShadowToast.getTextOfLatestToast());
		ViewPager pager = (ViewPager) r.findViewById(R.id.read_magazine_viewpager);
		WebView page = (WebView) pager.getChildAt(0).findViewById(R.id.read_magazine_webview);
		String url = shadowOf(page).getLastLoadedUrl();
		// The page address joins the issue folder, the issue id 4012 and the page's path inside
		// the archive.
		String tail = "/萌宠志第12期/4012/pages/0/main_0.html";
		assertTrue(url, url.startsWith("file:///") && url.endsWith(tail));
		File html = new File(archiveDir("萌宠志第12期"), "4012/pages/0/main_0.html");
		assertTrue(html.isFile());
		// the page's text view holds the page file's lines, each with its line break
		TextView text = (TextView) pager.getChildAt(0).findViewById(R.id.read_magzine_et);
		assertEquals(new String(Files.readAllBytes(html.toPath()), "UTF-8") + "\n", text.getText().toString());
	}

	@Test
	public void secondOpeningShowsAndUpdatesItsOwnRows() {
		// The first list stays alive, but stopped, while a second list is opened.
		ActivityController<AMagazineActivity> first = Robolectric.buildActivity(AMagazineActivity.class).setup();
		View firstRow = grid(shown(first.get())).getChildAt(0);
		first.pause().stop(); // still there, not shown: the list opened once more
		// No visible() here yet, so the second list's grid has no laid-out children; only its
		// adapter is awaited.
		ActivityController<AMagazineActivity> second = Robolectric.buildActivity(AMagazineActivity.class).create().start().resume();
		final AMagazineActivity again = second.get();
		waitFor("the second list's issues", new Callable<Boolean>() {
			public Boolean call() {
				return grid(again).getAdapter() != null;
			}
		});
		assertNotSame("a row of its own", firstRow, row(again, 0));
		first.destroy(); // gone before the download, so only the second list can bind rows now
		// visible() attaches the window so the grid lays out its children. The child kept below is
		// the one on screen.
		shown(second.visible().get());
		View shown = grid(again).getChildAt(0);
		shown.findViewById(R.id.amagazine_down).performClick();
		waitForToast("下载成功");
		// The row on screen must show the finished download itself, not just the adapter's next
		// getView.
		assertEquals("删除", textOf(shown.findViewById(R.id.textview_down)).trim());
		assertEquals(View.INVISIBLE, shown.findViewById(R.id.progressBar).getVisibility());
		second.pause().stop().destroy();
	}

	private int downloadState(String id) {
		// The key is the archive address plus isdownload, for example the server base followed by
		// magazine/4012.zip then isdownload. -1 means no entry.
		return app.getSharedPreferences("fileSize", 0).getInt(server.baseUrl() + "magazine/" + id + ".zip" + "isdownload", -1);
	}

	@Test
	public void downloadStateIsKeptInPreferences() throws Exception {
		ActivityController<AMagazineActivity> first = Robolectric.buildActivity(AMagazineActivity.class).setup();
		AMagazineActivity mags = shown(first.get());
		row(mags, 1).findViewById(R.id.amagazine_background).performClick();
		// idleFor lets any start that was posted happen before the check.
		idleFor(200);
		assertNull("a cover not downloaded opens nothing", shadowOf(mags).getNextStartedActivity());
		download(mags, 0);
		assertEquals(1, downloadState("4012"));
		assertEquals(-1, downloadState("4011"));

		first.pause().stop().destroy();
		freshProcess(); // the app started again: the rows come from the preferences
		AMagazineActivity again = shown(launch(AMagazineActivity.class));
		assertEquals("删除", state(again, 0));
		assertEquals("未下载", state(again, 1));
		assertEquals(3, pageCount(read(again, 0))); // unzipped before the delete below

		row(again, 0).findViewById(R.id.amagazine_down).performClick();
		waitForToast("删除杂志成功!");
		// Deleting removes the key again.
		assertEquals(-1, downloadState("4012"));
		row(again, 0).findViewById(R.id.amagazine_background).performClick();
		idleFor(200);
		assertNull("a deleted issue opens nothing", shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void unzipOncePerIssueAndBrokenArchive() throws Exception {
		AMagazineActivity mags = openMagazines();
		download(mags, 0);
		assertEquals(3, pageCount(read(mags, 0)));
		File zip = new File(archiveDir("萌宠志第12期"), "萌宠志第12期.zip");
		// The first reading has already unzipped the issue, so breaking its archive must not stop
		// the second reading.
		breakArchive(zip);
		ReadMagazineActivity second = read(mags, 0);
		assertEquals("not unzipped again", 3, pageCount(second));
		assertNull(ShadowToast.getTextOfLatestToast());

		download(mags, 1); // 第11期 arrives broken
		File zip11 = new File(archiveDir("萌宠志第11期"), "萌宠志第11期.zip");
		// The good bytes are kept so they can be restored after the broken reading.
		byte[] good = Files.readAllBytes(zip11.toPath());
		breakArchive(zip11);
		// This archive was never unzipped, so the broken file gives no pages and the failure
		// toast.
		assertEquals(0, pageCount(read(mags, 1)));
		assertEquals("打开失败，请重新再试", ShadowToast.getTextOfLatestToast());
		Files.write(zip11.toPath(), good); // a good archive in its place: the next opening unzips it
		assertEquals(2, pageCount(read(mags, 1)));
		assertNull(ShadowToast.getTextOfLatestToast());
		deleteTree(archiveDir("萌宠志第11期")); // the cache cleared: no folder, no archive
		assertEquals(0, pageCount(read(mags, 1)));
		assertEquals("打开失败，请重新再试", ShadowToast.getTextOfLatestToast());

		row(mags, 0).findViewById(R.id.amagazine_down).performClick(); // 删除, then again
		waitFor("the archive gone", new Callable<Boolean>() {
			public Boolean call() {
				return !archiveDir("萌宠志第12期").exists();
			}
		});
		// After delete and download, the reader must unzip again instead of using old pages.
		download(mags, 0);
		assertEquals("unzipped anew", 3, pageCount(read(mags, 0)));
	}

	private static void deleteTree(File f) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion there.
		// Delete results are not checked.
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		f.delete();
	}

	private static void breakArchive(File zip) throws Exception {
		// Overwrites the archive with text, so any later unzip of it fails.
		FileOutputStream out = new FileOutputStream(zip);
		out.write("not a zip".getBytes("UTF-8"));
		out.close();
	}
}

/*
 * Drives the app end to end under Robolectric against the stub server from AppTestBase. It covers
 * the welcome screen leading to home or to the advertisement, the start-image service, the
 * bottom-bar tabs and the exit prompt, and the error dialogs, plus direct checks of the multipart
 * upload, the two image loaders and the unzip helper. startToHome and runStartImageService are the
 * shared steps, and their order matters: the start-image service must have run and saved its image
 * before a later launch shows the advertisement. Several tests change shared state in the middle
 * (server data, the tormetra.api property, the active network, the server itself), so that the
 * next launch in the same test sees the change.
 */
package com.tormetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.cache.ImageFactory;
import com.tormetra.cache.ImageInfo;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.ApacheNetworkWrapper;
import com.tormetra.newcache.BitmapManager;
import com.tormetra.test.AppTestBase;
import com.tormetra.tools.ShareLoadImage;
import com.tormetra.tools.XZip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The start, the start advertisement, the bottom bar, error replies; and the parts they share. */
public class AppFrameTest extends AppTestBase {

	/** The home screen that the start leads to, once its news list has come. */
	private AInformationActivity startToHome() {
		// follow returns the screen that the welcome activity started, so the home activity comes
		// from the app's own intent rather than a direct launch.
		Activity welcome = launch(WelcomeActivity.class);
		final AInformationActivity home = follow(welcome, AInformationActivity.class);
		// Position 0 of topline_list is the headline gallery's row (NewsTest reads feeds from
		// position 1), so a count above 1 means at least one news item has arrived.
		waitFor("the home news", new Callable<Boolean>() {
			public Boolean call() {
				Activity top = home.getLocalActivityManager().getActivity("top");
				return ((ListView) top.findViewById(R.id.topline_list)).getCount() > 1;
			}
		});
		return home;
	}

	/** Runs LeduService as Android would for the intent the app sent, and waits for the image. */
	private void runStartImageService() {
		// getNextStartedService takes the recorded intent off the queue. The intent is checked,
		// then LeduService is built with that same intent and run, so the service sees exactly
		// what the app sent.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(LeduService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(LeduService.class, intent).create().startCommand(0, 1);
		// Only the saved image is awaited; the saved address is read afterwards by the callers.
		waitFor("the saved start image", new Callable<Boolean>() {
			public Boolean call() {
				return new ShareLoadImage(app).getlocalImage() != null;
			}
		});
	}

	@Test
	public void startShowsHomeWithChannelsAndFeedsAndSavesTheStartImage() {
		AInformationActivity home = startToHome();
		String channels = textOf(home.findViewById(R.id.title));
		assertTrue(channels, channels.contains("头条") && channels.contains("健康") && channels.contains("专题"));
		String news = screenText(home.getLocalActivityManager().getActivity("top"));
		assertTrue(news, news.contains("幼犬疫苗接种时间表"));
		runStartImageService();
		// The saved address is the server base, then img/, then the image name the stub data
		// gives.
		assertEquals(server.baseUrl() + "img/start_spring.png", new ShareLoadImage(app).getUrl());
	}

	@Test
	public void savedStartImageShowsAdvertisementThenHomeAndIsFetchedAgainOnlyWhenItsAddressChanges() throws Exception {
		// The first run saves start_spring.png, so the next welcome screen has an image to
		// advertise.
		startToHome();
		runStartImageService();

		Activity welcome = launch(WelcomeActivity.class);
		AdvertisementActivity ad = follow(welcome, AdvertisementActivity.class);
		// getNextStartedService returns null when nothing was started, so this proves the
		// unchanged address caused no download.
		assertNull("same address, image saved: no new download", shadowOf(app).getNextStartedService());
		// Walks up from iv_bg until some ancestor's background is a BitmapDrawable. The loop has
		// no other exit, so it relies on the image being set on one of them.
		View body = ad.findViewById(R.id.iv_bg);
		while (!(body.getBackground() instanceof BitmapDrawable)) {
			body = (View) body.getParent();
		}
		assertNotNull(((BitmapDrawable) body.getBackground()).getBitmap());
		follow(ad, AInformationActivity.class);

		// Renaming the image in the stub data changes its address, and the next launch must start
		// the download service again.
		server.data().getJSONObject("start_image").put("image", "start_summer.png");
		follow(launch(WelcomeActivity.class), AdvertisementActivity.class);
		runStartImageService();
		assertEquals(server.baseUrl() + "img/start_summer.png", new ShareLoadImage(app).getUrl());
	}

	@Test
	public void bottomBarOpensEachTabHighlightedAndBackOnHomeAsksToExit() {
		AInformationActivity home = startToHome();
		assertTab(home, 1);

		// Each tab click starts a screen from home; follow returns it and assertTab checks that
		// the screen's own bar highlights that tab.
		home.findViewById(R.id.rl_toolbar_2).performClick();
		assertTab(follow(home, ApplyProbationActivity.class), 2);
		home.findViewById(R.id.rl_toolbar_3).performClick();
		assertTab(follow(home, AMagazineActivity.class), 3);
		home.findViewById(R.id.rl_toolbar_4).performClick();
		// peekNextStartedActivity leaves the intent queued, so the follow below still finds the
		// login screen that tab 4 leads to.
		Intent login = shadowOf(home).peekNextStartedActivity();
		assertEquals("AMoreActivity", login.getStringExtra("from"));
		assertTab(follow(home, LoadingActivity.class), 4);

		// Back on home asks to exit. The positive button finishes home and kills the process,
		// which ShadowProcess records instead of doing.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = waitForDialog("是否退出应用？");
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/**
	 * tab is 1-based. For tab 3, only tv_3's background must come from toolbar_3_select, and only
	 * tv_3 must have white text. The other three must have a background from some other resource.
	 */
	private static void assertTab(Activity screen, int tab) {
		int[] tabs = { R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4 };
		int[] selected = { R.drawable.toolbar_1_select, R.drawable.toolbar_2_select, R.drawable.toolbar_3_select, R.drawable.toolbar_4_select };
		for (int i = 0; i < 4; i++) {
			TextView tv = (TextView) screen.findViewById(tabs[i]);
			int drawn = shadowOf(tv.getBackground()).getCreatedFromResId();
			assertEquals(screen + " tab " + (i + 1), i + 1 == tab, drawn == selected[i]);
		}
		assertEquals(Color.WHITE, ((TextView) screen.findViewById(tabs[tab - 1])).getCurrentTextColor());
	}

	@Test
	public void errorRepliesNoNetworkAndBadAnswersAreShown() {
		// No feed has the id 999999 in the stub data, so the article screen shows the server's
		// error message.
		Intent article = new Intent(app, ArticleDetailActivity.class).putExtra("feed_id", "999999");
		launch(ArticleDetailActivity.class, article);
		waitForDialog("文章不存在或已被删除");

		// The same missing/ path gives a 404 in the upload test below; here it makes the home news
		// request fail.
		System.setProperty("tormetra.api", server.baseUrl() + "missing/");
		follow(launch(WelcomeActivity.class), AInformationActivity.class);
		waitForDialog("网络不稳定，请检查您的网络");

		// With no active network, the welcome screen reports it before asking anything.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch(WelcomeActivity.class);
		waitForDialog("网络不可用,请检查!");
	}

	@Test
	public void aOneButtonAlertAfterTheExitPromptShowsNoCancelButton() {
		// The network is removed before setup, so home shows the no-network alert as soon as it
		// resumes.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<AInformationActivity> controller = Robolectric.buildActivity(AInformationActivity.class).setup();
		try {
			AInformationActivity home = controller.get();
			waitForDialog("网络不可用,请检查!");
			// Every shown dialog is dismissed so that the later waits can only match dialogs shown
			// after this point.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				d.dismiss();
			}
			home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// The negative button leaves home open, so the pause and resume below can show the
			// alert again.
			waitForDialog("是否退出应用？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			controller.pause().resume();
			AlertDialog alert = waitForDialog("网络不可用,请检查!");
			// The alert after the two-button exit prompt must still have its negative button
			// hidden.
			assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		} finally {
			// Tearing down in finally keeps this controller's activity from living on into later
			// tests.
			controller.pause().stop().destroy();
		}
	}

	@Test
	@Config(shadows = ShadowTelephonyManager.class)
	public void aPhoneWithoutADeviceIdStillGetsTheHomeNews() {
		// Passes when startToHome's wait for the news succeeds under the shadow telephony manager.
		startToHome();
	}

	@Test
	public void multipartTextGoesAsUtf8AndAFailedUploadThrowsAsAGetDoes() throws Exception {
		// A plain activity is enough as the context the wrapper takes.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Action", "magazineList");
		params.put("note", "狗狗 café");
		new ApacheNetworkWrapper(AbstractNetworkWrapper.HTTP_TYPE_MULTIPART, screen).requestData(server.apiUrl(), params);
		List<Map<String, String>> requests = server.requests();
		// The stub server records each request's parameters, so the last one must carry the
		// Chinese and accented text unchanged.
		assertEquals("狗狗 café", requests.get(requests.size() - 1).get("note"));
		try {
			// The missing/ path answers 404, and the multipart request must throw IOException for
			// it.
			new ApacheNetworkWrapper(AbstractNetworkWrapper.HTTP_TYPE_MULTIPART, screen).requestData(server.baseUrl() + "missing/", params);
			fail("a 404 upload gave no error");
		} catch (IOException expected) {
			// as the GET path gives it
		}
	}

	@Test
	public void imageFactoryLoadsAnImageBeforeAnyWasAskedFromItsCache() {
		String url = server.baseUrl() + "img/factory_check.png";
		// The factory is new, so its cache is empty and the image has to come from the server.
		assertNotNull(new ImageFactory().getAsynchronousImage(new ImageInfo(url, System.currentTimeMillis())));
	}

	@Test
	public void bitmapManagerShowsLoadingThenTheImageOrTheFailImageAndKeepsWhatItLoaded() {
		final ImageView image = new ImageView(app);
		final ImageView missing = new ImageView(app);
		BitmapManager images = BitmapManager.getInstance(app);
		String url = server.baseUrl() + "img/cache_check.png";
		// The three resources are used as default, loading and failure image: with a loading
		// image, that image shows at once.
		images.display(image, url, R.drawable.img_default, R.drawable.launch, R.drawable.maogou, 0);
		assertEquals(R.drawable.launch, shadowOf(image.getDrawable()).getCreatedFromResId());
		// With 0 for the loading image, the default is shown while the load runs.
		images.display(missing, server.baseUrl() + "nothing/here.png", R.drawable.img_default, 0, R.drawable.maogou, 0);
		assertEquals("no loading image: the default", R.drawable.img_default, shadowOf(missing.getDrawable()).getCreatedFromResId());
		waitFor("the loaded image", new Callable<Boolean>() {
			public Boolean call() {
				// A drawable built from a bitmap reports -1 as its resource. The wait ends when
				// the good image is such a drawable and the missing one is no longer the default.
				return shadowOf(image.getDrawable()).getCreatedFromResId() == -1 && !(missing.getDrawable() instanceof BitmapDrawable
						&& shadowOf(missing.getDrawable()).getCreatedFromResId() == R.drawable.img_default);
			}
		});
		// The missing address ends with a bitmap decoded from the failure resource.
		assertTrue("fail image", shadowOf(((BitmapDrawable) missing.getDrawable()).getBitmap()).getCreatedFromResId() == R.drawable.maogou);

		// With the server stopped, the same address can only be shown from what the manager kept.
		server.stop();
		ImageView again = new ImageView(app);
		images.display(again, url, R.drawable.img_default, R.drawable.launch, R.drawable.maogou, 0);
		assertTrue("kept in memory", again.getDrawable() instanceof BitmapDrawable && shadowOf(again.getDrawable()).getCreatedFromResId() == -1);
		// A running server is put back in the field the base class holds.
		server = stubserver.StubServer.startAndPointApp(0);
	}

	@Test
	public void unzipExtractsAnArchiveAndRefusesABrokenOne() throws Exception {
		File dir = app.getCacheDir();
		File zip = new File(dir, "issue.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("7/pages/0/main_0.html"));
		out.write("<p>page</p>".getBytes("UTF-8"));
		out.close();
		// UnZipFolder returns true and recreates the entry's nested folders under the target.
		assertTrue(XZip.UnZipFolder(zip.getPath(), dir.getPath() + "/out"));
		assertTrue(new File(dir, "out/7/pages/0/main_0.html").isFile());

		// The archive is overwritten with plain text, so unzipping must return false.
		FileOutputStream broken = new FileOutputStream(zip);
		broken.write("not a zip".getBytes("UTF-8"));
		broken.close();
		assertFalse(XZip.UnZipFolder(zip.getPath(), dir.getPath() + "/out2"));
	}
}

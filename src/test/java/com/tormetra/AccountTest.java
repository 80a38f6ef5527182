/*
 * Robolectric tests that drive the login, More, favourites and version update screens against the
 * test server. server.data() is read to get expected values and changed to steer the replies.
 * server.requests() lists the query parameters of each API call. Screens are reached through
 * follow. Background work is awaited with waitFor, waitForToast and waitForDialog, and the main
 * looper is run to idle after clicks so posted work finishes before assertions.
 */
package com.tormetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tormetra.bean.UserBean;
import com.tormetra.test.AppTestBase;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Login, the More screen, favourites, version check and update. */
public class AccountTest extends AppTestBase {

	// ---- the host's part and small helpers ----

	/** Clicks a login entry, plays the browser for the page WebAboutActivity opens, and hands the result back. */
	private String signIn(Activity login, int entry, String authOverride) throws Exception {
		login.findViewById(entry).performClick();
		WebAboutActivity web = follow(login, WebAboutActivity.class);
		HttpURLConnection c = (HttpURLConnection) new URL(web.getIntent().getStringExtra("connectUrl")).openConnection();
		assertEquals(200, c.getResponseCode());
		String auth = c.getHeaderField("X-Auth-Result");
		c.disconnect();
		assertTrue(auth, auth.startsWith("ledu://authresult?") && auth.contains("resultcode=0"));
		WebView webView = (WebView) web.findViewById(R.id.about_webview);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, authOverride != null ? authOverride : auth);
		// The wait and hand-back are skipped with an override, because a rejected login may leave
		// the page open. Without an override, the page's result is passed back so
		// LoadingActivity's onActivityResult runs.
		if (authOverride == null) {
			waitFor("the sign-in page to close", () -> web.isFinishing());
			shadowOf(login).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		}
		return auth;
	}

	private String firstNick() throws Exception {
		return server.data().getJSONArray("nick_names").getString(0);
	}

	private AMoreActivity loginFromMoreTab(Activity tabScreen) throws Exception {
		tabScreen.findViewById(R.id.rl_toolbar_4).performClick();
		LoadingActivity login = follow(tabScreen, LoadingActivity.class);
		signIn(login, R.id.qq_textview, null);
		waitForToast("登录成功");
		return follow(login, AMoreActivity.class);
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Button handlers can post work, so the looper is drained before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void pressBack(Activity screen) {
		// Both key actions are sent, so the screen sees a full press whether it handles back on
		// down or on up.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String rowTitle(ListView list, int row) {
		// A fresh row view is built from the adapter, so the title can be read even for rows that
		// are not on screen.
		return textOf(list.getAdapter().getView(row, null, list).findViewById(R.id.collect_title)).trim();
	}

	private Map<String, String> lastRequest() {
		// The most recent API call, used to check which page the list asked for last.
		return server.requests().get(server.requests().size() - 1);
	}

	// ---- login ----

	@Test
	public void fourthTabLogsInAndThenGoesStraightToMore() throws Exception {
		AInformationActivity home = launch(AInformationActivity.class);
		final AMoreActivity more = loginFromMoreTab(home);
		assertTrue(UserBean.getInstance().isLoad());
		assertTrue(screenText(more), screenText(more).contains("用户名：" + firstNick()));
		boolean asQq = false;
		for (Map<String, String> r : server.requests()) {
			asQq |= "login_weibo".equals(r.get("cmd")) && "qq".equals(r.get("weibo_type"));
		}
		assertTrue(asQq);
		more.findViewById(R.id.rl_toolbar_4).performClick();
		follow(more, AMoreActivity.class);
	}

	@Test
	public void unknownOauthIdShowsTheServersMessageAndStaysLoggedOut() throws Exception {
		Intent i = new Intent(app, LoadingActivity.class).putExtra("from", "AMoreActivity");
		LoadingActivity login = launch(LoadingActivity.class, i);
		signIn(login, R.id.sina_textview, "ledu://authresult?type=sina&resultcode=0&weibo_token=t&oauth_id=nobody");
		waitForDialog("授权无效，请重新登录");
		assertFalse(UserBean.getInstance().isLoad());
	}

	@Test
	public void backStepsBackInTheSignInPagesAndBareAuthParametersStillLogIn() throws Exception {
		Intent i = new Intent(app, LoadingActivity.class).putExtra("from", "AMoreActivity");
		LoadingActivity login = launch(LoadingActivity.class, i);
		login.findViewById(R.id.qq_textview).performClick();
		WebAboutActivity web = follow(login, WebAboutActivity.class);
		WebView webView = (WebView) web.findViewById(R.id.about_webview);
		shadowOf(webView).pushEntryToHistory(web.getIntent().getStringExtra("connectUrl"));
		shadowOf(webView).pushEntryToHistory(server.baseUrl() + "loginTencent?step=2"); // a second page in the sign-in
		pressBack(web);
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(web.isFinishing());
		String auth = new URL(web.getIntent().getStringExtra("connectUrl")).openConnection().getHeaderField("X-Auth-Result");
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, auth.replace("resultcode=0", "resultcode=") + "&from");
		waitForToast("登录成功");
		assertTrue(UserBean.getInstance().isLoad());
	}

	// ---- the More screen ----

	@Test
	public void moreScreenEntriesAndLogout() throws Exception {
		AInformationActivity home = launch(AInformationActivity.class);
		final AMoreActivity more = loginFromMoreTab(home);
		final ImageView avatar = (ImageView) more.findViewById(R.id.more_picture);
		// the stand-in's pictures are 240x160, the img_default placeholder 48x48
		waitFor("the avatar", () -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 240);
		more.findViewById(R.id.more_about).performClick();
		follow(more, AboutUsActivity.class);
		more.findViewById(R.id.more_feedback).performClick();
		follow(more, FeedbackActivity.class);
		more.findViewById(R.id.more_success).performClick();
		follow(more, ApplySuccessActivity.class);
		more.findViewById(R.id.more_baogao).performClick();
		follow(more, ApplyReportActivity.class);
		more.findViewById(R.id.more_shoucang).performClick();
		follow(more, MyCollectActivity.class);
		more.findViewById(R.id.more_unlogin).performClick();
		click(waitForDialog("您是否确定退出..."), DialogInterface.BUTTON_POSITIVE);
		assertFalse(UserBean.getInstance().isLoad());
		AInformationActivity home2 = follow(more, AInformationActivity.class);
		home2.findViewById(R.id.rl_toolbar_4).performClick();
		follow(home2, LoadingActivity.class);
	}

	// ---- favourites ----

	@Test
	public void favouritesFromTheArticleAndMyFavourites() throws Exception {
		final ArticleDetailActivity article = launch(ArticleDetailActivity.class,
				new Intent(app, ArticleDetailActivity.class).putExtra("feed_id", "1001"));
		waitFor("the article", () -> screenText(article).contains("幼犬疫苗接种时间表"));
		View collect = article.findViewById(R.id.collect);
		collect.performClick();
		LoadingActivity login = follow(article, LoadingActivity.class);
		signIn(login, R.id.sina_textview, null);
		waitForToast("登录成功");
		assertTrue(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		collect.performClick();
		waitForToast("收藏成功");
		// Each toggle swaps the icon: addfaourite_n means favourited and addfaourite_normal means
		// not.
		assertEquals(R.drawable.addfaourite_n, shadowOf(collect.getBackground()).getCreatedFromResId());
		collect.performClick();
		waitForToast("取消收藏成功");
		assertEquals(R.drawable.addfaourite_normal, shadowOf(collect.getBackground()).getCreatedFromResId());
		collect.performClick();
		// The same toast text was already shown once, so this waits on the latest toast's text
		// directly.
		waitFor("收藏成功 again", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		String user = UserBean.getInstance().getUser_id();
		// Eight more favourites are added through the API, nine in all with 1001, enough to need a
		// second page.
		for (String feed : new String[] {"1002", "1003", "1201", "1401", "1004", "1202", "1005", "1402"}) {
			new URL(server.apiUrl() + "?Action=userFavorite&cmd=add&user_id=" + user + "&feed_id=" + feed).openStream().close();
		}
		final MyCollectActivity mine = launch(MyCollectActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.conllect_list);
		waitFor("the first page", () -> list.getCount() == 5);
		// The list must stay at 5 rows while idle, proving the second page loads only on scroll.
		idleFor(300);
		assertEquals(5, list.getCount()); // more rows than the screen holds: the next page waits for a scroll
		assertEquals("柯基也能跑马拉松？|体内外驱虫多久做一次", rowTitle(list, 0) + "|" + rowTitle(list, 1));
		// Scrolling to the last row must load page 2, bringing the list to 9 rows with the
		// first-added article 1001 last.
		list.setSelection(4);
		waitFor("the second page", () -> list.getCount() == 9);
		assertEquals("2", lastRequest().get("page"));
		assertEquals("幼犬疫苗接种时间表", rowTitle(list, 8));
		list.setSelection(8);
		idleFor(100);
		// The child index is offset by the first visible position, because the list shows only
		// part of its rows.
		list.performItemClick(list.getChildAt(8 - list.getFirstVisiblePosition()), 8, 0);
		final ArticleDetailActivity again = follow(mine, ArticleDetailActivity.class);
		assertEquals("1001", again.getIntent().getStringExtra("feed_id"));
		final View star = again.findViewById(R.id.collect);
		waitFor("the article's favourite icon", () -> shadowOf(star.getBackground()).getCreatedFromResId() == R.drawable.addfaourite_n);
	}

	// ---- version check and update ----

	@Test
	public void versionSaysLatestOrOffersTheUpdateAndInstallsIt() throws Exception {
		AMoreActivity more = launch(AMoreActivity.class);
		more.findViewById(R.id.more_banben).performClick();
		click(waitForDialog("您好，已经是最新版本"), DialogInterface.BUTTON_POSITIVE);
		server.data().put("latest_version", "1.1");
		more.findViewById(R.id.more_banben).performClick();
		AlertDialog offer = waitForDialog(server.data().getString("update_message"));
		assertEquals("更新", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("暂不更新", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		server.data().put("update_reply", "chunked"); // no Content-Length
		leaveOldLargerPackage("petMobile.apk");
		click(offer, DialogInterface.BUTTON_POSITIVE);
		assertInstalls(more, "petMobile.apk");
	}

	@Test
	public void homeQuietCheckOffersTheUpdateAndMustUpdateCannotBeRefused() throws Exception {
		// a busy phone: every task starts its work a little late, after the screen has resumed
		ScheduledExecutorService late = Executors.newSingleThreadScheduledExecutor();
		ShadowPausedAsyncTask.overrideExecutor(task -> late.schedule(task, 50, TimeUnit.MILLISECONDS));
		server.data().put("latest_version", "1.1");
		launch(AInformationActivity.class);
		AlertDialog offer = waitForDialog(server.data().getString("update_message"));
		assertTrue(shadowOf(offer).isCancelable());
		assertEquals("暂不更新", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(offer, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(offer.isShowing());
		server.data().put("min_version", "1.1");
		AInformationActivity home = launch(AInformationActivity.class);
		AlertDialog must = waitForDialog(server.data().getString("update_message"));
		assertFalse(shadowOf(must).isCancelable());
		assertEquals("确定", must.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, must.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		leaveOldLargerPackage("YangGuangMobile.apk");
		click(must, DialogInterface.BUTTON_POSITIVE);
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		assertInstalls(home, "YangGuangMobile.apk");
		late.shutdown();
	}

	@Test
	public void failedForcedUpdateDownloadSaysSoAndStillHolds() throws Exception {
		server.data().put("latest_version", "1.1").put("min_version", "1.1").put("update_reply", "error");
		launch(AInformationActivity.class);
		click(waitForDialog(server.data().getString("update_message")), DialogInterface.BUTTON_POSITIVE);
		android.app.Dialog download = ShadowDialog.getLatestDialog();
		assertSame(download, waitForDialog("下载失败，请重新再试"));
		assertFalse(shadowOf(download).isCancelable());
	}

	/** An earlier update's package, larger than the new one, still where the download goes. */
	private void leaveOldLargerPackage(String fileName) throws Exception {
		// Writes 512 KiB of zeros, so a download that overwrites the file without truncating it
		// would leave it too long.
		java.nio.file.Files.write(new File(app.getDir("updata", Context.MODE_PRIVATE), fileName).toPath(), new byte[512 * 1024]);
	}

	/** The download dialog reaches 100% and the screen asks the system to install the downloaded package. */
	private void assertInstalls(Activity screen, String fileName) throws Exception {
		// Waits for the install intent and the full progress bar, then checks that the intent
		// points to the package in the app's updata directory. The package is then fetched
		// normally, after clearing update_reply, to learn its real length; the saved file must
		// match that length exactly, which also shows the larger leftover was replaced.
		final ProgressBar bar = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.cnr_progressbar);
		Intent install = waitFor("the install intent", () -> shadowOf(screen).getNextStartedActivity());
		waitFor("100%", () -> bar.getProgress() == 100);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(app.getDir("updata", Context.MODE_PRIVATE), fileName), apk); // the app's own storage
		server.data().remove("update_reply");
		URLConnection c = new URL(server.baseUrl() + "download/tormetra-1.1.apk").openConnection();
		assertTrue(c.getContentLength() > 0);
		assertEquals(c.getContentLength(), apk.length());
	}
}

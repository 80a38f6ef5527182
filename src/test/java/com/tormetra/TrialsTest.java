/*
 * Drives the pet-product trial screens end to end under Robolectric against the local test server:
 * the two paged lists, the product detail, the application form, the user's own trials and the
 * trial-report form with its photo. Each test starts screens through AppTestBase's launch and
 * follow and then polls with waitFor, which idles the main looper until a condition holds, so
 * results from background requests are in place before anything is asserted. logIn signs in
 * through the web sign-in screen, and api and applyFor call the server directly to set up
 * applications and reports without the UI. holdRequests swaps the AsyncTask executor for a paused
 * one, so a test decides when queued requests run.
 */
package com.tormetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.bean.UserBean;
import com.tormetra.test.AppTestBase;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class TrialsTest extends AppTestBase {

	/** Signs in as the app does: WebAboutActivity catches the sign-in page's authresult address. */
	private void logIn() throws Exception {
		// A direct request to the sign-in address is made only to read its X-Auth-Result header;
		// that value is later handed to the web view's client as the address it is navigating to.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "loginTencent").openConnection();
		String auth = c.getHeaderField("X-Auth-Result");
		c.disconnect();
		WebAboutActivity web = launch(WebAboutActivity.class,
				new Intent(app, WebAboutActivity.class).putExtra("connectUrl", server.baseUrl() + "loginTencent"));
		WebView view = (WebView) web.findViewById(R.id.about_webview);
		// Calls the client's shouldOverrideUrlLoading by hand with the header's address, because
		// Robolectric's WebView loads no pages and so never navigates on its own.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, auth);
		// Sign-in completes asynchronously, so this polls until UserBean reports a loaded user;
		// waitFor fails the test after 20 s.
		waitFor("the sign-in", new Callable<Boolean>() {
			public Boolean call() {
				return UserBean.getInstance().isLoad();
			}
		});
	}

	/**
	 * Returns the list only when its adapter exists and holds exactly rows items; a count that
	 * overshoots also keeps it waiting until the timeout, so callers must name the exact count
	 * they expect.
	 */
	private static ListView waitForRows(final Activity a, final int listId, final int rows) {
		return waitFor(rows + " rows", new Callable<ListView>() {
			public ListView call() {
				ListView l = (ListView) a.findViewById(listId);
				return l.getAdapter() != null && l.getAdapter().getCount() == rows ? l : null;
			}
		});
	}

	/**
	 * Passing null as the convertView makes the adapter build a fresh row, so this works whether
	 * or not row i is laid out on screen.
	 */
	private static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	/** Scrolls a list to its last row, as the user does to load the next page. */
	private static void scrollToEnd(ListView l) {
		// Idling before the selection lets the list lay out its current rows, and idling after it
		// lets the page request started by reaching the end be issued.
		idleFor(100);
		// Count minus one is the last index, e.g. 4 for a five-row page.
		l.setSelection(l.getAdapter().getCount() - 1);
		idleFor(100);
	}

	@Test
	public void listsOfBothTabsPageOnScroll() throws Exception {
		// The trials screen is reached through the home screen's toolbar entry, which also checks
		// that this entry starts ApplyProbationActivity.
		Activity home = launch(AInformationActivity.class);
		home.findViewById(R.id.rl_toolbar_2).performClick();
		ApplyProbationActivity trials = follow(home, ApplyProbationActivity.class);
		ListView free = waitForRows(trials, R.id.applyprobation_lv_freeapply, 5);
		// textOf lists each visible TextView of the row in view-tree order, one per line, so
		// hidden views leave no line.
		assertEquals("纯肉冻干鸡肉粒 100g\n￥ 39.00\n共 50 份\n已有 128 人申请\n距离活动结束还有 12 天\n申请试用\n",
				textOf(row(free, 0)));
		// The second page of the free tab brings it from 5 to 7 rows; index 6 is the last row of
		// that page.
		scrollToEnd(free);
		assertEquals("无香宠物清洁湿巾 80抽", ((TextView) row(waitForRows(trials, R.id.applyprobation_lv_freeapply, 7), 6)
				.findViewById(R.id.freeapply_tv_name)).getText().toString());

		// Switching to the new-trials tab loads that tab's own first page and hides the free list.
		trials.findViewById(R.id.applyprobation_tv_newprobation).performClick();
		ListView fresh = waitForRows(trials, R.id.applyprobation_lv_newprobation, 5);
		assertEquals(View.GONE, free.getVisibility());
		assertEquals("定时定量智能喂食器\n查看详情\n", textOf(row(fresh, 0)));
		scrollToEnd(fresh);
		// The new-trials tab's next page adds a single row, taking it from 5 to 6.
		waitForRows(trials, R.id.applyprobation_lv_newprobation, 6);
	}

	/** Each tab pages on from its own last page, whichever tab was loaded last. */
	@Test
	public void pagingOfEachTabKeptApart() throws Exception {
		ApplyProbationActivity trials = launch(ApplyProbationActivity.class);
		ListView free = waitForRows(trials, R.id.applyprobation_lv_freeapply, 5);
		trials.findViewById(R.id.applyprobation_tv_newprobation).performClick();
		scrollToEnd(waitForRows(trials, R.id.applyprobation_lv_newprobation, 5));
		waitForRows(trials, R.id.applyprobation_lv_newprobation, 6);
		trials.findViewById(R.id.applyprobation_tv_freeapply).performClick();
		scrollToEnd(free);
		waitForRows(trials, R.id.applyprobation_lv_freeapply, 7);
		// Four requests in all means one first page and one next page per tab: returning to the
		// free tab fetched nothing again, and its scroll continued from the free tab's own first
		// page.
		assertEquals(4, server.requests().size());
	}

	/** Holds the app's requests until the test runs them. */
	private static PausedExecutorService holdRequests() {
		// PausedExecutorService queues submitted tasks until runAll; installed as the AsyncTask
		// executor, it holds every app request made from here on.
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		return requests;
	}

	/** A page asked for in one tab goes to that tab's list, though the user switched tabs before it came. */
	@Test
	public void pageComingAfterTabSwitchGoesToItsTab() throws Exception {
		// Holding requests keeps the free tab's second page queued while the user switches tabs.
		PausedExecutorService requests = holdRequests();
		ApplyProbationActivity trials = launch(ApplyProbationActivity.class);
		requests.runAll();
		// This scroll queues the free tab's next-page request, which stays held.
		scrollToEnd(waitForRows(trials, R.id.applyprobation_lv_freeapply, 5));
		trials.findViewById(R.id.applyprobation_tv_newprobation).performClick();
		// Releases the free tab's held page and the new tab's first page together; each must land
		// in its own list, 5 new-trial rows and 7 free rows.
		requests.runAll();
		waitForRows(trials, R.id.applyprobation_lv_newprobation, 5);
		waitForRows(trials, R.id.applyprobation_lv_freeapply, 7);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A recycled row keeps no text of its earlier item where the new item has none (2002: no title, no dates). */
	@Test
	public void recycledRowsClearTextsTheItemHasNot() throws Exception {
		// Index 1 of the server's product array is edited before the list loads, so that item has
		// no title, start or end time.
		server.data().getJSONArray("products").getJSONObject(1).put("title", "").put("start_time", "").put("end_time", "");
		ListView free = waitForRows(launch(ApplyProbationActivity.class), R.id.applyprobation_lv_freeapply, 5);
		// Row 0's view is passed as convertView for item 1, forcing reuse; the time text must come
		// back empty instead of keeping row 0's dates.
		assertEquals("", text(free.getAdapter().getView(1, row(free, 0), free), R.id.freeapply_tv_time));
		logIn();
		// Both products are applied for and reported on through the API, so the report list has
		// exactly two entries.
		for (String id : new String[] {"2001", "2002"}) {
			applyFor(id);
			api("Action=productTrial&cmd=trial_report&id=" + id + "&content=好用");
		}
		ListView reports = waitForRows(launch(ApplyReportActivity.class), R.id.applyreport_lv, 2);
		// Item 0 reuses row 1's view here, and its empty title shows that item 0 is the product
		// whose title was blanked.
		assertEquals("", text(reports.getAdapter().getView(0, row(reports, 1), reports), R.id.applyreport_tv_title));
	}

	/**
	 * While the drawable is missing or not a BitmapDrawable, the cast or the call throws and
	 * waitFor keeps polling; the result reads width x height, e.g. 240x160.
	 */
	private static String waitForImage(final ImageView iv) {
		return waitFor("an image", new Callable<String>() {
			public String call() {
				Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
				return b.getWidth() + "x" + b.getHeight();
			}
		});
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Opens the first free-apply product's detail from the list and waits for it. */
	private ApplyProbationDetailActivity openFirstProduct() {
		ApplyProbationActivity trials = launch(ApplyProbationActivity.class);
		// getChildAt(0) is the first row laid out on screen; tapping its apply button starts the
		// detail screen.
		waitForRows(trials, R.id.applyprobation_lv_freeapply, 5).getChildAt(0).findViewById(R.id.freeapply_rlyt_apply_btn).performClick();
		final ApplyProbationDetailActivity detail = follow(trials, ApplyProbationDetailActivity.class);
		// The detail counts as loaded once the product name text is non-empty.
		waitFor("the detail", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) detail.findViewById(R.id.freeapply_tv_name)).length() > 0;
			}
		});
		return detail;
	}

	/**
	 * Fills the five fields in the order the form checks them and then submits; an empty or blank
	 * argument leaves that field to fail validation.
	 */
	private static void fillForm(Activity form, String name, String phone, String address, String pet, String email) {
		type(form, R.id.request_et_name, name);
		type(form, R.id.request_et_phone, phone);
		type(form, R.id.request_et_address, address);
		type(form, R.id.request_et_category, pet);
		type(form, R.id.request_et_email, email);
		form.findViewById(R.id.apply_tv_btn).performClick();
	}

	@Test
	public void detailAndApplication() throws Exception {
		ApplyProbationDetailActivity detail = openFirstProduct();
		View head = detail.findViewById(R.id.apply_head);
		// Unlike the list row, the detail header shows the trial period instead of the days left.
		assertTrue(textOf(head).startsWith("纯肉冻干鸡肉粒 100g\n￥ 39.00\n共 50 份\n已有 128 人申请\n试用期 17 天\n"));
		assertEquals("240x160", waitForImage((ImageView) head.findViewById(R.id.freeapply_iv)));
		// The description HTML reaches the web view through loadDataWithBaseURL, whose last data
		// the shadow keeps.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.detail_web)).getLastLoadDataWithBaseURL().data
				.contains("<p>100%鸡胸肉低温冻干，无添加，猫狗通用。</p>"));
		TextView apply = (TextView) detail.findViewById(R.id.apply_tv_btn);
		// When no user is signed in, tapping apply leads to LoadingActivity instead of the form.
		apply.performClick();
		follow(detail, LoadingActivity.class);

		logIn();
		apply.performClick();
		ApplyNewActivity form = follow(detail, ApplyNewActivity.class);
		// An empty submit is refused at the first field, the name.
		form.findViewById(R.id.apply_tv_btn).performClick();
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		fillForm(form, "林小满", "13800138000", "上海市 浦东新区 1号", "柯基", "xm@example.com");
		waitForToast("申请成功!");
		assertTrue(form.isFinishing());
		// The last request the server saw is the application, and it carries the address exactly
		// as typed.
		assertEquals("上海市 浦东新区 1号", server.requests().get(server.requests().size() - 1).get("address"));

		// Reopening the product fetches a fresh detail, so the button now reads as already applied
		// and the applicant count has gone from 128 to 129.
		detail = openFirstProduct();
		apply = (TextView) detail.findViewById(R.id.apply_tv_btn);
		assertEquals("已申请", apply.getText().toString());
		assertTrue(textOf(detail.findViewById(R.id.apply_head)).contains("已有 129 人申请"));
		apply.performClick();
		assertEquals("您已提交过申请", ShadowToast.getTextOfLatestToast());
		// A repeat tap only shows the toast and starts no screen.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** Apply tapped before the detail has come opens the form, as for a product not yet applied for. */
	@Test
	public void applyTappedBeforeDetailComes() throws Exception {
		logIn();
		// Requests are held only after sign-in, so the detail's own request never completes before
		// apply is tapped.
		holdRequests();
		ApplyProbationDetailActivity detail = launch(ApplyProbationDetailActivity.class,
				new Intent(app, ApplyProbationDetailActivity.class).putExtra("id", "2001"));
		detail.findViewById(R.id.apply_tv_btn).performClick();
		follow(detail, ApplyNewActivity.class);
	}

	/** The form reports the first blank field (blank after trimming) and sends nothing until all are filled. */
	@Test
	public void formChecksInOrderAndSecondApplicationIsRefused() throws Exception {
		logIn();
		ApplyProbationDetailActivity detail = openFirstProduct();
		// Two forms for the same product are opened before either is sent, so only the server can
		// refuse the second.
		detail.findViewById(R.id.apply_tv_btn).performClick();
		ApplyNewActivity first = follow(detail, ApplyNewActivity.class);
		detail.findViewById(R.id.apply_tv_btn).performClick();
		ApplyNewActivity second = follow(detail, ApplyNewActivity.class);
		// Each case lists name, phone, address, pet and email, then the toast expected;
		// whitespace-only values count as blank.
		String[][] cases = {
				{"", "13800138000", "", "", "", "请填写姓名"},
				{"林小满", " ", "文三路1号", "", "", "请填写联系电话"},
				{"林小满", "13800138000", "", "柯基", "xm@example.com", "请填写收件地址"},
				{"林小满", "13800138000", "文三路1号", "  ", "xm@example.com", "请填写宠物品种"},
				{"林小满", "13800138000", "文三路1号", "柯基", "", "请填写邮箱地址"}};
		for (String[] c : cases) {
			fillForm(first, c[0], c[1], c[2], c[3], c[4]);
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
		idleFor(200);
		// After all five refused submits, the last request is still the product info fetch, so no
		// application went out.
		assertEquals("productInfo", server.requests().get(server.requests().size() - 1).get("Action"));

		fillForm(first, "林小满", "13800138000", "文三路1号", "柯基", "xm@example.com");
		waitForToast("申请成功!");
		fillForm(second, "林小满", "13800138000", "文三路1号", "柯基", "xm@example.com");
		// The second application is refused with a dialog, and its form stays open.
		waitForDialog("您已提交过申请，请勿重复申请");
		assertFalse(second.isFinishing());
	}

	@Test
	public void recommendedProductDetail() throws Exception {
		ApplyProbationActivity trials = launch(ApplyProbationActivity.class);
		trials.findViewById(R.id.applyprobation_tv_newprobation).performClick();
		// getChildAt(1) picks the second row laid out in the new-trials list.
		waitForRows(trials, R.id.applyprobation_lv_newprobation, 5).getChildAt(1).findViewById(R.id.freeapply_rlyt_apply_btn).performClick();
		final ProbationDetailActivity detail = follow(trials, ProbationDetailActivity.class);
		assertEquals("实木多层猫爬架", waitFor("the product", new Callable<String>() {
			public String call() {
				return ((TextView) detail.findViewById(R.id.probation_tv_name)).getText().toString();
			}
		}));
		assertEquals("240x160", waitForImage((ImageView) detail.findViewById(R.id.probation_iv)));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.probation_web)).getLastLoadDataWithBaseURL().data
				.contains("<p>剑麻柱抓挠，三层平台加顶层吊床。</p>"));
	}

	/** The signed-in user's request to the stand-in, as set-up (parameters given unencoded). */
	private String api(String query) throws Exception {
		// The query is built unencoded and passed through URI.toASCIIString, which percent-encodes
		// non-ASCII text such as report content; the signed-in user's id is appended, so logIn
		// must run first.
		URL u = new URL(new URI(server.apiUrl() + "?" + query + "&user_id=" + UserBean.getInstance().getUser_id()).toASCIIString());
		return new String(u.openStream().readAllBytes(), "UTF-8");
	}

	private void applyFor(String id) throws Exception {
		// The consignee details are fixed values; only the product id varies.
		api("Action=productTrial&cmd=trial_apply&id=" + id + "&consignee=lin&mobile=138&address=wensan&pet=corgi");
	}

	/**
	 * The phone's media store: Android hands the camera's file:// output to it (scan_file) before
	 * starting the camera, and the gallery's content address reads back the picked file's path.
	 */
	public static class Media extends ContentProvider {
		/**
		 * Every query returns this path, and tests set it before the album answer arrives; null
		 * gives an answer that names no file.
		 */
		static String path;

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Every query returns one row with a single DATA column holding path, whatever the
		 * address, projection or selection.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {path});
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Writes the report, with a photo from the camera (0), the album (1) or none (-1), sends it and
	 * waits for the form to close; returns the photo's file that the app sent. The album's photo
	 * must stay as it was.
	 */
	private File report(final FillInApplyReportActivity fill, String text, int source) throws Exception {
		File file = null;
		if (source >= 0) {
			Robolectric.setupContentProvider(Media.class, "media");
			fill.findViewById(R.id.report_iv_one).performClick();
			// Item 0 of the chooser dialog is the camera and item 1 the album.
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(source);
			Intent asked = shadowOf(fill).getNextStartedActivityForResult().intent;
			// The camera writes where the app's EXTRA_OUTPUT points; the album's file is one the
			// query will name through Media.path.
			file = source == 0 ? new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
					: new File(app.getCacheDir(), "picked.png");
			// A photo served by the server is written to where the chosen source would leave its
			// picture.
			byte[] photo = new URL(server.baseUrl() + "img/photo" + source + ".png").openStream().readAllBytes();
			Files.write(file.toPath(), photo);
			Media.path = file.getPath();
			// The camera answers with no data, while the album answers with a content address that
			// Media resolves to the file.
			shadowOf(fill).receiveResult(asked, Activity.RESULT_OK,
					source == 0 ? null : new Intent().setData(Uri.parse("content://media/external/images/media/1")));
			assertEquals("240x160", waitForImage((ImageView) fill.findViewById(R.id.report_iv_one)));
			// The album's own file must be byte-for-byte unchanged; what the app sends is the
			// image.jpg it writes in the cache directory, so that file is returned for comparison.
			if (source == 1) {
				assertTrue(Arrays.equals(photo, Files.readAllBytes(file.toPath())));
				file = new File(app.getCacheDir(), "image.jpg");
			}
		}
		type(fill, R.id.report_et, text);
		// The header's right button sends the report; the form finishes only after sending
		// succeeds.
		fill.findViewById(R.id.tv_head_right).performClick();
		waitFor("the report sent", new Callable<Boolean>() {
			public Boolean call() {
				return fill.isFinishing();
			}
		});
		return file;
	}

	@Test
	public void myTrialsAndReport() throws Exception {
		logIn();
		// Applying for 2003 alone leaves exactly one row in the user's successful trials.
		applyFor("2003");
		AMoreActivity more = launch(AMoreActivity.class);
		more.findViewById(R.id.more_success).performClick();
		ApplySuccessActivity mine = follow(more, ApplySuccessActivity.class);
		View row = waitForRows(mine, R.id.apply_success_listview, 1).getChildAt(0);
		assertEquals("申请成功\n宠物指套牙刷+酵素牙膏套装\n￥ 29.90\n共 80 份\n已有 54 人申请\n填写试用报告\n", textOf(row));
		row.findViewById(R.id.freeapply_rlyt_apply_btn).performClick();
		// Source -1 skips the photo, so only the text is sent.
		report(follow(mine, FillInApplyReportActivity.class), "牛肉味很受欢迎 刷了一周口气明显好转", -1);
		assertEquals("试用报告提交成功", ShadowToast.getTextOfLatestToast());
		// The last request the server received carries the typed report text as content.
		assertEquals("牛肉味很受欢迎 刷了一周口气明显好转", server.requests().get(server.requests().size() - 1).get("content"));

		more.findViewById(R.id.more_success).performClick();
		mine = follow(more, ApplySuccessActivity.class);
		waitForRows(mine, R.id.apply_success_listview, 1).getChildAt(0).findViewById(R.id.freeapply_rlyt_apply_btn).performClick();
		// Once a report exists, the same button only shows this toast and starts no screen.
		assertEquals("您已填写过试用报告", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mine).getNextStartedActivity());
	}

	/** A photo from the camera or the album goes up after the report's text, as the file the app wrote; the album's own file stays. */
	@Test
	public void reportWithPhotoUploadsIt() throws Exception {
		logIn();
		for (int source = 0; source < 2; source++) {
			// Source 0, the camera, uses product 2001 and source 1, the album, uses 2002.
			String id = "200" + (source + 1);
			applyFor(id);
			File photo = report(launch(FillInApplyReportActivity.class,
					new Intent(app, FillInApplyReportActivity.class).putExtra("id", id)), "照片" + source, source);
			assertEquals("试用报告提交成功", ShadowToast.getTextOfLatestToast());
			java.util.Map<String, String> upload = server.requests().get(server.requests().size() - 1);
			// The last request is the image upload for that product, so it came after the report's
			// text.
			assertEquals("uploadImage " + id, upload.get("cmd") + " " + upload.get("id"));
			// The first entry of the user's reports gives the uploaded image's address, which must
			// serve exactly the bytes of the file the app wrote.
			String url = new JSONObject(api("Action=productTrial&cmd=mine_report")).getJSONObject("Response")
					.getJSONArray("product_list").getJSONObject(0).getString("user_image");
			assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), new URL(url).openStream().readAllBytes()));
		}
	}

	/** An album answer that names no file is ignored. */
	@Test
	public void albumAnswerWithoutPathIsIgnored() {
		Robolectric.setupContentProvider(Media.class, "media");
		// A null path makes the content address name no file.
		Media.path = null;
		FillInApplyReportActivity fill = launch(FillInApplyReportActivity.class,
				new Intent(app, FillInApplyReportActivity.class).putExtra("id", "2001"));
		ImageView image = (ImageView) fill.findViewById(R.id.report_iv_one);
		Object before = image.getDrawable();
		image.performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf(fill).receiveResult(shadowOf(fill).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The same drawable instance before and after shows that the answer changed nothing.
		assertTrue(before == image.getDrawable());
	}

	@Test
	public void myReports() throws Exception {
		logIn();
		applyFor("2001");
		applyFor("2003");
		// 2001 gets a text-only report through the API, and 2003 a report with a camera photo
		// through the form.
		api("Action=productTrial&cmd=trial_report&id=2001&content=孩子很爱吃");
		report(launch(FillInApplyReportActivity.class, new Intent(app, FillInApplyReportActivity.class).putExtra("id", "2003")),
				"牙膏是牛肉味的", 0);
		AMoreActivity more = launch(AMoreActivity.class);
		more.findViewById(R.id.more_baogao).performClick();
		ListView list = waitForRows(follow(more, ApplyReportActivity.class), R.id.applyreport_lv, 2);
		// The newest report, 2003's, is listed first.
		assertEquals("宠物指套牙刷+酵素牙膏套装\n试用心得: \n牙膏是牛肉味的\n", textOf(list.getChildAt(0)));
		assertEquals("240x160", waitForImage((ImageView) list.getChildAt(0).findViewById(R.id.applyreport_iv)));
		assertEquals("纯肉冻干鸡肉粒 100g\n试用心得: \n孩子很爱吃\n", textOf(list.getChildAt(1)));
		// A report without a photo hides its image view instead of showing an empty one.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.applyreport_iv).getVisibility());
	}
}

/*
 * Drives the news tab of the home screen against the stub server: the channel bar, the headline
 * gallery and its dots, the channel and topic lists with their paging, the channel-label colours,
 * and the article and topic screens. Home holds each channel as a local activity under an id such
 * as top, channel_id:1, sub_channel_id:22 or specail. channel waits until that activity exists and
 * its list has rows. Paging is checked on screen and in the server's recorded requests, which
 * pageThrough and lastRequest filter by their Action parameter.
 */
package com.tormetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormetra.bean.AinformationBean;
import com.tormetra.test.AppTestBase;
import com.tormetra.view.MyGallery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The news tab (home channels, headlines, channel lists, special topics, article detail). */
public class NewsTest extends AppTestBase {

	@Test
	public void homeShowsChannelsHeadlinesAndFeedsAndPagesToTheLast() throws Exception {
		AInformationActivity home = follow(launch(WelcomeActivity.class), AInformationActivity.class);
		TopLineActivity top = channel(home, "top", R.id.topline_list);
		assertEquals("头条\n健康\n喂养\n专题\n趣闻\n", textOf(home.findViewById(R.id.title)));
		MyGallery gallery = (MyGallery) top.findViewById(R.id.my_gallery);
		StringBuilder headlines = new StringBuilder();
		// The fourth item repeats the first, so after three headlines the gallery starts over.
		for (int i = 0; i < 4; i++) {
			headlines.append(((AinformationBean.Top) gallery.getAdapter().getItem(i)).title).append('|');
		}
		assertEquals("专题：新手养狗第一年|夏季狗狗中暑的急救方法|周末领养日：给流浪猫狗一个家|专题：新手养狗第一年|", headlines.toString());
		int dot = top.getResources().getDrawable(R.drawable.my_point_normall).getIntrinsicWidth();
		// For example, density 2.0 gives a space of 24, so the dots bitmap must be 48 plus one
		// dot's width wide.
		int space = (int) (12 * top.mDisplayMetrics.density);
		ImageView dots = (ImageView) top.findViewById(R.id.my_point);
		assertEquals(2 * space + dot, ((BitmapDrawable) dots.getDrawable()).getBitmap().getWidth());
		ListView list = (ListView) top.findViewById(R.id.topline_list);
		assertEquals("幼犬疫苗接种时间表 [健康]|为什么猫咪总爱钻纸箱 [趣闻]|夏季狗狗中暑的急救方法 [健康]|"
				+ "狗粮怎么选：看懂配料表 [喂养]|会说二十句话的鹦鹉走红网络 [趣闻]", rows(list, R.id.feed_title));
		// The 16 feeds come in pages 1 to 4. The extra scroll in pageThrough must not ask for a
		// page 5.
		assertEquals("[1, 2, 3, 4]", pageThrough(list, 16, "topstory").toString());
		assertTrue(rows(list, R.id.feed_title).endsWith("|这些人类食物狗狗不能吃 [喂养]"));
	}

	@Test
	public void headlinesOpenTopicArticleOrPageByType() {
		AInformationActivity home = launch(AInformationActivity.class);
		TopLineActivity top = channel(home, "top", R.id.topline_list);
		// Row 0 is the gallery's own row; tapping it must start nothing.
		tapRow((ListView) top.findViewById(R.id.topline_list), 0);
		assertNull("the gallery's row itself opens nothing", shadowOf(top).getNextStartedActivity());
		MyGallery gallery = (MyGallery) top.findViewById(R.id.my_gallery);
		// Each headline's type picks the screen: item 0 opens a topic, item 1 an article and item
		// 2 a web page.
		gallery.performItemClick(null, 0, 0);
		SpecailSecondActivity topic = follow(top, SpecailSecondActivity.class);
		waitForRows(topic, R.id.specail_second_list, 5);
		assertEquals("新手养狗第一年", textOf(topic.findViewById(R.id.head_top)).split("\n")[1]);
		gallery.performItemClick(null, 1, 1);
		ArticleDetailActivity article = follow(top, ArticleDetailActivity.class);
		waitForText(article, "夏季狗狗中暑的急救方法");
		gallery.performItemClick(null, 2, 2);
		WebViewActivity page = follow(top, WebViewActivity.class);
		assertEquals(server.baseUrl() + "page/adopt", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void channelListsPageAndOpenArticlesAndSubChannelsComeFromThePopup() {
		AInformationActivity home = launch(AInformationActivity.class);
		channel(home, "top", R.id.topline_list);
		ViewGroup channels = (ViewGroup) home.findViewById(R.id.title);
		// Child 1 of the bar is the health channel, shown under channel_id:1; the bar's highlight
		// moves to laber_hover_2.
		channels.getChildAt(1).performClick();
		HealthActivity health = channel(home, "channel_id:1", R.id.health_list);
		assertEquals(R.drawable.laber_hover_2, shadowOf(home.findViewById(R.id.title_s).getBackground()).getCreatedFromResId());
		ListView list = (ListView) health.findViewById(R.id.health_list);
		assertEquals("幼犬疫苗接种时间表|夏季狗狗中暑的急救方法|给猫咪刷牙的正确姿势|体内外驱虫多久做一次|绝育手术前后的护理要点",
				rows(list, R.id.feed_title));
		// Six rows in two pages, each request carrying channel_id 1; position 5 is the row from
		// page 2.
		assertEquals("[1, 2]", pageThrough(list, 6, "resourcelist").toString());
		assertEquals("1", lastRequest("resourcelist").get("channel_id"));
		tapRow(list, 5);
		waitForText(follow(health, ArticleDetailActivity.class), "老年犬每年要做哪些体检");

		// Child 2 opens a popup of sub-channels instead of a list. Its middle child has no text,
		// and child 2 is the 猫咪 entry.
		channels.getChildAt(2).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup subs = (ViewGroup) popup.getContentView().findViewById(R.id.top_pop_linear);
		assertEquals("狗狗\n\n猫咪\n", textOf(subs));
		subs.getChildAt(2).performClick();
		HealthActivity cats = channel(home, "sub_channel_id:22", R.id.health_list);
		assertEquals("猫咪每天要喝多少水|猫草有什么用", rows((ListView) cats.findViewById(R.id.health_list), R.id.feed_title));
		Map<String, String> request = lastRequest("resourcelist");
		assertEquals("22", request.get("sub_channel_id"));
		// A sub-channel request sends only sub_channel_id, not channel_id.
		assertTrue(!request.containsKey("channel_id"));
	}

	@Test
	public void topicsPageAndATopicShowsItsCoverAndArticles() {
		AInformationActivity home = launch(AInformationActivity.class);
		channel(home, "top", R.id.topline_list);
		((ViewGroup) home.findViewById(R.id.title)).getChildAt(3).performClick();
		SpecialTopicActivity topics = channel(home, "specail", R.id.specail_topic_list);
		ListView list = (ListView) topics.findViewById(R.id.specail_topic_list);
		assertEquals("新手养狗第一年|猫咪健康小课堂|夏季养宠指南|萌宠趣事合集|老年宠物的陪伴", rows(list, R.id.topic_content));
		// Six topics in two pages. Position 2 is the third topic, 夏季养宠指南, whose sid is 503.
		assertEquals("[1, 2]", pageThrough(list, 6, "subject").toString());
		tapRow(list, 2);
		final SpecailSecondActivity topic = follow(topics, SpecailSecondActivity.class);
		// Three rows means the header plus both articles.
		final ListView articles = waitForRows(topic, R.id.specail_second_list, 3);
		assertEquals("503", lastRequest("subject").get("sid"));
		assertEquals("夏季养宠指南", textOf(topic.findViewById(R.id.head_top)).split("\n")[1]);
		assertEquals(1, articles.getHeaderViewsCount());
		assertEquals("夏季狗狗中暑的急救方法|体内外驱虫多久做一次", rows(articles, R.id.feed_title));
		// Position 0 is the header, an ImageView that holds a bitmap once the cover has loaded.
		waitFor("the topic's cover as the list header",
				() -> ((ImageView) articles.getAdapter().getView(0, null, articles)).getDrawable() instanceof BitmapDrawable);
		// Position 2 is the second article, after the header.
		tapRow(articles, 2);
		waitForText(follow(topic, ArticleDetailActivity.class), "体内外驱虫多久做一次");
	}

	@Test
	public void articleShowsItsDetailAndItsLabelBringsHomeBackOnItsChannel() {
		ActivityController<AInformationActivity> homeController = Robolectric.buildActivity(AInformationActivity.class).setup();
		try {
			AInformationActivity home = homeController.get();
			TopLineActivity top = channel(home, "top", R.id.topline_list);
			// Position 1 is the first feed, after the gallery row.
			tapRow((ListView) top.findViewById(R.id.topline_list), 1);
			// Home is stopped as it would be behind the article, and is restarted below with the
			// intent it was sent.
			homeController.pause().stop();
			ArticleDetailActivity article = follow(top, ArticleDetailActivity.class);
			waitForText(article, "幼犬疫苗接种时间表");
			assertEquals("2013-06-18 09:30", textOf(article.findViewById(R.id.time)).trim());
			assertTrue(shadowOf((WebView) article.findViewById(R.id.content_web)).getLastLoadDataWithBaseURL().data
					.contains("幼犬在出生后6至8周开始接种第一针联合疫苗"));
			TextView label = (TextView) article.findViewById(R.id.right);
			assertEquals("健康", textOf(label).trim());
			label.performClick();
			Intent back = shadowOf(article).getNextStartedActivity();
			assertEquals(AInformationActivity.class.getName(), back.getComponent().getClassName());
			assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
			// newIntent hands the intent to this same home instance, which must then show the
			// label's channel.
			homeController.restart().newIntent(back).resume();
			HealthActivity health = channel(home, "channel_id:1", R.id.health_list);
			assertEquals(health, home.getLocalActivityManager().getCurrentActivity());
			assertEquals(R.drawable.laber_hover_2, shadowOf(home.findViewById(R.id.title_s).getBackground()).getCreatedFromResId());
		} finally {
			homeController.pause().stop().destroy();
		}
	}

	@Test
	public void labelColourFollowsTheChannelsIndex() throws Exception {
		// Moves 趣闻 from index 4 to index 1 and shifts the others down. Feed 2 is also given
		// channel "0".
		JSONArray channels = server.data().getJSONArray("channels");
		JSONObject fun = channels.getJSONObject(4);
		channels.remove(4);
		JSONArray reordered = new JSONArray().put(channels.get(0)).put(fun);
		for (int i = 1; i < channels.length(); i++) {
			reordered.put(channels.get(i));
		}
		server.data().put("channels", reordered);
		server.data().getJSONArray("feeds").getJSONObject(2).put("channel", "0");
		AInformationActivity home = launch(AInformationActivity.class);
		ListView list = (ListView) channel(home, "top", R.id.topline_list).findViewById(R.id.topline_list);
		// Rows are read at i + 1 to skip the gallery. 趣闻 rows 1 and 4 now take laber_b (index 1),
		// health row 0 takes laber_c (index 2), feeding row 3 takes laber_d (index 3), and row 2
		// on channel 0 has its label hidden.
		int[] expected = {R.drawable.laber_c, R.drawable.laber_b, 0, R.drawable.laber_d, R.drawable.laber_b};
		for (int i = 0; i < expected.length; i++) {
			TextView label = (TextView) list.getAdapter().getView(i + 1, null, list).findViewById(R.id.feed_title_right);
			assertEquals("row " + i, expected[i] == 0 ? View.GONE : View.VISIBLE, label.getVisibility());
			if (expected[i] != 0) {
				assertEquals("row " + i, expected[i], shadowOf(label.getBackground()).getCreatedFromResId());
			}
		}
	}

	@Test
	public void anUnknownTopicShowsTheServersMessage() {
		// an unknown feed_id's message: AppFrameTest.errorRepliesNoNetworkAndBadAnswersAreShown
		launch(SpecailSecondActivity.class, new Intent(app, SpecailSecondActivity.class).putExtra("sid", "999"));
		// No topic has sid 999, so the server's message is shown in a dialog.
		waitForDialog("专题不存在");
	}

	// ---- helpers ----

	/** The channel screen that the home screen shows under that id, once its list has rows. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T channel(final AInformationActivity home, final String id, final int listId) {
		// Returns null until the local activity exists and its list has rows. The cast is
		// unchecked, so the caller's type must match the activity under that id.
		return waitFor("channel " + id, () -> {
			Activity a = home.getLocalActivityManager().getActivity(id);
			return a != null && ((ListView) a.findViewById(listId)).getCount() > 0 ? (T) a : null;
		});
	}

	private static ListView waitForRows(final Activity a, final int listId, final int count) {
		return waitFor(count + " rows", () -> {
			ListView l = (ListView) a.findViewById(listId);
			return l.getCount() >= count ? l : null;
		});
	}

	private static void waitForText(final Activity a, final String text) {
		waitFor("a screen showing " + text, () -> screenText(a).contains(text));
	}

	/** The rows' titles (and visible channel labels), one piece per row. */
	private static String rows(ListView l, int titleId) {
		StringBuilder sb = new StringBuilder();
		// Starts after the header views. A bar goes before every row but the first, and a channel
		// label is added only when it is visible.
		for (int i = l.getHeaderViewsCount(); i < l.getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			sb.append(i > l.getHeaderViewsCount() ? "|" : "").append(((TextView) row.findViewById(titleId)).getText());
			View label = row.findViewById(R.id.feed_title_right);
			if (label != null && label.getVisibility() == View.VISIBLE) {
				sb.append(" [").append(((TextView) label).getText()).append(']');
			}
		}
		return sb.toString();
	}

	private static void tapRow(ListView l, int position) {
		l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getItemIdAtPosition(position));
	}

	/** Scrolls to the end until all rows are there, then once more; returns the pages asked for. */
	private List<String> pageThrough(final ListView l, int rows, String action) {
		// Each pass selects the last row and waits for the count to grow. For six topics with five
		// per page, one pass is enough, giving pages [1, 2].
		while (l.getCount() - l.getHeaderViewsCount() < rows) {
			final int before = l.getCount();
			l.setSelection(before - 1);
			waitFor("the next page", () -> l.getCount() > before);
		}
		// Scrolling to the top and back to the end once more must neither add rows nor ask for
		// another page.
		l.setSelection(0);
		idleFor(200);
		l.setSelection(l.getCount() - 1);
		idleFor(800);
		assertEquals(rows, l.getCount() - l.getHeaderViewsCount());
		List<String> pages = new ArrayList<String>();
		for (Map<String, String> r : server.requests()) {
			if (action.equals(r.get("Action"))) {
				pages.add(r.get("page"));
			}
		}
		return pages;
	}

	private Map<String, String> lastRequest(String action) {
		Map<String, String> last = null;
		for (Map<String, String> r : server.requests()) {
			// Every matching request replaces the last one, so the latest one with that Action is
			// returned.
			last = action.equals(r.get("Action")) ? r : last;
		}
		assertNotNull(action + " request", last);
		return last;
	}
}

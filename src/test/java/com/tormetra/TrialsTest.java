package com.tormetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.bean.UserBean;
import com.tormetra.test.AppTestBase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;

public class TrialsTest extends AppTestBase {

	/** Signs in as the app does: WebAboutActivity catches the sign-in page's authresult address. */
	private void logIn() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "loginTencent").openConnection();
		String auth = c.getHeaderField("X-Auth-Result");
		c.disconnect();
		WebAboutActivity web = launch(WebAboutActivity.class,
				new Intent(app, WebAboutActivity.class).putExtra("connectUrl", server.baseUrl() + "loginTencent"));
		WebView view = (WebView) web.findViewById(R.id.about_webview);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, auth);
		waitFor("the sign-in", new Callable<Boolean>() {
			public Boolean call() {
				return UserBean.getInstance().isLoad();
			}
		});
	}

	private static ListView waitForRows(final Activity a, final int listId, final int rows) {
		return waitFor(rows + " rows", new Callable<ListView>() {
			public ListView call() {
				ListView l = (ListView) a.findViewById(listId);
				return l.getAdapter() != null && l.getAdapter().getCount() == rows ? l : null;
			}
		});
	}

	private static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	/** Scrolls a list to its last row, as the user does to load the next page. */
	private static void scrollToEnd(ListView l) {
		l.setSelection(l.getAdapter().getCount() - 1);
		idleFor(100);
	}

	@Test
	public void j12_listsOfBothTabsPageOnScroll() throws Exception {
		Activity home = launch(AInformationActivity.class);
		home.findViewById(R.id.rl_toolbar_2).performClick();
		ApplyProbationActivity trials = follow(home, ApplyProbationActivity.class);
		ListView free = waitForRows(trials, R.id.applyprobation_lv_freeapply, 5);
		assertEquals("纯肉冻干鸡肉粒 100g\n￥ 39.00\n共 50 份\n已有 128 人申请\n距离活动结束还有 12 天\n申请试用\n",
				textOf(row(free, 0)));
		scrollToEnd(free);
		assertEquals("无香宠物清洁湿巾 80抽", ((TextView) row(waitForRows(trials, R.id.applyprobation_lv_freeapply, 7), 6)
				.findViewById(R.id.freeapply_tv_name)).getText().toString());

		trials.findViewById(R.id.applyprobation_tv_newprobation).performClick();
		ListView fresh = waitForRows(trials, R.id.applyprobation_lv_newprobation, 5);
		assertEquals(View.GONE, free.getVisibility());
		assertEquals("定时定量智能喂食器\n查看详情\n", textOf(row(fresh, 0)));
		scrollToEnd(fresh);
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
		assertEquals(4, server.requests().size());
	}
}

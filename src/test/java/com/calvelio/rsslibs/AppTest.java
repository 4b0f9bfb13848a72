/*
 * Drives the whole app under Robolectric against TestApp's local server. It covers the launcher
 * screen's two tabs and tab switches that detach and reattach the same fragments without fetching
 * again. It also covers recreation, which must restore the selected tab and close the loading
 * dialog of the old screen. Waits go through TestApp.waitFor, which idles the main looper between
 * polls while the loading threads work.
 */
package com.calvelio.rsslibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TabHost;

import com.calvelio.rsslibs.actus.ListeActusFragment;

import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Rule
	public TestApp server = new TestApp();

	@Test
	public void launcherOpensTabsAndNewsList() throws Exception {
		MainFragmentActivity activity = (MainFragmentActivity) TestApp.launch().get();
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertEquals("Actus", TestApp.label(tabs, "Tab1"));
		assertEquals("Emploi", TestApp.label(tabs, "Tab2"));
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Tab1") instanceof ListeActusFragment);
		// No page is served, so each request gets a 404; the wait only lets the launch's load end
		// before the rule stops the server.
		TestApp.waitFor(TestApp::loadEnded);
	}

	@Test
	public void tabsKeepTheirFragmentsAndRecreationReselectsTheSavedTab() throws Exception {
		server.serve("/rss/actus.xml", TestApp.rss(TestApp.item("Une", "", ""))).serve("/rss/emploi", TestApp.rss());
		ActivityController<Activity> controller = TestApp.launch();
		MainFragmentActivity main = (MainFragmentActivity) controller.get();
		TestApp.waitFor(TestApp::loadEnded);
		Fragment actus = main.getSupportFragmentManager().findFragmentByTag("Tab1");
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Switching tabs detaches the Tab1 fragment instead of removing it, as the isDetached
		// check below shows.
		tabs.setCurrentTabByTag("Tab2");
		TestApp.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Tab2") != null && TestApp.loadEnded());
		Fragment emploi = main.getSupportFragmentManager().findFragmentByTag("Tab2");
		assertTrue(actus.isDetached());
		RoboMenu menu = new RoboMenu(main);
		// The menu follows the current tab: on Tab2 it holds the filters item and no settings
		// item.
		main.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.filtres));
		assertNull(menu.findItem(R.id.params));

		tabs.setCurrentTabByTag("Tab1");
		shadowOf(Looper.getMainLooper()).idle();
		// The same instance comes back, so the fragment was reattached rather than rebuilt, and it
		// keeps its one-item list.
		assertSame(actus, main.getSupportFragmentManager().findFragmentByTag("Tab1"));
		assertEquals(1, ((ListeActusFragment) actus).getListAdapter().getCount());
		assertTrue(emploi.isDetached());
		tabs.setCurrentTabByTag("Tab2");
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(emploi, main.getSupportFragmentManager().findFragmentByTag("Tab2"));
		// One request only: going back to Tab2 did not fetch the jobs feed again.
		assertEquals(1, server.count("/rss/emploi"));

		// recreate rebuilds the activity from its saved state, which must bring back Tab2 and its
		// description.
		MainFragmentActivity recreated = (MainFragmentActivity) controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Tab2", ((TabHost) recreated.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertEquals("emploi", recreated.getTabDescription());
	}

	@Test
	public void recreationWhileLoadingClosesTheDialogOfTheOldScreen() throws Exception {
		server.serve("/rss/actus.xml", TestApp.rss(TestApp.item("Une", "", ""))).serve("/rss/emploi", TestApp.rss());
		// Requests stay unanswered until the latch counts down, so the progress dialog is still up
		// when the activity is recreated.
		server.hold = new CountDownLatch(1);
		ActivityController<Activity> controller = TestApp.launch();
		ListeActusFragment old = (ListeActusFragment) ((MainFragmentActivity) controller.get()).getSupportFragmentManager().findFragmentByTag("Tab1");
		try {
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			controller.recreate();
			assertFalse(loading.isShowing());
		} finally {
			// Counting down in finally keeps a failed assert from leaving the server's handler
			// blocked.
			server.hold.countDown();
		}
		// Both loads end: the old screen's one tells nothing
		TestApp.waitFor(() -> TestApp.loadEnded() && old.getListAdapter().getCount() == 1);
		// The new screen's own Tab1 fragment also finished its load and shows the single item.
		ListeActusFragment list = (ListeActusFragment) ((MainFragmentActivity) controller.get()).getSupportFragmentManager().findFragmentByTag("Tab1");
		assertEquals(1, list.getListAdapter().getCount());
	}
}

/*
 * Runs the app with the large screen qualifier, where MainFragmentActivity picks its Composite
 * mode: the list and an article pane share one screen. On load, each tab fills the pane with its
 * first item. A click on a list row then replaces the pane's content instead of starting another
 * activity. Both feeds are served before each test, two items each, so there is a second row to
 * click.
 */
package com.calvelio.rsslibs;

import static com.calvelio.rsslibs.TestApp.item;
import static com.calvelio.rsslibs.TestApp.rss;
import static com.calvelio.rsslibs.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TabHost;

import com.calvelio.rsslibs.actus.ActuFragment;
import com.calvelio.rsslibs.actus.ListeActusFragment;
import com.calvelio.rsslibs.emploi.EmploiFragment;
import com.calvelio.rsslibs.emploi.ListeEmploiFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class TwoPanesTest {
	/**
	 * RSS date form that Feed.setPubDate parses.
	 */
	static final String DATE = "Mon, 03 Mar 2014 10:00:00 +0100";
	@Rule
	public TestApp server = new TestApp();

	@Before
	public void start() throws Exception {
		server.serve("/rss/actus.xml", rss(item("Premier", DATE, ""), item("Second", DATE, "")))
				.serve("/rss/emploi", rss(item("Infirmier de bloc", DATE, ""), item("Puériculteur", DATE, "")));
	}

	/**
	 * Idles the main looper first so that fragment transactions queued by a click or a tab switch
	 * are done before the lookup.
	 */
	Fragment pane(MainFragmentActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.actu_fragment);
	}

	String titre(Fragment pane) {
		return TestApp.text(pane.getView(), R.id.actu_titre);
	}

	@Test
	public void firstItemOpensInThePaneAndClicksOpenThere() throws Exception {
		MainFragmentActivity main = (MainFragmentActivity) TestApp.launch().get();
		waitFor(TestApp::loadEnded);
		assertEquals("Composite", MainFragmentActivity.displayMode);
		// The pane holds exactly an ActuFragment, compared by class.
		assertEquals(ActuFragment.class, pane(main).getClass());
		assertEquals("Premier", titre(pane(main)));
		TestApp.click((ListeActusFragment) main.getSupportFragmentManager().findFragmentByTag("Tab1"), 1);
		assertEquals("Second", titre(pane(main)));
		// No activity was started: in two panes a click stays on this screen.
		assertNull(shadowOf(main).getNextStartedActivity());

		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Tab2");
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Tab2") != null && TestApp.loadEnded());
		// The pane can switch to an EmploiFragment after the jobs list's load has ended, hence
		// this second wait.
		waitFor(() -> pane(main) instanceof EmploiFragment);
		assertEquals("Infirmier de bloc", titre(pane(main)));
		TestApp.click((ListeEmploiFragment) main.getSupportFragmentManager().findFragmentByTag("Tab2"), 1);
		assertEquals("Puériculteur", titre(pane(main)));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}

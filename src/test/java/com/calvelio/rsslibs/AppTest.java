package com.calvelio.rsslibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import com.calvelio.rsslibs.actus.ListeActusFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	String label(TabHost tabs, String tag) {
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs).getSpecByTag(tag))).getIndicatorLabel();
	}

	@Test
	public void launcherOpensTabsAndNewsList() throws Exception {
		MainFragmentActivity activity = (MainFragmentActivity) TestApp.launch().get();
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertEquals("Actus", label(tabs, "Tab1"));
		assertEquals("Emploi", label(tabs, "Tab2"));
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Tab1") instanceof ListeActusFragment);
	}
}

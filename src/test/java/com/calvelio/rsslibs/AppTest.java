package com.calvelio.rsslibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.calvelio.rsslibs.actus.ListeActusFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void launcherOpensTabsAndNewsList() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainFragmentActivity.class.getName(), launch.getComponent().getClassName());
		MainFragmentActivity activity = (MainFragmentActivity) Robolectric.buildActivity(MainFragmentActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertEquals("Actus", shadowOf(tabs).getSpecByTag("Tab1").getIndicatorLabel());
		assertEquals("Emploi", shadowOf(tabs).getSpecByTag("Tab2").getIndicatorLabel());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Tab1") instanceof ListeActusFragment);
	}
}

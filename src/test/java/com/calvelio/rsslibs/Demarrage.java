package com.calvelio.rsslibs;

import android.view.View;
import android.support.v4.app.ListFragment;
import android.widget.TabHost;

import com.calvelio.rsslibs.actus.ListeActusFragment;
import com.calvelio.rsslibs.emploi.ListeEmploiFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: it opens the app from its launcher intent, as
 * Android does, waits for the lists and prints what each tab shows. Not part of the tests; run by
 * stubs/run.sh beside the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class Demarrage {

	@Test
	public void demarrer() throws Exception {
		MainFragmentActivity main = (MainFragmentActivity) TestApp.launch().get();
		TestApp.waitFor(TestApp::loadEnded);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		ListeActusFragment actus = (ListeActusFragment) main.getSupportFragmentManager().findFragmentByTag("Tab1");
		print(tabs, "Tab1", actus);
		tabs.setCurrentTabByTag("Tab2");
		TestApp.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Tab2") != null && TestApp.loadEnded());
		print(tabs, "Tab2", (ListeEmploiFragment) main.getSupportFragmentManager().findFragmentByTag("Tab2"));
	}

	void print(TabHost tabs, String tag, ListFragment list) {
		System.out.println("== " + TestApp.label(tabs, tag));
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			View row = TestApp.row(list, i);
			System.out.println("  " + TestApp.text(row, R.id.actu_date) + " | " + TestApp.text(row, R.id.actu_titre) + " | " + TestApp.text(row, R.id.actu_texte));
		}
	}
}

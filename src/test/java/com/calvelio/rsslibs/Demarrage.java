package com.calvelio.rsslibs;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.calvelio.rsslibs.actus.ListeActusFragment;
import com.calvelio.rsslibs.emploi.ListeEmploiFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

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
		print(tabs, "Tab1", actus.getListAdapter());
		tabs.setCurrentTabByTag("Tab2");
		TestApp.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Tab2") != null && TestApp.loadEnded());
		print(tabs, "Tab2", ((ListeEmploiFragment) main.getSupportFragmentManager().findFragmentByTag("Tab2")).getListAdapter());
	}

	void print(TabHost tabs, String tag, ListAdapter rows) {
		System.out.println("== " + ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs).getSpecByTag(tag))).getIndicatorLabel());
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, null);
			System.out.println("  " + text(row, R.id.actu_date) + " | " + text(row, R.id.actu_titre) + " | " + text(row, R.id.actu_texte));
		}
	}

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString().trim();
	}
}

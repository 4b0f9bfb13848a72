package com.calvelio.rsslibs.emploi;

import static com.calvelio.rsslibs.TestApp.item;
import static com.calvelio.rsslibs.TestApp.row;
import static com.calvelio.rsslibs.TestApp.rss;
import static com.calvelio.rsslibs.TestApp.text;
import static com.calvelio.rsslibs.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.calvelio.rsslibs.MainFragmentActivity;
import com.calvelio.rsslibs.R;
import com.calvelio.rsslibs.TestApp;
import com.calvelio.rsslibs.actus.ListeActusFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EmploiTest {
	static final String DATE = "Wed, 10 Dec 2025 09:00:00 +0100";

	@Rule
	public TestApp server = new TestApp();
	MainFragmentActivity main;
	ListeEmploiFragment list;
	Intent requested;

	@Before
	public void start() throws Exception {
		server.serve("/rss/actus.xml", rss()).serve("/rss/emploi",
				rss(item("Infirmier de nuit", DATE, ""), item("Cadre de santé", DATE, ""), item("Aide-soignant", DATE, "")));
		main = (MainFragmentActivity) TestApp.launch().get();
		waitFor(TestApp::loadEnded);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Tab2");
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Tab2") != null);
		list = (ListeEmploiFragment) main.getSupportFragmentManager().findFragmentByTag("Tab2");
		waitFor(() -> list.getView() != null && TestApp.loadEnded());
	}

	@Test
	public void jobsTabListsAndStoresTheJobs() {
		assertEquals(3, list.getListAdapter().getCount());
		assertEquals("Cadre de santé", text(row(list, 1), R.id.actu_titre));
		assertEquals("mercredi 10 décembre", text(row(list, 1), R.id.actu_date));
		assertEquals("Résumé de Cadre de santé", text(row(list, 1), R.id.actu_texte));
		assertEquals(3, ListeActusFragment.dbCache.fetchAllFeeds("jobs").getCount());
		assertEquals("/rss/emploi", server.requests.get(server.requests.size() - 1));
	}

	ParametresEmploi openFilters() throws Exception {
		shadowOf(main).clickMenuItem(R.id.filtres);
		requested = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("emploi", requested.getStringExtra("onglet"));
		return (ParametresEmploi) TestApp.open(new Intent(requested)).get();
	}

	void leave(ParametresEmploi filters, int expected) throws Exception {
		filters.findViewById(R.id.btn_valider).performClick();
		ShadowActivity shadow = shadowOf(filters);
		assertEquals(expected, shadow.getResultCode());
		shadowOf(main).receiveResult(requested, shadow.getResultCode(), shadow.getResultIntent());
		waitFor(TestApp::loadEnded);
	}

	@Test
	public void filtersAreStoredAndReloadTheListWithTheirSegments() throws Exception {
		String filtered = "/rss/emploi/type_poste/eq/101/1025/critere_region/eq/82/1004";
		server.serve(filtered, rss(item("Infirmier de nuit", DATE, "")));
		ParametresEmploi filters = openFilters();
		((Spinner) filters.findViewById(R.id.choix_fonction)).setSelection(1);
		((Spinner) filters.findViewById(R.id.choix_region)).setSelection(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("101", main.getSharedPreferences("MyPrefsFile", 0).getString("jobsFonction", ""));
		assertEquals("82", main.getSharedPreferences("MyPrefsFile", 0).getString("jobsRegion", ""));
		leave(filters, Activity.RESULT_OK);
		assertEquals(filtered, server.requests.get(server.requests.size() - 1));
		assertEquals(1, list.getListAdapter().getCount());

		int requests = server.requests.size();
		leave(openFilters(), Activity.RESULT_CANCELED);
		assertEquals(requests, server.requests.size());

		filters = openFilters();
		((Spinner) filters.findViewById(R.id.choix_fonction)).setSelection(0);
		((Spinner) filters.findViewById(R.id.choix_region)).setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		leave(filters, Activity.RESULT_OK);
		assertEquals("/rss/emploi", server.requests.get(server.requests.size() - 1));
		assertEquals(3, list.getListAdapter().getCount());
	}

	@Test
	public void failedDownloadShowsStoredJobsAndAlert() throws Exception {
		server.stop();
		list.getView().findViewById(R.id.btn_reload_news).performClick();
		waitFor(TestApp::loadEnded);
		assertEquals("Connexion indisponible", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Données non actualisées.", TestApp.alert());
		assertEquals(3, list.getListAdapter().getCount());
		assertEquals("Aide-soignant", text(row(list, 2), R.id.actu_titre));
		assertEquals("mercredi 10 décembre", text(row(list, 2), R.id.actu_date));
	}

	@Test
	public void jobAdOpensWithPagingShareAndTextSize() throws Exception {
		TestApp.click(list, 1);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.wolters.espaceinfirmier.VIEW_ANNONCE", intent.getAction());
		EmploiFragmentActivity annonce = (EmploiFragmentActivity) TestApp.open(intent).get();
		TextView pagination = (TextView) annonce.findViewById(R.id.actu_pagination);
		ViewPager pager = (ViewPager) annonce.findViewById(R.id.pager);
		assertEquals("2/3 ", pagination.getText().toString());
		View page = ((EmploiFragmentActivity.MyAdapter) pager.getAdapter()).getCurrentFragment().getView();
		assertEquals("Cadre de santé", text(page, R.id.actu_titre));
		assertEquals("mercredi 10 décembre", text(page, R.id.actu_date));
		assertEquals("Texte de Cadre de santé", text(page, R.id.actu_texte));

		annonce.findViewById(R.id.btn_increase_size).performClick();
		annonce.findViewById(R.id.btn_increase_size).performClick();
		assertEquals(18f, ((TextView) page.findViewById(R.id.actu_texte)).getTextSize(), 0.01);

		View next = annonce.findViewById(R.id.btn_suivant);
		next.performClick();
		next.performClick();
		assertEquals("3/3 ", pagination.getText().toString());
		for (int i = 0; i < 3; i++)
			annonce.findViewById(R.id.btn_precedent).performClick();
		assertEquals("1/3 ", pagination.getText().toString());

		annonce.findViewById(R.id.btn_share_actu).performClick();
		Intent send = shadowOf(annonce).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Infirmier de nuit\nhttp://127.0.0.1:18080/" + "Infirmier de nuit".hashCode(), send.getStringExtra(Intent.EXTRA_TEXT));

		// With a stored text size, A+ steps from it
		main.getSharedPreferences("MyPrefsFile", 0).edit().putString("newsTextSize", "12").commit();
		annonce = (EmploiFragmentActivity) TestApp.open(intent).get();
		annonce.findViewById(R.id.btn_increase_size).performClick();
		page = ((EmploiFragmentActivity.MyAdapter) ((ViewPager) annonce.findViewById(R.id.pager)).getAdapter()).getCurrentFragment().getView();
		assertEquals(14f, ((TextView) page.findViewById(R.id.actu_texte)).getTextSize(), 0.01);
	}

	@Test
	public void cacheMenuEmptiesTheJobsTable() {
		shadowOf(main).clickMenuItem(R.id.cache);
		assertEquals(0, ListeActusFragment.dbCache.fetchAllFeeds("jobs").getCount());
		assertEquals("Cache emploi initialisé.", TestApp.alert());
	}
}

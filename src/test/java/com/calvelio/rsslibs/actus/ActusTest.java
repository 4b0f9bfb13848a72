/*
 * Tests the news tab end to end against TestApp's local server. Setup serves a small PNG and a
 * three-item feed, launches the app and waits until the list's banner has collapsed. The tests
 * then cover the rows and the copy kept in dbCache, and the fallback to that copy with an alert
 * when the server is down. They also cover image loading, the paged article screen with its text
 * size, sharing, the settings stored in MyPrefsFile, the options menu and the About page.
 */
package com.calvelio.rsslibs.actus;

import static com.calvelio.rsslibs.TestApp.item;
import static com.calvelio.rsslibs.TestApp.row;
import static com.calvelio.rsslibs.TestApp.rss;
import static com.calvelio.rsslibs.TestApp.text;
import static com.calvelio.rsslibs.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvelio.rsslibs.About;
import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.MainFragmentActivity;
import com.calvelio.rsslibs.R;
import com.calvelio.rsslibs.TestApp;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActusTest {
	static final String DATE = "Mon, 03 Mar 2014 10:00:00 +0100";
	/**
	 * Served in setup; the first and third items use it.
	 */
	static final String IMAGE = "http://127.0.0.1:18080/images/a.png";

	@Rule
	public TestApp server = new TestApp();
	ActivityController<Activity> controller;
	MainFragmentActivity main;
	ListeActusFragment list;

	@Before
	public void start() throws Exception {
		// A real 4 by 4 PNG, so the image the loader downloads can be decoded into a bitmap.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.serve("/images/a.png", png.toByteArray()).serve("/rss/actus.xml",
				rss(item("Premier", DATE, IMAGE + "?reload=7"), item("Deuxième", DATE, "http://127.0.0.1:18080/transparent.png"), item("Troisième", DATE, IMAGE)));
		controller = TestApp.launch();
		main = (MainFragmentActivity) controller.get();
		list = (ListeActusFragment) main.getSupportFragmentManager().findFragmentByTag("Tab1");
		waitFor(() -> loaded());
	}

	/**
	 * The banner's height drops to 0 once a load is done, which serves here as the sign that the
	 * list is ready.
	 */
	boolean loaded() {
		return list.getView().findViewById(R.id.banner).getLayoutParams().height == 0;
	}

	ActuFragmentActivity openArticle(int position) throws Exception {
		TestApp.click(list, position);
		// The list starts the article for a result, so the intent is read from the for-result
		// queue. TestApp.open then builds the screen the manifest gives for that action.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.wolters.espaceinfirmier.VIEW_ACTU", intent.getAction());
		return (ActuFragmentActivity) TestApp.open(intent).get();
	}

	View page(ActuFragmentActivity article) {
		ViewPager pager = (ViewPager) article.findViewById(R.id.pager);
		// getCurrentFragment gives the page the pager shows, so the checks read the visible
		// article.
		return ((ActuFragmentActivity.MyAdapter) pager.getAdapter()).getCurrentFragment().getView();
	}

	/** A row shows the title, the French date, the description and the category of its item. */
	static void assertRowShows(View row, String titre) {
		assertEquals(titre, text(row, R.id.actu_titre));
		assertEquals("lundi 3 mars", text(row, R.id.actu_date));
		assertEquals("Résumé de " + titre, text(row, R.id.actu_texte));
		assertEquals("Santé", text(row, R.id.actu_category));
	}

	@Test
	public void listShowsAndStoresTheFeed() {
		assertEquals(3, list.getListAdapter().getCount());
		assertRowShows(row(list, 0), "Premier");
		// The download is also stored in dbCache's "feeds" table, one row for each item.
		assertEquals(3, ListeActusFragment.dbCache.fetchAllFeeds("feeds").getCount());
		// Something was logged under the GAV3 tag during launch.
		assertFalse(ShadowLog.getLogsForTag("GAV3").isEmpty());
	}

	@Test
	public void failedDownloadShowsStoredFeedsAndAlert() throws Exception {
		// With the server stopped, the reload cannot connect, so the list keeps showing what
		// dbCache holds.
		server.stop();
		list.getView().findViewById(R.id.btn_reload_news).performClick();
		waitFor(TestApp::loadEnded);
		assertEquals("Données non actualisées.", TestApp.alert());
		assertEquals(3, list.getListAdapter().getCount());
		assertRowShows(row(list, 2), "Troisième");
	}

	@Test
	public void rowsAndArticlesShowImagesButTransparentOnes() throws Exception {
		// Emptying both caches makes the next row show the stub and go through a real download.
		list.adapter.imageLoader.clearCache();
		ImageView image = (ImageView) row(list, 0).findViewById(R.id.actu_image);
		assertEquals(R.drawable.stub, shadowOf(image.getDrawable()).getCreatedFromResId());
		// Polls until the background load replaces the stub with a bitmap.
		waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.stub);
		ImageView again = (ImageView) row(list, 0).findViewById(R.id.actu_image);
		// A fresh row for the same item takes the bitmap from the memory cache at once, with no
		// stub.
		assertNotEquals(R.drawable.stub, shadowOf(again.getDrawable()).getCreatedFromResId());
		View hidden = row(list, 1);
		// The row of the transparent-image item hides its image view by narrowing it to width 0.
		assertEquals(0, hidden.findViewById(R.id.actu_image).getLayoutParams().width);
		// A row recycled for an item with a photo shows it again
		View recycled = list.getListAdapter().getView(0, hidden, list.getListView());
		// Passing the hidden row as the view to reuse must give back the normal image width.
		assertEquals(row(list, 0).findViewById(R.id.actu_image).getLayoutParams().width, recycled.findViewById(R.id.actu_image).getLayoutParams().width);
		// The article page for that same item hides its image with height 0.
		assertEquals(0, page(openArticle(1)).findViewById(R.id.actu_image).getLayoutParams().height);
	}

	@Test
	public void articleOpensOnTheClickedItemAndPagesWithinTheList() throws Exception {
		ActuFragmentActivity article = openArticle(1);
		TextView pagination = (TextView) article.findViewById(R.id.actu_pagination);
		// Position 1 reads "2/3 ": pagination counts from one and ends with a blank.
		assertEquals("2/3 ", pagination.getText().toString());
		assertEquals("Deuxième", text(page(article), R.id.actu_titre));
		assertEquals("Santé", text(page(article), R.id.actu_category));
		assertEquals("lundi 3 mars", text(page(article), R.id.actu_date));
		assertEquals("Texte de Deuxième", text(page(article), R.id.actu_texte));
		View next = article.findViewById(R.id.btn_suivant);
		next.performClick();
		// From 2/3 the second click on next does nothing, because the last page does not wrap
		// around.
		next.performClick();
		assertEquals("3/3 ", pagination.getText().toString());
		assertEquals("Troisième", text(page(article), R.id.actu_titre));
		View previous = article.findViewById(R.id.btn_precedent);
		for (int i = 0; i < 3; i++)
			previous.performClick();
		assertEquals("1/3 ", pagination.getText().toString());
		assertEquals("Premier", text(page(article), R.id.actu_titre));
	}

	@Test
	public void articleDropsOnlyTheStatisticsImageAndHiddenBlock() throws Exception {
		// The content holds a sitestat tracking image and a hidden div with id feuilletable; only
		// those two are dropped, and the plain div stays.
		Intent intent = TestApp.itemIntent("com.wolters.espaceinfirmier.VIEW_ACTU", new Feed(0, "Une", "http://127.0.0.1:18080/1", "lundi 3 mars", "", "",
				"<p>Avant<img src=\"http://fr.sitestat.com/wkfr/x.gif\"/> après</p><div id=\"feuilletable\" style=\"display:none;\">Caché</div><p>Milieu</p><div>Fin</div>", ""));
		String texte = text(page((ActuFragmentActivity) TestApp.open(intent).get()), R.id.actu_texte);
		// Paragraphs and divs render as blocks separated by blank lines in the TextView.
		assertEquals("Avant après\n\nMilieu\n\nFin", texte);
	}

	@Test
	public void shareSendsTitleAndLink() throws Exception {
		ActuFragmentActivity article = openArticle(2);
		article.findViewById(R.id.btn_share_actu).performClick();
		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The link is the one the item helper builds: the server address plus the title's
		// hashCode.
		assertEquals("Troisième\nhttp://127.0.0.1:18080/" + "Troisième".hashCode(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void textSizeButtonsStepByTwoWithinBounds() throws Exception {
		ActuFragmentActivity article = openArticle(0);
		TextView texte = (TextView) page(article).findViewById(R.id.actu_texte);
		View plus = article.findViewById(R.id.btn_increase_size);
		plus.performClick();
		assertEquals(18f, texte.getTextSize(), 0.01);
		plus.performClick();
		// 18 is the upper bound: the second click leaves the size unchanged.
		assertEquals(18f, texte.getTextSize(), 0.01);
		View minus = article.findViewById(R.id.btn_decrease_size);
		for (int i = 0; i < 5; i++)
			minus.performClick();
		// The five clicks take 18 to 16, 14, 12 and 10; the fifth has no effect, so 10 is the
		// lower bound and the step is 2.
		assertEquals(10f, texte.getTextSize(), 0.01);
	}

	@Test
	public void settingsAreStoredAtOnceAndUsedByListAndArticle() throws Exception {
		shadowOf(main).clickMenuItem(R.id.params);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		Parametres parametres = (Parametres) TestApp.open(intent).get();
		((Spinner) parametres.findViewById(R.id.choix_textsize)).setSelection(2);
		((ToggleButton) parametres.findViewById(R.id.togglePhotos)).setChecked(false);
		// Idling lets the selection listeners run; they store the preferences at once, before
		// btn_valider is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("14", main.getSharedPreferences("MyPrefsFile", 0).getString("newsTextSize", ""));
		assertEquals(0, main.getSharedPreferences("MyPrefsFile", 0).getInt("newsLoadPhotos", 1));
		parametres.findViewById(R.id.btn_valider).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(parametres).getResultCode());
		// Pausing and resuming the main screen makes the list reread MyPrefsFile, so its rows use
		// size 14 and no photos.
		controller.pause().resume();
		View first = row(list, 0);
		assertEquals(14f, ((TextView) first.findViewById(R.id.actu_titre)).getTextSize(), 0.01);
		assertEquals(0, first.findViewById(R.id.actu_image).getLayoutParams().width);
		ActuFragmentActivity article = openArticle(0);
		View page = page(article);
		assertEquals(14f, ((TextView) page.findViewById(R.id.actu_texte)).getTextSize(), 0.01);
		article.findViewById(R.id.btn_increase_size).performClick();
		// The article starts from the stored 14, and one click on plus gives 16.
		assertEquals(16f, ((TextView) page.findViewById(R.id.actu_texte)).getTextSize(), 0.01);
		assertEquals(0, page.findViewById(R.id.actu_image).getLayoutParams().height);
	}

	@Test
	public void menuReloadsClearsCacheAndOpensScreens() throws Exception {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// On this tab the clear item stays hidden.
		assertFalse(menu.findItem(R.id.clear).isVisible());
		shadowOf(main).clickMenuItem(R.id.actualiser);
		waitFor(TestApp::loadEnded);
		// One fetch at launch and one from the actualiser item make two requests.
		assertEquals(2, server.count("/rss/actus.xml"));
		File image = list.adapter.imageLoader.fileCache.getFile(IMAGE);
		// After the reload, the rows download IMAGE into the file cache on the loader thread, so
		// the test waits for the file to exist.
		waitFor(() -> image.exists());
		// The cache item empties dbCache and the image files, then shows its alert.
		shadowOf(main).clickMenuItem(R.id.cache);
		assertEquals(0, ListeActusFragment.dbCache.fetchAllFeeds("feeds").getCount());
		assertFalse(image.exists());
		assertEquals("Cache actus initialisé.", TestApp.alert());
		list.getView().findViewById(R.id.btn_settings_news).performClick();
		// The list's settings button opens the params screen for a result.
		assertEquals("com.wolters.espaceinfirmier.VIEW_PARAMS", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void aboutShowsHtmlWithImagesAndLinks() throws Exception {
		shadowOf(main).clickMenuItem(R.id.infos);
		About about = (About) TestApp.open(shadowOf(main).getNextStartedActivity()).get();
		TextView texte = (TextView) about.findViewById(R.id.texte_infos);
		Spanned html = (Spanned) texte.getText();
		assertTrue(html.toString().contains("Actualités et offres d'emploi"));
		ImageSpan[] images = html.getSpans(0, html.length(), ImageSpan.class);
		// The img tag in the About HTML takes its image from the logo_appli drawable.
		assertEquals("logo_appli", images[0].getSource());
		assertEquals(R.drawable.logo_appli, shadowOf(images[0].getDrawable()).getCreatedFromResId());
		assertEquals(1, html.getSpans(0, html.length(), URLSpan.class).length);
		// LinkMovementMethod is what makes the single URLSpan respond to clicks.
		assertTrue(texte.getMovementMethod() instanceof android.text.method.LinkMovementMethod);
	}
}

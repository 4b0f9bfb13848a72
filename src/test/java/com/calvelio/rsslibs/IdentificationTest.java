/*
 * Opens the Identification screen from the intent a list sends, fills in the login and password,
 * and clicks OK. The tests then check what the local server's JSON answer leads to. An empty
 * AUTO_COOKIE gives an error toast and keeps the screen open. A non-empty one stores both
 * credentials in MyPrefsFile, starts the article intent and finishes. A server that never answers
 * must also end in the error toast.
 */
package com.calvelio.rsslibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IdentificationTest {
	@Rule
	public TestApp server = new TestApp();

	/**
	 * Returns right after the click; the request runs in the background, so callers wait for its
	 * effects.
	 */
	Identification signIn(String login, String password) throws Exception {
		Intent intent = TestApp.itemIntent("com.wolters.espaceinfirmier.VIEW_IDENT", new Feed(0, "Une", "http://127.0.0.1:18080/1", "lundi 3 mars", "", "", "Texte", ""));
		Identification identification = (Identification) TestApp.open(intent).get();
		((EditText) identification.findViewById(R.id.ident)).setText(login);
		((EditText) identification.findViewById(R.id.password)).setText(password);
		identification.findViewById(R.id.button_OK).performClick();
		return identification;
	}

	@Test
	public void goodLoginIsStoredAndOpensTheArticleWrongOneStays() throws Exception {
		server.serve("/identification", "{\"AUTO_COOKIE\":\"\"}");
		Identification wrong = signIn("inconnu", "faux");
		// The answer comes back on the UI thread, after the click has returned
		assertNull(ShadowToast.getTextOfLatestToast());
		TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Erreur d'identification.", ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());
		assertNull(shadowOf(wrong).getNextStartedActivity());
		// requests hold each full request URI, query included, so the login can be found there.
		assertTrue(server.requests.get(0).contains("login=inconnu"));

		server.serve("/identification", "{\"AUTO_COOKIE\":\"c0ffee\"}");
		Identification good = signIn("infirmiere", "mot de passe&1");
		TestApp.waitFor(good::isFinishing);
		// The password is form-encoded in the query: blanks become + and & becomes %26, so it
		// cannot split the parameters.
		assertTrue(server.requests.get(1).endsWith("login=infirmiere&password=mot+de+passe%261"));
		SharedPreferences prefs = good.getSharedPreferences("MyPrefsFile", 0);
		assertEquals("infirmiere", prefs.getString("login", ""));
		assertEquals("mot de passe&1", prefs.getString("password", ""));
		Intent article = shadowOf(good).getNextStartedActivity();
		assertEquals("com.wolters.espaceinfirmier.VIEW_ACTU", article.getAction());
		assertTrue(good.isFinishing());
		// The article gets the one-item list built by itemIntent, so its pagination reads "1/1 ".
		assertEquals("1/1 ", ((TextView) TestApp.open(article).get().findViewById(R.id.actu_pagination)).getText().toString());
	}

	@Test
	public void silentServerEndsInAnErrorAfterTheTimeout() throws Exception {
		// The latch only counts down in finally, so the app's own timeout must end the request.
		// waitFor polls at most 200 times with 50 ms sleeps, about ten seconds, so that timeout
		// has to fire within this span.
		server.hold = new CountDownLatch(1);
		try {
			signIn("infirmiere", "secret");
			TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Erreur d'identification.", ShadowToast.getTextOfLatestToast());
		} finally {
			// Releases the waiting handler so the rule can stop the server.
			server.hold.countDown();
		}
	}
}

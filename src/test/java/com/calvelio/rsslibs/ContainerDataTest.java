/*
 * Calls ContainerData.getFeeds directly on the local server's feed. It checks both the returned
 * list and the status written into the one-slot result array. The tests cover parsed fields, empty
 * defaults for absent elements, dates turned into the French long form, and null with "IO" or
 * "SAXE" on failure.
 */
package com.calvelio.rsslibs;

import static com.calvelio.rsslibs.TestApp.item;
import static com.calvelio.rsslibs.TestApp.rss;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContainerDataTest {
	static final String URL = "http://127.0.0.1:18080/rss/actus.xml";
	@Rule
	public TestApp server = new TestApp();
	/**
	 * getFeeds writes its status into slot 0: "OK", "IO" or "SAXE" in these tests.
	 */
	String[] result = new String[1];

	@Test
	public void parserReadsItemsOnlyCutsReloadAndDefaultsMissingFields() {
		// The channel's own image block must not become an item, and the ?reload=5 suffix is cut
		// from the first item's image.
		server.serve("/rss/actus.xml", rss("<image><url>http://127.0.0.1:18080/logo.png</url><title>Logo</title></image>",
				item("Premier", "Mon, 03 Mar 2014 10:00:00 +0100", "http://127.0.0.1:18080/a.jpg?reload=5"),
				"<item><title>Sans image</title><link>http://127.0.0.1:18080/2</link><pubDate>Tue, 04 Mar 2014 08:00:00 +0100</pubDate><description>Court</description></item>"));
		ArrayList<Feed> feeds = ContainerData.getFeeds(URL, result);
		assertEquals("OK", result[0]);
		assertEquals(2, feeds.size());
		Feed first = feeds.get(0);
		assertEquals("Premier", first.getTitle());
		assertEquals("http://127.0.0.1:18080/a.jpg", first.getImage());
		assertEquals("<p>Texte de Premier</p>", first.getContent());
		assertEquals("Santé", first.getCategory());
		Feed second = feeds.get(1);
		assertEquals("Sans image", second.getTitle());
		// An item without image, content:encoded or category gets empty strings for them, not
		// null.
		assertEquals("", second.getImage());
		assertEquals("", second.getContent());
		assertEquals("", second.getCategory());
		assertEquals("mardi 4 mars", second.getPubDate());
	}

	@Test
	public void datesTakeTheFrenchLongForm() {
		// "bientôt" matches neither date pattern, so Feed.setPubDate keeps it as written.
		server.serve("/rss/actus.xml", rss(item("a", "Sat, 15 Nov 2025 18:30:00 +0000", ""), item("b", "03/03/2014", ""), item("c", "bientôt", "")));
		ArrayList<Feed> feeds = ContainerData.getFeeds(URL, result);
		assertEquals("samedi 15 novembre", feeds.get(0).getPubDate());
		assertEquals("lundi 3 mars", feeds.get(1).getPubDate());
		assertEquals("bientôt", feeds.get(2).getPubDate());
	}

	@Test
	public void failuresAreReportedAndGiveNoFeeds() {
		// Nothing is served yet, so the 404 makes getFeeds report "IO" and return null.
		assertNull(ContainerData.getFeeds(URL, result));
		assertEquals("IO", result[0]);
		// Truncated XML makes the parser fail, which is reported as "SAXE".
		server.serve("/rss/actus.xml", "<rss><channel><item><title>coupé");
		assertNull(ContainerData.getFeeds(URL, result));
		assertEquals("SAXE", result[0]);
	}
}

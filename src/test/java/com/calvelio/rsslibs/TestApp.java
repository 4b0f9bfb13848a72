package com.calvelio.rsslibs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calvelio.rsslibs.actus.ListeActusFragment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The app as the tests drive it: its start, the screens its intents open, and a test's own server at
 * the address the app's settings name, serving pages by path; a test rule, it runs for each test.
 */
public class TestApp extends ExternalResource implements HttpHandler {
	private HttpServer server;
	private final Map<String, byte[]> pages = Collections.synchronizedMap(new HashMap<String, byte[]>());
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** When set, requests get their answer only once it has counted down. */
	public volatile CountDownLatch hold;

	@Override
	protected void before() throws IOException {
		// A new process of the app would open its own feeds cache
		ListeActusFragment.dbCache = null;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/", this);
		server.start();
	}

	@Override
	protected void after() {
		stop();
	}

	public TestApp serve(String path, String body) {
		return serve(path, body.getBytes(StandardCharsets.UTF_8));
	}

	public TestApp serve(String path, byte[] body) {
		pages.put(path, body);
		return this;
	}

	/** How many requests asked for paths that start so. */
	public int count(String path) {
		int n = 0;
		synchronized (requests) {
			for (String request : requests)
				if (request.startsWith(path))
					n++;
		}
		return n;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestURI().toString());
		try {
			if (hold != null)
				hold.await();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		byte[] body = pages.get(exchange.getRequestURI().getPath());
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		if (body != null)
			out.write(body);
		out.close();
	}

	/** An RSS document holding the given items. */
	public static String rss(String... items) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
				+ "<channel><title>Flux</title>" + String.join("", items) + "</channel></rss>";
	}

	/** An item with every field that the parser reads. */
	public static String item(String title, String date, String image) {
		return "<item><title>" + title + "</title><link>http://127.0.0.1:18080/" + title.hashCode() + "</link>"
				+ "<pubDate>" + date + "</pubDate><description>Résumé de " + title + "</description>"
				+ "<category>Santé</category><image>" + image + "</image>"
				+ "<content:encoded><![CDATA[<p>Texte de " + title + "</p>]]></content:encoded></item>";
	}

	/** Runs the main looper until the condition holds, while loading threads work. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		fail("condition not met");
	}

	/** True once no progress dialog shows: a load has ended. */
	public static boolean loadEnded() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return !(dialog instanceof ProgressDialog && dialog.isShowing());
	}

	/** The message of the latest alert. */
	public static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The row that a list's adapter makes for this position. */
	public static View row(ListFragment list, int position) {
		ListView listView = list.getListView();
		return listView.getAdapter().getView(position, null, listView);
	}

	/** A click on that row, as the list reports it. */
	public static void click(ListFragment list, int position) {
		list.getListView().performItemClick(row(list, position), position, position);
	}

	/** The intent that a list sends for a click on its one item. */
	public static Intent itemIntent(String action, Feed feed) {
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		feeds.add(feed);
		Intent intent = new Intent(action);
		intent.putExtra("clicked_feed", 0);
		intent.putExtra("nb_feeds", feeds.size());
		intent.putExtra("feeds", feeds);
		return intent;
	}

	/** The label that a tab shows. */
	public static String label(TabHost tabs, String tag) {
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs).getSpecByTag(tag))).getIndicatorLabel();
	}

	/** The text that a view shows in its child of this id, without surrounding blanks. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString().trim();
	}

	/** Starts the app from its launcher intent, as Android does. */
	public static ActivityController<Activity> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** Opens the screen that the manifest gives for this intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		Class<T> screen = (Class<T>) Class.forName(info.activityInfo.name);
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}
}

/*
 * Shows a news list in an Activity. onCreate opens the shared cache database once, sets the date
 * formats and display metrics, reads the text-size and photo preferences, picks one of two
 * layouts, loads an ad banner and binds an ActusAdapter over five parallel string lists. calc_data
 * either fetches the feed on a background thread and hands the result to an ActusHandler, or,
 * after a configuration change, refills the lists from the Feed list kept by
 * onRetainNonConfigurationInstance. Taps open a settings or article screen through implicit
 * intents whose action is built from the appli_intent resource. Returning from those screens
 * rereads preferences or resends the screen view.
 */
package com.calvelio.rsslibs.actus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.smartadserver.android.library.SASBannerView;
import com.calvelio.rsslibs.Alerte;
import com.calvelio.rsslibs.CacheDbAdapter;
import com.calvelio.rsslibs.ContainerData;
import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ListeActus extends Activity {

	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Set by getPrefs from the string preference newsTextSize parsed as an int; it is 0 when the
	 * key is absent, and a non-numeric stored value makes parseInt throw.
	 */
	public static int prefsTextSize = 0;
	/**
	 * True when the int preference newsLoadPhotos is 1 or absent, false for any other stored
	 * value.
	 */
	public static boolean prefsLoadPhotos = true;
	public static long duree_getInputStream = 0;
	public static long duree_parseInputStream = 0;
	public static final String TAG = "Test_WKVet";
	public static final Locale locale = Locale.US;
	public static final Locale localeFR = Locale.FRANCE;
	/**
	 * Static, so every instance shares it; each onCreate overwrites it with the current display's
	 * metrics.
	 */
	public static DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Opened on the first onCreate of the process and never reset here, so later instances reuse
	 * the same open adapter.
	 */
	public static CacheDbAdapter dbCache = null;
	/**
	 * Recreated on every onCreate; parses English day and month abbreviations with a numeric zone
	 * offset, the RFC 822 style used in RSS dates.
	 */
	public static SimpleDateFormat curFormater;
	/**
	 * French long form: day name, day number and month name, with no year.
	 */
	public static SimpleDateFormat curFormatersimple;
	public ArrayList<Feed> feeds;
	public ActusAdapter adapter = null;

	/**
	 * Parallel lists: index i of each holds one field of feed i, so a row position is also an
	 * index into feeds.
	 */
	private ArrayList<String> mImages = new ArrayList<String>();
	private ArrayList<String> mStrings = new ArrayList<String>();
	private ArrayList<String> mTitres = new ArrayList<String>();
	private ArrayList<String> mDates = new ArrayList<String>();
	private ArrayList<String> mCategories = new ArrayList<String>();
	private ActusHandler handler;
	private String prefsFile;
	private ProgressDialog progressDialog;
	private SASBannerView mAdBannerView;
	Tracker tracker;
	ListView list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The static null check keeps one open cache across activity recreations.
		if (dbCache == null) {
			dbCache = new CacheDbAdapter(getBaseContext());
			dbCache.open();
		}
		
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		curFormater = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", locale);
		curFormatersimple = new SimpleDateFormat("EEEE d MMMM", localeFR);
		
		getPrefs();
		
		// A resource value of "1" selects the listeactus_moduleseul layout; any other value
		// selects listeactus.
		if (this.getString(R.string.module_actu_seul).equals("1"))
			setContentView(R.layout.listeactus_moduleseul);
		else
			setContentView(R.layout.listeactus);
		
		mAdBannerView = (SASBannerView) findViewById(R.id.banner);
		init_smart();
		list = (ListView) findViewById(R.id.listeactus);

		// Built over the same five list objects that calc_data fills and passes to the handler.
		if (adapter == null)
			adapter = new ActusAdapter(this, mImages, mStrings, mTitres, mDates, mCategories);
		list.setAdapter(adapter);

		// Must exist before calc_data shows it and before onRetainNonConfigurationInstance checks
		// it.
		progressDialog = new ProgressDialog(this);

		calc_data();
		
		ImageButton btn_settings_news = (ImageButton) findViewById(R.id.btn_settings_news);
		btn_settings_news.setOnClickListener(settingsListener);
		ImageButton btn_reload_news = (ImageButton) findViewById(R.id.btn_reload_news);
		btn_reload_news.setOnClickListener(reloadListener);

		list.setOnItemClickListener(listeListener);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		lance_track();
	}

	/**
	 * Runs on a configuration change; its return value reaches the next instance through
	 * getLastNonConfigurationInstance in calc_data.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// A showing dialog means a fetch from calc_data may still be running; dismissing it and
		// returning null makes the next instance fetch again.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
			return null;
		}
		// Otherwise the current Feed list passes to the next instance, which refills its lists
		// from it without the network.
		return this.feeds;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void init_smart() {

		site_id = this.getString(R.string.news_site_id);
		page_id = this.getString(R.string.news_page_id);
		format_id = this.getString(R.string.news_format_id);
		master_ad = this.getString(R.string.news_master_ad);
		
		init_ad(site_id, page_id, format_id, master_ad, pubs_activees);
		
	}
	
	private void init_ad(String site_id, String page_id, String format_id, String master_ad, boolean pub_activees) {
		
		if (pub_activees) {
			Log.v("WKrssLibs", "Init ad liste actus");
			// Site and format ids must be numeric resource strings, or parseInt throws
			// NumberFormatException here.
			mAdBannerView.loadAd(Integer.parseInt(site_id), page_id, Integer.parseInt(format_id), true, "");
		}
		
	}
	
	/**
	 * Called on creation and again when the settings screen returns; both values are static, so
	 * every instance sees the latest read.
	 */
	public void getPrefs() {

		prefsFile = this.getString(R.string.prefsFile);

		prefsTextSize = Integer.parseInt(getSharedPreferences(prefsFile, Context.MODE_PRIVATE).getString("newsTextSize", "0"));
		prefsLoadPhotos = getSharedPreferences(prefsFile, Context.MODE_PRIVATE).getInt("newsLoadPhotos", 1) == 1;

	}

	@Override
	public void onStop() {
		Log.v("WKrssLibs", "Stop !");
		super.onStop();

	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		// Stops the adapter's image loader thread and detaches the adapter before the activity is
		// torn down.
		adapter.imageLoader.stopThread();
		list.setAdapter(null);
		super.onDestroy();
	}

	/**
	 * Sends a screen view named "/" + debug_prefix + "ListeActus"; a prefix "dbg_" gives
	 * "/dbg_ListeActus".
	 */
	public void lance_track() {
		
		Tracker tracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_api_key));
		tracker.send(MapBuilder.createAppView().set("&cd", String.format("/%sListeActus", this.getString(R.string.debug_prefix))).build());
		
	}
	
	/**
	 * Null means there is no retained list: a first start, or a recreation while a fetch was
	 * showing its dialog.
	 */
	public void calc_data() {
		
		Object data = getLastNonConfigurationInstance();
		if (data == null) {
			
			handler = new ActusHandler(this);
			progressDialog.setMessage("Chargement en cours");
			progressDialog.show();
			// The network fetch runs off the UI thread; result[0] is an out slot
			// ContainerData.getFeeds may fill, passed unchanged to sendTerm.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String[] result = new String[1];
					feeds = ContainerData.getFeeds(getString(R.string.url_news_feed), result);
					
					// A null result becomes an empty list, so sendTerm and feeds.size() in the
					// click listener get a non-null list.
					if (feeds == null)
						feeds = new ArrayList<Feed>();

					handler.sendTerm(feeds, adapter, mImages, mStrings, mTitres, mDates, mCategories, list, progressDialog, result[0]);
				}
			}).start();
		} else {

			// Retained feeds are copied field by field in feed order, keeping list position equal
			// to feed index.
			this.feeds = (ArrayList<Feed>) data;
			for (Feed f : this.feeds) {
				mTitres.add(f.getTitle());
				mCategories.add(f.getCategory());
				mImages.add(f.getImage());
				mStrings.add(f.getDescription());
				mDates.add(f.getPubDate());
			}
		}
	}
	
	public void loadSource() {

		calc_data();

	}

	
	private View.OnClickListener settingsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The result returns to onActivityResult under REQUEST_GLOBAL_PARAMS, which rereads
			// preferences.
			Intent myIntentParams = new Intent("com.wolters." + getString(R.string.appli_intent) + ".VIEW_PARAMS", null);
			startActivityForResult(myIntentParams, REQUEST_GLOBAL_PARAMS);
		}
	};
	
	private View.OnClickListener reloadListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			calc_data();
		}
	};
	
	private AdapterView.OnItemClickListener listeListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int clicked_feed, long id) {
			Intent myIntent = new Intent();
			// When identification is required and no login is stored (the default for a missing
			// key is ""), the tap opens the identification screen instead of the article.
			if (getString(R.string.identification_requise).equals("1")) {
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				if ("".equals(settings.getString("login", "")))
					myIntent.setAction("com.wolters." + getString(R.string.appli_intent) + ".VIEW_IDENT");
				else
					myIntent.setAction("com.wolters." + getString(R.string.appli_intent) + ".VIEW_ACTU");
			} else
				myIntent.setAction("com.wolters." + getString(R.string.appli_intent) + ".VIEW_ACTU");
			// Passes the tapped position, the feed count and the whole feed list; the article
			// screen's return triggers the REQUEST_VIEW_ACTU branch.
			myIntent.putExtra("clicked_feed", clicked_feed);
			myIntent.putExtra("nb_feeds", feeds.size());
			myIntent.putExtra("feeds", feeds);

			startActivityForResult(myIntent, REQUEST_VIEW_ACTU);

		}
	};

	/**
	 * Clears the adapter's image cache and redraws the rows.
	 */
	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			adapter.imageLoader.clearCache();
			adapter.notifyDataSetChanged();
		}
	};

	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.actus_menu, menu);
		
	    if (getString(R.string.app_name).equals("EspaceInfirmier")) {
	    	MenuItem menuClear = menu.findItem(R.id.clear);
	    	menuClear.setVisible(false);
	    }
	    
	    return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retour = true;

		if (item.getItemId() == R.id.actualiser) {
			calc_data();
		} else if (item.getItemId() == R.id.clear) {
			// Removes every key in MyPrefsFile, including the login that the item click checks.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.clear();
			editor.commit();
			new Alerte(this, "RÃ©initialisation du compte", "Compte initialisÃ©.");
		} else if (item.getItemId() == R.id.cache) {
			// Empties the cached feeds table and the image file cache.
			dbCache.deleteFeeds("feeds");
			adapter.imageLoader.fileCache.clear();
			new Alerte(this, "RÃ©initialisation du cache", "Cache actus initialisÃ©.");
		} else if (item.getItemId() == R.id.infos) {
			Intent myIntent = new Intent("com.wolters." + getString(R.string.appli_intent) + ".VIEW", null);
			startActivity(myIntent);
		} else if (item.getItemId() == R.id.params) {
			Intent myIntentParams = new Intent("com.wolters." + getString(R.string.appli_intent) + ".VIEW_PARAMS", null);
			startActivityForResult(myIntentParams, REQUEST_GLOBAL_PARAMS);
		} else
			retour = super.onOptionsItemSelected(item);

		return retour;
	}

	/**
	 * Request codes matched in onActivityResult.
	 */
	private int REQUEST_GLOBAL_PARAMS = 1;
	private int REQUEST_VIEW_ACTU = 2;
	/**
	 * Never changed in this class, so init_ad always requests the banner.
	 */
	private boolean pubs_activees = true;

	private String page_id = "";
	private String site_id = "";
	private String format_id = "";
	private String master_ad = ""; 

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Text size and photo preferences may have changed on the settings screen, so they are
		// reread and the rows redrawn.
		if (requestCode == REQUEST_GLOBAL_PARAMS) {
			getPrefs();
			adapter.notifyDataSetChanged();
		}

		// Resends the same screen view as lance_track when coming back from an article.
		if (requestCode == REQUEST_VIEW_ACTU) {
			Tracker tracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_api_key));
			tracker.send(MapBuilder.createAppView().set("&cd", String.format("/%sListeActus", this.getString(R.string.debug_prefix))).build());
		}

	}
}

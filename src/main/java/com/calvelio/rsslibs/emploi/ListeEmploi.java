/*
 * Shows a list of job ads, or calls for tender, read from a feed whose URL depends on the app
 * variant and on filter values saved in shared preferences. onCreate loads those filters into
 * static fields, starts the ad banner and binds an EmploiAdapter to parallel lists of titles,
 * images, descriptions and dates. It then calls calc_data. That method either downloads the feed
 * on a background thread and hands the results to EmploiHandler, or refills the lists from feeds
 * kept across a configuration change. Taps open a detail screen with the whole list, and a
 * successful return from the filter screen reloads the feed.
 */
package com.calvelio.rsslibs.emploi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.smartadserver.android.library.SASBannerView;
import com.calvelio.rsslibs.Alerte;
import com.calvelio.rsslibs.CacheDbAdapter;
import com.calvelio.rsslibs.ContainerData;
import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.R;
import com.calvelio.rsslibs.actus.ListeActus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ListeEmploi extends Activity {
	public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Read from the string preference newsTextSize, so 0 when it was never saved.
     */
    public static int prefsTextSize = 0;
    public static final Locale locale = Locale.US;
	public static final Locale localeFR = Locale.FRANCE;
    /**
     * These filter fields are static and filled by init_prefs, with an empty string when a key is
     * absent; calc_data formats them into the feed URL.
     */
    public static String prefsRegion = "";
	public static String prefsTypeActivite = "";
	public static String prefsTypeAnnonce = "";
	public static String prefsSecteur = "";
	public static String prefsFonction = "";
	public static String currentAppli = "";
	public static DisplayMetrics metrics = new DisplayMetrics();
	
	ListView list;
	private String prefsFile = null;
	/**
	 * Created in onCreate: the first uses US names with a numeric zone for feed dates, the second
	 * writes French day and month names.
	 */
	public static SimpleDateFormat curFormater;
	public static SimpleDateFormat curFormatersimple;
	public EmploiAdapter adapter=null;
	public ArrayList<Feed> feeds;
	/**
	 * Parallel lists where index i of each describes the same feed; the adapter keeps references
	 * to the first four, so they are filled in place rather than replaced.
	 */
	private ArrayList<String> mImages = new ArrayList<>();
	private ArrayList<String> mStrings = new ArrayList<>();
	private ArrayList<String> mTitres = new ArrayList<>();
	private ArrayList<String> mDates = new ArrayList<>();
	private ArrayList<String> mCategories = new ArrayList<>();
	private ProgressDialog progressDialog;
	private EmploiHandler handler;
	public String onglet = "emploi";
	CacheDbAdapter dbCache = null;
	Tracker tracker;
	
	/**
	 * Request codes that onActivityResult uses to tell which started screen has returned.
	 */
	private int REQUEST_JOBS_PARAMS = 1;
	private int REQUEST_VIEW_ANNONCE = 2;
	
	//Smartad
	private SASBannerView mAdBannerView;
	
	private boolean pubs_activees = true;
	private String page_id = "";
	private String site_id = "";
	private String format_id = "";
	private String master_ad = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    currentAppli = getString(R.string.appli_intent);
		// Must run before calc_data, because the URL built there reads the static filter fields
		// this sets.
		init_prefs(ListeEmploi.currentAppli);
		
		getPrefs();
		setContentView(R.layout.listejobs);
		
		// Initialisation de la publicité avec la configuration des ressources emploi
		site_id = getString(R.string.jobs_site_id);
		page_id = getString(R.string.jobs_page_id);
		format_id = getString(R.string.jobs_format_id);
		master_ad = getString(R.string.jobs_master_ad);
		mAdBannerView = (SASBannerView) findViewById(R.id.bannerjobs);
		// init_ad parses the site and format ids with Integer.parseInt, so these resources must
		// hold digits.
		init_ad(site_id, page_id, format_id, master_ad, pubs_activees);
		
		list = (ListView) findViewById(R.id.jobs_list);
		list.setBackgroundColor(Color.WHITE);
		if (adapter == null) adapter = new EmploiAdapter(this, mImages, mStrings, mTitres, mDates);
		list.setAdapter(adapter);
	
		curFormater = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", locale);
		curFormatersimple = new SimpleDateFormat("EEEE d MMMM", localeFR);
	
		// Created before calc_data, which shows it, and before onRetainNonConfigurationInstance,
		// which checks it.
		progressDialog = new ProgressDialog(this);
		
		calc_data();
		
		 // The launching intent must carry the onglet extra; only the value "emploi" wires the
		 // settings button, and any other value hides it.
		 if ((getIntent().getStringExtra("onglet").equals("emploi") == true)) {
			 ImageButton btn_prefs = (ImageButton) findViewById(R.id.btn_settings_news);
			 btn_prefs.setOnClickListener(settingsListener);
		 } else {
			 ImageButton btn_prefs = (ImageButton) findViewById(R.id.btn_settings_news);
			 btn_prefs.setVisibility(View.INVISIBLE);
		 }
			 
		ImageButton btn_reload = (ImageButton) findViewById(R.id.btn_reload_news);
        btn_reload.setOnClickListener(reloadListener);
	
        list.setOnItemClickListener(listeListener);   
      
	    
	}
	
	@Override
	public void onStart() {
		super.onStart();
		lance_track();
		
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returning the feeds lets the recreated activity skip the download; during a load the
		// dialog is dismissed and null is returned, so the new instance starts a fresh load.
		Object savedFeeds = feeds;
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
			savedFeeds = null;
		}
	    return savedFeeds;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);

	}

	private void init_ad(String site_id, String page_id, String format_id, String master_ad, boolean pub_activees) {
    	if (pub_activees) {
    		  mAdBannerView.loadAd(Integer.parseInt(site_id), page_id, Integer.parseInt(format_id), true, "");
	    }
    }
	
	 public void getPrefs(){
	    	prefsFile = getString(R.string.prefsFile);
	      	SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	      	// The size is stored as text, so a non-numeric value would throw NumberFormatException
	      	// here.
	      	prefsTextSize = Integer.parseInt(settings.getString("newsTextSize", "0"));
	    }
	 
	 /**
	  * Each variant reads only its own filter keys, for example "ash" reads jobsFonction and
	  * jobsActivite. Fields that a variant does not read keep their current static values, while
	  * jobsRegion is read for every variant.
	  */
	 private void init_prefs(String currentAppli) {
		 if (currentAppli.equals("wkvet")) {
			 prefsTypeActivite = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("jobsActivite", "");
			 prefsTypeAnnonce = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("jobsAnnonce", "");
		 }
		 if (currentAppli.equals("wkpharma")) {
			 prefsSecteur = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("jobsSecteur", "");
			 prefsFonction = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("jobsFonction", "");
		 }
		 if (currentAppli.equals("espaceinfirmier")) {
			 prefsFonction = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("jobsFonction", "");
		 }
		 if (currentAppli.equals("ash")) {
			 prefsFonction = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("jobsFonction", "");
			 prefsTypeActivite = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("jobsActivite", "");
		 }
		 if (currentAppli.equals("busetcar")) {
			 prefsFonction  = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("jobsFonction", "");
		 }
		 prefsRegion = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("jobsRegion", "");
	}
	 
	 public void lance_track() {
			tracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_api_key));
			// Sends a screen view named by the debug prefix followed by "ListeEmploi".
			tracker.send(MapBuilder
		            .createAppView()
		            .set(Fields.SCREEN_NAME, String.format("%sListeEmploi", getString(R.string.debug_prefix)))
		            .build());
		}
        
	 public void calc_data() {
		    // Non-null only when onRetainNonConfigurationInstance returned feeds for this
		    // recreated instance.
		    Object data = getLastNonConfigurationInstance();
			if (data == null) {
				handler = new EmploiHandler(this, onglet);
				progressDialog.setMessage("Chargement en cours");
				progressDialog.show();
				// The download runs off the UI thread, and the results go to
				// EmploiHandler.sendTerm rather than into views directly.
				new Thread(new Runnable() { 
					public void run(){
						String urldisplay = "";
						// The url_jobs_feed pattern gets different arguments in a different order
						// per variant: wkvet passes annonce, activite, region, and espaceinfirmier
						// only fonction and region. An unknown variant keeps the empty URL.
						if (ListeEmploi.currentAppli.equals("wkvet")) urldisplay = String.format(getString(R.string.url_jobs_feed), prefsTypeAnnonce, prefsTypeActivite, prefsRegion);
						if (ListeEmploi.currentAppli.equals("wkpharma"))  urldisplay = String.format(getString(R.string.url_jobs_feed), prefsFonction, prefsSecteur, prefsRegion);
						if (ListeEmploi.currentAppli.equals("espaceinfirmier"))  urldisplay = String.format(getString(R.string.url_jobs_feed), prefsFonction, prefsRegion);
						if (ListeEmploi.currentAppli.equals("ash"))  urldisplay = String.format(getString(R.string.url_jobs_feed), prefsFonction, prefsTypeActivite, prefsRegion);
						if (ListeEmploi.currentAppli.equals("busetcar"))  { 
							// For busetcar, the emploi tab uses the filtered jobs feed, while
							// other tabs use the calls-for-tender feed with no filters.
							if (getIntent().getStringExtra("onglet").equals("emploi") == true) {
								 urldisplay = String.format(getString(R.string.url_jobs_feed), prefsFonction, prefsRegion);
							     } else {
								 urldisplay = getString(R.string.url_appels_offre_feed);
							}
						}
						// One-element array used as an out-parameter so getFeeds can return the
						// current publication date alongside the list.
						String[] pubdate_courante = new String[1];
						
						Log.v("rss", urldisplay);
						
						feeds = ContainerData.getFeeds(urldisplay, pubdate_courante);
						
						// A failed fetch becomes an empty list, so sendTerm and the click
						// listener's feeds.size() get a list, not null.
						if (feeds == null) feeds = new ArrayList<Feed>();

						handler.sendTerm(feeds, adapter, mImages, mStrings, mTitres, mDates, mCategories, list, progressDialog, pubdate_courante[0]);
						
						
					}

				}).start();
			} else { 
				// The retained object is whatever onRetainNonConfigurationInstance returned, which
				// is the feeds list.
				ArrayList<Feed>savedFeeds = (ArrayList<Feed>)data;
				feeds = savedFeeds;
				
				// A new instance starts with empty lists that the adapter already references, so
				// they are rebuilt from the kept feeds in feed order.
				for (Feed afeed : feeds) {
					mTitres.add(afeed.getTitle());
					mImages.add(afeed.getImage());
					mStrings.add(afeed.getDescription());
					mDates.add(afeed.getPubDate());
					mCategories.add(afeed.getCategory());
				}
						
			}
	}
	 
	 private View.OnClickListener settingsListener = new View.OnClickListener() {            
         @Override         
         public void onClick(View arg0) {            

                 // Start a new activity to show the user settings        
        	     Intent myIntentParams = new Intent("com.wolters." + getString(R.string.appli_intent) + ".VIEW_PARAMS_JOBS", null);
      	  		 startActivityForResult(myIntentParams, REQUEST_JOBS_PARAMS);

         }    
	 };
	 
	 private View.OnClickListener reloadListener = new View.OnClickListener() {            
         @Override         
         public void onClick(View arg0) {            
        	 calc_data();
         }    
	 };
	 
	 private AdapterView.OnItemClickListener listeListener = new AdapterView.OnItemClickListener() {  		
			@Override
			public void onItemClick(AdapterView<?> parent, View parent_view, int clicked_feed,
					long arg3) {
				Intent myIntent = new Intent();
		    	myIntent.setAction("com.wolters." + getString(R.string.appli_intent) + ".VIEW_ANNONCE");;
				// The tapped position is the index into the full list sent with it, which the
				// detail screen receives along with its size.
				myIntent.putExtra("clicked_feed", clicked_feed);
		    	myIntent.putExtra("nb_feeds", feeds.size());
		    	myIntent.putExtra("feeds",feeds);
		    	startActivityForResult(myIntent, REQUEST_VIEW_ANNONCE);	
			}             
	 };
	 
	///////////////////////////////////////////Gestion des menus////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.emploi_menu, menu);  
		
		// The calls-for-tender tab hides the filter item, and the EspaceInfirmier app hides the
		// account reset item.
		if ((this.getIntent().getStringExtra("onglet").equals("appels_offre") == true)) {
			menu.findItem(R.id.filtres).setVisible(false);
		}
		
		if ((this.getString(R.string.app_name).equals("EspaceInfirmier") == true)) {
			menu.findItem(R.id.clear).setVisible(false);
		}
		return true;	    
	}
	    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.actualiser) {
			    calc_data();
			} else if (item.getItemId() == R.id.clear) {
			   SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			   SharedPreferences.Editor editor = settings.edit();
			   // Clears every key in the preferences file, filters and text size included; the
			   // static fields keep their values until init_prefs runs again.
			   editor.clear();
			   editor.commit();
			   new Alerte(this, "RÃ©initialisation du compte", "Compte initialisÃ©.");
			} else if (item.getItemId() == R.id.cache) {
				// Deletes the "jobs" cache through the static database adapter held by ListeActus,
				// not through this class's dbCache field.
				ListeActus.dbCache.deleteFeeds("jobs");
			    new Alerte(this, "RÃ©initialisation du cache", "Cache emploi initialisÃ©.");
			} else if (item.getItemId() == R.id.infos) {
		        Intent myIntent = new Intent("com.wolters." + getString(R.string.appli_intent) + ".VIEW", null);
		        startActivity(myIntent); 
			} else if (item.getItemId() == R.id.filtres) {
				Intent myIntentParams = new Intent("com.wolters." + getString(R.string.appli_intent) + ".VIEW_PARAMS_JOBS", null);
      	  		startActivityForResult(myIntentParams, REQUEST_JOBS_PARAMS);
			}  else return super.onOptionsItemSelected(item);
				
        return true;    
	     
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == REQUEST_JOBS_PARAMS) {
	    	// -1 is Activity.RESULT_OK, so only a confirmed settings change triggers a reload,
	    	// while the adapter is refreshed either way.
	    	if (resultCode == -1) {
	    		calc_data();
	    	}
		    adapter.notifyDataSetChanged();
	    }
	    if (requestCode == REQUEST_VIEW_ANNONCE) {
	    	// Returning from a job ad sends the same screen view as lance_track, so the list is
	    	// counted again.
	    	tracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_api_key));
			tracker.send(MapBuilder
		            .createAppView()
		            .set(Fields.SCREEN_NAME, String.format("%sListeEmploi", getString(R.string.debug_prefix)))
		            .build());
		}
	}
}

/*
 * Hosts the job list fragment and routes the menu to it: refreshing, and coming back from the
 * filter screen with RESULT_OK, both call calc_data(true) on the fragment found in onCreate. Other
 * menu entries wipe the MyPrefsFile preferences, empty the jobs cache, or open the info and filter
 * screens through intent actions built from the appli_intent string. An analytics screen view is
 * sent on each onStart and on each return from request code 2. onCreate must run before the menu
 * and result handlers, since they use listeEmploiFrag.
 */
package com.calvelio.rsslibs.emploi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calvelio.rsslibs.Alerte;
import com.calvelio.rsslibs.CacheDbAdapter;
import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.MainFragmentActivity;
import com.calvelio.rsslibs.R;
import com.calvelio.rsslibs.TrackedFragmentActivity;
import com.calvelio.rsslibs.actus.ListeActus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ListeEmploiFragmentActivity extends TrackedFragmentActivity{

	public ArrayList<Feed> feeds;
	public EmploiAdapter adapter = null;
	public String onglet = "emploi";
	CacheDbAdapter dbCache = null;
	public static final String PREFS_NAME = "MyPrefsFile";
	public static SimpleDateFormat curFormater, curFormatersimple;
	public static int prefsTextSize = 0;
	public static final Locale locale = Locale.US;
	public static final Locale localeFR = Locale.FRANCE;
	public static String prefsRegion = "";
	public static String prefsTypeActivite = "";
	public static String prefsTypeAnnonce = "";
	public static String prefsSecteur = "";
	public static String prefsFonction = "";
	public static String currentAppli = "";
	public static DisplayMetrics metrics = new android.util.DisplayMetrics();
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private int REQUEST_JOBS_PARAMS = 1;
    private int REQUEST_VIEW_ANNONCE = 2;
    public ListeEmploiFragment listeEmploiFrag;
    
    ListView list;
    
    Tracker tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        int template = R.layout.new_listejobs;
        this.setContentView(template);
        // findFragmentById returns null if the layout has no fragment with this id, and the menu
        // and result handlers would then fail on it.
        listeEmploiFrag = (ListeEmploiFragment) getSupportFragmentManager().findFragmentById(R.id.listeemploi_fragment);
	}

	@Override
	public void onStart() {
		super.onStart();  
		this.lance_track();
	}	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}	

	public void lance_track () {
		// A tracker is fetched on every call; the screen name is the debug_prefix string followed
		// by "ListeEmploi".
		Tracker tracker = GoogleAnalytics.getInstance(this).getTracker(this.getString(R.string.ga_api_key));
		tracker.send(MapBuilder.createAppView().set("&cd", String.format("%sListeEmploi"
				,this.getString(R.string.debug_prefix))).build());
    	Log.v(MainFragmentActivity.TAG, "track");
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
	    MenuInflater inflater = getMenuInflater();
	    // Pass in the menu XML file as the first param, and the Menu object provided in the callback as the second.
	    inflater.inflate(R.menu.emploi_menu, menu1);
	    // The launching intent must carry an "onglet" extra, or equals() is called on null; the
	    // filter entry is hidden on the "appels_offre" tab.
	    if (this.getIntent().getStringExtra("onglet").equals("appels_offre"))
	    	menu1.findItem(R.id.filtres).setVisible(false);	    
	    if (this.getString(R.string.app_name).equals("EspaceInfirmier"))
	    	menu1.findItem(R.id.clear).setVisible(false);
	    
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = true;
		if (item.getItemId() == R.id.actualiser){
			listeEmploiFrag.calc_data(true);
		}
		else if (item.getItemId()==R.id.clear)
		{
			// On initialise
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);			
				SharedPreferences.Editor editor = settings.edit();
				// Clearing removes every key in the file, including the filter ids and text size
				// that the parameters screen writes under the same "MyPrefsFile" name.
				editor.clear();
				editor.commit();
				new Alerte(this, "Réinitialisation du compte", "Compte initialisé.");
		}
		else if (item.getItemId()==R.id.cache)
		{
				// The cache instance is the static one held by ListeActus, so it must have been
				// created before this entry is used.
				ListeActus.dbCache.deleteFeeds("jobs");
				new Alerte(this, "Réinitialisation du cache", "Cache emploi initialisé.");
		}
		else if (item.getItemId() == R.id.infos){
			Intent myIntent = new Intent("com.wolters."+this.getString(R.string.appli_intent) +".VIEW", null);
			this.startActivity(myIntent);
		}
		else if (item.getItemId() == R.id.filtres){
			Intent myIntentParams = new Intent("com.wolters."+this.getString(R.string.appli_intent) +".VIEW_PARAMS_JOBS", null);
			// The result comes back to onActivityResult under REQUEST_JOBS_PARAMS.
			startActivityForResult(myIntentParams, REQUEST_JOBS_PARAMS);
			}
		else
			handled = super.onOptionsItemSelected(item);
		
		return handled;
	}
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == REQUEST_JOBS_PARAMS) {
	        // If the request went well (OK), the list is recomputed
	        if (resultCode == RESULT_OK)
	        	listeEmploiFrag.calc_data(true);
	    	// On met a jour l'affichage de la liste
	    	listeEmploiFrag.adapter.notifyDataSetChanged();
	    }
	    if (requestCode == REQUEST_VIEW_ANNONCE) {
	    	Tracker tracker = GoogleAnalytics.getInstance(this).getTracker(this.getString(R.string.ga_api_key));
    		// Unlike lance_track, this screen name starts with a slash.
    		tracker.send(MapBuilder.createAppView().set("&cd", String.format("/%sListeEmploi"
    				,this.getString(R.string.debug_prefix))).build());
	    }
	}
}

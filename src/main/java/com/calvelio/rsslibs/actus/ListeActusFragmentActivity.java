/*
 * Hosts the news list screen: onCreate inflates a layout holding a ListeActusFragment, and in a
 * two-pane layout loadFinished makes the ActuFragment show item 0. The options menu drives the
 * list fragment (refresh, cache wipe), clears a preference file, and opens the info and settings
 * screens through implicit intents. When the settings screen returns, getPrefs reloads the text
 * size and photo choice into static fields and the list adapter is told to redraw. Each onStart,
 * and each return from request code 2, sends a Google Analytics app view for the list path.
 */
package com.calvelio.rsslibs.actus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calvelio.rsslibs.Alerte;
import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.R;
import com.calvelio.rsslibs.TrackedFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ListeActusFragmentActivity extends TrackedFragmentActivity {
	public ListeActusFragment listeActusFrag;
	
	public static final String TAG = "Test_WKVet";
	
	public static SimpleDateFormat curFormater ;
	public static SimpleDateFormat curFormatersimple;
	
	// tests de perfs
	public static long duree_getInputStream = 0;
	public static long duree_parseInputStream = 0;
		
	public ArrayList<Feed> feeds;
	
	public static final Locale locale = Locale.US;
	public static final Locale localeFR = Locale.FRANCE;
	
	public static DisplayMetrics metrics = new DisplayMetrics();
	
	private String prefsFile;
	/**
	 * Static so other classes can read it without this instance; 0 means no explicit text size,
	 * otherwise it holds the size parsed from the newsTextSize preference string.
	 */
	public static int prefsTextSize = 0;
	public static boolean prefsLoadPhotos = true;
	
	/**
	 * Request codes matched in onActivityResult; 1 is passed when the settings screen is started
	 * from the menu.
	 */
	private int REQUEST_GLOBAL_PARAMS = 1;
	private int REQUEST_VIEW_ACTU = 2;
	
	public static final String PREFS_NAME = "MyPrefsFile";
	EasyTracker tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int template = R.layout.new_listeactus;
		setContentView(template);
		listeActusFrag = (ListeActusFragment) getSupportFragmentManager().findFragmentById(R.id.listeactus_fragment);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		lance_track();
	}
	
	/**
	 * Lance l'affichage de la premiere actu (dans le cas de deux panneaux)
	 */
	public void loadFinished() {
		ActuFragment frag = (ActuFragment) getSupportFragmentManager().findFragmentById(R.id.actu_fragment);
		// isInLayout is true only when the fragment was declared in the current layout, which is
		// the two-pane case; in a single-pane layout nothing happens.
		if (frag != null && frag.isInLayout()) {
			frag.moveActu(0);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	public void getPrefs() {
		prefsFile = getString(R.string.prefsFile);
		// The preference is stored as a string (the settings spinner writes it that way), so it is
		// parsed here; a non-numeric stored value throws NumberFormatException.
		prefsTextSize = Integer.parseInt(getSharedPreferences(prefsFile, 0).getString("newsTextSize", "0"));
		// Stored as an int 1 or 0; the default 1 means photos load until the user turns them off.
		prefsLoadPhotos = (getSharedPreferences(prefsFile, 0).getInt("newsLoadPhotos", 1) == 1)?true:false;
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

		// listeActusFrag must have been set in onCreate, since this dereferences it and its
		// adapter; the image loader thread is stopped and the adapter detached before
		// super.onDestroy runs.
		listeActusFrag.adapter.imageLoader.stopThread();
		listeActusFrag.list.setAdapter(null);
		super.onDestroy();
	}
	
	public void lance_track() {
		// Suivi GA
		Tracker tracker;
		GoogleAnalytics gAInstance = GoogleAnalytics.getInstance(this);
		tracker = gAInstance.getTracker(getString(R.string.ga_api_key));
		// The &cd field carries the screen path, built as a slash, debug_prefix and ListeActus,
		// e.g. a prefix of dbg_ gives /dbg_ListeActus.
		tracker.send(MapBuilder.createAppView().set("&cd", String.format("/%sListeActus", getString(R.string.debug_prefix))).build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.actus_menu, menu1);
	    
	    // On enleve le bouton "Reinitialiser mon compte" pour EspaceInfirmier
	    if(getString(R.string.app_name).equals("EspaceInfirmier"))
		   menu1.findItem(R.id.clear).setVisible(false);
	    
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.actualiser) {
			// On relance le calcul des donnees ... 
			listeActusFrag.calc_data(true);
		} else if (item.getItemId() == R.id.clear) {
			// On efface les preferences
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Clears the PREFS_NAME file, whereas getPrefs reads the file named by the prefsFile
			// resource.
			editor.clear();
			editor.commit();
			
			new Alerte(this, "Réinitialisation du compte", "Compte initialisé.");
		} else if (item.getItemId() == R.id.cache) {
			// On efface la BDD
			ListeActusFragment.dbCache.deleteFeeds("feeds");
			
			// On efface le cache
			listeActusFrag.adapter.imageLoader.fileCache.clear();
			
			new Alerte(this, "Réinitialisation du cache", "Cache actus initialisé.");
		  } else if (item.getItemId() == R.id.infos) {
			// On lance la fenetre d'infos sur l'application
			Intent myIntent = new Intent("com.wolters." + getString(R.string.appli_intent)+".VIEW", null);
			// The action is built from the appli_intent resource, so an activity declaring that
			// action must exist or startActivity throws ActivityNotFoundException.
			startActivity(myIntent);
		} else if (item.getItemId() == R.id.params) {
			// On lance la fenetre des parametres globaux
			Intent myIntentParams = new Intent("com.wolters." + getString(R.string.appli_intent)+".VIEW_PARAMS", null);
			// Started for a result so onActivityResult can reload preferences when the settings
			// screen closes.
			startActivityForResult(myIntentParams, REQUEST_GLOBAL_PARAMS);
	    } else 
	    	handled = super.onOptionsItemSelected(item);
		
		return handled;
	}
	
	@Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	      super.onActivityResult(requestCode, resultCode, data);
	      
	      // resultCode is not checked, so preferences are reloaded however the settings screen was
	      // left.
	      if (requestCode == REQUEST_GLOBAL_PARAMS) {
	    	  getPrefs();
	    	  listeActusFrag.adapter.notifyDataSetChanged();
	      }
	      
	      // Suivi GA au retour sur la liste des actus
	      if (requestCode == REQUEST_VIEW_ACTU) {
	    	 	Tracker tracker;
	    	 	GoogleAnalytics gAInstance = GoogleAnalytics.getInstance(this);
	    	 	tracker = gAInstance.getTracker(getString(R.string.ga_api_key));
	    	 	tracker.send(MapBuilder.createAppView().set("&cd", String.format("/%sListeActus", getString(R.string.debug_prefix))).build());  
	      }
	}
}

/*
 * Hosts the main screen: a tab host whose tabs each show a list fragment of news or of job-style
 * listings, and routes taps on a list either to a separate reader activity or to a detail fragment
 * beside the list. onCreate picks the display mode from the layout and then builds the tabs.
 * onTabChanged swaps list fragments and records the shown tab in mLastTab. Menus, activity results
 * and load notifications read mLastTab to know which list and which tab kind is current, so it
 * must be set before they run. Static fields share settings with other classes: display mode,
 * screen metrics, date formatters and request codes.
 */
package com.calvelio.rsslibs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calvelio.rsslibs.actus.ActuFragment;
import com.calvelio.rsslibs.actus.ActusHandler;
import com.calvelio.rsslibs.actus.ListeActusFragment;
import com.calvelio.rsslibs.emploi.EmploiFragment;
import com.calvelio.rsslibs.emploi.ListeEmploiFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MainFragmentActivity extends TrackedFragmentActivity implements TabHost.OnTabChangeListener, 
ListeEmploiFragment.onClickItemListener, ListeActusFragment.onClickItemListener, ListeActusFragment.trackEvents,
ActuFragment.onRefreshActuListener, EmploiFragment.onRefreshEmploiListener, ActusHandler.trackLoad {

    private TabHost mTabHost;
    /**
     * Maps a tab tag to its TabInfo. onTabChanged looks tabs up here, so each tab added in
     * initialiseTabHost is also put here.
     */
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
    /**
     * Null until initialiseTabHost calls onTabChanged("Tab1"); after that, the menu, result and
     * load callbacks dereference it without a null check.
     */
    private TabInfo mLastTab = null;
	public static String TAG = "WKrssLibs";
	/**
	 * Either "Single" or "Composite", set in onCreate. In Single mode a tap opens a new activity;
	 * in Composite mode it fills the R.id.actu_fragment pane in place.
	 */
	public static String displayMode = "Single";
    public static final Locale locale = Locale.US;
public static final Locale localeFR = Locale.FRANCE;
	/**
	 * Filled with the default display's metrics in onCreate; being static, it holds the values
	 * from the most recently created instance.
	 */
	public static DisplayMetrics metrics = new DisplayMetrics();
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct from one another.
	 */
	public static int REQUEST_GLOBAL_PARAMS = 1;
	public static int REQUEST_VIEW_ACTU = 2;
	public static int REQUEST_VIEW_ANNONCE = 3;
	public static int REQUEST_JOBS_PARAMS = 4;
	/**
	 * curFormater reads dates with English day and month names and a numeric zone offset;
	 * curFormatersimple writes a full weekday, the day and a full month name in French. Both are
	 * created in onCreate.
	 */
	public static SimpleDateFormat curFormater, curFormatersimple;
	public Tracker tracker;
    public static boolean fragmentsActivated = true;
	
	@Override
	public void onItemActuDisplayed(int position) {
	}

	@Override
	public void onItemEmploiDisplayed(int position) {
	}

	/**
	 * Returns the simple class name of the fragment in the detail pane. It throws
	 * NullPointerException when the layout has no R.id.actu_fragment or the pane is empty, so it
	 * only works in Composite mode.
	 */
	private String getFragmentType() {
		return getSupportFragmentManager().findFragmentById(R.id.actu_fragment).getClass().getSimpleName();
	}
    
    public void lance_track() {
    }
    
    public void onSizeChanged() {
    	Log.v(TAG, String.format("Size changed : %s", "main"));    	
    }
    
    /**
     * Called by either list when an entry is tapped. onglet picks the target: "actus" opens the
     * news reader, the three listing kinds open the listing reader, and any other value does
     * nothing.
     */
    @Override
    public void onItemClicked(ArrayList<Feed> feeds, int position, String onglet) {
		Log.v(TAG, String.format("Click onglet : %s", onglet));    	
    	if (onglet.equals("actus")) {
    		if (displayMode.equals("Single")) {
            	Intent myIntent = new Intent();
            	// When the app resource requires identification, an empty stored login sends the
            	// user to the identification screen instead of the reader; the same extras are
            	// sent either way.
            	if (getString(R.string.identification_requise).equals("1")) { 
            		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            		if ("".equals(settings.getString("login", ""))) {
        				myIntent.setAction("com.wolters." + getString(R.string.appli_intent) + ".VIEW_IDENT");
            		} else {
    	            	myIntent.setAction("com.wolters." + getString(R.string.appli_intent) + ".VIEW_ACTU");
            		}
            	} else {
	            	myIntent.setAction("com.wolters." + getString(R.string.appli_intent) + ".VIEW_ACTU");
            	}
	            // The reader gets the whole list plus the tapped index, so it can page to
	            // neighbouring entries. The ArrayList goes in as a Serializable extra, so Feed
	            // must be serializable.
	            myIntent.putExtra("clicked_feed", position);
	            myIntent.putExtra("nb_feeds", feeds.size());
	            myIntent.putExtra("feeds", feeds);
	            startActivityForResult(myIntent, REQUEST_VIEW_ACTU);
    		} else {
    	      	  // Composite mode replaces the detail pane with a fresh ActuFragment. commit() is
    	      	  // asynchronous, so setFlux reaches the new object before the transaction runs
    	      	  // and before its views exist.
    	      	  FragmentManager fragmentManager = getSupportFragmentManager();
    	      	  FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    	      	  ActuFragment fragment = new ActuFragment();
    	      	  fragmentTransaction.replace(R.id.actu_fragment, fragment);
    	      	  fragmentTransaction.commit();
    	      	  fragment.setFlux(feeds, position, feeds.size());
    		}
    	}
    	// The three listing kinds share one reader, and onglet is passed along so the reader knows
    	// which kind it shows.
    	if ((onglet.equals("emploi")) || (onglet.equals("appels_offre")) || (onglet.equals("transactions"))) {
    		if (displayMode.equals("Single")) {
    			Log.v(TAG, "======>1");
    			Intent myIntent = new Intent();
    			myIntent.setAction("com.wolters." + getString(R.string.appli_intent) + ".VIEW_ANNONCE");
    			myIntent.putExtra("clicked_feed", position);
    			myIntent.putExtra("onglet", onglet);
    			myIntent.putExtra("nb_feeds", feeds.size());
    			myIntent.putExtra("feeds", feeds);
    			Log.v(TAG, "======>2");
    			startActivityForResult(myIntent, REQUEST_VIEW_ANNONCE);
    		} else {
      	      // Same in-place replacement as for news, except that EmploiFragment also receives
      	      // onglet through setFlux.
      	      FragmentManager fragmentManager = getSupportFragmentManager();
      	      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      	      EmploiFragment fragment = new EmploiFragment();
      	      fragmentTransaction.replace(R.id.actu_fragment, fragment);
      	      fragmentTransaction.commit();
      	      Log.v(TAG, "Ready ...");
      	      Log.v(TAG, String.format("Size : %s", feeds.size()));
      	      Log.v(TAG, String.format("Position : %s", position));
      	      fragment.setFlux(feeds, position, feeds.size(), onglet);
    		}
    	}
    }
    
	/**
	 * Returns the kind of the current tab: "actus", "emploi", "appels_offre" or "transactions". It
	 * throws NullPointerException if called before the tabs are built.
	 */
	public String getTabDescription() {
		return mLastTab.descriptif;
	}
	
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Log.v(TAG, String.format("onCreate : %s", this.getClass().getSimpleName()));

      setContentView(R.layout.accueil);

		// The mode is decided again on every creation, for example after a rotation: a present and
		// visible detail pane means Composite, otherwise Single.
		View detailsFrame = findViewById(R.id.actu_fragment);
		displayMode = detailsFrame != null && 
	    	     detailsFrame.getVisibility() == View.VISIBLE ? "Composite" : "Single";
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    curFormater = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", locale);
	    curFormatersimple = new SimpleDateFormat("EEEE d MMMM", localeFR);
	    // Tabs must exist before the saved tab is restored. initialiseTabHost shows Tab1 first,
	    // and restoring any other saved tag then switches to it through the listener.
	    initialiseTabHost(savedInstanceState);
	    if (savedInstanceState != null) {
	      mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));    
	    } 
	    // With the news-only flag set, the tab bar is hidden. Tab2 was then skipped, but the two
	    // optional listing tabs still depend only on their own flags.
	    if (getString(R.string.module_actu_seul).equals("1"))
	      mTabHost.getTabWidget().setVisibility(View.GONE);
	  }
	
/**
 * Paints every tab blue, then paints the current tab red, unless it is the first tab, which stays
 * blue.
 */
public void setTabColor(TabHost tabhost) {
    for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) {
           mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.BLUE); // unselected
    }
    if (mTabHost.getCurrentTab() == 0)
   	 mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.BLUE); // 1st tab selected
    else
   	 mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.RED);
}

		    /**
		     * Swaps the visible list in one transaction. It detaches the previous tab's fragment,
		     * which keeps its state in the manager, then reattaches the new tab's fragment, or
		     * instantiates it the first time. Selecting the tab already shown does nothing. An
		     * unknown tag gives null, so only the detach happens and mLastTab becomes null.
		     */
		    @Override
		    public void onTabChanged(String tag) {    
		      TabInfo newTab = mapTabInfo.get(tag);
		      if (mLastTab != newTab) {
		        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		        if (mLastTab != null) {
		          if (mLastTab.fragment != null) {
		             Log.v(TAG, String.format("DÃ©tachement depuis Main : %s", mLastTab.tag));
		             ft.detach(mLastTab.fragment);
		          }
		        }
		        if (newTab != null) {
		          if (newTab.fragment == null) {
			             Log.v(TAG, String.format("Nouvelle instance depuis Main : %s", newTab.tag));
		            // instantiate builds the fragment through its no-argument constructor and
		            // hands it args, so it receives the "onglet" value set in TabInfo.
		            newTab.fragment = Fragment.instantiate(this, 
		                    newTab.clss.getName(), newTab.args);
		            // The fragment is added under the tab tag, which is how addTab and
		            // loadFinished find it again with findFragmentByTag.
		            ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
		          } else {
		             Log.v(TAG, String.format("Rattachement de l'instance depuis Main : %s", newTab.tag));
		            ft.attach(newTab.fragment);
		          }
		        }
		        mLastTab = newTab;
		        ft.commit();
		      }
		    }
	
	@Override
	  protected void onSaveInstanceState(Bundle outState) {
	      Log.v(TAG, String.format("onSaveInstanceState : %s", this.getClass().getSimpleName()));
	    // The tag saved here is read back in onCreate to reselect the same tab after recreation.
	    outState.putString("tab", mTabHost.getCurrentTabTag());
	    super.onSaveInstanceState(outState);
	  }	
	
    /**
     * Builds the tabs in order: Tab1 for news always, Tab2 for jobs unless the news-only flag is
     * set, and the two optional listing tabs when their flags are set. Each tab gets a TabSpec, a
     * TabInfo carrying its kind, and an entry in mapTabInfo. The first addTab selects tab 0
     * without notifying anyone, because no listener is set yet, so onTabChanged("Tab1") is called
     * by hand before the listener is attached.
     */
    private void initialiseTabHost(Bundle args) {
        TabInfo tabInfo = null;
        Resources res = getResources();

        mTabHost = (TabHost)findViewById( android.R.id.tabhost);
        // setup() is required before tabs can be added to a TabHost obtained through findViewById.
        mTabHost.setup();

        TabHost.TabSpec tabSpec;

        tabSpec= mTabHost.newTabSpec("Tab1").setIndicator("Actus", res.getDrawable(R.drawable.actus));
        tabInfo = new TabInfo("Tab1", ListeActusFragment.class, "actus");
        MainFragmentActivity.addTab(this, this.mTabHost, tabSpec, tabInfo);
        mapTabInfo.put(tabInfo.tag, tabInfo);
        
        if (!getString(R.string.module_actu_seul).equals("1")) {
        	tabSpec = mTabHost.newTabSpec("Tab2").setIndicator("Emploi", res.getDrawable(R.drawable.socialgroup));
        	tabInfo = new TabInfo("Tab2", ListeEmploiFragment.class, "emploi");
        	MainFragmentActivity.addTab(this, this.mTabHost, tabSpec, tabInfo);
        	mapTabInfo.put(tabInfo.tag, tabInfo);
        }

        // The optional listing tabs reuse ListeEmploiFragment and differ only by their descriptif,
        // which each one receives as its "onglet" argument.
        if (getString(R.string.module_emploi_suppl).equals("1")) {
	        tabSpec = mTabHost.newTabSpec("Tab3").setIndicator("Appels d'offre", res.getDrawable(R.drawable.volumeon));
	        tabInfo = new TabInfo("Tab3", ListeEmploiFragment.class, "appels_offre");
	        MainFragmentActivity.addTab(this, this.mTabHost, tabSpec, tabInfo);
	        mapTabInfo.put(tabInfo.tag, tabInfo);        	
        }
        
        if (getString(R.string.module_transactions).equals("1")) {
	        tabSpec = mTabHost.newTabSpec("Tab3").setIndicator("Transactions", res.getDrawable(R.drawable.euro));
	        tabInfo = new TabInfo("Tab3", ListeEmploiFragment.class, "transactions");
	        MainFragmentActivity.addTab(this, this.mTabHost, tabSpec, tabInfo);
	        mapTabInfo.put(tabInfo.tag, tabInfo);        	
        }	      
        	
	      onTabChanged("Tab1");
	      mTabHost.setOnTabChangedListener(this);    	
	      }
    
    /**
     * Supplies an empty zero-size view as each tab's content; the visible content is the fragment
     * that onTabChanged places in R.id.realtabcontent.
     */
    class TabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public TabFactory(Context context) {
          mContext = context;
        }
        public View createTabContent(String tag) {
          View v = new View(mContext);
          v.setMinimumWidth(0);
          v.setMinimumHeight(0);
          return v;
        }
      }
  /**
   * Per-tab record holding the tag, fragment class, creation arguments and kind string
   * (descriptif), plus the fragment once it is created or found after a restore. The constructor
   * copies descriptif into args under "onglet".
   */
  private class TabInfo {
      private String tag;
      private Class<?> clss;
      private Bundle args;
      private Fragment fragment;
      private String descriptif;

      TabInfo(String tag, Class<?> clazz, String descriptif) {
          this.args = new Bundle();
          this.tag = tag;
          clss = clazz;
          this.descriptif = descriptif;
          args.putString("onglet", descriptif);
      }
}


/**
 * Notifies the list of the current tab, found by the current tag rather than by onglet. onglet
 * must therefore match the tab being shown: a load that ends on a hidden tab tells nothing, and
 * its list finishes when its tab shows it again.
 */
@Override
	public void loadFinished(String onglet) {
	if (!onglet.equals(mLastTab.descriptif))
		return;
	// A load that ends once this screen is gone, as after a rotation, finds no list and tells nothing
	if (getSupportFragmentManager().findFragmentByTag(mLastTab.tag) == null)
		return;
	// Each cast follows onglet: an "actus" tab holds a ListeActusFragment, and the three listing
	// kinds hold a ListeEmploiFragment.
	if (onglet.equals("actus")) {
		ListeActusFragment listefrag = (ListeActusFragment) getSupportFragmentManager().findFragmentByTag(mLastTab.tag);
		listefrag.loadFinished();
	}
	if (onglet.equals("emploi")) {
		ListeEmploiFragment listefrag = (ListeEmploiFragment) getSupportFragmentManager().findFragmentByTag(mLastTab.tag);
		listefrag.loadFinished();
	}
	if (onglet.equals("transactions")) {
		ListeEmploiFragment listefrag = (ListeEmploiFragment) getSupportFragmentManager().findFragmentByTag(mLastTab.tag);
		listefrag.loadFinished();
	}
	if (onglet.equals("appels_offre")) {
		ListeEmploiFragment listefrag = (ListeEmploiFragment) getSupportFragmentManager().findFragmentByTag(mLastTab.tag);
		listefrag.loadFinished();
	}
	}	
  
  private static void addTab(MainFragmentActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
    // Attach a Tab view factory to the spec
    tabSpec.setContent(activity.new TabFactory(activity));
    String tag = tabSpec.getTag();

    // Check to see if we already have a fragment for this tab, probably
    // from a previously saved state.  If so, detach it because
    // we will later add it back in our OnTabChangeListener.
    tabInfo.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
    if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
      FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
      ft.detach(tabInfo.fragment);
      ft.commit();
      // Running pending transactions makes the detach take effect now, before the tab host adds
      // the tab and onTabChanged later reattaches this same instance.
      activity.getSupportFragmentManager().executePendingTransactions();

    }

    tabHost.addTab(tabSpec);
  }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	      Log.v(TAG, String.format("onActivityResult : %s", this.getClass().getSimpleName()));
    	if (requestCode == REQUEST_VIEW_ACTU) {
    		lance_track();
    	}
    	if (requestCode == REQUEST_JOBS_PARAMS) {
    		// On RESULT_OK from the filter screen, the current list recomputes its data and
    		// redraws. The cast holds because the filter item that starts this request only
    		// appears in listing menus.
    		if (resultCode == RESULT_OK) {
				((ListeEmploiFragment)mLastTab.fragment).calc_data(true);
    			((ListeEmploiFragment) mLastTab.fragment).adapter.notifyDataSetChanged();
    		}
    	}
    	if (requestCode == REQUEST_VIEW_ANNONCE) {
    		lance_track();
    	}
	}

	
	/**
	 * Picks the menu from the current tab kind. Listing kinds get emploi_menu, with filters hidden
	 * for "appels_offre"; any other kind gets actus_menu. In both menus the clear item is hidden
	 * when app_name has one specific value.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    if ((mLastTab.descriptif.equals("emploi")) || (mLastTab.descriptif.equals("appels_offre")) || (mLastTab.descriptif.equals("transactions"))) {
		    inflater.inflate(R.menu.emploi_menu, menu);
	    	if (mLastTab.descriptif.equals("appels_offre")) {
	    		menu.findItem(R.id.filtres).setVisible(false);
	    	}
	    	if (getString(R.string.app_name).equals("EspaceInfirmier"))
	    		menu.findItem(R.id.clear).setVisible(false);
	    } else {
		    inflater.inflate(R.menu.actus_menu, menu);
	    	if (getString(R.string.app_name).equals("EspaceInfirmier"))
	    		menu.findItem(R.id.clear).setVisible(false);
	    }
	    return true;
	}

	/**
	 * Branches on the current tab kind first, so each cast of mLastTab.fragment matches the class
	 * that initialiseTabHost assigned to that tab. Items not handled go to the superclass.
	 */
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     // Handle item selection
	 	if ((mLastTab.descriptif.equals("emploi")) || (mLastTab.descriptif.equals("appels_offre")) || (mLastTab.descriptif.equals("transactions"))) {
         if (item.getItemId() == R.id.actualiser) {
        	 ((ListeEmploiFragment)mLastTab.fragment).calc_data(true);
        	 return true;
         }
         
         if (item.getItemId() == R.id.clear) {
        	 // Wipes every key in PREFS_NAME, including the stored login that onItemClicked
        	 // checks, so identification is asked for again where the app requires it.
        	 SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        	 SharedPreferences.Editor editor = settings.edit();
        	 editor.clear();
             editor.commit();
             new Alerte(this, "Réinitialisation du compte", "Compte initialisé.");
        	 return true;
         }
         
         if (item.getItemId() == R.id.cache) {
        	 ((ListeEmploiFragment)mLastTab.fragment).clearCache();
             new Alerte(this, "Réinitialisation du cache", "Cache emploi initialisé.");
        	 return true;
         }
         
         if (item.getItemId() == R.id.infos) {
        	 Intent myIntent = new Intent("com.wolters." + getString(R.string.appli_intent) + ".VIEW", null);
        	 startActivity(myIntent);
        	 return true;
         }

         if (item.getItemId() == R.id.filtres) {
        	 // The filter screen is told which listing kind to edit. Its result returns under
        	 // REQUEST_JOBS_PARAMS and triggers the reload in onActivityResult.
        	 Intent myIntentParams = new Intent("com.wolters." + getString(R.string.appli_intent) + ".VIEW_PARAMS_JOBS", null);
        	 myIntentParams.putExtra("onglet", mLastTab.descriptif);
        	 startActivityForResult(myIntentParams, REQUEST_JOBS_PARAMS);
        	 return true;
         }
	     return super.onOptionsItemSelected(item);         
	 	} else {
	         if (item.getItemId() == R.id.actualiser) {
	             ((ListeActusFragment)mLastTab.fragment).calc_data(true);
	             return true;
	         }

	         if (item.getItemId() == R.id.clear) {
	        	 SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	        	 SharedPreferences.Editor editor = settings.edit();
	        	 editor.clear();
	             editor.commit();
	             new Alerte(this, "Réinitialisation du compte", "Compte initialisé.");
	        	 return true;
	         }
	         if (item.getItemId() == R.id.cache) {
	        	 ((ListeActusFragment)mLastTab.fragment).clearCache();
	             new Alerte(this, "Réinitialisation du cache", "Cache actus initialisé.");
	        	 return true;
	         }
	         if (item.getItemId() == R.id.infos) {
	        	 Intent myIntent = new Intent("com.wolters." + getString(R.string.appli_intent) + ".VIEW", null);
	        	 startActivity(myIntent);
	             return true;
	 	     }
	         if (item.getItemId() == R.id.params) {
	        	 Intent myIntentParams = new Intent("com.wolters." + getString(R.string.appli_intent) + ".VIEW_PARAMS", null);
	             startActivityForResult(myIntentParams, REQUEST_GLOBAL_PARAMS);
	             return true;
	 	     }
	         return super.onOptionsItemSelected(item);         
	 	}
	 }

	  @Override
	public void onStart() {
		super.onStart();
	      Log.v(TAG, String.format("onStart: %s", this.getClass().getSimpleName()));
	   }
	  @Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, String.format("onResume::: %s", this.getClass().getSimpleName()));
		lance_track();
	}

	@Override
	public void launchTrack(String path) {
 	  // Sends one screen view to Google Analytics through the tracker for the key in resources.
 	  // The screen name is the debug_prefix resource followed by "ListeActus".
 	  Tracker tracker = GoogleAnalytics.getInstance(MainFragmentActivity.this).getTracker(getString(R.string.ga_api_key));
 	  tracker.send(MapBuilder.createAppView().set(Fields.SCREEN_NAME, String.format("%sListeActus", getString(R.string.debug_prefix))).build());
    }
    
}

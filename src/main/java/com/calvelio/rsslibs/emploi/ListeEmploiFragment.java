/*
 * Shows a list of job offers, or of another listing on tabs other than "emploi", fetched from a
 * feed whose URL is built from the app name and the user's stored filter preferences. onCreateView
 * sets up the adapter, the progress dialog and the buttons, then calls calc_data. On first load or
 * on reload, calc_data builds the URL on a worker thread, fetches through ContainerData and hands
 * the results and the backing lists to an EmploiHandler. onActivityCreated runs after onCreateView
 * has read the tab from the arguments and loads a banner ad; its callbacks set SASBannerViewState,
 * and loadFinished collapses the banner while that flag is false. List taps, and the first entry
 * in Composite mode, go to the host activity through onClickItemListener.
 */
package com.calvelio.rsslibs.emploi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;
import com.calvelio.rsslibs.CacheDbAdapter;
import com.calvelio.rsslibs.ContainerData;
import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.MainFragmentActivity;
import com.calvelio.rsslibs.R;
import com.calvelio.rsslibs.actus.ListeActusFragment;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Passes itself as the response handler to loadAd in init_ad, so the banner result arrives in
 * adLoadingCompleted or adLoadingFailed.
 */
public class ListeEmploiFragment extends ListFragment implements SASAdView.AdResponseHandler {

	/**
	 * Kept across view recreations: onCreateView builds it only when null, so a reused fragment
	 * instance keeps the same adapter and backing lists.
	 */
	public EmploiAdapter adapter = null;
	/**
	 * Parallel lists backing the adapter and filled through sendTerm, so index i in each describes
	 * the same entry; mCategories goes to the handler but not to the adapter.
	 */
	private ArrayList<String> mImages = new ArrayList<String>();
	private ArrayList<String> mStrings = new ArrayList<String>();
	private ArrayList<String> mTitres = new ArrayList<String>();
	private ArrayList<String> mDates = new ArrayList<String>();
	private ArrayList<String> mCategories = new ArrayList<String>();

	public static final String PREFS_NAME = "MyPrefsFile";

	/**
	 * Static, so each onCreateView replaces these formatters for every instance: the first uses a
	 * US English pattern with a numeric zone offset, the second a French weekday, day and month.
	 */
	public static SimpleDateFormat curFormater;
	public static SimpleDateFormat curFormatersimple;

	/**
	 * Defaults to "emploi" but is overwritten from the "onglet" argument in onCreateView; any
	 * other value picks the transactions ad slot and, in some apps, a different feed.
	 */
	public String onglet = "emploi";

	/**
	 * Parsed in getPrefs from the string preference "newsTextSize"; stays 0 when that preference
	 * is absent.
	 */
	public static int prefsTextSize = 0;
	public ArrayList<Feed> feeds;

	/**
	 * Static and copied from ListeActusFragment in onCreateView, so it is null until a view has
	 * been created once.
	 */
	static CacheDbAdapter dbCache = null;

	public static final Locale						locale                = Locale.US;
	public static final Locale						localeFR                = Locale.FRANCE;
	/**
	 * Static filter values that init_prefs fills on the worker thread; which ones are read depends
	 * on the app name, and an empty value adds no segment to the URL.
	 */
	public static String							prefsRegion     = "";
	public static String							prefsTypeActivite     = "";
	public static String							prefsTypeAnnonce     = "";
	
	public static String							prefsSecteur     = "";
	public static String							prefsFonction     = "";
	
	public static String							prefsTrTypecontrat     = "";
	public static String							prefsTrCA     = "";
	public static String							prefsTrRegion     = "";
	
	Tracker tracker;
	private FragmentActivity activity;

	
	
	private EmploiHandler handler;
	private ProgressDialog progressDialog;
	
	/**
	 * App name from the appli_intent resource; it selects the preferences, the URL format and
	 * whether the settings button works.
	 */
	public static String currentAppli = "";

	// Déclaration des préférences
	private String prefsFile;

	
	ListView list;
	
	/**
	 * Removes the "jobs" entries from the shared cache; this needs onCreateView to have set
	 * dbCache first.
	 */
	public void clearCache() {
	    dbCache.deleteFeeds("jobs");
	}

	
	/**
	 * Set in onAttach from the host activity and used both for list taps and for opening the first
	 * entry in Composite mode.
	 */
	onClickItemListener mCallback;

	/**
	 * Never changed in this class, so init_ad always requests a banner.
	 */
	private boolean pubs_activees = true;
	
	// Container Activity must implement this interface
	public interface onClickItemListener {
		public void onItemClicked(ArrayList<Feed> feeds, int position, String onglet);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.v(MainFragmentActivity.TAG,
				String.format("onAttach : %s", getClass().getSimpleName()));
		super.onAttach(activity);
		
		// The host must implement onClickItemListener; a failed cast is rethrown with a message
		// naming the activity.
		try {
			mCallback = (onClickItemListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onClickItemListener");
		}

	}	
	
	@Override
	public void onDetach() {
		Log.v(MainFragmentActivity.TAG,
				String.format("onDetach : %s", getClass().getSimpleName()));
		super.onDetach();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the banner found in onCreateView; a new view inflates a fresh banner.
		mAdBannerView.onDestroy();
		// The dialog shows in the activity's window, which may be going too; a new view loads anew
		progressDialog.dismiss();
		Log.v(MainFragmentActivity.TAG,
				String.format("onDestroyView : %s", getClass().getSimpleName()));
	}
	
	@Override
	public void onStop() {
		super.onStop();	
		Log.v(MainFragmentActivity.TAG,
				String.format("onStop : %s", getClass().getSimpleName()));
	}

	private SASBannerView					mAdBannerView;

	SASAdView.AdResponseHandler bannerResponseHandler;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v(MainFragmentActivity.TAG,
				String.format("onActivityCreated : %s", getClass().getSimpleName()));
		
		if(savedInstanceState != null) {
			Log.v(MainFragmentActivity.TAG,
				String.format("savedInstanceState \u00c3\u00a0 r\u00c3\u00a9cup\u00c3\u00a9rer : %s", getClass().getSimpleName()));				
		}	
		
		// Runs after onCreateView, so onglet already holds the tab from the arguments and the
		// matching ad ids are chosen.
		init_smart(onglet);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(MainFragmentActivity.TAG, String.format("onCreateView : %s", getClass().getSimpleName()));

		mContentView = inflater.inflate(R.layout.listejobs_fragment, null);
		mAdBannerView = (SASBannerView) mContentView.findViewById(R.id.bannerjobs);

		// The expected host class depends on the fragmentsActivated resource; a host of the other
		// type makes this cast throw ClassCastException.
		if(getString(R.string.fragmentsActivated).equals("1")) {
			activity = (MainFragmentActivity)getActivity(); 
		} else {
			activity = (ListeEmploiFragmentActivity)getActivity();
		}
		
		currentAppli = this.getString(R.string.appli_intent);
		// The jobs are stored through the cache that the news list opens, as EmploiHandler does
		dbCache = ListeActusFragment.dbCache;
		
		// Needs activity, which is assigned just above.
		getPrefs();
		
		if(adapter == null) {
			adapter = new EmploiAdapter(activity, mImages, mStrings, mTitres, mDates);
		}
		setListAdapter(adapter);

		curFormater = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", locale);
		curFormatersimple = new SimpleDateFormat("EEEE d MMMM", localeFR);

		// Must exist before calc_data, which shows it.
		progressDialog = new ProgressDialog(activity);

		if(savedInstanceState == null) {
			// Premier démarrage			
			Log.v(MainFragmentActivity.TAG,
				String.format("Rien \u00c3\u00a0 r\u00c3\u00a9cup\u00c3\u00a9rer : %s", getClass().getSimpleName()));
		} else {
			Log.v(MainFragmentActivity.TAG,
				String.format("savedInstanceState \u00c3\u00a0 r\u00c3\u00a9cup\u00c3\u00a9rer : %s", getClass().getSimpleName()));
		
		}
			
		// Must run before calc_data and the button setup; a missing "onglet" key gives null, and
		// the equals calls below then throw.
		onglet = getArguments().getString("onglet");

		// With false, a fetch starts only while feeds is still null; otherwise only loadFinished
		// runs.
		calc_data(false);

		/*
		 * bouton paramétrage
		 */
		if(this.onglet.equals("emploi")) {
			((ImageButton) mContentView.findViewById(R.id.btn_settings_news)).setOnClickListener(settingsListener);
		} else {
			// On tabs other than "emploi", the button works only in wkpharma; elsewhere it is made
			// invisible, which keeps its space in the layout.
			if(currentAppli.equals("wkpharma")) {
				((ImageButton) mContentView.findViewById(R.id.btn_settings_news)).setOnClickListener(settingsListener);
			} else {
				((ImageButton) mContentView.findViewById(R.id.btn_settings_news)).setVisibility(View.INVISIBLE);
			}
		}
		/*
		 * bouton refresh
		 */
		((ImageButton) mContentView.findViewById(R.id.btn_reload_news)).setOnClickListener(reloadListener);
		
		return mContentView;
	}
	/**
	 * Starts the parameters screen through the host activity with REQUEST_JOBS_PARAMS, so the
	 * result goes to the activity's onActivityResult rather than to this fragment; the current tab
	 * travels as the "onglet" extra.
	 */
	private View.OnClickListener settingsListener = new View.OnClickListener() {
		public void onClick(View mContentView) {
			// Display the settings screen
			Intent myIntentParams = new Intent(
					"com.wolters." +getString(R.string.appli_intent)+ ".VIEW_PARAMS_JOBS", null);
			myIntentParams.putExtra("onglet", onglet);
			activity.startActivityForResult(myIntentParams, MainFragmentActivity.REQUEST_JOBS_PARAMS);			
						
		}
	};

	/**
	 * Forces a new fetch even when feeds are already loaded.
	 */
	private View.OnClickListener reloadListener = new View.OnClickListener() {
		public void onClick(View mContentView) {
			calc_data(true);
		}
	};

	private View mContentView;
	
	private String page_id = "";
	private String site_id = "";
	private String format_id = "";
	private String master_ad = "";

	/**
	 * Uses the jobs ad ids for the "emploi" tab and the transactions ids for any other tab.
	 */
	private void init_smart(String onglet) {
		
		if(onglet.equals("emploi")) {
			site_id = getString(R.string.jobs_site_id);
			page_id=getString(R.string.jobs_page_id);
			format_id=getString(R.string.jobs_format_id);
			master_ad=getString(R.string.jobs_master_ad);
		}else {
			site_id = getString(R.string.transactions_site_id);
			page_id=getString(R.string.transactions_page_id);
			format_id=getString(R.string.transactions_format_id);
			master_ad=getString(R.string.transactions_master_ad);
		}
		
		init_ad(site_id, page_id, format_id, master_ad, pubs_activees);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.v(MainFragmentActivity.TAG,
			String.format("onSaveInstanceState : %s", getClass().getSimpleName()));
		super.onSaveInstanceState(outState);
		outState.putString("TestSave", "OK");
	}

	@Override
	public void onStart() {		
		Log.v(MainFragmentActivity.TAG, String.format("onStart : %s", getClass().getSimpleName()));
		super.onStart();	
		lance_track();
	}
	
	/**
	 * Replaces the view's layout params with a new instance of the same params class built through
	 * its (int, int) constructor, so the type the parent expects is kept. Any failure, such as no
	 * params yet or no such constructor, is printed and the size stays unchanged.
	 */
	private void resizeView(View v, int width, int height) {
			try {
					Constructor<? extends ViewGroup.LayoutParams>	
					ctor = v.getLayoutParams().getClass().getDeclaredConstructor(int.class, int.class);
					v.setLayoutParams(ctor.newInstance(width, height));
			} catch (Exception e) {
					e.printStackTrace();
			}
	}

	/**
	 * Site and format ids must be numeric strings, or parseInt throws NumberFormatException.
	 */
	private void init_ad(String site_id, String page_id, String format_id, String master_ad, boolean pub_activees) {
		if (pub_activees) {
			SASRotatingImageLoader loader = new SASRotatingImageLoader(getActivity());
			loader.setBackgroundColor(0x66000000);
			mAdBannerView.setLoaderView(loader);
			mAdBannerView.loadAd(Integer.parseInt(site_id), page_id, Integer.parseInt(format_id),
					true, "", this);
		}
	}

	/**
	 * Also fills prefsFile; a non-numeric "newsTextSize" value makes parseInt throw.
	 */
	public void getPrefs() {
		// Déclaration des préférences		
		prefsFile = getString(R.string.prefsFile);

		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, 0);
		
		prefsTextSize = Integer.parseInt(settings.getString("newsTextSize", "0"));

	}
	
	/**
	 * Reads into the static fields only the keys used by the given app; every app reads
	 * jobsRegion, and fields an app does not read keep their earlier values.
	 */
	private void init_prefs(String currentAppli) {
		// Préférences par défaut
		
		if(currentAppli.equals("wkvet")) {
			prefsTypeActivite = activity.getSharedPreferences( PREFS_NAME, 0 ).getString( "jobsActivite", "");
			prefsTypeAnnonce = activity.getSharedPreferences( PREFS_NAME, 0 ).getString( "jobsAnnonce", "");
		}
		if(currentAppli.equals("wkpharma")) {
			prefsSecteur = activity.getSharedPreferences( PREFS_NAME, 0 ).getString( "jobsSecteur", "");
			prefsFonction = activity.getSharedPreferences( PREFS_NAME, 0 ).getString( "jobsFonction", "");
			
			prefsTrTypecontrat = activity.getSharedPreferences( PREFS_NAME, 0 ).getString( "transactionsTypeContrat", "");
			prefsTrCA = activity.getSharedPreferences( PREFS_NAME, 0 ).getString( "transactionsCA", "");
			prefsTrRegion = activity.getSharedPreferences( PREFS_NAME, 0 ).getString( "transactionsRegion", "");
			
		}
		
		if(currentAppli.equals("espaceinfirmier")) {
			prefsFonction = activity.getSharedPreferences( PREFS_NAME, 0 ).getString( "jobsFonction", "");
		}
		
		if(currentAppli.equals("ash")) {
			prefsFonction = activity.getSharedPreferences( PREFS_NAME, 0 ).getString( "jobsFonction", "");
			prefsTypeActivite = activity.getSharedPreferences( PREFS_NAME, 0 ).getString( "jobsActivite", "");
		}
		
		if(currentAppli.equals("busetcar")) {
			prefsFonction = activity.getSharedPreferences( PREFS_NAME, 0 ).getString( "jobsFonction", "");
		}
		prefsRegion = activity.getSharedPreferences( PREFS_NAME, 0 ).getString( "jobsRegion", "");
				
	}	
	
	/**
	 * Sends an app-view hit whose screen name is debug_prefix followed by "ListeEmploi"; onStart
	 * and onResume both call it, so each return to the foreground sends two hits.
	 */
	public void lance_track() {

		Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(
				getString(R.string.ga_api_key));

		tracker.send(MapBuilder.createAppView()
				.set("&cd", String.format("%sListeEmploi", getString(R.string.debug_prefix)))
				.build());
	}

	public void calc_data(boolean forceReload) {
		 
		// The single | evaluates both booleans, which gives the same result here. The handler and
		// the dialog are set up on the calling thread before the worker starts.
		if(feeds == null | forceReload) {

			handler = new EmploiHandler(activity, onglet);			
			progressDialog.setMessage("Chargement en cours");
			progressDialog.show();

			
			// The preference reads, URL building and network fetch run on this thread, and feeds
			// is assigned from it.
			new Thread(new Runnable() {
				
				public void run() {
				
					String url="";
					init_prefs(currentAppli);
										
					// Each non-empty preference becomes a path segment and an empty one adds
					// nothing; for example, prefsTypeAnnonce "X" gives "/type_poste/eq/X/1020".
					// Here the type_poste segment comes from prefsTypeAnnonce and the type_annonce
					// segment from prefsTypeActivite.
					if(currentAppli.equals("wkvet")) {
						String chaine_type_poste = "";
						String chaine_type_annonce = "";
						String chaine_type_region = "";	
						
						if (prefsTypeAnnonce.equals("")){
							chaine_type_poste = "";
						} else {
							chaine_type_poste = String.format("/type_poste/eq/%s/1020",prefsTypeAnnonce);
						}
						
						if (prefsTypeActivite.equals("")){
							chaine_type_annonce = "";
						} else {
							chaine_type_annonce = String.format("/type_annonce/eq/%s/1019",prefsTypeActivite);
						}
						
						if (prefsRegion.equals("")){
							chaine_type_region = "";
						} else {
							chaine_type_region = String.format("/critere_region/eq/%s/1001",prefsRegion);
						}
						
						url = String.format(getString(R.string.url_jobs_feed), chaine_type_poste, chaine_type_annonce,chaine_type_region);
					}		
					
					// The "emploi" tab uses the jobs feed with the jobs preferences; any other tab
					// uses the transactions feed with the transactions preferences.
					if(currentAppli.equals("wkpharma")) {
						if(onglet.equals("emploi")) {	
							String chaine_fonction = "";
							String chaine_secteur = "";
							String chaine_type_region = "";
																
							if (prefsFonction.equals("")){
								chaine_fonction = "";
							} else {
								chaine_fonction = String.format("/type_poste/eq/%s/1033",prefsFonction);
							}
							
							if (prefsSecteur.equals("")){
								chaine_secteur = "";
							} else {
								chaine_secteur = String.format("/type_annonce/eq/%s/1036",prefsSecteur);
							}
							
							if (prefsRegion.equals("")){
								chaine_type_region = "";
							} else {
								chaine_type_region = String.format("/critere_region/eq/%s/1007",prefsRegion);
							}
							
							url = String.format(getString(R.string.url_jobs_feed), chaine_fonction, chaine_secteur,chaine_type_region,"");
							
						} else {							
							String chaine_type_contrat = "";
							String chaine_CA = "";
							String chaine_type_region = "";	
							
							if (prefsTrTypecontrat.equals("")){
								chaine_type_contrat = "";
							} else {
								chaine_type_contrat = String.format("/type_poste/eq/%s/1045",prefsTrTypecontrat);
							}
							
							if (prefsTrCA.equals("")){
								chaine_CA = "";
							} else {
								chaine_CA = String.format("/type_annonce/eq/%s/1035",prefsTrCA);
							}
							
							if (prefsTrRegion.equals("")){
								chaine_type_region = "";
							} else {
								chaine_type_region = String.format("/critere_region/eq/%s/1010",prefsTrRegion);
							}
							
							url = String.format(getString(R.string.url_transactions_feed), chaine_type_contrat, chaine_CA,chaine_type_region,"");
							
						}
					}
					
					Log.v(MainFragmentActivity.TAG, String.format("===== Fil emploi : %s", currentAppli));
					if(currentAppli.equals("espaceinfirmier")) {
						Log.v(MainFragmentActivity.TAG, String.format("===== Fil emploi : %s", currentAppli));
						String chaine_type_annonce = "";
						String chaine_type_region = "";						
						
						
							if (prefsFonction.equals("")){
								chaine_type_annonce = "";
							} else {
								chaine_type_annonce = String.format("/type_poste/eq/%s/1025",prefsFonction);
							}
						
							if (prefsRegion.equals("")){
								chaine_type_region = "";
							} else {
								chaine_type_region = String.format("/critere_region/eq/%s/1004",prefsRegion);
							}
						
							url = String.format(getString(R.string.url_jobs_feed), chaine_type_annonce, chaine_type_region,"");
							Log.v(MainFragmentActivity.TAG, String.format("===== Fil emploi : %s", url));
							
					}
					
					Log.v(MainFragmentActivity.TAG, String.format("===== Fil emploi : %s", currentAppli));
					if(currentAppli.equals("ash")) {
						
						
						// The raw preference values go straight into the format, without the
						// segment wrapping used for the other apps.
						url = String.format(getString(R.string.url_jobs_feed), prefsFonction, prefsTypeActivite, prefsRegion);
						
					}
					
					// Tabs other than "emploi" use a fixed feed URL with no filters.
					if(currentAppli.equals("busetcar")) {
						if(onglet.equals("emploi")) {
							url = String.format(getString(R.string.url_jobs_feed), prefsFonction, prefsRegion);
						} else {
							url = getString(R.string.url_appels_offre_feed);
						}						
					}
					
					
					// One-element array used as an out parameter of getFeeds; element 0 is passed
					// on to sendTerm.
					String dateUpdated[] = new String[1];

					Log.v(MainFragmentActivity.TAG, String.format("calc_data Emploi : %s", url));
					
					feeds = ContainerData.getFeeds(url, dateUpdated);

					// A null result becomes an empty list, so loadFinished and list taps get a
					// list rather than null after a load.
					if(feeds == null) {
						feeds = new ArrayList<Feed>();
					}
									
					// Passes the fetched feeds, the update date, the adapter, the backing lists
					// and the dialog to the handler created before the thread started.
					handler.sendTerm(feeds, adapter, mImages, mStrings, mTitres, mDates, mCategories, list, progressDialog, dateUpdated[0]);
				}
			}).start();
		}  else {
			// Feeds are already loaded, so only the post-load steps run.
			loadFinished();
		}
	}

	public void loadFinished() {		
		if(MainFragmentActivity.displayMode.equals("Composite")) {
			// Opens position 0 even when feeds is empty.
			mCallback.onItemClicked(feeds, 0, onglet);
		}
		Log.v(MainFragmentActivity.TAG,
			String.format("EMPLOI LOAD FINISHED"));
		// Reads the flag at this moment: if the ad has not loaded yet, the banner gets full width
		// (-1 is MATCH_PARENT) and zero height, and a later success does not enlarge it here.
		if(!SASBannerViewState) {
			resizeView(mAdBannerView, -1, 0); //ON MASQUE LE VIEW
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Marks the row selected, then forwards the whole list, the position and the tab, so the
		// host can show that entry.
		v.setSelected(true);
		mCallback.onItemClicked(feeds, position, onglet);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(MainFragmentActivity.TAG,
			String.format("onResume : %s", getClass().getSimpleName()));
		
		lance_track();
		// Redraws the rows from the shared lists each time the fragment resumes.
		adapter.notifyDataSetChanged();
	}

	

	@Override
	public void adLoadingCompleted(SASAdElement arg0) {
		// Only this callback and adLoadingFailed change the flag, which starts false.
		SASBannerViewState = true;
	}

	@Override
	public void adLoadingFailed(Exception arg0) {
		Log.v(MainFragmentActivity.TAG,
			String.format("Load AD EMPLOI Failed : %sx%s", mAdBannerView.getWidth(),mAdBannerView.getHeight()));
		SASBannerViewState = false;
		
	}
	
	/**
	 * Read by loadFinished to decide whether to collapse the banner.
	 */
	boolean SASBannerViewState = false;
	
}

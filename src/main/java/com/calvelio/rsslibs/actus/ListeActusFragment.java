/*
 * Shows the news list as a ListFragment whose host activity must implement onClickItemListener and
 * trackEvents, used for item taps and screen tracking. onCreateView picks the layout and host,
 * opens the shared cache once, reads preferences, binds an ActusAdapter over five parallel lists
 * and calls calc_data(false). calc_data fetches the feed on a background thread only when no feeds
 * are held or a reload is forced; otherwise it calls loadFinished. onActivityCreated then requests
 * an ad with this fragment as response handler, and the handler callbacks set SASBannerViewState,
 * which loadFinished reads to collapse the banner.
 */
package com.calvelio.rsslibs.actus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;
import com.calvelio.rsslibs.CacheDbAdapter;
import com.calvelio.rsslibs.ContainerData;
import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.MainFragmentActivity;
import com.calvelio.rsslibs.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * Implementing AdResponseHandler lets the banner report load success or failure back to this
 * fragment.
 */
public class ListeActusFragment extends ListFragment implements SASAdView.AdResponseHandler {

	public static final String PREFS_NAME = "MyPrefsFile";
	public static int prefsTextSize = 0;
	public static boolean prefsLoadPhotos = true;
	public static long duree_getInputStream = 0;
	public static long duree_parseInputStream = 0;
	public static final String TAG = "Test_WKVet";
	private View mContentView;
	/**
	 * Kept on the fragment instance, so a view recreated on the same instance reuses it and
	 * calc_data(false) skips the fetch.
	 */
	public ArrayList<Feed> feeds;
	/**
	 * Static and separate from ListeActus's cache field; opened once on the first onCreateView.
	 */
	public static CacheDbAdapter dbCache = null;

	ListView list;
	ActusAdapter adapter = null;

	private ArrayList<String> mImages = new ArrayList<String>();
	private ArrayList<String> mStrings = new ArrayList<String>();
	private ArrayList<String> mTitres = new ArrayList<String>();
	private ArrayList<String> mDates = new ArrayList<String>();
	private ArrayList<String> mCategories = new ArrayList<String>();
	private ActusHandler handler;
	private String prefsFile;
	private ProgressDialog progressDialog;
	/**
	 * Set in onCreateView before getPrefs, the adapter and the dialog use it; the settings
	 * listener also starts its intent from it.
	 */
	private FragmentActivity activity;

	private SASBannerView mAdBannerView;
	trackEvents mTrack;
	private boolean pubs_activees = true;
	/**
	 * True only after adLoadingCompleted; while false, loadFinished shrinks the banner to zero
	 * height.
	 */
	boolean SASBannerViewState = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Both casts target the same activity; failing either raises one ClassCastException
			// naming both interfaces.
			mCallback = (onClickItemListener) activity;
			mTrack = (trackEvents) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onClickItemListener and trackEvents");
		}
	}
	
	@Override
	public void onDetach() {
		Log.v(MainFragmentActivity.TAG, String.format("onDetach : %s", this.getClass().getSimpleName() ));
		super.onDetach();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list view exists once onCreateView has returned
		list = getListView();
		Log.v(MainFragmentActivity.TAG, String.format("onActivityCreated : %s", this.getClass().getSimpleName() ));
		
		if (savedInstanceState != null)
			Log.v(MainFragmentActivity.TAG, String.format("savedInstanceState à récupérer : %s", this.getClass().getSimpleName() ));
		
		// The ad request starts only here, after onCreateView has found the banner view.
		init_smart();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.v(MainFragmentActivity.TAG, String.format("onCreateView : %s", this.getClass().getSimpleName() ));

		
		if (getString(R.string.module_actu_seul).equals("1"))
			mContentView = inflater.inflate(R.layout.listeactus_fragment_moduleseul, null);
		else
			mContentView = inflater.inflate(R.layout.listeactus_fragment, null);
			
		mAdBannerView = (SASBannerView) mContentView.findViewById(R.id.banner);
		
		// The cast to ListeActusFragmentActivity throws when fragments are off and the host is
		// another type.
		if (getString(R.string.fragmentsActivated).equals("1")) {
			
			if (getActivity().getClass().getSimpleName().equals("MainFragmentActivity"))
				activity = (MainFragmentActivity) getActivity();
			else
				activity = getActivity();
			
		} else
			activity = (ListeActusFragmentActivity) getActivity();
		
		// Hiding the action bar also resets activity to the plain host, overriding the choice
		// above.
		if (getString(R.string.action_bar_actus_visible).equals("0")) {
			activity = getActivity();
			mContentView.findViewById(R.id.news_action_bar).setVisibility(View.GONE);
		}

		if (dbCache == null) {
			dbCache = new CacheDbAdapter(activity.getBaseContext());
			dbCache.open();
		}
		
		getPrefs();

		// adapter and progressDialog stay on the instance, so a recreated view reuses them rather
		// than building new ones.
		if (adapter == null) 
			adapter = new ActusAdapter(activity, mImages, mStrings, mTitres, mDates, mCategories);
		
		setListAdapter(adapter);

		if (progressDialog == null) 
			progressDialog = new ProgressDialog(activity);

		
		if (savedInstanceState == null)
			Log.v(MainFragmentActivity.TAG, String.format("Rien à récupérer : %s", this.getClass().getSimpleName() ));
		else
			Log.v(MainFragmentActivity.TAG, String.format("savedInstanceState à récupérer : %s", this.getClass().getSimpleName() ));
		
		if (feeds == null)
			Log.v(MainFragmentActivity.TAG, String.format("pas de feeds à récupérer : %s", this.getClass().getSimpleName() ));
		else
			Log.v(MainFragmentActivity.TAG, String.format("feeds à récupérer : %s", this.getClass().getSimpleName() ));
		
		// With false, held feeds are reused, so recreating the view does not refetch.
		calc_data(false);
		
		ImageButton btn_settings_news = (ImageButton) mContentView.findViewById(R.id.btn_settings_news);
		btn_settings_news.setOnClickListener(settingsListener);
		ImageButton btn_reload_news = (ImageButton) mContentView.findViewById(R.id.btn_reload_news);
		btn_reload_news.setOnClickListener(reloadListener);

		return mContentView;
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.v(MainFragmentActivity.TAG, String.format("onSaveInstanceState : %s", this.getClass().getSimpleName() ));
		super.onSaveInstanceState(outState);
		// Stores only a marker key; no list data is saved, so feeds survive only as long as this
		// instance.
		outState.putString("TestSave","OK");
	}
	
	
	@Override
	public void onStart() {
		Log.v(MainFragmentActivity.TAG, String.format("onStart : %s", this.getClass().getSimpleName() ));
		super.onStart();
		
		
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		
		Log.v(MainFragmentActivity.TAG, String.format("onResume : %s", this.getClass().getSimpleName() ));
		lance_track();
		// Redraws rows on every resume so they follow the current static preference values.
		adapter.notifyDataSetChanged();
		
	}
	

	public void getPrefs() {

		prefsFile = this.getString(R.string.prefsFile);

		// Reads through the host activity, which onCreateView sets before calling this.
		prefsTextSize = Integer.parseInt(activity.getSharedPreferences(prefsFile, Context.MODE_PRIVATE).getString("newsTextSize", "0"));
		prefsLoadPhotos = activity.getSharedPreferences(prefsFile, Context.MODE_PRIVATE).getInt("newsLoadPhotos", 1) == 1;

	}

	public void lance_track() {
		
		// The path is debug_prefix followed by ListeActus, without the leading slash ListeActus
		// uses; the host decides how it is sent.
		mTrack.launchTrack(String.format("%sListeActus", this.getString(R.string.debug_prefix)));
		
	}
	
	public void clearCache() {
		dbCache.deleteFeeds("feeds");
		adapter.imageLoader.fileCache.clear();
	}
	
	public void calc_data(boolean forceReload) {

		// The non-short-circuit | evaluates both sides; either a missing list or forceReload
		// starts a fetch.
		if ((feeds == null) | forceReload) {
			
			// A new handler is built on the host activity for each fetch.
			handler = new ActusHandler(activity);
			progressDialog.setMessage("Chargement en cours");
			progressDialog.show();

			new Thread(new Runnable() {
				@Override
				public void run() {
					String[] result = new String[1];
					
					Log.v(MainFragmentActivity.TAG, getString(R.string.url_news_feed) );
						
					feeds = ContainerData.getFeeds(getString(R.string.url_news_feed), result);
					
					if (feeds == null)
						feeds = new ArrayList<Feed>();

					// Everything sendTerm needs is passed in, including result[0], the out slot
					// getFeeds may fill.
					handler.sendTerm(feeds, adapter, mImages, mStrings, mTitres, mDates, mCategories, list, progressDialog, result[0]);
				}
			}).start();
			
		} else {
			// Held feeds skip the network and go straight to the finish step.
			loadFinished();
		}
	}
	
	private View.OnClickListener settingsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent myIntentParams = new Intent("com.wolters." + getString(R.string.appli_intent) + ".VIEW_PARAMS", null);
			// Started from the host, so the result reaches the host's onActivityResult with
			// MainFragmentActivity.REQUEST_GLOBAL_PARAMS.
			activity.startActivityForResult(myIntentParams, MainFragmentActivity.REQUEST_GLOBAL_PARAMS);
		}
	};
	
	private View.OnClickListener reloadListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			calc_data(true);
		}
	};

	public void loadFinished() {
		
		// In Composite display mode the host is told to open item 0 as soon as the data is ready.
		if (MainFragmentActivity.displayMode.equals("Composite")) 
			mCallback.onItemClicked(feeds, 0,"actus");
				
		// Collapse the banner when no ad was loaded
		if (!SASBannerViewState)
			resizeView(mAdBannerView, ViewGroup.LayoutParams.MATCH_PARENT, 0);
		
	}
	

	private String page_id = "";
	private String site_id = "";
	private String format_id = "";
	private String master_ad = ""; 
	
	/**
	 * Host callback for opening item clicked_feed of feeds; this class always passes "actus" as
	 * origine.
	 */
	public interface onClickItemListener {
		public void onItemClicked(ArrayList<Feed> feeds, int clicked_feed, String origine);
	}

	onClickItemListener mCallback;

	public interface trackEvents {
		public void launchTrack(String path);
	}
	
	private void init_smart() {

		site_id = this.getString(R.string.news_site_id);
		page_id = this.getString(R.string.news_page_id);
		format_id = this.getString(R.string.news_format_id);
		master_ad = this.getString(R.string.news_master_ad);
		
		init_ad(site_id, page_id, format_id, master_ad, pubs_activees);
		
	}
	
	
	/**
	 * Reflection calls the (int, int) constructor of the view's current LayoutParams class, so the
	 * new params keep the same type; any failure, such as no such constructor, is printed and the
	 * size stays unchanged.
	 */
	private void resizeView(View view, int newWidth, int newHeight) {
		
		// Builds new layout params of the same class as the current ones
		try
		{
		    Constructor<? extends ViewGroup.LayoutParams> ctor = view.getLayoutParams().getClass().getDeclaredConstructor(int.class, int.class);

		    view.setLayoutParams(ctor.newInstance(newWidth, newHeight));
		} catch (Exception e)
		{
		    e.printStackTrace();
		}
		
	}
	
		
	private void init_ad(String site_id, String page_id, String format_id, String master_ad, boolean pub_activees) {
		
		if (pub_activees) {
			Log.v("WKrssLibs", "Init ad liste actus");
			
			// A translucent rotating loader covers the banner while the ad loads; 0x66000000 is
			// black with alpha 0x66, 102 of 255.
			SASRotatingImageLoader loader = new SASRotatingImageLoader(getActivity());
			loader.setBackgroundColor(0x66000000);
			mAdBannerView.setLoaderView(loader);
			
			// The last argument registers this fragment, so adLoadingCompleted or adLoadingFailed
			// is called back.
			mAdBannerView.loadAd(Integer.parseInt(site_id), page_id, Integer.parseInt(format_id), true, "", this);
			
		}
		
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

	// The tapped position is forwarded as an index into feeds.
	mCallback.onItemClicked(feeds, position,"actus");

	}
	
	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		// Releases the banner together with the view.
		mAdBannerView.onDestroy();
		// The dialog shows in the activity's window, which may be going too; a new view loads anew
		progressDialog.dismiss();

	}
	
	@Override
	public void adLoadingCompleted(SASAdElement element) {
		SASBannerViewState = true;
	}
	
	@Override
	public void adLoadingFailed(Exception exception) {
		
		// Logs the banner's size at failure; the false state makes the next loadFinished collapse
		// it.
		Log.v(MainFragmentActivity.TAG, String.format("Load AD ACTUS Failed : %sx%s", mAdBannerView.getWidth(), mAdBannerView.getHeight()));
		SASBannerViewState = false;

	}
	

}

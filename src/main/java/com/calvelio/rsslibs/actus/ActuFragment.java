/*
 * Fragment form of the article reader. The host passes in the list through setFlux and drives
 * navigation and text size through the public methods. onAttach requires the host to implement
 * onRefreshActuListener, which moveActu notifies after each render. onCreateView inflates the
 * layout, reads preferences, renders the stored article if feeds is already set, and then requests
 * the banner; after that, each moveActu requests a new ad. Ad-load callbacks record their outcome
 * in SASBannerViewState, which collapseAd checks.
 */
package com.calvelio.rsslibs.actus;

import static com.calvelio.rsslibs.MainFragmentActivity.TAG;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.ImageLoader;
import com.calvelio.rsslibs.MainFragmentActivity;
import com.calvelio.rsslibs.R;
import com.calvelio.rsslibs.Utils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class ActuFragment extends Fragment implements SASAdView.AdResponseHandler {
	/*
	 * Callback sur Activité
	 */
	onRefreshActuListener mCallback;
	/**
	 * Host callback that receives the value passed to moveActu after each article is rendered.
	 */
	public interface onRefreshActuListener {
		public void onItemActuDisplayed(int position);
	}
	
	/*
	 * Déclaration des variables
	 */
	private TextView category = null;
	private TextView titre = null;
	private TextView date = null;
	private TextView texte = null;
	private ScrollView contenu_actu = null;
	private ArrayList<Feed> feeds;
	/**
	 * Index of the article moveActu renders; moveNext and movePrevious keep it within
	 * 0..nb_feeds-1.
	 */
	private int current_feed;
	private int nb_feeds;
	
	private int prefsTextSize;
	/**
	 * Static, so it is shared by all instances; onCreateView and getPrefs recompute it.
	 */
	public static boolean prefsLoadPhotos = true;
	private String prefsFile;
	private ImageView image;
	private int currentSize;
	private View mContentView;
	public ImageLoader imageLoader;
	Tracker tracker;
	/**
	 * Host activity, used for preferences, image loading and the image loader's context.
	 */
	private FragmentActivity activity;
	
	private int initialImageHeight = 0;
	private int initialImageWidth = 0;
	
	private SASBannerView mAdBannerView;	

	/**
	 * True only when the host's simple class name is ActuFragmentActivity.
	 */
	private boolean standAlone ;
	private boolean pubs_activees = true;	
	/**
	 * Set true when the last ad request succeeds and false when it fails; collapseAd reads it.
	 */
	boolean SASBannerViewState = false;	
	private String page_id = "";
	private String site_id = "";
	private String format_id = "";
	private String master_ad = "";
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v(TAG, String.format("onAttach : %s", this.getClass().getSimpleName()));
		// Verify that the host activity implements the callback interface
		try {
			// Keep the host as listener so we can send events to it
			mCallback = (onRefreshActuListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement onRefreshActuListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, String.format("onCreateView : %s", this.getClass().getSimpleName()));
		// Inflated without a parent, so the root's XML layout_ attributes are not resolved against
		// a container.
		mContentView = inflater.inflate(R.layout.actu_fragment, null);		
		mAdBannerView = (SASBannerView) mContentView.findViewById(R.id.banner);
		
		
		// Hosts are told apart by simple class name rather than instanceof, so a subclass with
		// another name falls to the last branch.
		if (getActivity().getClass().getSimpleName().equals("MainFragmentActivity")){
			activity = (MainFragmentActivity) getActivity();
			standAlone = false;
		} else if (getActivity().getClass().getSimpleName().equals("ActuFragmentActivity")){
			activity = (ActuFragmentActivity) getActivity();
			standAlone = true;
		} else {
			activity = getActivity();
			standAlone = false;
		}
		
		prefsFile = getString(R.string.prefsFile);
		prefsTextSize = Integer.parseInt(activity.getSharedPreferences(prefsFile, 0).getString("newsTextSize", "0"));
		// The preference must be 1 (the default) and the images_actus resource must be "1"; the
		// single & evaluates both sides.
		prefsLoadPhotos = (activity.getSharedPreferences(prefsFile, 0).getInt("newsLoadPhotos", 1) == 1) & getString(R.string.images_actus).equals("1");

		contenu_actu = (ScrollView) mContentView.findViewById(R.id.contenu_actu);
		category = (TextView) mContentView.findViewById(R.id.actu_category);
		titre = (TextView) mContentView.findViewById(R.id.actu_titre);
		date = (TextView) mContentView.findViewById(R.id.actu_date);
		texte = (TextView) mContentView.findViewById(R.id.actu_texte);
		texte.setMovementMethod(ScrollingMovementMethod.getInstance());

		image = (ImageView) mContentView.findViewById(R.id.actu_image);
		initialImageHeight = image.getLayoutParams().height;
		initialImageWidth = image.getLayoutParams().width;
		if (prefsLoadPhotos){
			imageLoader = new ImageLoader(activity.getApplicationContext());
		} else {
			image.getLayoutParams().height = 0; // Image occupe moins de place dans la vue
		}
					
		// Renders only if setFlux ran before the view was created; moveActu(0) still shows
		// feeds.get(current_feed), and the 0 only reaches the host callback.
		if (feeds != null){
			moveActu(0);
		}
		
		prefsFile = getString(R.string.prefsFile);
		
		// Lancement Pub
		site_id = getString(R.string.new_site_id);
    	page_id = getString(R.string.new_page_id);
    	format_id = getString(R.string.new_format_id);
    	master_ad =  getString(R.string.new_master_ad);
    	init_ad(site_id,page_id,format_id,master_ad,pubs_activees);
		
		return mContentView;
	}
	
	/**
	 * Stores the list reference and position without rendering; to show the article, call this
	 * before the view is created or follow it with moveActu.
	 */
	public void setFlux(ArrayList<Feed> feeds, int current_feed, int nb_feeds){
		Log.v(TAG,String.format("SetFlux actu %s",current_feed));
		this.feeds = feeds;
		this.current_feed = current_feed;
		this.nb_feeds = nb_feeds;
	}
	
	/**
	 * Repeats the preference reads from onCreateView so that changes made while the fragment was
	 * paused take effect.
	 */
	private void getPrefs(){
		prefsFile = getString(R.string.prefsFile);
		prefsTextSize = Integer.parseInt(activity.getSharedPreferences(prefsFile, 0).getString("newsTextSize", "0"));
		prefsLoadPhotos = (activity.getSharedPreferences(prefsFile, 0).getInt("newsLoadPhotos", 1) == 1) & getString(R.string.images_actus).equals("1");
	}
	
	
	/**
	 * Builds a new instance of the view's own LayoutParams class through its (int, int)
	 * constructor, keeping the subclass type; any reflection failure is printed and the view keeps
	 * its old params.
	 */
	private void resizeView(View view, int width, int height) {
	    try {
			Constructor<? extends ViewGroup.LayoutParams> ctor = view.getLayoutParams().getClass().getDeclaredConstructor(int.class, int.class);
			view.setLayoutParams(ctor.newInstance(width, height));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void init_ad(String site_id, String page_id, String format_id, String master_ad, boolean pub_activees){
		if(pub_activees){
			// Passes this fragment as the response handler so that adLoadingCompleted or
			// adLoadingFailed records the result; both ids must parse as integers.
			mAdBannerView.loadAd(Integer.parseInt(site_id), page_id, Integer.parseInt(format_id), true, "",this);
		}
	}
	
	private void refresh_ad(String site_id, String page_id, String format_id, String master_ad, boolean pub_activees){
		// The first article shows before onCreateView reads the ad ids; init_ad asks for that one
		if (!site_id.equals(""))
			init_ad(site_id, page_id, format_id, master_ad, pub_activees);
	}
	 
	/* 
	 * CORRIGE PROBLEME SITESTAT
	 */
	private String corrige_image_sitestat(String textArticle){
		// Removes sitestat image tags up to their first '>' and hidden feuilletable divs up to the
		// first closing div; the lazy patterns do not cross line breaks.
		textArticle = textArticle.replaceAll("<img src=\"http://fr.sitestat.com/wkfr/.*?>","");
		textArticle = textArticle.replaceAll("<div id=\"feuilletable\" style=\"display:none;\">.*?</div>","");
		// Double-escaped "&amp;nbsp;" would show as the literal text "&nbsp;". Unescaping it once
		// lets Html.fromHtml render a non-breaking space.
		textArticle = textArticle.replace("&amp;nbsp;", "&nbsp;");
		return textArticle;
	}
	
	public void moveActu(int actu){
		// Recomputed from the view on every render so the size buttons step from what is shown,
		// e.g. 32 px at densityDpi 320 gives 16.
		currentSize = (int) (texte.getTextSize() / MainFragmentActivity.metrics.densityDpi * 160);
		contenu_actu.scrollTo(0,0);
		// Every field reads feeds.get(current_feed); the actu argument is only forwarded to the
		// host callback.
		category.setText(Html.fromHtml(feeds.get(current_feed).getCategory()));
		titre.setText(Html.fromHtml(feeds.get(current_feed).getTitle()));
		date.setText(feeds.get(current_feed).getPubDate());
		
		// Enlève le chargement des images de sitestat
		texte.setText(Html.fromHtml(corrige_image_sitestat(feeds.get(current_feed).getContent())));
		// Replaces the scrolling method set in onCreateView so that links in the text respond to
		// taps.
		texte.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Si chargement des images autorisé dans les préférences de l'utilisateur
		if(prefsLoadPhotos){
			// Restores the size an earlier article may have collapsed to 0 before the new image
			// loads.
			image.getLayoutParams().height = initialImageHeight;
			image.getLayoutParams().width = initialImageWidth;	
			imageLoader.DisplayImage(feeds.get(current_feed).getImage(), activity, image);
		}
		
		// Enleve les images à transparent.png sous l'article (les images à 1*1 pour les stats)
		if (feeds.get(current_feed).getImage().indexOf("transparent.png") > 0) {
			image.getLayoutParams().height = 0;
		}
		
		// Requests a fresh banner for each article once the ad ids have been read.
		refresh_ad(site_id,page_id,format_id,master_ad,pubs_activees);
		
		// mCallback was set in onAttach, so the host learns of every render, including the one
		// made from onCreateView.
		mCallback.onItemActuDisplayed(actu);
		
		if(ActuFragment.this.tracker == null){
			Log.v(TAG, String.format("TRACKER : %s", this.getClass().getSimpleName()));
		}

		if (ActuFragment.this.tracker == null) {
			Log.v(TAG, String.format("FEEDS : %s", this.getClass().getSimpleName()));
		}

		// One app-view hit per render, named /Actualite/ followed by the debug_prefix resource and
		// Utils.toURL of the title.
		Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getString(R.string.ga_api_key));
		tracker.send(MapBuilder.createAppView()
				.set("&cd", String.format("/Actualite/%s%s", getString(R.string.debug_prefix),Utils.toURL(feeds.get(current_feed).getTitle()))).build());
	
	}

	public int getCurrent(){
		return current_feed;
	}

	public void moveNext(){
		// At the last article nothing is re-rendered and the host gets no callback.
		if (current_feed + 1 < nb_feeds) {
			current_feed++;
			moveActu(current_feed);
		}
	}
	
	public void movePrevious(){
		// At index 0 nothing happens, so no render, ad request or callback occurs.
		if (current_feed > 0) {
			current_feed--;
			moveActu(current_feed);
		}
    }
		
	public void increaseSize(){
		// Steps by 2 while below 18: 16 becomes 18, then further calls do nothing; an odd size
		// such as 17 becomes 19.
		if(currentSize < 18){
			currentSize += 2;
			texte.setTextSize(currentSize);
		}
	}
	
	public void collapseAd(){
		// Makes the banner visible only after a successful load; when the last request failed,
		// visibility is left as it was.
		if (SASBannerViewState){
			Log.v(TAG, "COLLAPSEAd");
			mAdBannerView.setVisibility(View.VISIBLE);
		}
	}
	public void decreaseSize(){
		Log.v(TAG, String.format("Size, density : %s, %s",currentSize,MainFragmentActivity.metrics.densityDpi));
		// Steps down by 2 while above 10: 12 becomes 10, then further calls do nothing.
		if(currentSize > 10){
			currentSize -= 2;
			texte.setTextSize(currentSize);
		}	
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the banner together with the fragment's view.
		mAdBannerView.onDestroy();
		Log.v(TAG, String.format("onDestroyView : %s", this.getClass().getSimpleName()));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, String.format("onCreate : %s", this.getClass().getSimpleName()));
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v(TAG, String.format("onActivityCreated : %s", this.getClass().getSimpleName()));
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.v(TAG, String.format("onStart : %s", this.getClass().getSimpleName()));
	}

	@Override
	public void onResume(){
		super.onResume();
		Log.v(TAG, String.format("onResume : %s", this.getClass().getSimpleName()));
		// Reloads preferences on each resume so that a new text size chosen elsewhere is applied.
		getPrefs();
		if(prefsTextSize != 0) texte.setTextSize(prefsTextSize); // c.f. préférences
		// The A+/A- buttons step from the size shown
		if(prefsTextSize != 0) currentSize = prefsTextSize;
	}
	
	
	@Override
	public void onPause(){
		super.onPause();
		Log.v(TAG, String.format("onPause : %s", this.getClass().getSimpleName()));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.v(TAG, String.format("onStop : %s", this.getClass().getSimpleName()));
	}
	
	@Override
	public void adLoadingCompleted(SASAdElement ad) {
		// Ad callback: records success so that collapseAd will show the banner.
		SASBannerViewState = true;
	}

	@Override
	public void adLoadingFailed(Exception x) {
		// Logs the banner's current dimensions and the article title to help trace failed loads.
		Log.v(TAG, String.format("Load AD ACTUS Failed : %sx%s on %s",mAdBannerView.getWidth(),mAdBannerView.getHeight(),titre.getText()));
		SASBannerViewState = false;
	}
			
}

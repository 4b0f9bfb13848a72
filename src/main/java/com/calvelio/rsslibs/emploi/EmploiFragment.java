/*
 * Shows one job or transaction listing at a time, picked by index from a feed list that the host
 * passes in through setFlux before the view is built, with a banner ad and an analytics hit for
 * each listing. onCreateView wires the views, chooses the ad ids from the tab name and draws the
 * start item. moveNext and movePrevious step the index and redraw through moveActu, which also
 * reloads the ad and calls the host back. Text size starts from the rendered size or a stored
 * preference and moves in steps of two, while the ad callbacks record whether a banner loaded so
 * collapseAd can reveal it.
 */
package com.calvelio.rsslibs.emploi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.MainFragmentActivity;
import com.calvelio.rsslibs.R;
import com.calvelio.rsslibs.TrackedFragmentActivity;
import com.calvelio.rsslibs.Utils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * Fragment d'emplois
 * Est utilisé dans {@link EmploiFragmentActivity}
 * et dans {@link MainFragmentActivity}.
 */
public class EmploiFragment extends Fragment implements SASAdView.AdResponseHandler {

	private ArrayList<Feed> feeds;
	private ScrollView contenu_actu = null;
	private TextView pagination = null;
	private TextView titre = null;
	private TextView date = null;
	private TextView texte = null;
	/**
	 * Index into feeds of the listing shown; moveNext and movePrevious keep it between 0 and
	 * nb_feeds - 1.
	 */
	private int current_feed;
	private int nb_feeds;

	private int prefsTextSize;
	private String prefsFile;
	private boolean standAlone;
	private TrackedFragmentActivity activity;
	private SASBannerView mAdBannerView;
	private View mContentView;
	onRefreshEmploiListener mCallback;

	/**
	 * Text size in scaled-pixel units that the A+/A- buttons step from; moveActu and onResume set
	 * it.
	 */
	private int currentSize;

	private String onglet;
	private boolean pubs_activees = true;
	/**
	 * True after the last ad request succeeded and false after it failed; collapseAd reads it.
	 */
	boolean SASBannerViewState = false;

	private String page_id = "";
	private String site_id = "";
	private String format_id = "";
	private String master_ad = "";

	Tracker tracker;

	public interface onRefreshEmploiListener {
		/**
		 * Method to callback the item has been displayed
		 * @param pos
		 */
		public void onItemEmploiDisplayed(int pos);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (onRefreshEmploiListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onRefreshEmploiListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("WKRSSLibs",
				"------------ FragmentView Annonce initialisÃ©e --------------");
		mContentView = inflater.inflate(R.layout.annonce_fragment, null);

		this.mAdBannerView = (SASBannerView) mContentView.findViewById(R.id.banner);

		Log.v(MainFragmentActivity.TAG, getActivity().getClass().getSimpleName());
		// The host is detected by its simple class name, so standAlone is false only inside
		// MainFragmentActivity, and any other host is cast to EmploiFragmentActivity.
		if (getActivity().getClass().getSimpleName().equals("MainFragmentActivity")) {
			this.activity = (MainFragmentActivity) getActivity();
			this.standAlone = false;
		} else {
			this.activity = (EmploiFragmentActivity) getActivity();
			this.standAlone = true;
		}

		this.prefsFile = getString(R.string.prefsFile);

		// onglet comes from setFlux, which must run before the view is created; "emploi" selects
		// the job ad ids and any other value selects the transaction ones.
		if (onglet.equals("emploi")) {
			site_id = getString(R.string.job_site_id);
			page_id = getString(R.string.job_page_id);
			format_id = getString(R.string.job_format_id);
			master_ad = getString(R.string.job_master_ad);
		} else {
			site_id = getString(R.string.transaction_site_id);
			page_id = getString(R.string.transaction_page_id);
			format_id = getString(R.string.transaction_format_id);
			master_ad = getString(R.string.transaction_master_ad);
		}

		// The banner view must already be looked up at this point, because init_ad loads into it.
		this.init_ad(site_id, page_id, format_id, master_ad, this.pubs_activees);

		// The tracker is set before the first moveActu below, which sends a screen hit through it.
		this.tracker = GoogleAnalytics.getInstance(getActivity()).getTracker(
				getString(R.string.ga_api_key));

		contenu_actu = (ScrollView) mContentView.findViewById(R.id.contenu_actu);

		titre = (TextView) mContentView.findViewById(R.id.actu_titre);
		date = (TextView) mContentView.findViewById(R.id.actu_date);
		texte = (TextView) mContentView.findViewById(R.id.actu_texte);
		texte.setMovementMethod(ScrollingMovementMethod.getInstance());

		// Without a feed list nothing is drawn and the text views stay empty.
		if (this.feeds != null)
			moveActu(current_feed);

		return mContentView;
	}

	/**
	 * Utilisé lors de l'instanciation du fragment depuis une autre activité pour configurer
	 * les données du fragment avant son affichage.
	 * 
	 * @param flux
	 *            la liste des Feeds
	 * @param currentFlux
	 *            le numéro du flux à afficher
	 * @param nbFlux
	 *            le nombre totale de Flux à parcourir
	 */
	public void setFlux(ArrayList<Feed> flux, int currentFlux, int nbFlux,
			String onglet) {
		feeds = flux;
		current_feed = currentFlux;
		nb_feeds = nbFlux;
		this.onglet = onglet;
	}

	/**
	 * A missing "newsTextSize" entry reads as "0", which onResume treats as no preference; a
	 * non-numeric value throws NumberFormatException.
	 */
	private void getPrefs() {
		prefsFile = getString(R.string.prefsFile);
		SharedPreferences prefs = activity.getSharedPreferences(prefsFile,
				Context.MODE_PRIVATE);
		this.prefsTextSize = Integer.parseInt(prefs.getString("newsTextSize", "0"));
	}

	/**
	 * Builds new layout params of the same class as the view's current ones through a (width,
	 * height) constructor; if that class has none or creation fails, the trace is printed and the
	 * view keeps its old params.
	 */
	private void resizeView(View view, int newWidth, int newHeight) {
		try {
			Constructor<? extends ViewGroup.LayoutParams> ctor = view.getLayoutParams()
					.getClass().getDeclaredConstructor(int.class, int.class);
			view.setLayoutParams(ctor.newInstance(newWidth, newHeight));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init_ad(String site_id, String page_id, String format_id, String master_ad,
			boolean pub_activees) {
		// The ids are kept as strings and parsed here; the outcome arrives in adLoadingCompleted
		// or adLoadingFailed because this fragment is passed as the handler.
		if (pub_activees) {
			this.mAdBannerView.loadAd(Integer.parseInt(site_id), page_id,
					Integer.parseInt(format_id), true, "", this);
		}
	}

	private void refresh_ad(String site_id, String page_id, String format_id, String master_ad,
			boolean pub_activees) {
		init_ad(site_id, page_id, format_id, master_ad, pub_activees);
	}

	void moveActu(int current) {
		// Converts the rendered size from pixels to a density-independent value: 32 px text at 320
		// dpi gives 32 / 320 * 160 = 16.
		currentSize = (int) (texte.getTextSize() / MainFragmentActivity.metrics.densityDpi * 160);
		// Returns to the top so a new listing does not open at the previous scroll offset.
		contenu_actu.scrollTo(0, 0);

		titre.setText(Html.fromHtml(feeds.get(current_feed).getTitle()));
		date.setText(feeds.get(current_feed).getPubDate());
		texte.setText(Html.fromHtml(feeds.get(current_feed).getContent()));
		// Replaces the scrolling movement method set in onCreateView so that links in the HTML
		// content can be tapped.
		texte.setMovementMethod(LinkMovementMethod.getInstance());

		refresh_ad(site_id, page_id, format_id, master_ad, pubs_activees);
		// The host answers by revealing the current page's banner if one has loaded.
		mCallback.onItemEmploiDisplayed(current);

		// The screen name is "/Emploi/" followed by the debug prefix and the title in URL form.
		tracker.send(MapBuilder
				.createAppView()
				.set("&cd",
						String.format("/Emploi/%s%s", getString(R.string.debug_prefix),
								Utils.toURL(feeds.get(current_feed).getTitle()))).build());

	}

	public int getCurrent() {
		return this.current_feed;
	}

	public void moveNext() {
		// nb_feeds comes from setFlux; at the last index the call does nothing.
		if (current_feed + 1 < nb_feeds) {
			current_feed++;
			moveActu(current_feed);
		}

	}

	public void movePrevious() {
		if (current_feed > 0) {
			current_feed--;
			moveActu(current_feed);
		}
	}

	/**
	 * increase the size of contenu_actu by 2
	 */
	public void increaseSize() {
		// Steps only while the size is below 18, so from 16 one press gives 18 and the next press
		// does nothing; setTextSize with one argument uses scaled-pixel units.
		if (currentSize < 18) {
			currentSize += 2.0;
			texte.setTextSize(currentSize);
		}
	}

	/**
	 * show the banner once an ad has been loaded
	 */
	public void collapseAd() {
		// Only ever makes the banner visible; nothing happens while the last request has failed or
		// not yet completed.
		if (SASBannerViewState) {
			Log.v(MainFragmentActivity.TAG, "COLLAPSEAd");
			this.mAdBannerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * decrease the size of contenu_actu by 2
	 */
	public void decreaseSize() {
		Log.v(MainFragmentActivity.TAG, String.format("Size, density : %s, %s", currentSize,
				MainFragmentActivity.metrics.densityDpi));
		// Mirrors increaseSize from the other side: from 12 one press gives 10, and further
		// presses do nothing.
		if (currentSize > 10) {
			currentSize -= 2.0;
			texte.setTextSize(currentSize);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the banner together with the view that holds it.
		this.mAdBannerView.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v(MainFragmentActivity.TAG,
				String.format("onStart : %s", this.getClass().getSimpleName()));
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(MainFragmentActivity.TAG,
				String.format("onResume : %s", this.getClass().getSimpleName()));
		// The preference is reread on every resume, so a size chosen elsewhere applies on return;
		// zero means none was stored, and the size measured in moveActu stays.
		getPrefs();
		if (prefsTextSize != 0)
			texte.setTextSize(prefsTextSize);
		// The A+/A- buttons step from the size shown
		if (prefsTextSize != 0)
			currentSize = prefsTextSize;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v(MainFragmentActivity.TAG,
				String.format("onPause : %s", this.getClass().getSimpleName()));
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v(MainFragmentActivity.TAG,
				String.format("onStop : %s", this.getClass().getSimpleName()));
	}

	@Override
	public void adLoadingCompleted(SASAdElement arg0) {
		// Only recorded here; collapseAd shows the banner later.
		this.SASBannerViewState = true;

	}

	@Override
	public void adLoadingFailed(Exception arg0) {
		// Logs the banner's size and the current title so the failure can be tied to a listing.
		Log.v(MainFragmentActivity.TAG, String.format(
				"Load AD ACTUS Failed : %sx%s on %s", this.mAdBannerView.getWidth(),
				this.mAdBannerView.getHeight(), titre.getText()));
		this.SASBannerViewState = false;

	}

}

/*
 * Shows one job ad at a time from a list of Feed items passed in the launching intent, with
 * previous and next buttons, a share chooser and text-size buttons. onCreate reads the ad ids and
 * preferences, starts the banner ad, wires the buttons and takes feeds, clicked_feed and nb_feeds
 * from the extras; onStart converts the text size to a density-independent value and displays the
 * current item. moveActu fills the title, date, body and pagination from current_feed and records
 * a Google Analytics view for each item displayed. currentSize is kept across recreation through
 * the saved-instance bundle.
 */
package com.calvelio.rsslibs.emploi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;
import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.R;
import com.calvelio.rsslibs.Utils;
import com.calvelio.rsslibs.actus.ListeActus;

import java.util.ArrayList;

public class Annonce extends Activity implements View.OnTouchListener, SASAdView.OnStateChangeListener  {
	private String prefsFile;
	private ArrayList<Feed> feeds;
	/**
	 * Index into feeds of the item on screen; the navigation listeners keep it between 0 and
	 * nb_feeds - 1.
	 */
	private int current_feed;
	private int nb_feeds;
	private int  prefsTextSize;
	
	private TextView pagination = null;
	private TextView titre = null;
	private TextView date = null;
	private TextView texte = null;
	
	/**
	 * Body text size in the default unit of setTextSize (sp), changed by the size buttons in steps
	 * of 2; increases stop once it reaches 18, decreases once it is 10 or below.
	 */
	private int currentSize;
	
	private boolean pubs_activees = true;
	private String  page_id = "";
	private String  site_id = "";
	private String  format_id = "";
	private String  master_ad = "";
	private SASBannerView mAdBannerView;
	
	EasyTracker tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annonce);
		
		// Parametres recuperes depuis le fichier de conf
		site_id = getString(R.string.job_site_id);
		page_id = getString(R.string.job_page_id);
		format_id = getString(R.string.job_format_id);
		master_ad = getString(R.string.job_master_ad);
		
		// Must run before the body text size is applied below, since it fills prefsTextSize.
		getPrefs();
		mAdBannerView = (SASBannerView) findViewById(R.id.banner);
		// The ids come from string resources and are parsed as integers inside init_ad.
		init_ad(site_id, page_id, format_id, master_ad, pubs_activees);
		
		// Listeners boutons
		((ImageButton) findViewById(R.id.btn_precedent)).setOnClickListener(precedentListener);
		((ImageButton) findViewById(R.id.btn_suivant)).setOnClickListener(suivantListener);
		((ImageButton) findViewById(R.id.btn_share_actu)).setOnClickListener(shareListener);
		((Button) findViewById(R.id.btn_increase_size)).setOnClickListener(increaseListener);
		((Button) findViewById(R.id.btn_decrease_size)).setOnClickListener(decreaseListener);
		
		// On recupere les informations postees par l'application appelante
		Bundle extras = getIntent().getExtras();
		// If the intent carries no extras, getExtras returns null and this line throws; nb_feeds
		// must not exceed feeds.size(), as it bounds the index later passed to feeds.get.
		feeds = (ArrayList<Feed>)extras.getSerializable("feeds");
		current_feed = extras.getInt("clicked_feed");
		nb_feeds = extras.getInt("nb_feeds");
		
		pagination = (TextView) findViewById(R.id.actu_pagination);
		titre = (TextView) findViewById(R.id.actu_titre);
		date = (TextView) findViewById(R.id.actu_date);
		texte = (TextView) findViewById(R.id.actu_texte);

		texte.setMovementMethod(ScrollingMovementMethod.getInstance());	
		// Zero means the user kept the default, so the layout's size is left as is.
		if (prefsTextSize != 0)
			texte.setTextSize(prefsTextSize);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// getTextSize returns pixels, so this divides by the density from ListeActus.metrics and
		// scales by 160, e.g. 24 px at 240 dpi gives 24 / 240 * 160 = 16.
		currentSize = (int) ((texte.getTextSize() / ListeActus.metrics.densityDpi) * 160);
		moveActu(current_feed);
	}
	
	@Override
	public void onDestroy() {
		setResult(RESULT_OK);
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved as a boxed Integer; getInt on restore still reads it because the value under the
		// key is an Integer.
		outState.putSerializable("KEY_SIZE", currentSize);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentSize = savedInstanceState.getInt("KEY_SIZE");
		// Runs after onCreate has set texte, so the restored size overrides the preference size
		// applied there.
		texte.setTextSize(currentSize);
	}
	
	private void getPrefs() {
		prefsFile = getString(R.string.prefsFile);
		// Parsed from a string preference; a non-numeric value throws NumberFormatException.
		prefsTextSize = Integer.parseInt(getSharedPreferences(prefsFile, 0).getString("newsTextSize", "0"));
	}
	
	private View.OnClickListener precedentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// On affiche l'actu precedente
			if (current_feed > 0)
				current_feed--;
			// At the first item the index stays 0, so the same item is redrawn and tracked again;
			// the next button behaves the same at the last item.
			moveActu(current_feed);
			refresh_ad(site_id, page_id, format_id, master_ad, pubs_activees);
		}
	};
	
	private View.OnClickListener suivantListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// On affiche l'actu suivante
			if (current_feed + 1 < nb_feeds)
				current_feed++;
			moveActu(current_feed);
			refresh_ad(site_id, page_id, format_id, master_ad, pubs_activees);
		}
	};
	
	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    share();
		}
	};
	
	private View.OnClickListener increaseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    // Starting from 16, one press gives 18 and further presses do nothing; decreasing from
		    // 16 gives 14, 12, 10 and then stops.
		    if (currentSize < 18) {
		    	currentSize += 2;
		    	texte.setTextSize(currentSize);
		    }
		}
	};
	
	private View.OnClickListener decreaseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    if (currentSize > 10) {
		    	currentSize -= 2;
		    	texte.setTextSize(currentSize);
		    }
		}
	};

	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Shares the title and link of the item on screen, one per line.
		intent.putExtra(Intent.EXTRA_TEXT, feeds.get(current_feed).getTitle() + "\n" + feeds.get(current_feed).getLink());
		startActivity(Intent.createChooser(intent, "Partager avec ..."));		
	}
	
	private void init_ad(String site_id, String page_id, String format_id, String master_ad, boolean pub_activees) {
		if (pub_activees) {
		    // Non-numeric site or format resource values throw NumberFormatException here; the
		    // activity is then registered for ad state changes.
		    mAdBannerView.loadAd(Integer.parseInt(site_id), page_id, Integer.parseInt(format_id), true, ""); 
			mAdBannerView.addStateChangeListener(this);
		}
	}
	
	private void refresh_ad(String site_id, String page_id, String format_id, String master_ad, boolean pub_activees) {
	}
	
	private void moveActu(int actu) {
		// The displayed item comes from current_feed, so callers set it first; pagination is
		// 1-based, e.g. index 0 of 5 items shows "1/5 ".
		pagination.setText(String.format("%d/%d ", current_feed + 1, nb_feeds));
		titre.setText(Html.fromHtml(feeds.get(current_feed).getTitle()));
	    date.setText(feeds.get(current_feed).getPubDate());
	    texte.setText(Html.fromHtml(feeds.get(current_feed).getContent()));
	    // LinkMovementMethod makes links in the HTML body clickable and replaces the scrolling
	    // method set in onCreate.
	    texte.setMovementMethod(LinkMovementMethod.getInstance());
	    
	    // Suivi GA
		Tracker tracker;
		GoogleAnalytics gAInstance = GoogleAnalytics.getInstance(this);
		tracker = gAInstance.getTracker(getString(R.string.ga_api_key));
		
		// The screen path joins the Emploi prefix, debug_prefix and the title passed through
		// Utils.toURL, giving one tracked path per item.
		tracker.send(MapBuilder.createAppView().set("&cd", String.format("/Emploi/%s%s", getString(R.string.debug_prefix), Utils.toURL(feeds.get(current_feed).getTitle()))).build());
	}
	
	////////////////////////////////////////////////////////////////////////
	// Listeners
	//////////////////////////////////////////////////////////////////////////
	  
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down, up and move events are consumed by returning true; any other action returns false.
		boolean ret = false;
		int action = event.getAction();
		switch (action){
			case MotionEvent.ACTION_DOWN: { 
				ret = true; 
				break; 
			} 
			case MotionEvent.ACTION_UP: { 
				ret = true; 
				break; 
			} 
			case MotionEvent.ACTION_MOVE: { 
				ret = true; 
				break; 
			} 
		}
		return ret;
	}

	@Override
	public void onStateChanged(SASAdView.StateChangeEvent arg0) {
	}
}

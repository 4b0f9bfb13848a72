/*
 * Shows one article at a time from a list of feeds passed in the launching Intent, with previous,
 * next, share and text-size buttons, a banner ad and an analytics screen view for each article.
 * onCreate reads preferences and extras and wires up the views and listeners. onStart converts the
 * text view's size into a working size and renders the clicked article through moveActu. The index
 * current_feed is the shared state: the navigation listeners keep it within 0..nb_feeds-1, and
 * moveActu fills every view from feeds.get(index). The text-size buttons step currentSize by 2,
 * and that value is saved and restored across configuration changes.
 */
package com.calvelio.rsslibs.actus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.smartadserver.android.library.SASBannerView;
import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.ImageLoader;
import com.calvelio.rsslibs.R;
import com.calvelio.rsslibs.Utils;

import java.util.ArrayList;

/**
 * Besides being the screen, the activity implements the touch listener; onTouch only decides which
 * touch events count as consumed.
 */
public class Actu extends Activity implements View.OnTouchListener {

	private TextView pagination = null;
	private TextView category = null;
	private TextView titre = null;
	private TextView date = null;
	private TextView texte = null;
	private ScrollView contenu_actu = null;
	private ArrayList<Feed> feeds;
	/**
	 * Index into feeds of the article on screen; it starts at the clicked_feed extra and the
	 * navigation listeners keep it within 0..nb_feeds-1.
	 */
	private int current_feed;
	/**
	 * Taken from the nb_feeds extra rather than from feeds.size(); the next button's upper bound
	 * uses this value.
	 */
	private int nb_feeds;
	
	private int prefsTextSize;
	/**
	 * Static, so every instance of this activity reads and writes the same flag; onCreate
	 * recomputes it each time.
	 */
	public static boolean prefsLoadPhotos = true;
	private String prefsFile;
	private ImageView image;
	/**
	 * Working text size in density-independent units, stepped by 2 by the size buttons and kept
	 * across configuration changes.
	 */
	private int currentSize;

	private boolean pubs_activees = true;
	private SASBannerView mAdBannerView;
	private String page_id = "";
	private String site_id = "";
	private String format_id = "";
	private String master_ad = "";
	
	public ImageLoader imageLoader;
	EasyTracker tracker;
	
	/**
	 * Layout size read from the inflated image view, which moveActu restores after an article has
	 * collapsed the image to height 0.
	 */
	private int initialImageHeight = 0;
	private int initialImageWidth = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutActus = R.layout.actu;						//Par défaut
		if (getString(R.string.layout_actus).equals("1")) {	
			layoutActus = R.layout.actu_category;				//Cas où on affiche les news par catégories
		}
		setContentView(layoutActus);

		prefsFile = getString(R.string.prefsFile);
	
		// Lancement Pub
		mAdBannerView = (SASBannerView) findViewById(R.id.banner);
		site_id = getString(R.string.new_site_id);
    	page_id = getString(R.string.new_page_id);
    	format_id = getString(R.string.new_format_id);
    	master_ad =  getString(R.string.new_master_ad);
    	init_ad(site_id,page_id,format_id,master_ad,pubs_activees);
    	
		// The preference is stored as a string; the default "0" means no override, and a
		// non-numeric value makes Integer.parseInt throw here.
		prefsTextSize = Integer.parseInt(getSharedPreferences(prefsFile, 0).getString("newsTextSize", "0"));
		// Photos load only when the user preference is 1 (the default) and the images_actus
		// resource is "1"; the single & evaluates both sides.
		prefsLoadPhotos = (getSharedPreferences(prefsFile, 0).getInt("newsLoadPhotos", 1) == 1) & getString(R.string.images_actus).equals("1");
		
		Bundle extras = getIntent().getExtras();
		// The extras must carry a serializable ArrayList of Feed; the unchecked cast is not
		// verified until an element is read.
		feeds = (ArrayList<Feed>) extras.getSerializable("feeds");
		current_feed = extras.getInt("clicked_feed");
		nb_feeds = extras.getInt("nb_feeds");

		pagination = (TextView) findViewById(R.id.actu_pagination);
		contenu_actu = (ScrollView) findViewById(R.id.contenu_actu);
		category = (TextView) findViewById(R.id.actu_category);
		titre = (TextView) findViewById(R.id.actu_titre);
		date = (TextView) findViewById(R.id.actu_date);
		texte = (TextView) findViewById(R.id.actu_texte);
		texte.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		if(prefsTextSize != 0) texte.setTextSize(prefsTextSize); // c.f. préférences
		image = (ImageView) findViewById(R.id.actu_image);
		// Captured before any height change so that moveActu can put the original size back.
		initialImageHeight = image.getLayoutParams().height;
		initialImageWidth = image.getLayoutParams().width;
		if (prefsLoadPhotos){
			imageLoader = new ImageLoader(getApplicationContext());
		} else {
			image.getLayoutParams().height = 0; // Image occupe moins de place dans la vue
		}

		
		ImageButton btn_precedent = (ImageButton) findViewById(R.id.btn_precedent);
		btn_precedent.setOnClickListener(precedentListener);

		ImageButton btn_suivant = (ImageButton) findViewById(R.id.btn_suivant);
		btn_suivant.setOnClickListener(suivantListener);
		
		ImageButton btn_share_actu = (ImageButton) findViewById(R.id.btn_share_actu);
		btn_share_actu.setOnClickListener(shareListener);
			
		Button btn_increase_size = (Button) findViewById(R.id.btn_increase_size);
		btn_increase_size.setOnClickListener(increaseListener);
		
		Button btn_decrease_size = (Button) findViewById(R.id.btn_decrease_size);
		btn_decrease_size.setOnClickListener(decreaseListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Converts pixels to density-independent units, e.g. 24 px at densityDpi 240 gives
		// 24/240*160 = 16; this runs after onCreate may have applied the preference size.
		currentSize = (int) (texte.getTextSize() / ListeActus.metrics.densityDpi * 160);
		moveActu(current_feed);
	}

	@Override
	public void onDestroy(){
		// imageLoader is only created when prefsLoadPhotos is true, hence the guard.
		if(prefsLoadPhotos)imageLoader.clearmemoryCache();
		setResult(RESULT_OK);
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		// Stored as a boxed Integer; onRestoreInstanceState reads it back with getInt.
		savedState.putSerializable("KEY_SIZE", currentSize);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		currentSize = savedState.getInt("KEY_SIZE");
		// This runs after onStart, so it replaces the value onStart derived from the freshly
		// created view.
		texte.setTextSize(currentSize);
	}

	/*
	 * GESTION DES LISTENERS
	 */
		
	private View.OnClickListener precedentListener = new View.OnClickListener() {
		public void onClick(View v) {
			// At the first article the index stays 0 and the same article is rendered again.
			if (current_feed > 0) {
				current_feed--; 
			}
			moveActu(current_feed);
			refresh_ad(site_id,page_id,format_id,master_ad,pubs_activees);
		} 
	};
	
	private View.OnClickListener suivantListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Stops at nb_feeds-1: with 5 feeds, index 4 stays 4 and that article is shown again.
			if (current_feed+1 < nb_feeds) { 
				current_feed++;
			}
			moveActu(current_feed);
			refresh_ad(site_id,page_id,format_id,master_ad,pubs_activees);
		} 
	};
	
	private View.OnClickListener shareListener = new View.OnClickListener() {
		public void onClick(View v) {
			share();
		}
	};
	
	private View.OnClickListener increaseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Grows by 2 while below 18: from 16 it reaches 18 and stops, but an odd start such as
			// 17 ends at 19.
			if(currentSize < 18){
				currentSize += 2;
				texte.setTextSize(currentSize);
			}
		}
	};
	
	private View.OnClickListener decreaseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Mirrors the increase bound: from 12 it reaches 10 and stops, while a start of 11
			// ends at 9.
			if(currentSize > 10){
				currentSize -= 2;
				texte.setTextSize(currentSize);
			}				
		}
	};
	
	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Shares the title and link of the article on screen, separated by a newline.
		intent.putExtra(Intent.EXTRA_TEXT, feeds.get(current_feed).getTitle() + "\n" + feeds.get(current_feed).getLink());
		startActivity(Intent.createChooser(intent,"Partager avec ..."));
	}
	
	
	private void init_ad(String site_id, String page_id, String format_id, String master_ad, boolean pub_activees){
		Log.v("rss",(pub_activees?"YES !":"NO !"));
		if(pub_activees){
			// site_id and format_id come from string resources and must be decimal integers, or
			// Integer.parseInt throws during onCreate.
			mAdBannerView.loadAd(Integer.parseInt(site_id), page_id, Integer.parseInt(format_id), true, "");
		}
	}
	
	private void refresh_ad(String site_id, String page_id, String format_id, String master_ad, boolean pub_activees){
	}
	 
	/* 
	 * CORRIGE PROBLEME SITESTAT
	 */
	private String corrige_image_sitestat(String textArticle){
		// The patterns are lazy and do not cross line breaks. Everything from the match start to
		// the first '>' or "</div>" after it is removed.
		textArticle = textArticle.replaceAll("<img src=\"http://fr.sitestat.com/wkfr/.*?>","");
		textArticle = textArticle.replaceAll("<div id=\"feuilletable\" style=\"display:none;\">.*?</div>","");
		return textArticle;
	}
	
	private void moveActu(int current_feed){
		// Returns to the top so that a new article does not open at the previous scroll position.
		contenu_actu.scrollTo(0,0);
		// Shows a 1-based position: index 2 of 7 feeds gives "3/7 ".
		pagination.setText(String.format("%d/%d ",current_feed+1,nb_feeds));
		// Category and title arrive as HTML from the feed and are rendered as styled text.
		category.setText(Html.fromHtml(feeds.get(current_feed).getCategory()));
		titre.setText(Html.fromHtml(feeds.get(current_feed).getTitle()));
		date.setText(feeds.get(current_feed).getPubDate());

		// Enlève le chargement des images de sitestat
		texte.setText(Html.fromHtml(corrige_image_sitestat(feeds.get(current_feed).getContent())));
		
		// Replaces the scrolling method set in onCreate so that links in the article text respond
		// to taps.
		texte.setMovementMethod(LinkMovementMethod.getInstance());
		// Si chargement des images autorisé dans les préférences de l'utilisateur
		if(prefsLoadPhotos){
			// Undoes an earlier article's collapse to height 0 before the new image loads.
			image.getLayoutParams().height = initialImageHeight;
			image.getLayoutParams().width = initialImageWidth;
			imageLoader.DisplayImage(feeds.get(current_feed).getImage(), this, image);
		}
		
		// Enleve les images à transparent.png sous l'article (les images à 1*1 pour les stats)
		if (feeds.get(current_feed).getImage().indexOf("transparent.png") > 0) {
			image.getLayoutParams().height = 0;
		}
		
		// Sends one app-view hit per rendered article, named /Actualite/ followed by the
		// debug_prefix resource and Utils.toURL of the title.
		Tracker tracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_api_key));
		tracker.send(MapBuilder
			    .createAppView()
			    .set("&cd", String.format("/Actualite/%s%s",getString(R.string.debug_prefix), Utils.toURL(feeds.get(current_feed).getTitle())))
			    .build()
			);
	}


	public boolean onTouch(View arg0, MotionEvent event) {
		boolean retour = true;
		final int action = event.getAction();
		// Down, up and move are reported as consumed and any other action returns false; no
		// navigation happens on touch.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Imagine placer ici une gestion pour suivant et précédent avec un swipe
		break;
		case MotionEvent.ACTION_UP:
		break;
		case MotionEvent.ACTION_MOVE:
		break;
		default:
			retour = false;
		break;
		}
		return retour;
	}	
}

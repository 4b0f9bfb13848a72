/*
 * Shows feed items one per page in a swipeable pager. It opens at the item chosen in the caller's
 * extras, or at the saved page after recreation. The pager's adapter builds one fragment per
 * position and records the fragment on screen, and the share, text size and ad collapse actions
 * all act on that fragment. Every page change, from a swipe or from the previous and next buttons,
 * ends in refreshState, which keeps the saved state, the current index and the page label in step.
 */
package com.calvelio.rsslibs.actus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.MainFragmentActivity;
import com.calvelio.rsslibs.R;
import com.calvelio.rsslibs.TrackedFragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Page fragments call back through onItemActuDisplayed, so each fragment's host must be this
 * activity.
 */
public class ActuFragmentActivity extends TrackedFragmentActivity implements ActuFragment.onRefreshActuListener {
	/**
	 * Holds the current page index and is written to the saved bundle under "STATE".
	 */
	public State stateActu = null;
	private TextView pagination = null;
	private MyAdapter mAdapter;
	private int current_feed;
	private int nb_feeds;
	private ArrayList<Feed> feeds;
	private ViewPager mPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_actu);

		/**
		 * Contrôles Haut
		 */
		pagination = (TextView) findViewById(R.id.actu_pagination);
		((ImageButton) findViewById(R.id.btn_precedent)).setOnClickListener(precedentListener);
		((ImageButton) findViewById(R.id.btn_suivant)).setOnClickListener(suivantListener);

		/**
		 * Controles Bas
		 */
		((ImageButton) findViewById(R.id.btn_share_actu)).setOnClickListener(shareListener);
		((Button) findViewById(R.id.btn_increase_size)).setOnClickListener(increaseListener);
		((Button) findViewById(R.id.btn_decrease_size)).setOnClickListener(decreaseListener);
		/**
		 * Réccupère les extras
		 */
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras holding "feeds" and "nb_feeds", and on a first
		// launch "clicked_feed" as well.
		feeds = (ArrayList<Feed>) extras.getSerializable("feeds");
		nb_feeds = extras.getInt("nb_feeds");
		// The saved State takes priority over "clicked_feed", so after a rotation the user stays
		// on the page they had reached, not the one first tapped.
		if (savedInstanceState == null) {
			current_feed = extras.getInt("clicked_feed");
			stateActu = new State(nb_feeds, current_feed, feeds);
		} else {
			stateActu = (State) savedInstanceState.getSerializable("STATE");
			current_feed = stateActu.current_feed;
		}

		/**
		 * Configuration View Pager
		 */
		mAdapter = new MyAdapter(getSupportFragmentManager(), nb_feeds, feeds);

		mPager = (ViewPager) findViewById(R.id.pager);

		mPager.setAdapter(mAdapter);

		// The page listener is attached only after this jump, so the jump fires no onPageSelected;
		// the refreshState call below sets the label instead.
		mPager.setCurrentItem(current_feed);
		mPager.setOnPageChangeListener(new MyPageChangeListener());

		/**
		 * Initialisation du Menu Haut
		 */
		refreshState();
		// A resource value of "0" hides both the top and the bottom bars.
		if(getString(R.string.action_bar_actus_visible).equals("0")){
			findViewById(R.id.menu_bas_ref).setVisibility(View.GONE);
			findViewById(R.id.menu_haut).setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemActuDisplayed(int position) {
		Log.v(MainFragmentActivity.TAG, "COLLAPSE1");
		mAdapter.getCurrentFragment().collapseAd();
	}

	/**
	 * Takes the index from the pager and stores it in both stateActu and current_feed, which
	 * share() reads. For example, index 2 of 10 shows "3/10 ", counted from 1 and followed by a
	 * space.
	 */
	public void refreshState() {
		stateActu.update(mPager.getCurrentItem());
		current_feed = mPager.getCurrentItem();
		pagination.setText(String.format("%d/%d ", mPager.getCurrentItem() + 1, nb_feeds));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("STATE", stateActu);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Sends the current item's title and link on two lines as plain text, through a chooser.
	 */
	private void share() {
		/**
		 * Partage 
		 */
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, feeds.get(current_feed).getTitle() + "\n" + feeds.get(current_feed).getLink());
		startActivity(Intent.createChooser(sharingIntent, "Partager avec ..."));
	}

	/**
	 * ViewPager clamps the index, so at page 0 this stays on page 0 and refreshState rewrites the
	 * same label.
	 */
	private View.OnClickListener precedentListener = new View.OnClickListener() {
		public void onClick(View v) {
			mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
			refreshState();
		}
	};

	/**
	 * ViewPager clamps the index at the last page in the same way.
	 */
	private View.OnClickListener suivantListener = new View.OnClickListener() {
		public void onClick(View v) {
			mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
			refreshState();
		}
	};

	private View.OnClickListener shareListener = new View.OnClickListener() {
		public void onClick(View v) {
			/**
			 * Partage 
			 */
			share();
		}
	};
	/**
	 * The text size buttons only forward to the fragment now on screen.
	 */
	private View.OnClickListener increaseListener = new View.OnClickListener() {
		public void onClick(View v) {
			mAdapter.getCurrentFragment().increaseSize();
		}
	};
	private View.OnClickListener decreaseListener = new View.OnClickListener() {
		public void onClick(View v) {
			mAdapter.getCurrentFragment().decreaseSize();
		}
	};

	/**
	 * FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem runs
	 * only for a page that has no fragment yet.
	 */
	public static class MyAdapter extends FragmentPagerAdapter {
		private ActuFragment mCurrentFragment;
		private int nb_items;
		private ArrayList<Feed> feeds;

		public MyAdapter(FragmentManager fm, int nb_items, ArrayList<Feed> feeds) {
			super(fm);
			this.nb_items = nb_items;
			this.feeds = feeds;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// Mémorise le fragment affiché
			mCurrentFragment = (ActuFragment) object;
		}

		/**
		 * Returns null until the pager has called setPrimaryItem at least once.
		 */
		public ActuFragment getCurrentFragment() {
			return mCurrentFragment;
		}

		@Override
		public int getCount() {
			return nb_items;
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment receives the whole list, its own position and the list size.
			ActuFragment af = new ActuFragment();
			af.setFlux(feeds, position, feeds.size());
			Log.v(MainFragmentActivity.TAG, String.format("Création Fragment : %s, %s", position, feeds.size()));
			return af;
		}
	}

	/**
	 * Swipes end in refreshState, just like the button clicks.
	 */
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			refreshState();
		}
	}

	/**
	 * Serializable so that it can go into the saved bundle. It carries the feed list too, but
	 * after recreation onCreate reads back only current_feed and takes the list and count from the
	 * intent again.
	 */
	private static class State implements Serializable {
		private static final String STATE = "com.calvelio.rsslibs.actus.ActuFragmentActivity.STATE";
		private static final long serialVersionUID = 1L;
		private int nb_feeds;
		private int current_feed;
		private ArrayList<Feed> feeds;

		State(int nb_feeds, int current_feed, ArrayList<Feed> feeds) {
			this.nb_feeds = nb_feeds;
			this.current_feed = current_feed;
			this.feeds = feeds;
		}

		public void update(int current_feed) {
			this.current_feed = current_feed;
		}
	}
}

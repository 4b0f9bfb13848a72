/*
 * Pages through listings with a ViewPager, one EmploiFragment per position, using the feed list,
 * count and tab name passed in the launching intent. The previous, next, share and text-size
 * buttons act on the pager or on the fragment the adapter last marked as primary. A serializable
 * State keeps the current position across recreation, and refreshState updates it and the
 * "n/total" label whenever the page changes.
 */
package com.calvelio.rsslibs.emploi;

import android.app.Activity;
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
 * Activité permettant la lecture des annonces. 
 */
public class EmploiFragmentActivity extends TrackedFragmentActivity implements EmploiFragment.onRefreshEmploiListener {

	private ArrayList<Feed> feeds;
	private int nb_feeds;
	private int current_feed;
	private ViewPager mPager;
	private MyAdapter mAdapter;
	private String onglet;
	private TextView pagination = null;
	/**
	 * Saved in onSaveInstanceState and read back in onCreate, where only its position is used.
	 */
	public State stateEmploi = null;

	private View.OnClickListener precedentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ViewPager clamps the index, so on the first page nothing moves; refreshState then
			// just rewrites the same label.
			mPager.setCurrentItem((mPager.getCurrentItem() - 1), true);
			refreshState();
		}
	};

	private View.OnClickListener suivantListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem((mPager.getCurrentItem() + 1), true);
			refreshState();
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
			// Acts on the fragment the adapter last marked primary, which is the page on screen.
			mAdapter.getCurrentFragment().increaseSize();
		}
	};

	private View.OnClickListener decreaseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mAdapter.getCurrentFragment().decreaseSize();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_annonce);

		this.pagination = (TextView) findViewById(R.id.actu_pagination);

		((ImageButton) findViewById(R.id.btn_precedent))
				.setOnClickListener(this.precedentListener);
		((ImageButton) findViewById(R.id.btn_suivant))
				.setOnClickListener(this.suivantListener);
		((ImageButton) findViewById(R.id.btn_share_actu))
				.setOnClickListener(this.shareListener);

		((Button) findViewById(R.id.btn_increase_size))
				.setOnClickListener(this.increaseListener);
		((Button) findViewById(R.id.btn_decrease_size))
				.setOnClickListener(this.decreaseListener);

		Bundle extras = getIntent().getExtras();

		// The launching intent must supply these keys; nb_feeds sets the page count and onglet is
		// handed to every fragment.
		this.feeds = (ArrayList<Feed>) extras.getSerializable("feeds");
		this.nb_feeds = extras.getInt("nb_feeds");
		this.onglet = extras.getString("onglet");

		// A fresh start opens on the clicked listing, while after recreation the position saved in
		// State takes over.
		if (savedInstanceState == null) {
			this.current_feed = extras.getInt("clicked_feed");
			this.stateEmploi = new State(this.nb_feeds, this.current_feed,
					this.feeds);
		} else {
			this.stateEmploi = (State) savedInstanceState.getSerializable("STATE");
			this.current_feed = stateEmploi.current_feed;
		}

		mAdapter = new MyAdapter(getSupportFragmentManager(), this.nb_feeds,
				this.feeds, this.onglet);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// The start page is set before the page listener is attached, so refreshState is called
		// directly to fill the label.
		mPager.setCurrentItem(this.current_feed);
		mPager.setOnPageChangeListener(new MyPageChangeListener());
		refreshState();
		
	}

	/**
	 * A fragment calls this each time it draws a listing; the banner revealed is the one on the
	 * current page.
	 */
	@Override
	public void onItemEmploiDisplayed(int pos) {
		mAdapter.getCurrentFragment().collapseAd();
	}

	/**
	 * Builds one fragment per position, each holding the whole list with its own start index.
	 */
	public static class MyAdapter extends FragmentPagerAdapter {
		private int nb_items;
		private EmploiFragment mCurrentFragment;
		private ArrayList<Feed> feeds;
		private String onglet;

		public MyAdapter(FragmentManager fm, int nb_items,
				ArrayList<Feed> feeds, String onglet) {
			super(fm);
			this.nb_items = nb_items;
			this.feeds = feeds;
			this.onglet = onglet;
		}

		/**
		 * The pager calls this for the page on screen, so mCurrentFragment follows both swipes and
		 * button moves.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			mCurrentFragment = (EmploiFragment) object;
		}

		public EmploiFragment getCurrentFragment() {
			return mCurrentFragment;
		}

		@Override
		public int getCount() {
			return this.nb_items;
		}

		@Override
		public Fragment getItem(int position) {
			EmploiFragment af = new EmploiFragment();
			// Each fragment bounds its own stepping by the list size rather than by nb_items.
			af.setFlux(this.feeds, position, this.feeds.size(), this.onglet);

			Log.v(MainFragmentActivity.TAG, String.format("Création Fragment : %s, %s",
					position, this.feeds.size()));
			return af;
		}
	}

	/**
	 * Keeps the label and State in step with swipes, which bypass the button listeners.
	 */
	private class MyPageChangeListener extends
			ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			refreshState();
		}
	}

	/**
	 * The position is zero-based and the label one-based: item 2 of 10 shows "3/10 ".
	 */
	public void refreshState() {
		stateEmploi.update(this.mPager.getCurrentItem());
		pagination.setText(String.format("%d/%d ", this.mPager.getCurrentItem() + 1,
				nb_feeds));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		setResult(Activity.RESULT_OK);
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under "STATE", the key that onCreate reads on recreation.
		outState.putSerializable("STATE", stateEmploi);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void share() {
		// share the ad currently shown in the pager
		int position = mPager.getCurrentItem();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The shared text is the title, a newline, then the link of the listing on screen; a null
		// title becomes "null" through String.valueOf.
		sendIntent.putExtra(
				android.content.Intent.EXTRA_TEXT,
				new StringBuilder(String.valueOf(feeds.get(position).getTitle())).append(
						"\n").append(feeds.get(position).getLink())
						.toString());

		// The chooser asks the user to pick the target app each time.
		startActivity(Intent.createChooser(sendIntent, "Partager avec ..."));
	}

	/**
	 * Serializable snapshot of the pager state; update stores only the position, and only
	 * current_feed is read back in onCreate.
	 */
	private static class State implements Serializable {
		private static final String STATE = "com.calvelio.rsslibs.actus.EmploiFragmentActivity.STATE";
		private static final long serialVersionUID = 1L;
		private int current_feed;
		private int nb_feeds;
		private ArrayList<Feed> feeds;

		State(int nbgroups, int current, ArrayList<Feed> feeds) {
			this.nb_feeds = nbgroups;
			this.current_feed = current;
			this.feeds = feeds;
		}

		public void update(int current) {
			this.current_feed = current;
		}
	}

}

package com.calvelio.rsslibs.emploi;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.calvelio.rsslibs.Alerte;
import com.calvelio.rsslibs.Feed;
import com.calvelio.rsslibs.MainFragmentActivity;
import com.calvelio.rsslibs.actus.ListeActusFragment;

import java.util.ArrayList;

/**
 * Uses the looper of the thread that constructs it, so handleMessage runs on that thread.
 */
public class EmploiHandler extends Handler {

	private ProgressDialog fdialog;
	private EmploiAdapter fadapter;
	private Context context;
	private String onglet;

	public EmploiHandler(Context context, String onglet) {
		this.context = context;
		this.onglet = onglet;
	}

	@Override
	public void handleMessage(Message msg) {
		// fdialog and fadapter are only set by sendTerm, so a message must come only through
		// sendTerm. Errors while dismissing are ignored.
		if (fdialog.isShowing()) {
			try {
				fdialog.dismiss();
			} catch (Exception e) {
			}
		}
		fadapter.notifyDataSetChanged();
		// what 1 means the download failed and cached data is shown. 0 means fresh data.
		if (msg.what == 1)
			new Alerte(context, "Connexion indisponible",
					"Données non actualisées.");
		/**
		 * appelée depuis le MainFragmentActivity et gère la suite
		 */
		else {
			// Only the tab screen has lists to finish; another host, such as the older jobs list, has none
			if (!(this.context instanceof MainFragmentActivity))
				return;
			// When fragments are activated, context must be a MainFragmentActivity.
			if (MainFragmentActivity.fragmentsActivated)
				((MainFragmentActivity) this.context).loadFinished(this.onglet);
		}
	}

	public void sendTerm(ArrayList<Feed> feeds, EmploiAdapter adapter,
			ArrayList<String> mImages, ArrayList<String> mStrings,
			ArrayList<String> mTitres, ArrayList<String> mDates,
			ArrayList<String> mCategories, ListView list,
			ProgressDialog dialog, String result) {
		// Any result other than "OK", including null, appends the cached "jobs" rows to feeds.
		if (!"OK".equals(result)) {
			Cursor cur = ListeActusFragment.dbCache.fetchAllFeeds("jobs");
			if (cur != null) {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					// Rows are read by column index, so this order must stay in step with the
					// columns fetchAllFeeds returns.
					feeds.add(new Feed(0L, cur.getString(1), "", cur.getString(4), cur.getString(5), cur.getString(2), cur
							.getString(3), cur.getString(6)));
					cur.moveToNext();
				}
				cur.close();
			}
		} else {
			// The cache is emptied first, so it holds exactly the last successful download.
			ListeActusFragment.dbCache.deleteFeeds("jobs");
			for (Feed feed : feeds) {
				ListeActusFragment.dbCache.createFeed("jobs", feed.getTitle(), feed.getImage(), feed.getContent(), feed.getPubDate(), feed.getDescription(), feed.getCategory());
			}
		}

		// The lists are rebuilt together, so index i refers to the same feed in each list.
		// The adapter reads them on the UI thread, so they change there, and it is told at once
		post(new Runnable() { public void run() {
		mTitres.clear();
		mImages.clear();
		mStrings.clear();
		mDates.clear();
		mCategories.clear();
		for (Feed feed : feeds) {
			mTitres.add(feed.getTitle());
			mImages.add(feed.getImage());
			mStrings.add(feed.getDescription());
			mDates.add(feed.getPubDate());
			mCategories.add(feed.getCategory());
		}
		adapter.notifyDataSetChanged();
		}});
		// Stored before the message is sent, because handleMessage reads them.
		this.fadapter = adapter;
		this.fdialog = dialog;

		if ("OK".equals(result))
			sendEmptyMessage(0);
		else
			sendEmptyMessage(1);
	}
}

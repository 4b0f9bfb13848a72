package com.calvelio.rsslibs.actus;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.calvelio.rsslibs.Alerte;
import com.calvelio.rsslibs.Feed;

import java.util.ArrayList;

/**
 * Finishes a feed load on this handler's thread: it closes the progress dialog, refreshes the
 * list, then shows an alert on failure or reports tracking on success.
 */
public class ActusHandler extends Handler {

	private ActusAdapter fadapter;
	private ProgressDialog fdialog;
	private Context context;

	public static interface trackLoad {
		public void loadFinished(String onglet);
	}

	public ActusHandler(Context c) {
		context = c;
	}

	public void handleMessage(Message msg) {
		// Failures from dismiss are ignored, so the list refresh below still runs.
		if (fdialog.isShowing()) {
			try {
				fdialog.dismiss();
			}
			catch (Exception e) {
			}
		}
		// Rafraichissement des lignes du tableau
		fadapter.notifyDataSetChanged();
		// 1 is the failure code sent by sendTerm.
		if (msg.what == 1) {
			new Alerte(context, "Impossible de télécharger les données", "Données non actualisées.");
		} else {
			// Another host, such as the older news list, does not track its loads
			if (!(context instanceof trackLoad))
				return;
			try{
				// Tracking
				((trackLoad) context).loadFinished("actus");
			}catch(ClassCastException e){
				throw new ClassCastException("parent class handler must implement onClickItemListener and trackEvents");
			}
		}
	}

	/**
	 * fadapter and fdialog are assigned before the message is posted, so handleMessage finds them
	 * set.
	 */
	public void sendTerm(ArrayList<Feed> feeds, ActusAdapter adapter, ArrayList<String> mImages, ArrayList<String> mStrings, ArrayList<String> mTitres, ArrayList<String> mDates, ArrayList<String> mCategories, ListView list, ProgressDialog dialog, String result ) {
		/**
		 * Si 0 flux chargé, on charge le cache
		 */
		if (feeds.size() == 0) {
			Cursor cur = ListeActusFragment.dbCache.fetchAllFeeds("feeds");
			if (cur != null) {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					feeds.add(new Feed((long) 0, cur.getString(1), "", cur.getString(4), cur.getString(5), cur.getString(2), cur.getString(3), cur.getString(6)));
					cur.moveToNext();
				}
				cur.close();
			}
		} else {
			/**
			 * Sinon, vidage du cache et reconstruction
			 */
			ListeActusFragment.dbCache.deleteFeeds("feeds");
			for (Feed feed : feeds) {
				ListeActusFragment.dbCache.createFeed("feeds", feed.getTitle(), feed.getImage(), feed.getContent(), feed.getPubDate(), feed.getDescription(), feed.getCategory());
			}
		}

		// The lists are cleared and refilled in one pass, so index i in each one matches
		// feeds.get(i).
		// The adapter reads them on the UI thread, so they change there, and it is told at once
		post(new Runnable() { public void run() {
		mCategories.clear();
		mTitres.clear();
		mImages.clear();
		mStrings.clear();
		mDates.clear();

		for (Feed feed : feeds) {
			mCategories.add(feed.getCategory());
			mTitres.add(feed.getTitle());
			mImages.add(feed.getImage());
			mStrings.add(feed.getDescription());
			mDates.add(feed.getPubDate());
		}
		adapter.notifyDataSetChanged();
		}});
		fadapter = adapter;
		fdialog = dialog;

		// Any result other than "OK", null included, sends the failure message.
		if ("OK".equals(result))
			sendEmptyMessage(0);
		else
			sendEmptyMessage(1);
	}
}

/*
 * Backs a list of job items with four parallel string lists: data only sets the count, while
 * texts, titres and dates supply each row's body, title and date by position. The text-size
 * preference is read at construction and reread on each notifyDataSetChanged, so a new size shows
 * once the list is refreshed.
 */
package com.calvelio.rsslibs.emploi;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvelio.rsslibs.R;

import java.util.ArrayList;

public class EmploiAdapter extends BaseAdapter {

	private Activity activity;
    private ArrayList<String> data;
    /**
     * Static and replaced by each new adapter with the inflater of the latest activity passed in.
     */
    private static LayoutInflater inflater=null;
    private String prefsFile;
    private int  prefsTextSize;

    private ArrayList<String> texts;
    private ArrayList<String> titres;
    private ArrayList<String> dates;
    
    public EmploiAdapter(Activity a, ArrayList<String> d, ArrayList<String> t, ArrayList<String> tt, ArrayList<String> dd) {
        activity = a;
        
        getPrefs();
        
        data=d;
        texts=t;
        titres=tt;
        dates=dd;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // texts, titres and dates must be at least as long as data, since getView indexes them
        // with every position below this count.
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	View vi = convertView;
        // Reuses a recycled row when one is given, otherwise inflates item_emploi.
        if (convertView == null)
            vi = inflater.inflate(R.layout.item_emploi, null);

        TextView text = (TextView) vi.findViewById(R.id.actu_texte);
        TextView titre = (TextView) vi.findViewById(R.id.actu_titre);
        TextView date = (TextView) vi.findViewById(R.id.actu_date);

        titre.setText(Html.fromHtml(titres.get(position)));
        
        date.setText(dates.get(position));	
        text.setText(Html.fromHtml(texts.get(position)));

        // On passe la taille du texte pour tous les textviews lors du chargement de la liste
        if (prefsTextSize != 0) {
        	date.setTextSize(prefsTextSize);
        	text.setTextSize(prefsTextSize);
        	titre.setTextSize(prefsTextSize);
        }

        return vi;
    }
	
	private void getPrefs() {
		prefsFile = activity.getString(R.string.prefsFile);
		prefsTextSize = Integer.parseInt(activity.getSharedPreferences(prefsFile, 0).getString("newsTextSize", "0"));
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Reloads the preference before the list redraws, so rows bound afterwards use the new
		// size.
		getPrefs();
		super.notifyDataSetChanged();
	}
}

/*
 * Settings screen for news: a text-size spinner and a photo toggle each write straight to the
 * SharedPreferences file named by the prefsFile resource as soon as they change, under
 * newsTextSize (a string) and newsLoadPhotos (an int 1 or 0). Nothing is saved on confirmation;
 * the valider button only calls finish, which is overridden to return RESULT_OK to the caller,
 * which then rereads the same keys. onStart sends a Google Analytics app view for the settings
 * path.
 */
package com.calvelio.rsslibs.actus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calvelio.rsslibs.R;

import java.util.Arrays;
import java.util.List;

public class Parametres extends Activity {
	Tracker tracker;
	
	private String prefsFile;
	
	/**
	 * Writes the toggle state at once with commit, so the caller sees it on return without any
	 * save step.
	 */
	private CompoundButton.OnCheckedChangeListener photoListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SharedPreferences.Editor editor = getSharedPreferences(prefsFile, 0).edit();
			editor.putInt("newsLoadPhotos", isChecked?1:0);
			editor.commit();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parametres);
		
		// Must be set before the spinner and toggle are initialised, as both read and write this
		// file.
		prefsFile = getString(R.string.prefsFile);
		
		// Chargement de la liste deroulante
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.cache_actus, R.layout.spinner_parametres);
		adapter.setDropDownViewResource(R.layout.spinner_parametres);
		
		// On initialise la liste des tailles de texte
		initTextSizeSpinner();
		
		// Option photos masquee si le site n'affiche pas d'images
		if (getString(R.string.images_actus).equals("0"))
			((TableRow) findViewById(R.id.tableRowPhotos)).setVisibility(View.GONE);
		
		ToggleButton tphotos = ((ToggleButton) findViewById(R.id.togglePhotos));
		tphotos.setOnCheckedChangeListener(photoListener);
		// The listener is attached before setChecked, so restoring a saved state that differs from
		// the toggle's current one fires it and rewrites the same value.
		tphotos.setChecked((getSharedPreferences(prefsFile, 0).getInt("newsLoadPhotos", 1) == 1)?true:false);
		
		// Listener du bouton valider
		((ImageButton) findViewById(R.id.btn_valider)).setOnClickListener(validerListener);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		tracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_api_key));
		tracker.send(MapBuilder.createAppView().set("&cd",  String.format("/%sParametresActus", getString(R.string.debug_prefix))).build());
	}
	
	private void initTextSizeSpinner() {
		// Chargement de la liste deroulante
		Spinner sts = ((Spinner) findViewById(R.id.choix_textsize));
		ArrayAdapter<CharSequence> adapterts = ArrayAdapter.createFromResource(this, R.array.textsize, R.layout.spinner_parametres);
		adapterts.setDropDownViewResource(R.layout.spinner_parametres);
		sts.setAdapter(adapterts);
		// The listener also fires for the initial selection, rewriting the stored value.
		sts.setOnItemSelectedListener(new MyOnTextSizeSelectedListener());
		
		String[] valeursSize = getResources().getStringArray(R.array.textsize);
		List<String> list = Arrays.asList(valeursSize);

		// Selects the entry whose text equals the stored string; indexOf gives -1 when no entry
		// matches.
		int p = list.indexOf(getSharedPreferences(prefsFile, 0).getString("newsTextSize", "0"));
		sts.setSelection(p);
	}
	
	@Override
	public void finish() {
		// Overriding finish covers both the valider button and back navigation, so the caller
		// receives RESULT_OK either way.
		setResult(RESULT_OK);
		super.finish();
	}
	
	// Listeners
	private class MyOnTextSizeSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// On enregistre le nouvel etat
			String s = (pos > 0) ? parent.getItemAtPosition(pos).toString() : "0";
			SharedPreferences.Editor editor = getSharedPreferences(prefsFile, 0).edit();
			editor.putString("newsTextSize", s);
			editor.commit();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing
		}
	}
	
	private View.OnClickListener validerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}

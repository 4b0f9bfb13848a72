/*
 * Shows the about screen: an HTML string resource is rendered into a text view, its inline images
 * are looked up by name among the app's drawables through reflection, its links are made
 * clickable, and one screen view is reported to the analytics tracker. Two static helpers are
 * offered to other screens: one resolves a resource id from a field name, and one turns regex
 * matches in a text view into a fixed link. onCreate itself uses neither helper.
 */
package com.calvelio.rsslibs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class About extends Activity {
	Tracker tracker; // google analytics

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        TextView texte = (TextView)findViewById(R.id.texte_infos);
        texte.setText(Html.fromHtml(getString(R.string.about_text), new ImageGetter(), null));
        // Without LinkMovementMethod, anchors produced by Html.fromHtml would be styled but would
        // not react to taps.
        texte.setMovementMethod(LinkMovementMethod.getInstance());
        // Initialisation google analytics
        Tracker tracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_api_key));
	    // The screen name is the debug_prefix resource placed between a slash and the suffix, so a
	    // prefix of dev gives /devAPropos.
	    tracker.send(MapBuilder.createAppView().set(Fields.SCREEN_NAME, String.format("/%sAPropos", getString(R.string.debug_prefix))).build());
	}
	
	// Fonction utile pour récupérer les IDs depuis les noms de drawables, orientée par HTML
	public static int getResId(String variableName, Context context, Class<?> c) {
	    // Reads a static int field named variableName from class c, such as an R inner class. It
	    // returns -1 when the field is missing or cannot be read, and the error is printed; the
	    // context argument is not read.
	    int resId = -1;
		try {
			Field idField = c.getDeclaredField(variableName);
			// For a static field, getInt ignores its instance argument, so passing the Field
			// itself still reads the class value.
			resId = idField.getInt(idField); 
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return resId;
	};

	private class ImageGetter implements Html.ImageGetter {
		/**
		 * Html.fromHtml calls this once per img tag with its src value, which must be the bare
		 * name of a drawable; for example, src logo maps to R.drawable.logo, and a name with no
		 * matching drawable gives null.
		 */
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			Log.v(MainFragmentActivity.TAG, String.format("Source : %s", source));
			int id = getDrawableId(source);
			Log.v(MainFragmentActivity.TAG, String.format("Source id : %s", id));
			if (id > 0) {
				drawable = getResources().getDrawable(id);
				Log.v(MainFragmentActivity.TAG, "Source OK : %s");
		        // Bounds must be set before the drawable is drawn inline, or it has zero size; the
		        // intrinsic width and height keep the image at its natural size.
		        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				}
			return drawable;
		}
	}

	/**
	 * Looks the name up as a public static field of R.drawable and returns 0 on any failure, which
	 * getDrawable treats as no image because it only accepts ids above 0.
	 */
	private int getDrawableId(String s) {
		int id=0;
		try {
			Class res = R.drawable.class;
			Field field = res.getField(s);
			 id = field.getInt(null);
		}
		catch (Exception e) {
		    Log.v(MainFragmentActivity.TAG, String.format("Erreur de r\u00c3\u00a9cup\u00c3\u00a9ration de l'image : %s, %s", s, e.getMessage()));
		};
		return id;
	}
	
	public static void addLink(TextView instance, String pattern, final String link) {
		// The filter ignores the matched text, so every match of the pattern links to the same
		// fixed link; with no match filter, no match is skipped.
		Linkify.TransformFilter tf = new Linkify.TransformFilter() {
			@Override
			public String transformUrl(Matcher match, String url) {
				return link;
			}
		};
		Linkify.addLinks(instance, Pattern.compile(pattern), null, null, tf);
	}
}

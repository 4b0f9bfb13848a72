/*
 * Asks for a login and password before a feed item can be opened. It receives the feed list and
 * the index of the tapped item from its intent and checks the credentials against a remote JSON
 * endpoint. When they are accepted, it saves them in shared preferences and starts the detail view
 * with the same list and index; a refusal only shows a toast. The check runs on a background
 * thread and its result is applied on the UI thread, while the intro text is HTML whose images are
 * resolved from drawable names by reflection.
 */
package com.calvelio.rsslibs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class Identification extends Activity {
	
	/**
	 * Used for both the connection timeout and the socket read timeout of the sign-in request.
	 */
	private int TIMEOUT_MILLISEC = 3000; // = 3 seconds
	private EditText ident;
	private EditText password;
	private ArrayList<Feed> feeds;
	/**
	 * Index into feeds of the item the user tapped, passed on unchanged to the detail view.
	 */
	private int clicked_feed;
	Tracker tracker; // google analytics

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.identification);
        TextView texte = (TextView)findViewById(R.id.texte_identification);
        ident = (EditText)findViewById(R.id.ident);
        password = (EditText)findViewById(R.id.password);
        texte.setText(Html.fromHtml(getString(R.string.identification_necessaire), new ImageGetter(), null));
        texte.setMovementMethod(LinkMovementMethod.getInstance());
        Button bouton = (Button)findViewById(R.id.button_OK);
        bouton.setOnClickListener(OKListener);
        // Récupération des données
    	Bundle extra = getIntent().getExtras();
        // The starting intent must carry extras holding a serialized feeds list and a clicked_feed
        // index.
        feeds = (ArrayList<Feed>) extra.getSerializable("feeds"); 
        clicked_feed = extra.getInt("clicked_feed");
	}
	
	@Override
	public void onStart() {
	    super.onStart();
        // Initialisation google analytics
        tracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_api_key));
	    // The screen name is the debug_prefix resource between a slash and Identification, for
	    // example /devIdentification.
	    tracker.send(MapBuilder.createAppView().set(Fields.SCREEN_NAME, String.format("/%sIdentification", getString(R.string.debug_prefix))).build());
	}
	
	private class ImageGetter implements Html.ImageGetter {
		/**
		 * Each img src must name an existing drawable, since the looked-up id goes to getResources
		 * without a check.
		 */
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			Log.v(MainFragmentActivity.TAG, source);
			int id = getDrawableId(source);
			drawable = getResources().getDrawable(id);
	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	}

	/**
	 * Returns the R.drawable field value for the name, or 0 when no public field has that name;
	 * the error is dropped silently.
	 */
	private int getDrawableId(String s) {
		int id=0;
		try {
			Class res = R.drawable.class;
			Field field = res.getField(s);
			id = field.getInt(null);
		}
		catch (Exception e) {
		};
		return id;
	}
	
	 private View.OnClickListener OKListener = new View.OnClickListener() {
		    public void onClick(View v) {
		    	// The field values are copied before the thread starts because views must be read
		    	// on the UI thread.
		    	final String login = ident.getText().toString(), motDePasse = password.getText().toString();
		    	// The sign-in goes over the network, off the UI thread; its answer is shown on it
		    	new Thread(new Runnable() { public void run() {
		    	final boolean identifie = test_login(login, motDePasse);
		    	// Shared preferences, the new activity and the toast are handled only here, back
		    	// on the UI thread.
		    	runOnUiThread(new Runnable() { public void run() {
		    	if (identifie) {
					// Sauvegarde dans les préférences
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("login", ident.getText().toString());
					editor.putString("password", password.getText().toString());
					editor.commit();
					// On récupère la vue détaillée du feed
			    	Intent myIntent = new Intent();
			    	// The action is built from the appli_intent resource, so the detail screen is
			    	// reached through an intent filter rather than a class; nb_feeds is the list
			    	// size, sent alongside the list.
			    	myIntent.setAction("com.wolters." + getString(R.string.appli_intent) + ".VIEW_ACTU"); 
			    	myIntent.putExtra("clicked_feed", clicked_feed);
					myIntent.putExtra("nb_feeds", feeds.size());
			    	myIntent.putExtra("feeds", feeds);
			    	startActivity(myIntent);
					// finish removes this screen from the back stack, so going back from the
					// detail view skips the login form.
					finish();
				}
				else {
					Toast toast = Toast.makeText(getApplicationContext(), "Erreur d'identification.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 50);
					toast.show();
				}
		    	}});
		    	}}).start();
		    }
	  	};

	  	public static final String PREFS_NAME = "MyPrefsFile";
	  	
	  	/**
	  	 * Posts the login as a form field to a URL built from the pattern_identification resource,
	  	 * then reads AUTO_COOKIE from the JSON reply. A timeout, a status of 300 or more from
	  	 * BasicResponseHandler, bad JSON or a missing key is caught and leaves the cookie empty,
	  	 * so the result is false; it is true only when a non-empty cookie comes back.
	  	 */
	  	private Boolean test_login(String login, String password) {
	  		String cookie="";
	  		
			try {
			    HttpParams httpParams = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
			    HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);

				HttpParams params = httpParams;
				params.setParameter("AUTH_LOGIN", login);
				HttpClient httpclient = new DefaultHttpClient(params);
				// pattern_identification must hold two %s slots, login first then password, each
				// URL-encoded; a login of a b fills the first slot with a+b.
				String url = String.format(getString(R.string.pattern_identification), URLEncoder.encode(login, "UTF-8"), URLEncoder.encode(password, "UTF-8"));
				HttpPost httppost = new HttpPost(url);

				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("AUTH_LOGIN", login));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// Récupération de la page JSON
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					String responseBody;
					responseBody = httpclient.execute(httppost, responseHandler);
					JSONObject obj = new JSONObject(responseBody);
					cookie = obj.getString("AUTO_COOKIE");

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
	  		return !"".equals(cookie) ? true:false;
	  	}
}

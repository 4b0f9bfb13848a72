/*
 * Downloads an RSS document from a URL and parses it with a namespace-aware SAX parser into a list
 * of Feed objects gathered by ParserXMLHandler. The caller passes a one-slot status array, which
 * is set to OK, SAXE or IO, and gets back null when parsing did not complete. Each call also
 * rebuilds three public static date formatters that other code can read from this class.
 */
package com.calvelio.rsslibs;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContainerData {

    public static SimpleDateFormat curFormater;
	  public static SimpleDateFormat curFormaterSlashes;
	  public static SimpleDateFormat curFormatersimple;
	  public static final Locale locale = Locale.US;
	  public static final Locale localeFR = Locale.FRANCE;
	  public static Context context;

	  public static ArrayList<Feed> getFeeds(String url_feeds, String[] result) {
		    // On initialise les parseurs de date
		    curFormater = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", locale);
		    // The first pattern reads RFC 822 style pubDate strings, and the US locale lets
		    // English day and month abbreviations parse whatever the device language; the slash
		    // form reads day first, and the French one formats full day and month names in French.
		    curFormaterSlashes = new SimpleDateFormat("dd/MM/yyyy", locale);
		    curFormatersimple = new SimpleDateFormat("EEEE d MMMM", localeFR);

		  	SAXParserFactory fabrique = SAXParserFactory.newInstance();
		  	// ParserXMLHandler matches on localName, which only a namespace-aware parser reports
		  	fabrique.setNamespaceAware(true);
			// A parser that rejects either feature throws here; the error is only printed, and
			// parsing goes ahead without the setting.
			try {
				// Pas de résolution d'entités externes dans les flux distants
				fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
				fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SAXParser parseur = null;
			ArrayList<Feed> feeds = null;
			try {
				parseur = fabrique.newSAXParser();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			URL url = null;
			try {
				url = new URL(url_feeds);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			DefaultHandler gestionnaire = new ParserXMLHandler();

			try {
				Log.v("rsslibs", url_feeds);
					URLConnection connection =  url.openConnection();
					// Caching is allowed, the connect timeout is 5 seconds and the read timeout is
					// 10 seconds; a timeout surfaces as an IOException and ends in the IO status.
					connection.setUseCaches(true);
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(10000);
					InputStream flux = connection.getInputStream();
					try {
						parseur.parse(flux, gestionnaire);
						Log.v("rsslibs", "Flux récupéré");
						// The status and the list are set only after parse returns without
						// throwing, so any failure leaves feeds null.
						result[0] = "OK";
						feeds = ((ParserXMLHandler) gestionnaire).getData();
					} finally {
						// Closes the stream whether parsing succeeds or throws.
						flux.close();
					}
			} catch (SAXException e) {
				Log.v("wk", "SAXE Exception");
				result[0] = "SAXE";
				e.printStackTrace();
			} catch (IOException e) {
				Log.v("wk", "IO Exception");
				result[0] = "IO";
				e.printStackTrace();
			}
			return feeds;
	  }
}

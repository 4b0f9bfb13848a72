/*
 * Binds five parallel string lists (image URLs, texts, titles, dates, categories) to list rows by
 * position. Text size and the photo setting come from shared preferences, read at construction and
 * again on every notifyDataSetChanged. Each row picks its layout from a string resource, renders
 * text through Html.fromHtml, and either passes the image URL to ImageLoader or hides the image by
 * setting its width to zero.
 */
package com.calvelio.rsslibs.actus;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvelio.rsslibs.ImageLoader;
import com.calvelio.rsslibs.R;

import java.util.ArrayList;

public class ActusAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * getCount uses this list alone, so each of the other four lists must be at least as long as
	 * it.
	 */
	private ArrayList<String> data;
	private ArrayList<String> texts;
	private ArrayList<String> titres;
	private ArrayList<String> categories;
	private ArrayList<String> dates;
	/**
	 * Static, so all instances share it; each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	public boolean prefsLoadPhotos = true;
	private String prefsFile;
	private int prefsTextSize;
	private int initialImageWidth;

	public ActusAdapter(Activity act, ArrayList<String> imageList, ArrayList<String> textList, ArrayList<String> titleList, ArrayList<String> dateList, ArrayList<String> categoryList) {
		activity = act;
		getPrefs();

		data = imageList;
		texts = textList;
		titres = titleList;
		categories = categoryList;
		dates = dateList;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the row's data.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A resource value of "1" switches every row to the layout with a category.
		int template = R.layout.item_actu;

		if (activity.getString(R.string.layout_actus).equals("1"))
			template = R.layout.item_actu_category;

		// Inflates only when there is no recycled view; otherwise the recycled row is refilled in
		// place.
		if (convertView == null)
			vi = inflater.inflate(template, null);

		TextView category = (TextView) vi.findViewById(R.id.actu_category);
		TextView text = (TextView) vi.findViewById(R.id.actu_texte);
		TextView titre = (TextView) vi.findViewById(R.id.actu_titre);
		TextView date = (TextView) vi.findViewById(R.id.actu_date);
		ImageView image = (ImageView) vi.findViewById(R.id.actu_image);
		// A recycled row may hold a hidden image: a shown one gets back the layout's width
		if (convertView == null)
			initialImageWidth = image.getLayoutParams().width;

		category.setText(Html.fromHtml(categories.get(position)));
		titre.setText(Html.fromHtml(titres.get(position)));
		date.setText(dates.get(position));
		text.setText(Html.fromHtml(texts.get(position)));
		boolean loadPhotos = prefsLoadPhotos;

		// Uses the non-short-circuit &, so all three checks always run. The image shows only when
		// the URL lacks "transparent.png", the photo preference is on and the resource equals "1".
		if ((data.get(position).indexOf("transparent.png") < 0) & loadPhotos & activity.getString(R.string.images_actus).equals("1")) {
			imageLoader.DisplayImage(data.get(position), activity, image);
			image.getLayoutParams().width = initialImageWidth;
		} else {
			// A width of zero hides the image and leaves the view in the row.
			image.getLayoutParams().width = 0;
		}
		// Zero keeps the layout's sizes. A stored "16" sets 16 sp on the date, text and title, but
		// not on the category.
		if (prefsTextSize != 0) {
			date.setTextSize(prefsTextSize);
			text.setTextSize(prefsTextSize);
			titre.setTextSize(prefsTextSize);
		}
		return vi;
	}

	private void getPrefs() {
		prefsFile = activity.getString(R.string.prefsFile);
		// The size is stored as a string and parsed here, so a non-numeric value throws
		// NumberFormatException.
		prefsTextSize = Integer.parseInt(activity.getSharedPreferences(prefsFile, 0).getString("newsTextSize", "0"));
		prefsLoadPhotos = (activity.getSharedPreferences(prefsFile, 0).getInt("newsLoadPhotos", 1) == 1);
	}

	@Override
	public void notifyDataSetChanged() {
		getPrefs();
		super.notifyDataSetChanged();
	}
}

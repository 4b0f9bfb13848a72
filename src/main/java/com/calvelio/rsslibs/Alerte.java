package com.calvelio.rsslibs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a dialog with the given title and message, closed by its OK button.
 */
public class Alerte {

	public Alerte(Context context, String titre, String message) {
		new AlertDialog.Builder(context)
			.setTitle(titre)
			.setMessage(message)
			.setPositiveButton("OK", null)
			.show();
	}
}

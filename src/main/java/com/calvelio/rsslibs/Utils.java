package com.calvelio.rsslibs;

import java.text.Normalizer;
import java.util.Locale;

public class Utils {

	/**
	 * A title in URL form: "Les soins à domicile !" gives "les-soins-a-domicile".
	 */
	public static String toURL(String titre) {
		String s = Normalizer.normalize(titre, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return s.toLowerCase(Locale.FRANCE).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
	}
}

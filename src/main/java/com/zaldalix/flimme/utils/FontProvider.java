/*
 * Loads the regular dialog typeface from assets once and shares it through an instance that create
 * must set up first.
 */
package com.zaldalix.flimme.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontProvider {

	/* Singleton Elemente */
	private static FontProvider instance;
	private Typeface dialogFont;
	
	public FontProvider(Context context) {
		dialogFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/SourceSansPro-Regular.ttf");
	}

	/* Erzeugt eine neue Instanz des Singletons */
	public static void create(Context context) {
		instance = new FontProvider(context);
	}
	
	/** Returns an instance of "FontProvider" */
	public static FontProvider getInstance() {
		// Without a prior create, getInstance fails with a RuntimeException wrapping
		// InstantiationException. dialogFont reads the instance directly, so it also needs create
		// beforehand.
		if(instance == null) {
			throw new RuntimeException(new InstantiationException("class FontProvider has not been instantiated"));
		}
		return instance;
	}

	public static Typeface dialogFont() {
		return instance.dialogFont;
	}

}

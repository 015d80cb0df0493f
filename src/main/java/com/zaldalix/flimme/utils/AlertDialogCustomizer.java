/*
 * Restyles an AlertDialog's title, divider, message and buttons with the regular asset font and
 * the app color. Call it after the dialog is shown, since an AlertDialog creates these views only
 * then; any view that is not found is skipped.
 */
package com.zaldalix.flimme.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldalix.flimme.R;

public class AlertDialogCustomizer {
	public static void applyFlimmeTheme(AlertDialog dialog, Context context) {
		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"fonts/SourceSansPro-Regular.ttf");

		TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
		// Title and divider have no public ids, so they are looked up by name in the android
		// package. An unknown name gives id 0, findViewById then returns null, and the null checks
		// below skip it.
		TextView titleText = (TextView) dialog.findViewById(context
				.getResources().getIdentifier("alertTitle", "id", "android"));
		View titleDivider = dialog.findViewById(context
				.getResources().getIdentifier("titleDivider", "id", "android"));		
		Button button_negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button button_positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button button_neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        		
		if (titleText != null) {
			titleText.setTypeface(font);
			titleText.setGravity(Gravity.CENTER);
			titleText.setTextColor(context.getResources().getColor(R.color.flimme));
		}
		if(titleDivider != null) {
			titleDivider.setBackgroundColor(context.getResources().getColor(R.color.flimme));
		}
		if (messageText != null) {
			messageText.setTypeface(font);
			messageText.setGravity(Gravity.CENTER);
			// Padding values are pixels: 20 on the left and right, 50 above and below.
			messageText.setPadding(20, 50, 20, 50);
		}
		if (button_negative != null) {
			button_negative.setTypeface(font);
		}
		if (button_positive != null) {
			button_positive.setTypeface(font);
		}
		if (button_neutral != null) {
			button_neutral.setTypeface(font);
		}
	}

}

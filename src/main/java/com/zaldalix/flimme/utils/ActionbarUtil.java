/*
 * Replaces an activity's action bar title with an inflated custom view whose title uses a light
 * font from the assets, and enables the home/up button. The activity must have an action bar.
 */
package com.zaldalix.flimme.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.zaldalix.flimme.R;

public class ActionbarUtil {
	public static void setText(Activity context, String text) {
		Typeface font = Typeface.createFromAsset(
				context.getAssets(),
				"fonts/SourceSansPro-Light.ttf");
		ActionBar actionbar = context.getActionBar();
		
		View viewActionBar = context.getLayoutInflater().inflate(R.layout.actionbar_layout, null);
		
		
		
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		TextView textviewTitle = (TextView) viewActionBar.findViewById(R.id.actionbar_title);
		textviewTitle.setTypeface(font);
		textviewTitle.setText(text);
		// The view was inflated without a parent, so its size and centering come from params here.
		actionbar.setCustomView(viewActionBar, params);
		actionbar.setDisplayShowCustomEnabled(true);
		// Hides the built-in title so only the custom view's text shows.
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);
		
	}
}

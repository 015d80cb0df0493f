/*
 * Reads the raw licenses resource line by line into one string and renders it as HTML in a single
 * TextView, using the host activity's light typeface. If reading fails, the TextView shows the
 * exception message instead.
 */
package com.zaldalix.flimme.activities.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.activities.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SettingsFragmentLicenses extends Fragment {
    private View rootView;
    private MainActivity activity;
    private TextView licText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_main_settings_licenses, container, false);
        // Requires MainActivity as the host, for the typeface.
        activity = (MainActivity) getActivity();

        licText = (TextView) rootView.findViewById(R.id.lic_text);

        activity.applyTypeface(activity.lightFace, licText);

        InputStream in_s = getResources().openRawResource(R.raw.licenses);
        StringBuilder text = new StringBuilder();

        // Closing the reader closes the resource stream too.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(in_s))) {

            String line;
            // readLine strips line terminators and nothing is inserted between lines, so the
            // file's line breaks do not reach the output. Any visible breaks come only from HTML
            // tags.
            while((line = br.readLine()) != null) {
                text.append(line);
            }
        } catch(IOException e) {
            // Set the text as exception message in the TextView as
            // error handling...
            licText.setText(e.getMessage());
            e.printStackTrace();
            // Returning here keeps the error message instead of replacing it with partly read
            // HTML.
            return rootView;
        }

        String html_text = text.toString();
        // fromHtml turns the tags into styled text for the TextView.
        licText.setText(Html.fromHtml(html_text));

        return rootView;
    }
}

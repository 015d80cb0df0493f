package com.zaldalix.flimme.activities.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldalix.flimme.R;

/**
 * Settings section: Account and Licenses are shown in its container, Account first.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_main_settings, container, false);

        rootView.findViewById(R.id.btn_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new SettingsFragmentAccount());
            }
        });
        rootView.findViewById(R.id.btn_licenses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new SettingsFragmentLicenses());
            }
        });
        show(new SettingsFragmentAccount());
        return rootView;
    }

    /**
     * Uses the activity's fragment manager, as the account page does for its reset page.
     */
    private void show(Fragment page) {
        getFragmentManager().beginTransaction().replace(R.id.settings_container, page).commit();
    }
}

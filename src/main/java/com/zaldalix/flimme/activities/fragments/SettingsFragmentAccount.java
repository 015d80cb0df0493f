/*
 * Shows the current account's name and stored email on the account settings page and binds the
 * page's controls. The auto-login checkbox writes a string flag into the account's user data, the
 * reset button stacks the password reset page over this one, and logout is handed to MainActivity.
 * Typefaces and the logout dialog both come from the hosting activity, so the page only works
 * inside MainActivity.
 */
package com.zaldalix.flimme.activities.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.activities.MainActivity;
import com.zaldalix.flimme.utils.AccountResolver;

public class SettingsFragmentAccount extends Fragment {
    private View rootView;
    private MainActivity activity;
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	  }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_main_settings_account, container, false);
        // The cast throws a ClassCastException if the fragment is attached to any other activity.
        activity = (MainActivity) getActivity();

        // lookup all necessary ui elements.
        TextView usernamelabel = (TextView) rootView.findViewById(R.id.txt_username);
        TextView username = (TextView) rootView.findViewById(R.id.txt_username_data);
        
        TextView useremaillabel = (TextView) rootView.findViewById(R.id.txt_email);
        TextView useremail = (TextView) rootView.findViewById(R.id.txt_email_data);
        
        final CheckBox check_autologin=(CheckBox) rootView.findViewById(R.id.check_autologin);
        final Button btn_reset = (Button) rootView.findViewById(R.id.btn_reset_password);
        final Button btn_logout = (Button) rootView.findViewById(R.id.btn_logout_settings);
        
        // get the current account and its account details
        final AccountManager am = AccountManager.get(getActivity());
        // This one account supplies the display name and both user data keys, and the checkbox
        // listener below writes to it.
        final Account acc = AccountResolver.checkSavedAccount(getActivity());
        String email = am.getUserData(acc, "useremail");
        String name = acc.name;

        username.setText(name);
        useremail.setText(email);
        
        activity.applyTypeface(activity.lightFace, usernamelabel);
        activity.applyTypeface(activity.regularFace, username);
        activity.applyTypeface(activity.lightFace, useremaillabel);
        activity.applyTypeface(activity.regularFace, useremail);
        activity.applyTypeface(activity.regularFace, check_autologin);
        activity.applyTypeface(activity.lightFace, btn_reset);
        activity.applyTypeface(activity.lightFace, btn_logout);

        // read autologin boolean from account manager
        check_autologin.setChecked(Boolean.parseBoolean(am.getUserData(acc, "AutoLogin")));
        
        // set autologin state to account CheckBox onChange
        check_autologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// The listener is attached after setChecked, so loading the stored value does not
			// write it back. Values are stored as the strings true and false. parseBoolean gives
			// false for a missing key, so an account without the flag starts unchecked.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)  am.setUserData(acc, "AutoLogin", "true");
				else {am.setUserData(acc, "AutoLogin", "false");} 		
			}
		});
        
        btn_reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            FragmentManager fm = getActivity().getFragmentManager();
	            FragmentTransaction ft = fm.beginTransaction();
	            // add places the reset page in settings_container on top of this one instead of
	            // replacing it. addToBackStack lets a back press or popBackStack remove it again.
	            ft.add(R.id.settings_container, new SettingsFragmentAccountResetPassword());
	            ft.addToBackStack(null);
	            ft.commit();
			}
		});

        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity owns the logout confirmation.
                activity.showLogoutDialog();
            }
        });

        return rootView;
    }

    
}

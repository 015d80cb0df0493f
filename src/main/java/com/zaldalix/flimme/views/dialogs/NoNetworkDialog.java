/*
 * Builds a light-themed alert saying no network is available, with two buttons. The positive
 * button only closes the dialog. The negative one hides the soft keyboard and opens the system
 * Settings screen.
 */
package com.zaldalix.flimme.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.zaldalix.flimme.R;

public class NoNetworkDialog extends DialogFragment {

    public NoNetworkDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        dialogbuilder.setTitle(R.string.dialog_no_network_title).setMessage(this.getString(R.string.dialog_no_network_message))
                .setPositiveButton(R.string.dialog_no_network_positive, new DialogInterface.OnClickListener() {
                    // Empty listener: AlertDialog still dismisses on click.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(R.string.dialog_no_network_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Needs the host activity for both the service and the window token, so a
                        // detached fragment would throw NullPointerException here.
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // ACTION_SETTINGS opens the top-level Settings screen rather than a
                        // network-specific page.
                        final Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                });
        return dialogbuilder.create();
    }
}

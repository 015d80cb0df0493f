/*
 * Builds a light-themed alert telling the user the connection was lost, with two buttons. The
 * positive button only closes the dialog. The negative one hides the soft keyboard and then opens
 * the system Settings screen.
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

public class ConnectionLostDialog extends DialogFragment {

    public ConnectionLostDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        dialogbuilder.setTitle(R.string.dialog_connection_lost_title)
                .setMessage(this.getString(R.string.dialog_connection_lost_message))
                .setPositiveButton(R.string.dialog_connection_lost_positive, new DialogInterface.OnClickListener() {
                    // An empty listener still lets AlertDialog dismiss itself on click.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(R.string.dialog_connection_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Uses the host activity's window token, so getActivity must still return
                        // the host when the click arrives, or this throws NullPointerException.
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // ACTION_SETTINGS opens the top-level Settings screen, not a specific
                        // network page.
                        final Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                });
        return dialogbuilder.create();
    }
}

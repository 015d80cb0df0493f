/*
 * Confirmation dialog shown before registering. The RegisterActivity comes through a static setter
 * rather than an argument, so setRegisterActivity must be called before the positive button is
 * pressed; that button calls onChecked on it. The negative button's listener does nothing beyond
 * the dialog closing.
 */
package com.zaldalix.flimme.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.activities.RegisterActivity;

/**
 * Asks the user to confirm the registration data. The positive button registers through the
 * activity set with setRegisterActivity; the negative one only closes the dialog.
 */
public class DoubleCheckDialog extends DialogFragment {

    /**
     * Static, so all instances share it and it holds whichever activity was set last.
     */
    private static RegisterActivity registerActivity;

    public DoubleCheckDialog() {
    }

    public static void setRegisterActivity(RegisterActivity activity) {
        registerActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        dialogbuilder.setTitle(R.string.dialog_doublecheck_title).setMessage(R.string.register_doublecheck_message)
                .setPositiveButton(R.string.dialog_doublecheck_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        registerActivity.onChecked();
                    }
                })
                .setNegativeButton(R.string.dialog_doublecheck_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return dialogbuilder.create();
    }
}

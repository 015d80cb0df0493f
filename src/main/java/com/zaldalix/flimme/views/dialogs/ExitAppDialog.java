/*
 * Asks the user to confirm leaving the app. Confirming cancels this dialog and starts
 * IntroActivity with CLEAR_TOP and a boolean extra EXIT set to true for that activity to read.
 * Declining only dismisses.
 */
package com.zaldalix.flimme.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.activities.IntroActivity;

public class ExitAppDialog extends DialogFragment {

    public ExitAppDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        dialogbuilder.setMessage(R.string.dialog_exit_app_question)
                .setTitle(R.string.dialog_exit_app_title)
                .setPositiveButton(R.string.dialog_exit_app_positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // The application context only supplies the package for the
                                // Intent; the target component is IntroActivity.
                                Intent intent = new Intent(getActivity().getApplicationContext(), IntroActivity.class);
                                // CLEAR_TOP finishes the activities above an existing
                                // IntroActivity in the task, so that instance comes back to the
                                // top instead of a new one being stacked.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);
                                // Cancelling rather than dismissing also runs the fragment's
                                // cancel callback, and it happens before the new activity starts.
                                ExitAppDialog.this.getDialog().cancel();
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(R.string.dialog_exit_app_negative,
                        new DialogInterface.OnClickListener() {
                            // Empty listener: the click alone closes the dialog.
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            }
                        });
        return dialogbuilder.create();
    }
}

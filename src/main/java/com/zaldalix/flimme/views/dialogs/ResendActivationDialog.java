/*
 * Tells the user about resending activation, and both buttons run the same logic. Unless the host
 * activity's simple class name is LoginActivity, IntroActivity starts with NEW_TASK and
 * CLEAR_TASK, which removes the existing back stack. From LoginActivity either button only closes
 * the dialog.
 */
package com.zaldalix.flimme.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.activities.IntroActivity;

public class ResendActivationDialog extends DialogFragment {

    public ResendActivationDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        dialogbuilder.setTitle(R.string.dialog_resend_activation_title).setMessage(this.getString(R.string.dialog_resend_activation_message))
                .setPositiveButton(R.string.dialog_resend_activation_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Logs the host's simple class name under the tag GET ACTIVITY.
                        Log.d("GET ACTIVITY", getActivity().getClass().getSimpleName());
                        // Compares the simple name as a string, so renaming the login activity, or
                        // any class with that same simple name, changes which hosts skip the
                        // restart.
                        if (!getActivity().getClass().getSimpleName().equals("LoginActivity")) {
                            final Intent intent = new Intent(getActivity(), IntroActivity.class);
                            // CLEAR_TASK only takes effect with NEW_TASK. It empties the task
                            // before IntroActivity becomes its root: a stack of three activities
                            // ends as IntroActivity alone.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_resend_activation_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("GET ACTIVITY", getActivity().getClass().getSimpleName());
                        // Same check and restart as the positive button, so either choice leads to
                        // the same screen.
                        if (!getActivity().getClass().getSimpleName().equals("LoginActivity")) {
                            final Intent intent = new Intent(getActivity(), IntroActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                });
        return dialogbuilder.create();
    }
}

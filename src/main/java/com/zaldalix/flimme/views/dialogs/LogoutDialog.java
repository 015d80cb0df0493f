/*
 * Confirms logging out. Confirming finishes the current activity and starts IntroActivity with
 * NEW_TASK and CLEAR_TOP, which clears any activities above an existing IntroActivity. Declining
 * cancels the dialog.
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

public class LogoutDialog extends DialogFragment {

    public LogoutDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        dialogbuilder.setMessage(R.string.dialog_logout_message).setTitle(R.string.dialog_logout_title)
                .setPositiveButton(R.string.dialog_logout_postitive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Built from the application context, with NEW_TASK set alongside
                                // CLEAR_TOP.
                                Intent intent = new Intent(getActivity().getApplicationContext(), IntroActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // finish only schedules the activity's destruction, so the
                                // fragment is still attached and startActivity on the next line
                                // still goes through the host.
                                getActivity().finish();
                                startActivity(intent);
                            }
                        }
                )
                .setNegativeButton(R.string.dialog_logout_negative,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Cancel rather than dismiss, so the fragment's onCancel also
                                // runs; the button click would close the dialog either way.
                                LogoutDialog.this.getDialog().cancel();
                            }
                        });
        return dialogbuilder.create();
    }
}

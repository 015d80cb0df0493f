/*
 * Shows a fixed notice that a stream was reported. It cannot be cancelled by back or an outside
 * tap, and its single button only closes it.
 */
package com.zaldalix.flimme.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zaldalix.flimme.R;

public class StreamReportedDialog extends DialogFragment {

    public StreamReportedDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        // setCancelable on the builder covers the dialog itself; the fragment flag below must
        // match.
        dialogbuilder.setTitle(R.string.dialog_stream_reported_title).setMessage(R.string.dialog_stream_reported_message).setCancelable(false).setNegativeButton(
                R.string.dialog_stream_reported_negative, new DialogInterface.OnClickListener() {
                    // Empty listener: AlertDialog dismisses on click anyway.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // DialogFragment applies its own cancelable flag to the dialog, so it is cleared here too.
        setCancelable(false);
        return dialogbuilder.create();
    }
}

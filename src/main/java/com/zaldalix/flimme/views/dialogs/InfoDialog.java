/*
 * Shows a generic message that cannot be cancelled by back or an outside tap. Its title, text and
 * button label come from the fragment's arguments Bundle, and the single button only closes it.
 */
package com.zaldalix.flimme.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class InfoDialog extends DialogFragment {

    public InfoDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is shown; a null Bundle makes the next line
        // throw NullPointerException.
        Bundle args = getArguments();
        String title = null;
        // The title is optional; without the key, setTitle is skipped below.
        if (args.containsKey("title"))
            title = args.getString("title");
        // getString returns null for a missing text or buttontext key.
        String text = args.getString("text");
        String buttontext = args.getString("buttontext");
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        if (title != null)
            dialogbuilder.setTitle(title);
        dialogbuilder.setMessage(text).setCancelable(false)
                .setNegativeButton(buttontext, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // DialogFragment applies its own cancelable flag to the dialog, so it is cleared here too.
        setCancelable(false);
        return dialogbuilder.create();
    }
}

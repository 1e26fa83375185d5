/*
 * Handles a choice from the Options list. Index 0 shows the contact id in an Information dialog.
 * Any other index asks to confirm deleting the thread, with DeleteClickListener and
 * CancelClickListener as the buttons.
 */
package app.fragments;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import models.Message;
import pk.alravo.mashalrashid.attendit.R;
import pk.alravo.mashalrashid.attendit.helpers.MessageHelper;

class ThreadOptionsListener implements DialogInterface.OnClickListener {
    final OptionsListener optionsListener;
    final String contactId;
    final int position;

    ThreadOptionsListener(OptionsListener optionsListener, String contactId, int position) {
        this.optionsListener = optionsListener;
        this.contactId = contactId;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(optionsListener.fragment.ctx, R.style.AlertDialogTheme);
        builder.setCancelable(true);
        if (which == 0) {
            builder.setTitle("Information");
            // Ids longer than 40 characters break after the 40th, and in the rest each "_ "
            // becomes a newline. E.g. a 45-character id shows its first 40 characters, a newline,
            // then the last 5 with "_ " replaced.
            if (contactId.length() > 40) {
                builder.setMessage(contactId.substring(0, 40) + "\n" + contactId.substring(40).replace("_ ", "\n"));
            } else {
                builder.setMessage(contactId);
            }
        } else {
            // The name here is read again from the list at position, the same row contactId was
            // taken from.
            builder.setMessage("Delete thread of " + MessageHelper.myTitle(((Message)optionsListener.items.get(position)).getContactId()) + "?");
            builder.setPositiveButton("OK", new DeleteClickListener(ThreadOptionsListener.this));
            builder.setNegativeButton("Cancel", new CancelClickListener(ThreadOptionsListener.this));
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}

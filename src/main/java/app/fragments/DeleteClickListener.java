/*
 * Confirm-button handler for deleting a chat thread. It reaches the list and the fragment through
 * ThreadOptionsListener and OptionsListener, clears the thread's table, reloads the user grid and
 * then closes the dialog.
 */
package app.fragments;

import android.content.DialogInterface;

import models.Message;
import pk.alravo.mashalrashid.attendit.helpers.MessageHelper;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final ThreadOptionsListener threadOptionsListener;
    DeleteClickListener(ThreadOptionsListener threadOptionsListener) {
        this.threadOptionsListener = threadOptionsListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The table name is MessageHelper.underScoreDB applied to the contact id at the stored
        // position. The same id is passed as the last argument.
        threadOptionsListener.optionsListener.fragment.dbHelper.clearTable(threadOptionsListener.optionsListener.fragment.dbHelper.getWritableDatabase(), MessageHelper.underScoreDB(((Message)threadOptionsListener.optionsListener.items.get(threadOptionsListener.position)).getContactId()), ((Message)threadOptionsListener.optionsListener.items.get(threadOptionsListener.position)).getContactId());
        threadOptionsListener.optionsListener.fragment.loadUsers();
        dialog.cancel();
    }
}

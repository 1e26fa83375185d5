/*
 * Long-press handler for the user grid. It opens an "Options" list dialog with Information and
 * Delete, and hands the fragment, the shown list, the contact id and the position on to
 * ThreadOptionsListener.
 */
package app.fragments;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import models.Message;

import pk.alravo.mashalrashid.attendit.R;

class OptionsListener implements AdapterView.OnItemLongClickListener {
    final UserFragment fragment;
    final List items;

    OptionsListener(UserFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
        final String contactId = ((Message)items.get(pos)).getContactId();
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.ctx, R.style.AlertDialogTheme);
        builder.setTitle("Options");
        builder.setCancelable(true);
        // Index 0 is Information and index 1 is Delete; ThreadOptionsListener branches on this
        // index.
        builder.setItems(new String[] {"Information", "Delete"}, new ThreadOptionsListener(OptionsListener.this, contactId, pos));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Returning true consumes the long-press, so the tap handler does not open the chat as
        // well.
        return true;
    }
}

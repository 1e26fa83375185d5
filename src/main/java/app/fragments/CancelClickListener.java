/*
 * A dialog button handler that cancels its dialog and leaves the thread and the list untouched.
 */
package app.fragments;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ThreadOptionsListener threadOptionsListener;
    CancelClickListener(ThreadOptionsListener threadOptionsListener) {
        this.threadOptionsListener = threadOptionsListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}

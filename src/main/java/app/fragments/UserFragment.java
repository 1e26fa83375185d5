/*
 * Lists the tbUser rows in a grid. A tap opens ChatActivity for that contact, and a long-press
 * opens the OptionsListener menu. onCreateView inflates the layout and runs initViews and
 * loadUsers. onResume resets menu icon 1, registers chatReceiver and loads again. Each
 * "chatMessageReceived" broadcast while registered reloads the grid, and onPause unregisters the
 * receiver. dbHelper and ctx are package-private, and the option and delete listeners reach them
 * through this fragment.
 */
package app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import adapters.NotifyListAdapter;
import models.Message;
import pk.alravo.mashalrashid.attendit.R;
import pk.alravo.mashalrashid.attendit.ViewPagerActivity;
import pk.alravo.mashalrashid.attendit.activities.ChatActivity;
import pk.alravo.mashalrashid.attendit.helpers.AttendItDbHelper;

public class UserFragment extends Fragment {
    private String tag = "UserFragment";
    AttendItDbHelper dbHelper;
    private TextView emptyText;
    Context ctx;
    private ViewPagerActivity activity;
    private GridView gridView;
    private boolean receiverRegistered = false;
    private View rootView;

    /**
     * Runs on the main thread for each matching broadcast and rebuilds the grid from the table.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            loadUsers();
        }
    };

    /**
     * Binds the adapter, the tap handler and a new OptionsListener over the same list, so a
     * position from either handler indexes the rows shown.
     */
    final private void showUsers(final List items) {
        NotifyListAdapter gridAdapter = new NotifyListAdapter(ctx, items);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                Intent intent = new Intent(ctx, ChatActivity.class);
                // ChatActivity gets the contact id under the "stringData" extra, the same key
                // BroadcastFragment uses.
                intent.putExtra("stringData", ((Message)items.get(pos)).getContactId());
                startActivity(intent);
            }
        });
        gridView.setOnItemLongClickListener(new OptionsListener(UserFragment.this, items));
    }

    /**
     * Package-private so DeleteClickListener can reload after a delete. On failure the error text
     * is shown and the grid is cleared.
     */
    final void loadUsers() {
        List items;
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Reads the tbUser entries. close runs only when the read succeeds.
            items = dbHelper.getTableEntries(db, "tbUser");
            emptyText.setVisibility(View.GONE);
            dbHelper.close();
        }
        catch (Exception e)
        {
            Log.e(tag, "ReadDatabase " + e.toString());
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.empty_list));
            // Clearing the adapter keeps old rows from showing next to the empty text.
            gridView.setAdapter(null);
            items = null;
        }
        if(null != items){ showUsers(items); }
    }

    private void registerChatReceiver() {
        if(!receiverRegistered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and later an export flag is required. RECEIVER_EXPORTED also accepts
                // this broadcast from other apps.
                ctx.registerReceiver(chatReceiver, new IntentFilter("chatMessageReceived"), Context.RECEIVER_EXPORTED);
            } else {
                ctx.registerReceiver(chatReceiver, new IntentFilter("chatMessageReceived"));
            }
            receiverRegistered = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Menu index 1 gets the chats icon each time this tab resumes.
        activity.myMenu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_chats,null));
        registerChatReceiver();
        loadUsers();
    }

    public void initViews() {
        ctx = getActivity();
        // The cast throws ClassCastException unless the host activity is a ViewPagerActivity.
        activity = (ViewPagerActivity) getActivity();
        dbHelper = AttendItDbHelper.getInstance(ctx);
        emptyText = (TextView) rootView.findViewById(R.id.emptyMsg);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        initViews();
        // Loads once here, and onResume loads again, so the first display reads tbUser twice.
        loadUsers();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters only when registered, and clears the flag so the next onResume registers
        // again.
        if(receiverRegistered) {
            receiverRegistered = false;
            ctx.unregisterReceiver(chatReceiver);
        }
    }
}

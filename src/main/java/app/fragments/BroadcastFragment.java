/*
 * Lists the rows of the tbBroadcast table in a grid and keeps the list current. onCreateView
 * inflates the layout and fills the shared fields through initViews. loadItems then reads the
 * table and hands the rows to showItems, which builds the adapter and the tap handler. onResume
 * registers chatReceiver and reloads, and onPause unregisters it; receiverRegistered keeps those
 * two calls paired. Each "chatMessageUpdated" broadcast that arrives while the receiver is
 * registered runs loadItems again.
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

import java.util.Collections;
import java.util.List;

import adapters.NotifyListAdapter;
import models.ContentDialog;
import models.Message;
import pk.alravo.mashalrashid.attendit.R;
import pk.alravo.mashalrashid.attendit.ViewPagerActivity;
import pk.alravo.mashalrashid.attendit.activities.ChatActivity;
import pk.alravo.mashalrashid.attendit.helpers.AttendItDbHelper;

public class BroadcastFragment extends Fragment {
    ViewPagerActivity activity;
    Context ctx;
    View rootView;
    String tag = "BroadcastFragment";
    TextView emptyText;
    AttendItDbHelper dbHelper;
    GridView gridView;
    List items;
    /**
     * Guards registerReceiver and unregisterReceiver so each runs once per resume and pause.
     * Unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    boolean receiverRegistered = false;

    /**
     * Runs on the main thread for each matching broadcast, so the reload queries the database
     * again and replaces the grid adapter in place.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            loadItems();
        }
    };

    /**
     * Replaces the grid's adapter with a new one built over items and binds the tap handler again.
     * The handler captures the same final list, so each tap indexes the rows the adapter shows.
     */
    public void showItems(final List items) {
        NotifyListAdapter gridAdapter = new NotifyListAdapter(ctx, items);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
            {
                // pos is the adapter position, which equals the index in items because the adapter
                // was built on this same list.
                String contactId = ((Message)items.get(pos)).getContactId();
                // ids starting with "8" open a chat thread, others are shown in a dialog
                if(contactId.indexOf("8") == 0) {
                    Intent intent = new Intent(ctx, ChatActivity.class);
                    intent.putExtra("stringData", contactId);
                    startActivity(intent);
                } else {
                    ContentDialog cd = new ContentDialog(ctx);
                    // The dialog gets only the contact id, wrapped as a one-element list.
                    cd.setContent(Collections.singletonList(contactId));
                    cd.show();
                    // After show, the dialog window is set to full width and to the height of its
                    // content.
                    cd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Menu item index 2 gets the broadcast icon on resume. activity is set in initViews, which
        // onCreateView runs before any onResume.
        activity.myMenu.getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_broadcast,null));
        // Thanks to receiverRegistered, repeated resumes add no second receiver.
        registerChatReceiver();
        loadItems();
    }

    public void loadItems()
    {
        try {
            // Any exception from opening, reading or closing the helper lands in the catch. That
            // includes one from close after items was assigned, and the catch then sets items to
            // null.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            items = dbHelper.getTableEntries(db, "tbBroadcast");
            emptyText.setVisibility(View.GONE);
            dbHelper.close();
        } catch (Exception e) {
            Log.e(tag, "ReadDatabase " + e.toString());
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.empty_list));
            // Setting items to null skips showItems, so the grid keeps whatever adapter it had
            // before the failure.
            items = null;
        }
        if (null != items) {
            showItems(items);
        }
    }

    public void registerChatReceiver() {
        if(!receiverRegistered) {
            // On API 33 and later, registering for a non-system broadcast needs an export flag.
            // RECEIVER_EXPORTED also lets broadcasts sent by other apps reach this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ctx.registerReceiver(chatReceiver, new IntentFilter("chatMessageUpdated"), Context.RECEIVER_EXPORTED);
            } else {
                ctx.registerReceiver(chatReceiver, new IntentFilter("chatMessageUpdated"));
            }
            receiverRegistered = true;
        }
    }

    public void initViews() {
        // ctx and activity both point to the host activity. The cast throws ClassCastException
        // unless the host is a ViewPagerActivity.
        ctx = getActivity();
        activity = (ViewPagerActivity) getActivity();
        dbHelper = AttendItDbHelper.getInstance(ctx);
        emptyText = (TextView) rootView.findViewById(R.id.emptyMsg);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        initViews();
        // Loads once at creation, and onResume loads again, so the first display reads the table
        // twice.
        loadItems();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters only when the flag shows a matching registration, and clears the flag so the
        // next onResume registers again.
        if(receiverRegistered) {
            receiverRegistered = false;
            ctx.unregisterReceiver(chatReceiver);
        }
    }
}

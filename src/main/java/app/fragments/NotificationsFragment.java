/*
 * Shows the tbContentNt rows in a grid with swipe-to-refresh, tap actions and long-press deletion.
 * loadThreads queries the table through the helper and passes the rows to showThreads, which
 * builds the adapter and binds both click handlers. reloadThreads loads at once with includeRemote
 * false. Two seconds later it loads again with includeRemote true and resets menu icon 0. A
 * "remoteDataReceived" broadcast sets stale, marks icon 0 as new, starts the spinner and loads
 * after a two-second delay. onRefresh skips its own load while stale is set.
 */
package app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Arrays;
import java.util.List;

import adapters.NotifyListAdapter;
import models.ContentDialog;
import models.Message;
import pk.alravo.mashalrashid.attendit.R;
import pk.alravo.mashalrashid.attendit.ViewPagerActivity;
import pk.alravo.mashalrashid.attendit.helpers.AttendItDbHelper;
import pk.alravo.mashalrashid.attendit.helpers.MessageHelper;

/**
 * Shows the rows of tbContentNt. It refreshes on a swipe, when onResume runs, and after a
 * "remoteDataReceived" broadcast.
 */
public class NotificationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private String tag = "NotificationsFragment";
    // set while a remote update is waiting to be loaded
    private boolean stale = false;
    private AttendItDbHelper dbHelper;
    private TextView emptyText;
    private ViewPagerActivity activity;
    private GridView gridView;
    private SwipeRefreshLayout refreshLayout;
    private Context ctx;
    private View rootView;
    /**
     * A sender found in this list gets a short toast of the message body on tap instead of a
     * dialog.
     */
    private List trustedSenders = Arrays.asList("ME", "SAMPLE STUDIO", "sysadmin");
    /**
     * Pairs registerRemoteReceiver with onPause, so the receiver is registered at most once and is
     * unregistered only while registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Runs on the main thread. It puts the UI into a loading state at once and puts off the query.
     */
    private BroadcastReceiver remoteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            stale = true;
            activity.myMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_notifications_new,null));
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(true);

            // The Handler is created on the main thread, so the load runs there too, 2000 ms after
            // the broadcast. It uses includeRemote false and clears stale when it finishes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadThreads(false, AttendItDbHelper.getInstance(getActivity()));
                }
            }, 2000);
        }
    };

    /**
     * Whether it succeeds or fails, this always clears stale and stops the spinner. On failure
     * items is null; the empty text is shown and the grid cleared only when activity is set and
     * isAdded() is true.
     */
    final private void loadThreads(boolean includeRemote, AttendItDbHelper dbHelper) {
        List items;
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // includeRemote is passed straight to queryRecords. The raw SQL selects every column
            // of every tbContentNt row.
            items = dbHelper.queryRecords(db, includeRemote, "SELECT * FROM tbContentNt");
            // An exception from getVerifyValue also goes to the catch, which then drops the rows
            // already queried by setting items to null.
            dbHelper.getVerifyValue(dbHelper.getReadableDatabase());
            // The view updates are guarded because this method also runs from delayed callbacks,
            // which can fire after the fragment is detached.
            if(activity != null && isAdded()) {
                emptyText.setVisibility(View.GONE);
            }
            dbHelper.close();
        }
        catch (Exception e)
        {
            Log.e(tag, "ReadDatabase " + e.toString());
            if(activity != null && isAdded()) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(getResources().getString(R.string.empty_notifications));
                // Clearing the adapter keeps rows from the previous load from showing next to the
                // empty text.
                gridView.setAdapter(null);
            }
            items = null;
        }
        // stale is cleared on both the success path and the failure path, so a later swipe in
        // onRefresh can load again.
        stale = false;
        if(refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if(null != items){ showThreads(items); }
    }

    /**
     * Each call replaces the adapter and both listeners. The handlers capture this items list, so
     * pos always indexes the rows the adapter was built from.
     */
    final private void showThreads(final List items) {
        NotifyListAdapter gridAdapter = new NotifyListAdapter(ctx, items);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // type "-1": show the message once, then delete it
                if(((Message)items.get(pos)).getType().equals("-1")) {
                    ContentDialog cd = new ContentDialog(ctx);
                    cd.setContent(Arrays.asList(((Message)items.get(pos)).getSender(), ((Message)items.get(pos)).getRecipient()));
                    cd.show();
                    cd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The row is deleted right after its dialog opens. reloadThreads then
                    // refreshes the grid at once and again two seconds later.
                    dbHelper.deleteRowById(dbHelper.getWritableDatabase(), "tbContentNt", ((Message)items.get(pos)).getId());
                    reloadThreads();
                } else {
                    String sender = ((Message)items.get(pos)).getSender();
                    // The match is exact and case-sensitive, since List.contains compares with
                    // String.equals.
                    if(trustedSenders.contains(sender)) {
                        // Underscores in the body become spaces for the toast, e.g. "class_moved"
                        // shows as "class moved".
                        Toast.makeText(ctx, ((Message)items.get(pos)).getBody().replace("_", " "), Toast.LENGTH_SHORT).show();
                    } else {
                        ContentDialog cd = new ContentDialog(ctx);
                        // Here the recipient gets the suffix "m_rep" appended, unlike the type
                        // "-1" dialog, which shows the recipient as stored.
                        cd.setContent(Arrays.asList(((Message)items.get(pos)).getSender(), ((Message)items.get(pos)).getRecipient() + "m_rep"));
                        cd.show();
                        cd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
                // Long-press asks for confirmation before deleting. The text runs
                // MessageHelper.myTitle on both the contact id and the sender.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AlertDialogTheme);
                builder.setMessage("Delete \"" + MessageHelper.myTitle(((Message)items.get(pos)).getContactId()) + "\" from " + MessageHelper.myTitle(((Message)items.get(pos)).getSender()) + "?");
                builder.setCancelable(true);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletes by row id and then reloads local rows only, without the delayed
                        // remote pass that reloadThreads adds.
                        dbHelper.deleteRowById(dbHelper.getWritableDatabase(), "tbContentNt", ((Message)items.get(pos)).getId());
                        loadThreads(false, AttendItDbHelper.getInstance(getActivity()));
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Returning true consumes the long-press, so the tap handler does not also fire.
                return true;
            }
        });
    }

    /**
     * Makes two passes: an immediate load without remote rows, then a delayed one with
     * includeRemote true that also resets menu icon 0.
     */
    final private void reloadThreads() {
        loadThreads(false, AttendItDbHelper.getInstance(getActivity()));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadThreads(true, AttendItDbHelper.getInstance(getActivity()));
                try {
                    activity.myMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_notifications, null));
                } catch (IllegalStateException e) {
                    Log.e(tag, e.toString());
                }
            }
        }, 2000);
    }

    private void registerRemoteReceiver() {
        if(!receiverRegistered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and later an export flag is required for this broadcast.
                // RECEIVER_EXPORTED also accepts it from other apps.
                ctx.registerReceiver(remoteReceiver, new IntentFilter("remoteDataReceived"), Context.RECEIVER_EXPORTED);
            } else {
                ctx.registerReceiver(remoteReceiver, new IntentFilter("remoteDataReceived"));
            }
            receiverRegistered = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets icon 0, which remoteReceiver switches to the new-notifications icon.
        activity.myMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_notifications,null));
        registerRemoteReceiver();
        // initViews already ran reloadThreads during onCreateView, so the first display queues two
        // delayed remote loads.
        reloadThreads();
    }

    public void initViews() {
        ctx = getActivity();
        activity = (ViewPagerActivity) getActivity();
        emptyText = (TextView) rootView.findViewById(R.id.emptyMsg);
        dbHelper = AttendItDbHelper.getInstance(ctx);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeView);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        // This fragment is the refresh listener, so a swipe calls onRefresh.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged()
            {
                // Swipe-to-refresh is enabled only while the grid's scroll offset is 0; any other
                // offset disables it.
                refreshLayout.setEnabled(gridView.getScrollY() == 0);
            }
        });
        reloadThreads();
    }

    @Override
    public void onRefresh() {
        activity.myMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_notifications, null));
        // While stale is set, the delayed load from remoteReceiver is still pending, so a swipe
        // starts no second load. The spinner stays up until that load stops it.
        if (!stale) { loadThreads(true, AttendItDbHelper.getInstance(getActivity())); }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters only when registered, and clears the flag so onResume registers again.
        if(receiverRegistered) {
            receiverRegistered = false;
            ctx.unregisterReceiver(remoteReceiver);
        }
    }
}

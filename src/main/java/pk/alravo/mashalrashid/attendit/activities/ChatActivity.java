/*
 * Shows and sends the messages of one contact or broadcast list, read from a local table whose
 * name MessageHelper.underScoreDB derives from the contactName intent extra. settings, called from
 * onCreate, wires the title, send button, Enter key and list taps. It must run first, because
 * every other method uses contactName and the views it looks up. refreshMessages rebuilds the
 * adapter from the database and scrolls to the end. It runs on start, on each resume, after each
 * send or tap, and whenever the receiver gets a chatMessageReceived broadcast while the activity
 * is resumed.
 */
package pk.alravo.mashalrashid.attendit.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import adapters.EntryAdapter;

import v4.DbConstants;

import models.Message;

import pk.alravo.mashalrashid.attendit.R;
import pk.alravo.mashalrashid.attendit.helpers.AttendItDbHelper;
import pk.alravo.mashalrashid.attendit.helpers.MessageHelper;

public class ChatActivity extends AppCompatActivity {
    private EditText messageInput;
    private ListView messageList;
    private EntryAdapter adapter;
    private String contactName;
    TextView emptyView;
    AttendItDbHelper dbHelper = new AttendItDbHelper(this);
    ActionBar actionBar;
    // handles broadcastMessages and updates the message list >>>
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMessages("");
        }
    };
    /**
     * Passes the contact, a time string and the typed text to refreshMessages as the indicator,
     * joined by a fixed separator, and uses the returned last id as the new message's id. The
     * recipient name gets a 'broadcast' suffix when the table name is shorter than 40 characters.
     * After a send that MessageHelper reports as successful, updateIntColumn is called with -1 and
     * this id. Returns true so the key listener consumes the Enter press.
     */
    private boolean sendMessage() {
        // stores the outgoing message and gets its id
        String tableName = MessageHelper.underScoreDB(contactName);
        int id = refreshMessages(contactName+"Wb12te34am"+MessageHelper.timeString()+"Wb12te34am"
                +messageInput.getText().toString());
        try {
            Message message = new Message(id,
            tableName.length()<40?contactName+"broadcast" : contactName, messageInput.getText().toString());// Sending message
            if (MessageHelper.sendMessage(message, this)) {
                dbHelper.updateIntColumn(dbHelper.getWritableDatabase(),tableName, DbConstants.columns[2],-1,
                        id);
            }
            // addUserIfAbsent runs whether or not the send succeeded; any exception in this block
            // is only logged, and the input is still cleared.
            dbHelper.addUserIfAbsent(dbHelper.getWritableDatabase(),  contactName);
            dbHelper.close();
        }
        catch (Exception e) {Log.e("ChatActivity", "sendChat"+e.toString());}
        messageInput.setText("");refreshMessages("");// clears 'MessageInput' TextView
        // So that sent message stored in table is displayed in message list
        return true;
    }
    /**
     * Builds a fresh adapter, lets loadBroadcasts fill it from the contact's table with the
     * indicator passed through, and returns the table's last id. If anything throws, the id keeps
     * its initial value and the empty view is brought in front of the list.
     */
    int refreshMessages(String indicator) {
        int id=107;
        String tableName =  MessageHelper.underScoreDB(contactName);

        try{
            adapter = new EntryAdapter(this, R.layout.left);
            //query to load all the previous message from the database
            adapter = dbHelper.loadBroadcasts(dbHelper.getWritableDatabase(), tableName,
                    indicator, adapter);
            id = dbHelper.getLastId(dbHelper.getReadableDatabase(), tableName);
            dbHelper.close();

            emptyView.setVisibility(View.GONE);
            messageList.setAdapter(adapter);
            // Scroll to the last message each time message received or sent

            messageList.post(new Runnable() {

                @Override
                public void run() {
                    messageList.setSelection(adapter.getCount() - 1);// the last message
                }
            });
        }
        catch(Exception e) {Log.e("ChatActivity", "my_func "+e.toString());
            emptyView.setVisibility(View.VISIBLE);
            emptyView.bringToFront();}
        return id;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_custom);
        settings();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // This ID represents the Home or Up button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration in onResume; the two must stay paired, since
        // unregisterReceiver throws for a receiver that is not registered.
        unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From Android 13, registerReceiver takes an export flag, and here the receiver is
        // registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(messageReceiver, new IntentFilter("chatMessageReceived"),
                    Context.RECEIVER_EXPORTED);
        else
            registerReceiver(messageReceiver, new IntentFilter("chatMessageReceived"));
        // Reloads on every return to the screen, since messages may have arrived while it was
        // paused.
        refreshMessages("");
    }
    public void settings() {
        // contactName comes from the stringData extra and sets both the title and the table name.
        contactName = getIntent().getStringExtra("stringData");
         actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(MessageHelper.myTitle(contactName));
            }
            emptyView=(TextView) findViewById(R.id.emptyView);
            ImageButton sendButton = (ImageButton) findViewById(R.id.sendBtn);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });
            messageList = (ListView) findViewById(R.id.list);
            messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            messageList.setDivider(null);
            messageInput = (EditText) findViewById(R.id.messageText);
            messageInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down Enter event sends, so the matching key-up does not send a
                    // second time; other keys return false and are typed normally.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER)
                            return sendMessage();
                    }
                    return false;
                }
            });
            messageInput.setImeActionLabel("Custom text", KeyEvent.KEYCODE_ENTER);
            messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // a message with status -1 is moved back to the edit text field
                    if (adapter.getItem(position).getStatus().equals("-1")) {
                        messageInput.setText(adapter.getItem(position).getContent());
                        // The row is removed from the table as its text moves into the input, and
                        // the list then reloads without it.
                        dbHelper.deleteRowById(dbHelper.getWritableDatabase(), MessageHelper.underScoreDB(contactName),
                        adapter.getItem(position).getId());
                        refreshMessages("");
                    }

                    else {
                        // Other messages just show their sender name, with underscores turned into
                        // spaces.
                        Toast.makeText(ChatActivity.this, adapter.getItem(position).getName().replace("_", " "), Toast.LENGTH_SHORT).show();}
                }
            });


        refreshMessages("");
    }

}

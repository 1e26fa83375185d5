/*
 * Shows a grid of information rows built from stored settings. onCreate runs settings, which sends
 * a screen view, opens the database helper and finds the grid, and then loadInfo, which reads the
 * rows, trims them and splits the third row's text into extra rows. Both paths end in addInfoRows,
 * which appends the last rows to the shared infoItems list and binds it to the grid through
 * showInfoGrid.
 */
package pk.alravo.mashalrashid.attendit.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import adapters.InfoListAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import models.Message;

import pk.alravo.mashalrashid.attendit.R;
import pk.alravo.mashalrashid.attendit.helpers.AttendItDbHelper;
import pk.alravo.mashalrashid.attendit.helpers.MessageHelper;
import pk.alravo.mashalrashid.attendit.sideAddOns.AnalyticsApplication;

public class AboutMeActivity extends AppCompatActivity {

    GridView infoGrid;
    List infoItems = new ArrayList();
    AttendItDbHelper dbHelper;
    String TAG = "AboutMeActivity";
    /**
     * Each row's id is the list size at the moment it is added, so ids follow row positions; after
     * three stored rows the version row gets id 3.
     */
    private void addInfoRows(boolean admin) {
        // adds the status row (when asked) and the version row
        if (admin)
            infoItems.add(new Message(infoItems.size(), "status", "Pending: Awaiting Server"));

        infoItems.add(new Message(infoItems.size(), "version", "3.9.3 (140)"));
        showInfoGrid(infoItems);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); setContentView(R.layout.info_layout);
        settings(); loadInfo();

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
    public void settings() {
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
          ab.setDisplayHomeAsUpEnabled(true);
        }
        // Obtain the shared Tracker instance
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        dbHelper = new AttendItDbHelper(this);
        infoGrid = (GridView) findViewById(R.id.infoTable);
    }
    public void showInfoGrid(List newItems) {
        InfoListAdapter infoListAdapter = new InfoListAdapter(this, newItems);
        infoGrid.setAdapter(infoListAdapter);
    }
    public void loadInfo() {
    // keeps the first three rows and expands the third into name, regNo and design
        try {

            infoItems = dbHelper.getSettings(dbHelper.getReadableDatabase());
            dbHelper.close();
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
            // When the read fails, the grid shows only the status and version rows.
            addInfoRows(true);
            infoItems=null;
            return;
        }
        if (infoItems==null) {
            infoItems = new ArrayList();
            addInfoRows(true);
        }
        else{
            // Drops the last row until three remain; for five rows, index 4 goes and then index 3.
            int infoSize=infoItems.size();
            while (infoItems.size()>3){
                infoItems.remove((infoSize-1));
                infoSize--;
            }
            // The third row's text is split at underscores, and the second part replaces the row's
            // text, cut before a '|' if one is present. For 'X_B|C' the row keeps 'B' and the
            // design row gets 'C'.
            if (((Message) infoItems.get(2)).getContent().contains("_")) {
                String[] nameReg = ((Message) infoItems.get(2)).getContent().split("_");
                ((Message) infoItems.get(2)).setContent(nameReg[1].contains("|") ?
                        nameReg[1].substring(0,nameReg[1].indexOf("|")):nameReg[1]);
                // A first part longer than 40 characters yields two rows: its tail after 40
                // characters as name and its first 40 as regNo. For example, 50 characters give a
                // 10-character name and a 40-character regNo. With no '|', the design row comes
                // from MessageHelper.regDiv applied to that first part.
                if (nameReg[0].length()>40)
                    infoItems.add(new Message(infoItems.size(), "name", nameReg[0].substring(40)));
                if (nameReg[0].length()>40)
                    infoItems.add(new Message(infoItems.size(), "regNo", nameReg[0].substring(0, 40)));
                infoItems.add(new Message(infoItems.size(), "design", nameReg[1].contains("|") ?
                        nameReg[1].substring(nameReg[1].indexOf("|")+1): MessageHelper.regDiv(nameReg[0])));
            }
            addInfoRows(false);
        }
    }
}

/*
 * Checks the secondary screens: the About grid built from registration data, the Help text's spans
 * and link, and the Settings listeners and summaries. It also checks the Search screen and the
 * shared analytics tracker. Screens are built with Robolectric and read through their views, and
 * tracker output is checked through log lines under the Tracker tag.
 */
package pk.alravo.mashalrashid.attendit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pk.alravo.mashalrashid.attendit.activities.AboutMeActivity;
import pk.alravo.mashalrashid.attendit.activities.HelpActivity;
import pk.alravo.mashalrashid.attendit.activities.SearchActivity;
import pk.alravo.mashalrashid.attendit.activities.SettingsActivity;
import pk.alravo.mashalrashid.attendit.sideAddOns.AnalyticsApplication;

public class ScreensTest extends AppTest {
    /**
     * Builds a fresh AboutMeActivity on every call so it reflects the data at that moment; each
     * row reads "title: value" from one grid cell.
     */
    private static List<String> aboutRows() {
        GridView grid = Robolectric.buildActivity(AboutMeActivity.class).setup().get().findViewById(R.id.infoTable);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView row = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.badge_txt);
            // The title view sits in the same parent as the value view.
            TextView title = (TextView) ((android.view.View) row.getParent()).findViewById(R.id.badge);
            rows.add(title.getText() + ": " + row.getText());
        }
        return rows;
    }

    @Test
    public void aboutShowsTheRegistration() {
        // Before sign-in only the version and a pending status appear; afterwards the registration
        // fields show up, with the ID grouped by dashes and the mobile number spaced out.
        assertEquals(List.of("Version: 3.9.3 (140)", "Verification Status: Pending: Awaiting Server"), aboutRows());
        signedIn();
        assertEquals(List.of("Version: 3.9.3 (140)", "Designation:  Student", "Registration ID: 11-30012-34-56700000-00-0000000",
                "Display Name: +923001234567", "Information: City School", "Device ID: tok",
                "Mobile No.: +92 (300) 123 4567"), aboutRows());
    }

    @Test
    public void helpStylesItsTextAndTheButtonAnswers() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Spanned text = (Spanned) ((TextView) help.findViewById(R.id.explainText)).getText();
        String plain = text.toString();
        int bold = 0;
        int italic = 0;
        // Bold and italic spans are counted separately, and any other style counts toward neither.
        for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
            bold += span.getStyle() == Typeface.BOLD ? 1 : 0;
            italic += span.getStyle() == Typeface.ITALIC ? 1 : 0;
        }
        assertEquals(8, bold);
        assertEquals(4, italic);
        // The underline starts at "Remember:" and the link starts at its label; clicking the link
        // starts an intent for the studio page.
        assertEquals(plain.indexOf("Remember:"), text.getSpanStart(text.getSpans(0, text.length(), UnderlineSpan.class)[0]));
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(plain.indexOf("ALRAVO CREATORS"), text.getSpanStart(link));
        link.onClick(help.findViewById(R.id.explainText));
        assertEquals("https://studio.example", shadowOf(help).getNextStartedActivity().getDataString());

        help.findViewById(R.id.feedbackBtn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("For further guidance"));
    }

    @Test
    public void settingsShowSwitchesAndSummaries() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference sender = (ListPreference) fragment.findPreference(settings.getString(R.string.vSetting));
        // Calling the listener directly with "0" sets the summary to "Full sender".
        sender.getOnPreferenceChangeListener().onPreferenceChange(sender, "0");
        assertEquals("Full sender", sender.getSummary());

        SwitchPreference notifications = (SwitchPreference) fragment.findPreference(settings.getString(R.string.isChecked_Notification));
        // The listener returns false, so the switch stays unchecked, yet the stored preference
        // already reads false rather than its true default.
        assertFalse(notifications.getOnPreferenceChangeListener().onPreferenceChange(notifications, false));
        assertFalse(notifications.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(settings.getString(R.string.isChecked_Notification), true));
        assertNotNull(fragment.findPreference(settings.getString(R.string.isChecked_key_Vibration)));

        RingtonePreference sound = (RingtonePreference) fragment.findPreference(settings.getString(R.string.key_Sound));
        // An empty ringtone value gives the summary Silent.
        sound.getOnPreferenceChangeListener().onPreferenceChange(sound, "");
        assertEquals("Silent", sound.getSummary());
    }

    @Test
    public void searchShowsTheInfoLayoutWithUpAndReportsItself() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertNotNull(search.findViewById(R.id.infoTable));
        assertTrue((search.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Opening search logs a screen view that names SearchActivity.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("screen=SearchActivity")));
    }

    @Test
    public void oneTrackerReportsScreensAndEvents() {
        AnalyticsApplication application = (AnalyticsApplication) app();
        // getTracker returns the same instance on every call, and starting MainActivity logs an
        // Action event named after it.
        assertSame(application.getTracker(), application.getTracker());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream()
                .anyMatch(log -> log.msg.contains("action=MainActivity") && log.msg.contains("category=Action")));
    }
}

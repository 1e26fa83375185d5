/*
 * Shows the help text from the info_text string resource, with styling laid over set phrases.
 * settings installs the toolbar and a feedback button that shows a toast, and records a screen
 * view. It then wraps the text in a SpannableString and marks phrases through applySpan: one
 * clickable phrase that opens a web page, several bold and italic ones, and one underlined. The
 * styled text goes into explainText with LinkMovementMethod so the clickable span receives taps.
 */
package pk.alravo.mashalrashid.attendit.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pk.alravo.mashalrashid.attendit.R;
import pk.alravo.mashalrashid.attendit.sideAddOns.AnalyticsApplication;

public class HelpActivity extends AppCompatActivity {


    SpannableString str;
    String text;
    String TAG = "HelpActivity";
    /**
     * Styles only the first occurrence of string in text, since indexOf returns the first match;
     * for text 'See Users now' and 'Users', the span covers 4 to 9. Both text and str must be set
     * before this is called, and the phrase must appear in text, or the start would be -1.
     */
    public void applySpan(Object span, String string) {
        str.setSpan(span, text.indexOf(string), text.indexOf(string)+ string.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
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
    public void settings() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Setting the actionbar to toolbar
        setSupportActionBar(toolbar);

        FloatingActionButton floatingActionButton = findViewById(R.id.feedbackBtn);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(HelpActivity.this, "For further guidance, you may contact Admin & Accounts of "
                        +"the institute via Broadcast List", Toast.LENGTH_LONG).show();
            }
        });

        // Obtain the shared Tracker instance
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        text = getResources().getString(R.string.info_text);
        String bSpan = "ALRAVO CREATORS";
        // str wraps the same text that applySpan searches, so offsets found in text line up with
        // str.
        str = new SpannableString(text);

        applySpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }

            @Override
            public void onClick(View v) {
                Intent link = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://studio.example"));
                startActivity(link);
            }
        }, bSpan);
        // The bSpan phrase ends up clickable, bold and italic, because spans on the same range
        // stack.
        String[] bSpans = {"Notifications Tab", "Broadcast Tab", "Chats Tab",
                "Users", "FeedBack User", "Settings Tab", "Remember:", bSpan};

        for (String s :bSpans) applySpan(new StyleSpan(Typeface.BOLD), s);

        String[] iSpans = {"Administration Regulations", "no-reply", "anonymous", bSpan};

        for (String s :iSpans) applySpan(new StyleSpan(Typeface.ITALIC), s);
        applySpan( new UnderlineSpan(), "Remember:");
        ((TextView) findViewById(R.id.explainText)).setText(str);

        ((TextView) findViewById(R.id.explainText)).setMovementMethod(LinkMovementMethod.
                getInstance());

    }

}

/*
 * Runs the sign-in screen. A click validates an 11-digit phone number and the school text, creates
 * the local tables, stores a phone prefix in the default SharedPreferences and sends a
 * "registration1" Message through MessageHelper. A true return is handled as a failed send;
 * otherwise onSignUpSuccess logs a screen view and opens ViewPagerActivity. A 60-second
 * CountDownTimer drives a resend label and, when it finishes, can start OTPVerify with request
 * code 40, whose stored code onActivityResult checks before sending again. The progress panel, the
 * button's enabled state, phone and signUpSuccess are shared by these paths; onSignUpFailed puts
 * the panel and button back.
 */
package pk.alravo.mashalrashid.attendit.signUp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import databinding.SignInBinding;

import models.Message;

import pk.alravo.mashalrashid.attendit.ViewPagerActivity;
import pk.alravo.mashalrashid.attendit.helpers.AttendItDbHelper;
import pk.alravo.mashalrashid.attendit.helpers.MessageHelper;
import pk.alravo.mashalrashid.attendit.sideAddOns.AnalyticsApplication;

import v4.DbConstants;

public class SignInSocket extends AppCompatActivity implements View.OnClickListener {

    private SignInBinding binding;

    /**
     * Also used as the analytics screen name in onSignUpSuccess.
     */
    String TAG = "SignUp";
    Tracker mTracker;

    String phone;
    String schoolInfo;
    SharedPreferences sharedPrefs;

    /**
     * onActivityResult sends again only when this is non-empty; otherwise it reports an invalid
     * attempt.
     */
    String mVerificationId = "";
    /**
     * Checked by the timer's onFinish; onSignUpFailed sets it back to false.
     */
    boolean signUpSuccess = false;


    /**
     * onSignUpFailed resets signUpSuccess to false, hides the panel and cancels the timer before
     * OTPVerify opens; its result comes back to onActivityResult under request code 40.
     */
    private void OTPFunction() {
        signUpSuccess = true;
        onSignUpFailed("Failed to Verify Code -- Add Manually");
        Intent intent = new Intent(SignInSocket.this, OTPVerify.class);
        intent.putExtra("stringData", phone);
        startActivityForResult(intent, 40);
    }

    /**
     * With false, this sends the registration message again and shows a connection error if that
     * send returns true; with true, it announces the request and takes the success path.
     */
    private void checkFunc(boolean tBool) {
        if (!tBool) {
            if (MessageHelper.sendMessage(new Message(1, "registration1", phone), SignInSocket.this)) {
                onSignUpFailed("Check Internet Connection ...");
            }
        } else {
            try {
                Toast.makeText(SignInSocket.this, "Requested Sign In from Administration", Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {
            }
            onSignUpSuccess();
        }

    }

    /**
     * Declared above mTime, so mTime's initializer sees 60 and runs for 60 000 ms with 1000 ms
     * ticks; resetTimer sets this back to 60 but cannot change the timer's length.
     */
    int secondsLeft = 60;

    /**
     * Reset the timer and its textview.
     */
    private void resetTimer() {
        // Relies on hTemp, captured in settings, to put back the label's original text.
        mTime.cancel();
        secondsLeft = 60;
        binding.progressPanel.timerText.setText(hTemp);
    }

    public CountDownTimer mTime = new CountDownTimer((secondsLeft * 1000), 1000) {

        // Counts down from 60: the first tick shows "Resend SMS in 0 : 59" and at 5 seconds it
        // shows "0 : 5", since %s adds no zero padding.
        public void onTick(long millisUntilFinished) {
            --secondsLeft;
            binding.progressPanel.timerText.setText(String.format("Resend SMS in %s : %s", (secondsLeft / 60), (secondsLeft % 60)));
        }

        public void onFinish() {
            resetTimer();
            // phAuth stores the phone prefix under this key; if the stored text contains the
            // already-registered message, that message is shown instead of opening OTPVerify.
            String tTemp = sharedPrefs.getString("SELECT * FROM tbContentNt", "");
            if (tTemp != null && tTemp.contains("You are already registered User"))
                onSignUpFailed("User Already Registered - Contact Administration for Registration");
            else if (!signUpSuccess) {
                onSignUpFailed("Failed to Verify Code -- Add Manually");
                OTPFunction();
            }


            if (binding.progressPanel.progressLayout.getVisibility() == View.VISIBLE) {
                binding.progressPanel.progressLayout.setVisibility(View.GONE);
                binding.signInForm.signInButton.setEnabled(true);
            }
        }
    };

    /**
     * Returns false if any step throws, for example when DbConstants.CONTENT_COLUMNS has fewer
     * than five entries; tbContentNt gets the types TEXT, TEXT, TEXT, INTEGER, TEXT in column
     * order.
     */
    private boolean createDB() {
        try {

            AttendItDbHelper dbHelper = new AttendItDbHelper(this);
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            dbHelper.createTableWithColumns(database, "tbBroadcast", "bList TEXT");
            dbHelper.createTableWithColumns(database, "tbUser", "uList TEXT");
            String[] contentColumns = DbConstants.CONTENT_COLUMNS;
            dbHelper.createTable(database, "tbContentNt",
                    contentColumns[0] + " TEXT," + contentColumns[1] + " TEXT," + contentColumns[2] + " TEXT,"
                            + contentColumns[3] + " INTEGER," + contentColumns[4] + " TEXT");
            String[] settingsColumns = DbConstants.SETTINGS_COLUMNS;
            dbHelper.createTable(database, "tbSettings", settingsColumns[0] + " TEXT," + settingsColumns[1] + " TEXT");
            database.close();
            dbHelper.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "createDB" + e.toString());
            return false;
        }
    }

    /**
     * Returns true when the input is rejected: the phone must be exactly 11 characters and the
     * school text non-empty, and the error is shown on the failing field, which also takes focus.
     */
    public boolean Invalidated() {

        boolean valid = false;
        phone = binding.signInForm.phoneInput.getText().toString();
        schoolInfo = binding.signInForm.schoolInput.getText().toString();

        if (phone.length() != 11) {
            binding.signInForm.phoneInput.setError("Invalid Mobile No.");
            binding.signInForm.phoneInput.requestFocus();
            valid = true;
        } else if (schoolInfo.length() == 0) {
            binding.signInForm.schoolInput.setError("Invalid School Info.");
            binding.signInForm.schoolInput.requestFocus();
            valid = true;
        } else {
            binding.signInForm.phoneInput.setError(null);
            binding.signInForm.schoolInput.setError(null);
            // Drops the leading digit; the school text is then appended on every path, e.g.
            // "03001234567" with "ABC" becomes "3001234567ABC".
            phone = phone.substring(1);
        }
        phone += schoolInfo;
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "Hello 1! ");
        // 40 is the request code OTPFunction uses; the code is read from the preference that
        // OTPVerify.submitOtp writes, so a missing or empty entry counts as failure.
        if (requestCode == 40) {
            String tTemp = sharedPrefs.getString("attendItSrc", "");
            if (resultCode == RESULT_OK && tTemp != null && !tTemp.isEmpty()) {
                if (mVerificationId != null && !mVerificationId.isEmpty()) {
                    // checkFunc gets the negated result: a false send takes the success path,
                    // while a true send makes checkFunc try once more.
                    final boolean t1Bool = MessageHelper.sendMessage(new Message(1, "registration1", phone), SignInSocket.this);
                    Log.e(TAG, "registration1: " + String.valueOf(t1Bool));
                    checkFunc(!t1Bool);
                } else {
                    onSignUpFailed("Invalid Attempt --- Try Again");
                }
            } else if (resultCode == RESULT_CANCELED) {
                onSignUpFailed("Failed to Read Code");
            } else {
                onSignUpFailed("Invalid Attempt --- Try Again");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the panel shows, back only cancels the wait; otherwise the activity finishes, its
        // task moves back and the process is ended.
        if (binding.progressPanel.progressLayout.getVisibility() == View.VISIBLE) {
            binding.progressPanel.progressLayout.setVisibility(View.GONE);
            binding.signInForm.signInButton.setEnabled(true);
            resetTimer();
        } else {
            super.onBackPressed();
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    @Override
    public void onClick(View v) {
        // The button is disabled and the panel shown up front; every failure path through
        // onSignUpFailed undoes both.
        binding.signInForm.signInButton.setEnabled(false);

        binding.progressPanel.progressLayout.bringToFront();
        binding.progressPanel.progressLayout.setVisibility(View.VISIBLE);
        Log.e(TAG, "Hello 3! ");
        // An empty message means no toast, because setError already shows the reason on the field.
        if (Invalidated()) {
            onSignUpFailed("");
        } else if (!createDB()) {
            onSignUpFailed("Database Error - Contact Developer");
        } else {
            phAuth();
            boolean t0Bool = MessageHelper.sendMessage(new Message(1, "registration1", phone), SignInSocket.this);
            Log.e(TAG, "checkFunc: " + String.valueOf(t0Bool));
            if (t0Bool) onSignUpFailed("Message Sending Failed … Click again in 5 seconds!!");
            else {
                binding.signInForm.signInButton.setEnabled(false);

                binding.progressPanel.progressLayout.bringToFront();
                binding.progressPanel.progressLayout.setVisibility(View.VISIBLE);
                // With true, checkFunc skips sending and goes straight to onSignUpSuccess.
                checkFunc(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SignInBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        settings();
        Log.e(TAG, "Hello 2! ");
    }

    public void onSignUpFailed(String message) {
        signUpSuccess = false;
        binding.progressPanel.progressLayout.setVisibility(View.GONE);
        Log.e("SignUpFailed", message);
        mTime.cancel();
        binding.signInForm.signInButton.setEnabled(true);
        // An empty message is only logged, and any exception from showing the toast is ignored.
        if (!message.isEmpty())
            try {
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
    }

    /**
     * Needs mTracker from settings; this activity stays on the back stack beneath
     * ViewPagerActivity.
     */
    public void onSignUpSuccess() {
        mTime.cancel();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        binding.progressPanel.progressLayout.setVisibility(View.GONE);
        startActivity(new Intent(this, ViewPagerActivity.class));
    }

    /**
     * Stores the first 10 characters of phone, e.g. "3001234567ABC" → "3001234567"; a shorter
     * phone would throw StringIndexOutOfBoundsException, so this runs only after validation.
     */
    void phAuth() {
        String tTemp = phone.substring(0, 10);
        sharedPrefs.edit().putString("SELECT * FROM tbContentNt", tTemp).apply();
    }

    /**
     * The timer label's initial text, kept so resetTimer can restore it.
     */
    String hTemp;

    void settings() {
        binding.signInForm.signInButton.setOnClickListener(this);
        hTemp = (String) binding.progressPanel.timerText.getText();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The tracker comes from casting getApplication(), which throws ClassCastException unless
        // the app runs with AnalyticsApplication as its Application class.
        Log.e(TAG, "Hello 4! ");
        //Initializing analytics tracker
        mTracker = ((AnalyticsApplication) getApplication()).getTracker();

    }

}

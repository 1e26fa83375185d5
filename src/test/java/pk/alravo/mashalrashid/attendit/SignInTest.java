/*
 * Tests the sign-in screen and the OTP screen through Robolectric, which builds the activities,
 * fills their fields, clicks their buttons and reads toasts and started intents. Input checks and
 * the offline failure need no server. The registration test drives a real AppServer and checks
 * what ends up in tbSettings and on the socket. The OTP tests feed digits and key events into the
 * six digit fields and check the stored code and the activity result.
 */
package pk.alravo.mashalrashid.attendit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import pk.alravo.mashalrashid.attendit.signUp.OTPVerify;
import pk.alravo.mashalrashid.attendit.signUp.SignInSocket;

public class SignInTest extends AppTest {
    /**
     * Builds a fresh SignInSocket, fills both fields and clicks sign-in, so every call starts from
     * a new activity.
     */
    private SignInSocket signIn(String phone, String school) {
        SignInSocket activity = Robolectric.buildActivity(SignInSocket.class).setup().get();
        ((EditText) activity.findViewById(R.id.phoneInput)).setText(phone);
        ((EditText) activity.findViewById(R.id.schoolInput)).setText(school);
        activity.findViewById(R.id.signInButton).performClick();
        return activity;
    }

    @Test
    public void numberAndSchoolAreChecked() {
        // 0300123 has only seven digits, so the phone field shows an error and the button stays
        // enabled for another try.
        SignInSocket activity = signIn("0300123", "City School");
        assertEquals("Invalid Mobile No.", ((EditText) activity.findViewById(R.id.phoneInput)).getError().toString());
        assertTrue(activity.findViewById(R.id.signInButton).isEnabled());

        // With a valid 11-digit number, only the empty school is flagged.
        activity = signIn("03001234567", "");
        assertNull(((EditText) activity.findViewById(R.id.phoneInput)).getError());
        assertEquals("Invalid School Info.", ((EditText) activity.findViewById(R.id.schoolInput)).getError().toString());
    }

    @Test
    public void offlineSignInFails() {
        // With no server running, the send fails, a retry toast is shown and no next screen is
        // started.
        SignInSocket activity = signIn("03001234567", "City School");
        assertEquals("Message Sending Failed … Click again in 5 seconds!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registrationReachesTheServerAndTheNextLaunchOpensTheMainScreen() throws Exception {
        AppServer server = server();
        try {
            SignInSocket activity = signIn("03001234567", "City School");
            assertEquals("Requested Sign In from Administration", ShadowToast.getTextOfLatestToast());
            assertEquals(ViewPagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            waitFor(() -> VERIFY.equals(query("SELECT value FROM tbSettings WHERE key='verify'")));
            // The leading 0 of 03001234567 is dropped before the number is stored.
            assertEquals("3001234567", query("SELECT value FROM tbSettings WHERE key='phNo'"));
            // The url comes from the server's str field: "City School" is lowercased and stripped
            // of everything but letters and digits, giving cityschool plus .example.
            assertEquals("cityschool.example", query("SELECT value FROM tbSettings WHERE key='url'"));
            waitFor(() -> server.socketPackets.stream().anyMatch(p -> p.contains("\"reconnect\":\"" + ID + "\"")));

            // Once signed in, a fresh MainActivity sends the user straight on to
            // ViewPagerActivity.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(ViewPagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            stop(server);
        }
    }

    @Test
    public void countdownEndsInTheOtpFlowWhoseResultIsHandled() {
        SignInSocket activity = signIn("0300123", "City School");
        // onFinish is called directly instead of waiting out the countdown, and it must start
        // OTPVerify for a result.
        activity.mTime.onFinish();
        Intent otp = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OTPVerify.class.getName(), otp.getComponent().getClassName());

        // A cancelled result reports that the code could not be read.
        shadowOf(activity).receiveResult(otp, Activity.RESULT_CANCELED, null);
        assertEquals("Failed to Read Code", ShadowToast.getTextOfLatestToast());
        // Even with a code stored under attendItSrc, this OK result with an empty intent is
        // reported as an invalid attempt.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("attendItSrc", "123456").commit();
        shadowOf(activity).receiveResult(otp, Activity.RESULT_OK, new Intent());
        assertEquals("Invalid Attempt --- Try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otpDigitsMoveFocusAndTheFullCodeIsReturned() {
        Intent intent = new Intent(app(), OTPVerify.class).putExtra("stringData", "3001234567");
        OTPVerify otp = Robolectric.buildActivity(OTPVerify.class, intent).setup().get();
        // The number from the stringData extra is shown with +92 in front of it.
        assertEquals("SMS Sent to +923001234567", ((android.widget.TextView) otp.findViewById(R.id.phoneText)).getText().toString());
        int[] ids = {R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5, R.id.digit6};

        ((EditText) otp.findViewById(ids[0])).setText("1");
        assertTrue(otp.findViewById(ids[1]).isFocused());
        EditText third = otp.findViewById(ids[2]);
        third.requestFocus();
        // Delete on the third field moves focus back to the second.
        third.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertTrue(otp.findViewById(ids[1]).isFocused());

        // Fields two to six get 2 to 6, which together with the 1 already typed makes 123456;
        // filling the last field stores the code, sets RESULT_OK and finishes.
        for (int i = 1; i < ids.length; i++) {
            ((EditText) otp.findViewById(ids[i])).setText(String.valueOf(i + 1));
        }
        assertEquals("123456", PreferenceManager.getDefaultSharedPreferences(otp).getString("attendItSrc", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        assertTrue(otp.isFinishing());
    }

    @Test
    public void otpBackButtonLeaves() {
        // This activity is built with no intent extras.
        OTPVerify otp = Robolectric.buildActivity(OTPVerify.class).setup().get();
        otp.findViewById(R.id.backButton).performClick();
        assertTrue(otp.isFinishing());
    }
}

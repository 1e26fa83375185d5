/*
 * Inflates otp_verify with no parent, then holds its root plus the back button and phone text
 * found in it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pk.alravo.mashalrashid.attendit.R;

/**
 * View binding for otp_verify.
 */
public final class OtpVerifyBinding {
    private final View root;
    public final Button backButton;
    public final TextView phoneText;

    private OtpVerifyBinding(View root) {
        this.root = root;
        backButton = root.findViewById(R.id.backButton);
        phoneText = root.findViewById(R.id.phoneText);
    }

    public static OtpVerifyBinding inflate(LayoutInflater inflater) {
        // With a null parent the root's layout parameters are not applied until the caller
        // attaches the returned root, for example through setContentView.
        return new OtpVerifyBinding(inflater.inflate(R.layout.otp_verify, null, false));
    }

    public View getRoot() {
        return root;
    }
}

/*
 * Collects a six-digit code from six single-character fields and hands it back to the activity
 * that started this one. Each field has a DigitWatcher that rewrites the field to just the newest
 * typed text and moves focus forward after a digit or back after a clear. When the last field gets
 * a digit while every field is non-blank, the watcher calls submitOtp, which joins the digits,
 * saves them in the default SharedPreferences under "attendItSrc" and finishes with RESULT_OK. A
 * BackspaceListener on each field moves focus back when delete is pressed on an empty field, and
 * the back button calls onBackPressed.
 */
package pk.alravo.mashalrashid.attendit.signUp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import databinding.OtpVerifyBinding;
import pk.alravo.mashalrashid.attendit.R;

public class OTPVerify extends AppCompatActivity implements View.OnClickListener {

    private OtpVerifyBinding binding;
    //xml element
    EditText digit1, digit2, digit3, digit4, digit5, digit6;
    /**
     * Ordered left to right; watchers and key listeners reach neighbours by index ± 1, and watcher
     * constructors read its length, so settings fills it before any listener is built.
     */
    EditText[] digitFields;

    String phone;

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = OtpVerifyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The caller passes the number as the "stringData" extra; if it is absent this is null and
        // the label reads "+92null".
        phone = getIntent().getStringExtra("stringData");
        settings();
    }

    /**
     * Joins the fields in array order, e.g. 4,0,7,1,9,3 → "407193"; apply writes to disk later,
     * but the new value is readable from the preferences at once.
     */
    public void submitOtp() {
        final StringBuilder otpCode = new StringBuilder();
        for (EditText digitText : digitFields)
            otpCode.append(digitText.getText());
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putString("attendItSrc", otpCode.toString()).apply();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Watches one digit Edit Text.
     */
    public class DigitWatcher implements TextWatcher {
        /**
         * Trimmed text inserted by the latest onTextChanged; afterTextChanged writes it back so
         * the field keeps only that input.
         */
        private String lastText = "";
        private int index;
        private boolean first = false, last = false;

        DigitWatcher(int index) {
            this.index = index;
            if (index == 0) {
                first = true;
            } else if (index == digitFields.length - 1) {
                last = true;
            }
        }

        /**
         * Check if all Edit Texts are filled
         *
         * @return true if all editTexts are filled
         */
        private boolean allFilled() {
            // Fields holding only spaces count as empty because of the trim.
            for (EditText digitText : digitFields) {
                if (digitText.getText().toString().trim().length() == 0) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Advance Focus to next editText
         */
        private void advanceFocus() {
            if (!last)
                digitFields[index + 1].requestFocus();
            // Submission only happens from the last field's watcher: if field 3 is still empty
            // when the sixth digit is typed, nothing is submitted until the last field changes
            // again after field 3 is filled.
            if (allFilled() && last)
                submitOtp();
        }

        /**
         * Pull Focus to back editText
         */
        private void retreatFocus() {
            if (!first)
                digitFields[index - 1].requestFocus();
        }

        /**
         * Example: the field holds "4" and the user types "7"; onTextChanged saw start 1, count 1
         * and kept "7", so the field is reset to "7", the cursor goes to 1 and focus moves on. A
         * deletion inserts nothing, which leaves "" and moves focus back.
         */
        @Override
        public void afterTextChanged(Editable after) {
            // make sure we keep the changed string, else we get in a loop
            String finalString;

            finalString = lastText;
            // without clearing the textwacher we get in a loop
            digitFields[index].removeTextChangedListener(this);
            digitFields[index].setText(finalString);

            //we need to make sure the cursor is pushed to the end
            //the text we just set.
            digitFields[index].setSelection(finalString.length());
            //now we can re-enable the text watcher
            digitFields[index].addTextChangedListener(this);
            // Text longer than one character, e.g. a pasted "12", stays in the field with no
            // change of focus.
            if (finalString.length() == 1) {
                advanceFocus();
            } else if (finalString.length() == 0) {
                retreatFocus();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * process the changing text stuff
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //keep only the newly typed characters, without surrounding spaces
            CharSequence sequence;
            String str;
            sequence = s.subSequence(start, start + count);
            str = sequence.toString().trim();
            lastText = str;
        }
    }

    public class BackspaceListener implements View.OnKeyListener {

        private int index;

        BackspaceListener(int index) {
            this.index = index;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Acts only on the key-down of delete in an already empty field other than the first;
            // returning false lets the key still reach the field's normal handling.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && digitFields[index].getText().toString().isEmpty() && index != 0) {
                digitFields[index - 1].requestFocus();
            }
            return false;
        }
    }


    private void settings() {

        binding.backButton.setOnClickListener(this);
        binding.phoneText.setText(String.format("SMS Sent to +92%s", phone));

        digit1 = findViewById(R.id.digit1);
        digit2 = findViewById(R.id.digit2);
        digit3 = findViewById(R.id.digit3);
        digit4 = findViewById(R.id.digit4);
        digit5 = findViewById(R.id.digit5);
        digit6 = findViewById(R.id.digit6);

        digitFields = new EditText[]{digit1, digit2, digit3, digit4, digit5, digit6};

        for (int i = 0; i < digitFields.length; i++) {
            digitFields[i].addTextChangedListener(new OTPVerify.DigitWatcher(i));
            digitFields[i].setOnKeyListener(new OTPVerify.BackspaceListener(i));
        }
    }


}

/*
 * Inflates sign_in without a parent and splits its views into two groups, each filled by its own
 * nested class. Both groups search the same root, so every field points into one view tree, and
 * the whole binding is built only through inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pk.alravo.mashalrashid.attendit.R;

/**
 * View binding for sign_in: the form and the progress panel that covers it while a request runs.
 */
public final class SignInBinding {
    private final View root;
    public final ProgressPanel progressPanel;
    public final SignInForm signInForm;

    public static final class ProgressPanel {
        public final View progressLayout;
        public final TextView timerText;

        /**
         * The constructor is package-private, so only the enclosing binding creates the panel from
         * the inflated root.
         */
        ProgressPanel(View root) {
            progressLayout = root.findViewById(R.id.progressLayout);
            timerText = root.findViewById(R.id.timerText);
        }
    }

    public static final class SignInForm {
        public final Button signInButton;
        public final EditText phoneInput;
        public final EditText schoolInput;

        SignInForm(View root) {
            signInButton = root.findViewById(R.id.signInButton);
            phoneInput = root.findViewById(R.id.phoneInput);
            schoolInput = root.findViewById(R.id.schoolInput);
        }
    }

    private SignInBinding(View root) {
        this.root = root;
        // The order of these two calls does not matter, since each only reads ids from the already
        // inflated root.
        progressPanel = new ProgressPanel(root);
        signInForm = new SignInForm(root);
    }

    public static SignInBinding inflate(LayoutInflater inflater) {
        return new SignInBinding(inflater.inflate(R.layout.sign_in, null, false));
    }

    public View getRoot() {
        return root;
    }
}

/*
 * Inflates the fragment_web layout, optionally into a parent, and keeps the root view together
 * with the WebView found inside it, so callers reach the view without their own lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import pk.alravo.mashalrashid.attendit.R;

/**
 * View binding for fragment_web.
 */
public final class FragmentWebBinding {
    private final View root;
    public final WebView webView;

    private FragmentWebBinding(View root) {
        this.root = root;
        // This lookup runs once; if the layout has no view with this id, findViewById returns null
        // and the field stays null.
        webView = root.findViewById(R.id.webView);
    }

    public static FragmentWebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentWebBinding(inflater.inflate(R.layout.fragment_web, parent, attachToParent));
    }

    public View getRoot() {
        return root;
    }
}

/*
 * Forwards the activity's lifecycle to a lazily created AppCompatDelegate, which lets a framework
 * PreferenceActivity show an AppCompat action bar.
 */
package preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * A PreferenceActivity that shows an AppCompat action bar through an AppCompatDelegate.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installViewFactory must run before super.onCreate inflates any views; otherwise the
        // delegate cannot swap in its AppCompat widgets.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // The delegate is created on first use, so onCreate, onPostCreate, onDestroy and
            // getSupportActionBar all share one instance; the null callback adds no extra hooks.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }
}

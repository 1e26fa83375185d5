package signin;

import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class ScopeComparator implements Comparator {
    public static final ScopeComparator INSTANCE = new ScopeComparator();

    private ScopeComparator() {
    }

    @Override
    public final int compare(Object a, Object b) {
        Scope first = (Scope) a;
        Scope second = (Scope) b;
        Parcelable.Creator<GoogleSignInAccount> creator = GoogleSignInAccount.CREATOR;
        // Scopes are ordered by the plain lexicographic order of their URI strings. Arguments that
        // are not Scope objects throw ClassCastException.
        return first.getScopeUri().compareTo(second.getScopeUri());
    }

}

/*
 * Orders Google API Scope objects by their scope URI strings in natural string order, through one
 * shared instance.
 */
package signin;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class ScopeComparator implements Comparator {
    public static final ScopeComparator INSTANCE = new ScopeComparator();

    private ScopeComparator() {
    }

    @Override
    public final int compare(Object a, Object b) {
        // Arguments that are not Scope instances fail these casts.
        Scope first = (Scope) a;
        Scope second = (Scope) b;
        return first.getScopeUri().compareTo(second.getScopeUri());
    }

}

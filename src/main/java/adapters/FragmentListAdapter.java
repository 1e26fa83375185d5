package adapters;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.B_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.w_2;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends B_2 {
    private final List fragments = new ArrayList();

    public FragmentListAdapter(w_2 fm) {
        super(fm);
    }

    @Override
    public void b(ViewGroup container) {
        try {
        // Any exception from the superclass call is logged with an empty tag and discarded, not
        // propagated.
        super.b(container);
        } catch (Exception e) {
            Log.e("", e.toString());
        }
    }

    @Override
    public int c() {
        return fragments.size();
    }

    @Override
    public Fragment m(int position) {
        return (Fragment) fragments.get(position);
    }

    public void addFragment(Fragment fragment) {
        // Fragments are only appended, so the order of addFragment calls fixes each fragment's
        // position.
        fragments.add(fragment);
    }

}

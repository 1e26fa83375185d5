/*
 * Serves a fixed-order list of fragments to a state-saving pager: getItem returns fragments by
 * position in the order addFragment received them, and their number is the page count.
 */
package adapters;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentStatePagerAdapter {
    private final List fragments = new ArrayList();

    public FragmentListAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Any exception from the base commit is logged and swallowed, so the pager keeps running.
        try {
        super.finishUpdate(container);
        } catch (Exception e) {
            Log.e("", e.toString());
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

}

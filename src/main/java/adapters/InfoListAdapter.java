/*
 * Shows Message entries as label-and-value rows, and the constructor reverses the given list so
 * the last entry comes first. getView maps each message key to a fixed label and reshapes some
 * values for display. Rows reuse the recycled view when the list passes one, and the icon is
 * always hidden.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import models.Message;
import pk.alravo.mashalrashid.attendit.R;

public class InfoListAdapter extends BaseAdapter {
    private Context context;
    private final List items;

    public InfoListAdapter(Context c, List i) {
        context = c;
        // Reverses the caller's list in place, so the caller sees the new order too.
        Collections.reverse(i);
        items = i;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_notify, null);

        // Set on every call so a recycled view gets the same colours as a fresh one.
        convertView.setBackgroundColor(context.getResources().getColor(R.color.warm_shade));

        TextView title = (TextView) convertView.findViewById(R.id.badge);
        TextView subtitle = (TextView) convertView.findViewById(R.id.badge_txt);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);

        title.setTextColor(context.getResources().getColor(R.color.katchai));
        subtitle.setTextColor(context.getResources().getColor(R.color.katchai));

        // Keys outside the switch keep this default label and the raw text.
        String word = "Error Information", txt = ((Message) items.get(position)).getText();

        switch (((Message) items.get(position)).getKey()) {
            case "token":
                word = "Device ID";
                if (txt.isEmpty())
                    txt = "---";
                break;
            case "regNo":
                word = "Registration ID";
                // Split the registration ID into dash-separated groups
                if (txt.length() >= 40) {
                    // Only the first 26 characters are used, in groups of 2, 5, 2, 8, 2 and 7, so
                    // a 40-character ID becomes 26 characters plus five dashes and its last 14 are
                    // not shown.
                    txt = txt.substring(0, 2) + "-" + txt.substring(2, 7) + "-" + txt.substring(7, 9)
                            + "-" + txt.substring(9, 17) + "-" + txt.substring(17, 19) + "-" + txt.substring(19, 26);
                }
                break;
            case "version":
                word = "Version";
                break;
            case "design":
                word = "Designation";
                break;
            case "name":
                word = "Display Name";
                break;
            case "phNo":
                word = "Mobile No.";
                // Ten or more digits are split as 3, 3 and the rest, so "3001234567" becomes "+92
                // (300) 123 4567"; shorter numbers pass unchanged.
                if (txt.length() >= 10) {
                    txt = "+92 (" + txt.substring(0,3) + ") " + txt.substring(3,6) + " " + txt.substring(6);
                }
                break;
            case "verify":
                word = "Information";
                // Breaks the line just before the first "Class", keeping both halves.
                if (txt.contains("Class")) {
                    txt = txt.substring(0, txt.indexOf("Class")) + "\n" + txt.substring(txt.indexOf("Class"));
                }
                break;
            case "status":
                word = "Verification Status";
                break;
        }
        title.setText(word);
        subtitle.setText(txt);
        imageView.setVisibility(View.GONE);

        return convertView;
    }

}

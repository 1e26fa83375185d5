/*
 * Shows Message entries as notification rows in reverse order, because the constructor reverses
 * the given list in place. For each row, getView takes a title from MessageHelper.myTitle applied
 * to the message key and looks up a drawable whose name is built from the key prefix. The
 * subtitle, the sender-and-time line and the status icon are each filled only when their field is
 * not null.
 */
package adapters;

import android.content.Context;
import android.util.Log;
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
import pk.alravo.mashalrashid.attendit.helpers.MessageHelper;

public class NotifyListAdapter extends BaseAdapter {
    private Context context;
    private final List items;

    public NotifyListAdapter(Context c, List i) {
        context = c;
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

        TextView title = (TextView) convertView.findViewById(R.id.badge);
        TextView subtitle = (TextView) convertView.findViewById(R.id.badge_txt);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
        ImageView img = (ImageView) convertView.findViewById(R.id.status);

        StringBuilder txt = new StringBuilder();

        // tblCorr is the key up to its first "_", or the whole key if it has none; it feeds the
        // icon lookup below.
        String clsRoom = ((Message) items.get(position)).getKey(), tblCorr = clsRoom.split("_")[0];
        clsRoom = MessageHelper.myTitle(clsRoom);
        // Only the part of the title before the first " - " is shown.
        title.setText(clsRoom.contains(" - ") ? clsRoom.split(" - ")[0] : clsRoom);

        // Drawable named "q" + key prefix, dropping the first character unless it starts with "9"
        Context imgContext = imageView.getContext();
        // For key "A12_x" the name is "q12", and for "9AB_x" it is "q9AB"; getIdentifier returns 0
        // when no drawable has that name.
        int resId = imgContext.getResources().getIdentifier("q" + (tblCorr.indexOf("9") != 0
                ? tblCorr.substring(1) : tblCorr), "drawable", imgContext.getPackageName());
        imageView.setImageResource(resId);

        Context imgContext2 = img.getContext();

        // When the text is null, a recycled row keeps its old subtitle, since only the visibility
        // of the time view changes.
        if (((Message) items.get(position)).getText() != null) {
            subtitle.setTextColor(context.getResources().getColor(R.color.necessary_shade));
            subtitle.setText(((Message) items.get(position)).getText());
            time.setVisibility(View.VISIBLE);
        }
        else
            time.setVisibility(View.GONE);

        if (((Message) items.get(position)).getTime() != null) {
            // The same date as now shows the time part and another date shows the date part, on a
            // line below the sender's title.
            String[] events = ((Message) items.get(position)).getTime().split("_"), now = MessageHelper.timeString().split("_");
            Log.e("TimeNotify", events[0] + " -- " + events[1] + " -- " + now[0] + " -- " + now[1]);
            time.setText((MessageHelper.myTitle(((Message) items.get(position)).getSender())) + "\n"
                    + (events[0].equals(now[0]) ? events[1] : events[0]));
        }

        if (((Message) items.get(position)).getStatus() != null) {
            // Unlike EntryAdapter, statuses "1" and "-2" map to no icon here, so their status view
            // is hidden.
            switch (((Message) items.get(position)).getStatus()) {
                case "2":
                    txt.append("star_");
                    break;
                case "0":
                    txt.append("new_");
                    break;
                case "-1":
                    txt.append("ic_warning");
                    break;
            }
        }
        // txt stays empty for a null or unmatched status, which hides the status view instead of
        // leaving a recycled icon showing.
        if (!txt.toString().isEmpty()) {
            img.setImageResource(imgContext2.getResources().getIdentifier(txt.toString(), "drawable", imgContext2.getPackageName()));
            img.setVisibility(View.VISIBLE);
        } else
            img.setVisibility(View.GONE);

        return convertView;
    }

}

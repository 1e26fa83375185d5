/*
 * Backs a list of Message rows: entries arrive through add or addEntry and are kept in a local
 * list that drives getCount and getItem. getView picks one of two row layouts for each message,
 * depending on whether it has a sender. Each row shows the message text and a timestamp trimmed
 * against the current time from MessageHelper. Rows with a sender also get a status icon.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import models.Message;
import pk.alravo.mashalrashid.attendit.R;
import pk.alravo.mashalrashid.attendit.helpers.MessageHelper;

public class EntryAdapter extends ArrayAdapter {
    /**
     * Source for getCount, getItem and getView; it only grows, through addEntry.
     */
    private List items = new ArrayList();
    class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;

    }

    public EntryAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public void addEntry(Message object) {
        items.add(object);
        super.add(object);
    }

    @Override
    public void add(Object object) {
        // Routes the base add through addEntry so the local list and the base adapter stay in
        // step; an argument that is not a Message fails the cast.
        addEntry((Message) object);
    }

    @Override
    public Message getItem(int position) {
        return (Message) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder= new ViewHolder();
        Message message= (Message) items.get(position);
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A sender that is null or the literal string "null" selects the plain layout; only the
        // other layout is later searched for an image view.
        if (message.getSender() != null && !message.getSender().equals("null"))
            convertView = layoutInflater.inflate(R.layout.item_notification_two, parent, false);
        else
            convertView = layoutInflater.inflate(R.layout.item_notification, parent, false);

        viewHolder.titleView = convertView.findViewById(R.id.txt);
        viewHolder.subtitleView = convertView.findViewById(R.id.txt_time);

        // Show only the time for today's entries, otherwise the date
        String[] events = message.getTime().split("_"), now = MessageHelper.timeString().split("_");
        // Both times are split on "_" into a date part and a time part; on the same date the first
        // five characters of the time part are shown, otherwise the date part.
        viewHolder.subtitleView.setText(events[0].equals(now[0]) ? events[1].substring(0,5) : events[0]);
        viewHolder.titleView.setText(message.getText());

        if (message.getSender() != null && !message.getSender().equals("null")) {
            viewHolder.iconView = convertView.findViewById(R.id.image);
            convertView.setTag(viewHolder);
            // Status strings outside these five cases leave the icon as the inflated layout
            // supplies it.
            switch (message.getStatus()) {
                case "1":
                    viewHolder.iconView.setImageResource(R.drawable.star_);
                    break;
                case "2":
                    viewHolder.iconView.setImageResource(R.drawable.gt_);
                    break;
                case "0":
                    viewHolder.iconView.setImageResource(R.drawable.new_);
                    break;
                case "-1":
                    viewHolder.iconView.setImageResource(R.drawable.ic_warning);
                    break;
                case "-2":
                    viewHolder.iconView.setImageResource(R.drawable.icon_holo_light);
                    break;
            }
        }
        else
            convertView.setTag(viewHolder);

        return convertView;
    }

}

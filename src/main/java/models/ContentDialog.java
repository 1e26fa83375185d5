package models;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * A dialog that shows the given lines, one under the other.
 */
public class ContentDialog extends Dialog {
    public ContentDialog(Context context) {
        super(context);
    }

    public void setContent(java.util.List<String> lines) {
        TextView textView = new TextView(getContext());
        textView.setPadding(32, 32, 32, 32);
        textView.setText(TextUtils.join("\n", lines));
        setContentView(textView);
    }
}

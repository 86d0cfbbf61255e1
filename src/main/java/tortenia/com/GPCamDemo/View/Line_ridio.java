package tortenia.com.GPCamDemo.View;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tortenia.com.GPCamDemo.Storage;

/**
 * One choice of a choice dialog: its name and a radio image. The dialog sets the indexes and the
 * click listener.
 */
public class Line_ridio extends LinearLayout {

    /** Position of the choice in the setting's value list. */
    public int nMainId;
    public int i32CategoryIndex;
    public int i32SettingIndex;

    public Line_ridio(Context context, String title, int nIconId) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = Storage.dip2px(context, 16);
        setPadding(padding, 0, padding, 0);
        TextView text = new TextView(context);
        text.setText(title);
        text.setTextColor(0xFF212121);
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView icon = new ImageView(context);
        icon.setBackgroundResource(nIconId);
        int size = Storage.dip2px(context, 24);
        addView(icon, new LayoutParams(size, size));
    }
}

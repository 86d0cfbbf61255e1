package tortenia.com.GPCamDemo.View;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.simple.eventbus.EventBus;

import tortenia.com.GPCamDemo.Storage;

/**
 * A settings row: icon, name, current value and an arrow, with a divider below unless it is the
 * last of its category. A click posts "Clicked" with (nMainId &lt;&lt; 16) | nSettingInx.
 */
public class Line_type_text extends LinearLayout implements View.OnClickListener {

    /** Category index. */
    public int nMainId;
    /** Setting index in the category. */
    public int nSettingInx;
    /** Setting id, "0x…". */
    public String nSubId;

    /**
     * An arrow or icon id of 0 shows no image.
     */
    public Line_type_text(Context context, String title, String text, int nArrowId, int nIconId, boolean bLine) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Storage.dip2px(context, 16);
        row.setPadding(padding, 0, padding, 0);
        int size = Storage.dip2px(context, 24);
        ImageView icon = new ImageView(context);
        icon.setImageResource(nIconId);
        row.addView(icon, new LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setText(title);
        name.setTextColor(0xFF212121);
        name.setPadding(padding / 2, 0, 0, 0);
        row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView value = new TextView(context);
        value.setText(text);
        value.setTextColor(0xFF757575);
        row.addView(value, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ImageView arrow = new ImageView(context);
        arrow.setImageResource(nArrowId);
        row.addView(arrow, new LayoutParams(size, size));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        if (bLine) {
            View line = new View(context);
            line.setBackgroundColor(0xFFD2D2D2);
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        }
        setOnClickListener(this);
    }

    protected String getEventTag() {
        return "Clicked";
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post((nMainId << 16) | nSettingInx, getEventTag());
    }
}

package tortenia.com.GPCamDemo.View;

import android.content.Context;

/**
 * A settings row with an on/off image in place of the value and arrow. A click posts
 * "SwitchChanged" with (nMainId &lt;&lt; 16) | nSettingInx.
 */
public class Line_type_Switch extends Line_type_text {

    public Line_type_Switch(Context context, String title, int nSwitchId, int nIconId, boolean bLine) {
        super(context, title, null, nSwitchId, nIconId, bLine);
    }

    @Override
    protected String getEventTag() {
        return "SwitchChanged";
    }
}

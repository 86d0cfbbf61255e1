/*
 * Lets the user choose a date display order (YY/MM/DD, MM/DD/YY or DD/MM/YY), shows the stored one
 * and sends a new choice to the camera. onCreate keeps the screen on, sends mode 3 through
 * CamWrapper and calls init, which parses the menu XML, wires three rows and calls setBgg. A row
 * tap calls setSP, which saves the label under "SysDate" and sends the value found at category 2,
 * setting 1 of the parsed menu, and then calls setBG. A touch that no row consumes finishes the
 * activity.
 */
package tortenia.com.GPCamDemo.SelectPicPopupWindow;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import tortenia.com.GPCamDemo.MyApp;
import tortenia.com.GPCamDemo.R;
import tortenia.com.GPCamDemo.Util.SharedPreferencesUtils;
import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;

public class SysDateActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout YMD;
    private RelativeLayout MDY;
    private RelativeLayout DMY;
    private ImageView YMD_iv;
    private ImageView MDY_iv;
    private ImageView DMY_iv;

    /**
     * Static, so all instances of this class share the last parsed menu; setSP needs at least
     * three categories, the third with at least two settings.
     */
    private static ArrayList<GPXMLParse.GPXMLCategory> m_xmlGategory;
    GPXMLParse m_GPXMLParse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_date);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(67108864);
        // Mode 3 is sent on every creation, before the menu is parsed.
        CamWrapper.getComWrapperInstance().GPCamSendSetMode(3);
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        m_GPXMLParse = new GPXMLParse();
        String strPath = MyApp.getMenuDir() + "/Menu.xml";
        m_xmlGategory = m_GPXMLParse.GetGPXMLInfo(strPath);
        YMD = (RelativeLayout) findViewById(R.id.YMD);
        YMD.setOnClickListener(this);
        MDY = (RelativeLayout) findViewById(R.id.MDY);
        MDY.setOnClickListener(this);
        DMY = (RelativeLayout) findViewById(R.id.DMY);
        DMY.setOnClickListener(this);
        YMD_iv = (ImageView) findViewById(R.id.YMD_iv);
        MDY_iv = (ImageView) findViewById(R.id.MDY_iv);
        DMY_iv = (ImageView) findViewById(R.id.DMY_iv);
        // Called after all three ImageViews are assigned, because it sets their backgrounds
        // directly.
        setBgg();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Label and index must stay in step with setBgg and with the menu's value order; e.g. DMY
        // sends "DD/MM/YY" with index 2.
        switch (view.getId()) {
            case R.id.YMD:
                setSP("YY/MM/DD", 0);
                setBG(YMD_iv);
                break;
            case R.id.MDY:
                setSP("MM/DD/YY", 1);
                setBG(MDY_iv);
                break;
            case R.id.DMY:
                setSP("DD/MM/YY", 2);
                setBG(DMY_iv);
                break;
        }
    }

    /**
     * 选中改变按钮背景
     *
     * @param bt ImageView
     */
    public void setBG(ImageView bt) {
        // Resets all three icons, then lights the tapped one, so exactly one is on.
        YMD_iv.setBackgroundResource(R.drawable.xiao_off);
        MDY_iv.setBackgroundResource(R.drawable.xiao_off);
        DMY_iv.setBackgroundResource(R.drawable.xiao_off);
        bt.setBackgroundResource(R.drawable.xiao_on);
    }

    /**
     * 设置按钮背景
     */
    public void setBgg() {
        String YMDS = "YY/MM/DD";
        String MDYS = "MM/DD/YY";
        String DMYS = "DD/MM/YY";
        // Uses "YY/MM/DD" when nothing is saved; if the stored text equals none of the three
        // labels, every branch is skipped and no icon changes.
        String ok = SharedPreferencesUtils.get(this, "SysDate", "YY/MM/DD") + "";
        if (ok.equals(YMDS)) {
            YMD_iv.setBackgroundResource(R.drawable.xiao_on);
            MDY_iv.setBackgroundResource(R.drawable.xiao_off);
            DMY_iv.setBackgroundResource(R.drawable.xiao_off);
            return;
        }
        if (ok.equals(MDYS)) {
            YMD_iv.setBackgroundResource(R.drawable.xiao_off);
            MDY_iv.setBackgroundResource(R.drawable.xiao_on);
            DMY_iv.setBackgroundResource(R.drawable.xiao_off);
            return;
        }
        if (ok.equals(DMYS)) {
            YMD_iv.setBackgroundResource(R.drawable.xiao_off);
            MDY_iv.setBackgroundResource(R.drawable.xiao_off);
            DMY_iv.setBackgroundResource(R.drawable.xiao_on);
            return;
        }
    }

    /**
     * 设置配置
     *
     * @param str   Value
     * @param index index
     */
    public void setSP(String str, int index) {
        // Saving the label first lets setBgg show this choice when the screen is opened again.
        SharedPreferencesUtils.put(this, "SysDate", str);
        byte[] value = new byte[1];
        // The value ID minus its first two characters is parsed as hex; e.g. "0x01" yields 1, cast
        // to one byte.
        int iX = Integer.valueOf(m_xmlGategory.get(2).aryListGPXMLSettings.get(1).aryListGPXMLValues.get(index).strXMLValueID.substring(2).toString(), 16);
        // The setting's own ID, parsed the same way, selects which camera parameter is set.
        int iParamX = Integer.valueOf(m_xmlGategory.get(2).aryListGPXMLSettings.get(1).strXMLSettingID.substring(2).toString(), 16);
        value[0] = (byte) iX;
        CamWrapper.getComWrapperInstance().GPCamSendSetParameter(iParamX, 1, value);
        // Stores the sent value as the setting's default in the parsed list, e.g. 1 becomes "0x01
        // " with a trailing space.
        m_xmlGategory.get(2).aryListGPXMLSettings.get(1).strXMLSettingDefaultValue = String.format("0x%02X ", iX);
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Reached only by touches that no child view consumed, so tapping outside the rows closes
        // the screen; returning true marks the event as handled.
        finish();
        return true;
    }
}

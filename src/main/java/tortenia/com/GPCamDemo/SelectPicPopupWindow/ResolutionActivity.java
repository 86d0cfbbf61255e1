/*
 * Lets the user pick one of three video resolutions, marks the stored choice and sends a new
 * choice to the camera. onCreate keeps the screen on, sends mode 3 through CamWrapper and calls
 * init, which parses the menu XML into the static category list, wires three rows and calls setBgg
 * to light the saved label. A row tap runs setSP (preference under "Resolution", camera parameter
 * from category 0 setting 0, in-memory default) and then setBG. A touch that no row consumes
 * finishes the activity.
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

public class ResolutionActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout FHD1080;
    private RelativeLayout P1080;
    private RelativeLayout P720;
    private RelativeLayout WVGA;
    private RelativeLayout VGA;
    private ImageView FHD1080_iv;
    private ImageView P1080_iv;
    private ImageView P720_iv;
    private ImageView WVGA_iv;
    private ImageView VGA_iv;

    /**
     * Parsed menu categories, shared by every instance of this class and replaced on each init;
     * setSP reads category 0 from it.
     */
    private static ArrayList<GPXMLParse.GPXMLCategory> m_xmlGategory;
    GPXMLParse m_GPXMLParse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resolution);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(67108864);
        // Sends mode 3 to the camera each time the screen is created.
        CamWrapper.getComWrapperInstance().GPCamSendSetMode(3);
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        m_GPXMLParse = new GPXMLParse();
        String strPath = MyApp.getMenuDir() + "/Menu.xml";
        // setSP looks up values by list position, so the first category's first setting must list
        // the options in row order.
        m_xmlGategory = m_GPXMLParse.GetGPXMLInfo(strPath);
        FHD1080 = (RelativeLayout) findViewById(R.id.FHD1080);
        FHD1080.setOnClickListener(this);
        P1080 = (RelativeLayout) findViewById(R.id.P1080);
        P1080.setOnClickListener(this);
        P720 = (RelativeLayout) findViewById(R.id.P720);
        P720.setOnClickListener(this);
        // Only these three icons are found; setBG and setBgg touch all three, so init must run
        // before either.
        FHD1080_iv = (ImageView) findViewById(R.id.FHD1080_iv);
        P1080_iv = (ImageView) findViewById(R.id.P1080_iv);
        P720_iv = (ImageView) findViewById(R.id.P720_iv);
        setBgg();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Each case pairs the label setBgg checks with the option's index; e.g. P720 sends "720P
        // 1280x720 30fps" with index 2 and lights P720_iv.
        switch (view.getId()) {
            case R.id.FHD1080:
                setSP("1080FHD 1920x1080 30fps", 0);
                setBG(FHD1080_iv);
                break;
            case R.id.P1080:
                setSP("1080P 1440x1080 30fps", 1);
                setBG(P1080_iv);
                break;
            case R.id.P720:
                setSP("720P 1280x720 30fps", 2);
                setBG(P720_iv);
                break;
        }
    }

    /**
     * 设置按钮背景
     *
     * @param bt ImageView
     */
    public void setBG(ImageView bt) {
        // All three icons go off first so that only the tapped one ends up on.
        FHD1080_iv.setBackgroundResource(R.drawable.xiao_off);
        P1080_iv.setBackgroundResource(R.drawable.xiao_off);
        P720_iv.setBackgroundResource(R.drawable.xiao_off);
        bt.setBackgroundResource(R.drawable.xiao_on);
    }

    /**
     * 设置按钮背景
     */
    public void setBgg() {
        String FHD1080S = "1080FHD 1920x1080 30fps";
        String P1080S = "1080P 1440x1080 30fps";
        String P720S = "720P 1280x720 30fps";
        // Falls back to "1080FHD 1920x1080 30fps" when no choice is stored; a stored text matching
        // none of the three labels changes no icon.
        String ok = SharedPreferencesUtils.get(this, "Resolution", "1080FHD 1920x1080 30fps") + "";
        if (ok.equals(FHD1080S)) {
            FHD1080_iv.setBackgroundResource(R.drawable.xiao_on);
            P1080_iv.setBackgroundResource(R.drawable.xiao_off);
            P720_iv.setBackgroundResource(R.drawable.xiao_off);
            return;
        }
        if (ok.equals(P1080S)) {
            FHD1080_iv.setBackgroundResource(R.drawable.xiao_off);
            P1080_iv.setBackgroundResource(R.drawable.xiao_on);
            P720_iv.setBackgroundResource(R.drawable.xiao_off);
            return;
        }
        if (ok.equals(P720S)) {
            FHD1080_iv.setBackgroundResource(R.drawable.xiao_off);
            P1080_iv.setBackgroundResource(R.drawable.xiao_off);
            P720_iv.setBackgroundResource(R.drawable.xiao_on);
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
        // The label is stored before the camera call, so the next setBgg shows it.
        SharedPreferencesUtils.put(this, "Resolution", str);
        byte[] value = new byte[1];
        // Drops the ID's first two characters and parses the rest as hex; e.g. "0x02" gives 2,
        // which is sent as a single byte.
        int iX = Integer.valueOf(m_xmlGategory.get(0).aryListGPXMLSettings.get(0).aryListGPXMLValues.get(index).strXMLValueID.substring(2).toString(), 16);
        // The setting ID, parsed the same way, is the parameter number passed to
        // GPCamSendSetParameter.
        int iParamX = Integer.valueOf(m_xmlGategory.get(0).aryListGPXMLSettings.get(0).strXMLSettingID.substring(2).toString(), 16);
        value[0] = (byte) iX;
        CamWrapper.getComWrapperInstance().GPCamSendSetParameter(iParamX, 1, value);
        // Records the sent value in the parsed list as "0x%02X "; e.g. 2 becomes "0x02 " with a
        // trailing space.
        m_xmlGategory.get(0).aryListGPXMLSettings.get(0).strXMLSettingDefaultValue = String.format("0x%02X ", iX);
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Touches that no row consumed reach here, so tapping elsewhere closes the screen.
        finish();
        return true;
    }
}

/*
 * Shows a list of still-picture resolution choices, marks the saved one and, on a tap, saves the
 * new choice and sends it to the camera. onCreate sets up the window and the camera mode, then
 * init parses the menu XML into the static category list, wires the rows and calls setBgg to mark
 * the stored label. A row tap runs setingP (preference, camera parameter, in-memory default) and
 * then setBG (icons). setingP reads its parameter and value IDs from category 1, setting 0 of the
 * parsed menu. A touch that no row consumes closes the screen.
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

public class Resolution1Activity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout M12;
    private RelativeLayout M10;
    private RelativeLayout M8;
    private RelativeLayout M5;
    private RelativeLayout M3;
    private RelativeLayout M2;
    private RelativeLayout M1;
    private RelativeLayout VGA;
    private ImageView M12_iv;
    private ImageView M10_iv;
    private ImageView M8_iv;
    private ImageView M5_iv;
    private ImageView M3_iv;
    private ImageView M2_iv;
    private ImageView M1_iv;
    private ImageView VGA_iv;

    /**
     * Parsed menu categories, read by position in setingP; static, so every instance of this class
     * shares it and each init replaces it.
     */
    private static ArrayList<GPXMLParse.GPXMLCategory> m_xmlGategory;
    GPXMLParse m_GPXMLParse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resolution1);
        // Keeps the display awake while this screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(67108864);
        // Sends mode 3 through the shared CamWrapper instance each time the screen is created,
        // before the menu is read.
        CamWrapper.getComWrapperInstance().GPCamSendSetMode(3);
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        m_GPXMLParse = new GPXMLParse();
        // The menu file is read from MyApp.getMenuDir(); setingP indexes into the result, so the
        // XML must hold at least two categories.
        String strPath = MyApp.getMenuDir() + "/Menu.xml";
        m_xmlGategory = m_GPXMLParse.GetGPXMLInfo(strPath);
        // Each row sends its clicks to onClick, which tells the rows apart by view id.
        M12 = (RelativeLayout) findViewById(R.id.M12);
        M12.setOnClickListener(this);
        M8 = (RelativeLayout) findViewById(R.id.M8);
        M8.setOnClickListener(this);
        M5 = (RelativeLayout) findViewById(R.id.M5);
        M5.setOnClickListener(this);
        M3 = (RelativeLayout) findViewById(R.id.M3);
        M3.setOnClickListener(this);
        M2 = (RelativeLayout) findViewById(R.id.M2);
        M2.setOnClickListener(this);
        M10 = (RelativeLayout) findViewById(R.id.M10);
        M10.setOnClickListener(this);
        M1 = (RelativeLayout) findViewById(R.id.M1);
        M1.setOnClickListener(this);
        // These ImageViews must be assigned before setBgg and setBG run, since both set all seven
        // backgrounds unconditionally.
        M12_iv = (ImageView) findViewById(R.id.M12_iv);
        M10_iv = (ImageView) findViewById(R.id.M10_iv);
        M8_iv = (ImageView) findViewById(R.id.M8_iv);
        M5_iv = (ImageView) findViewById(R.id.M5_iv);
        M3_iv = (ImageView) findViewById(R.id.M3_iv);
        M2_iv = (ImageView) findViewById(R.id.M2_iv);
        M1_iv = (ImageView) findViewById(R.id.M1_iv);
        // Runs last, once every ImageView is found, to show the stored choice.
        setBgg();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Each case passes the exact label that setBgg compares against and the option's position
        // in the menu value list, so label, index and icon must stay in step; e.g. the M5 row
        // sends "5M(2592x1944)" with index 3 and lights M5_iv.
        switch (view.getId()) {
            case R.id.M12:
                setingP("12M(4032x3024)", 0);
                setBG(M12_iv);
                break;
            case R.id.M10:
                setingP("10M(3648x2736)", 1);
                setBG(M10_iv);
                break;
            case R.id.M8:
                setingP("8M(3264x2448)", 2);
                setBG(M8_iv);
                break;
            case R.id.M5:
                setingP("5M(2592x1944)", 3);
                setBG(M5_iv);
                break;
            case R.id.M3:
                setingP("3M(2048x1536)", 4);
                setBG(M3_iv);
                break;
            case R.id.M2:
                setingP("2MHD(1920x1080)", 5);
                setBG(M2_iv);
                break;
            case R.id.M1:
                setingP("1.3M(1280x960)", 6);
                setBG(M1_iv);
                break;
        }
    }

    /**
     * 设置配置
     *
     * @param str   Value
     * @param index index
     */
    public void setingP(String str, int index) {
        // The label is saved first, so setBgg marks this choice the next time the screen opens.
        SharedPreferencesUtils.put(this, "Resolution1", str);
        byte[] value = new byte[1];
        // The value ID loses its first two characters and is parsed as hex; e.g. an ID of "0x1A"
        // becomes "1A", which is 26.
        int iX = Integer.valueOf(m_xmlGategory.get(1).aryListGPXMLSettings.get(0).aryListGPXMLValues.get(index).strXMLValueID.substring(2).toString(), 16);
        // The setting ID is parsed the same way and becomes the parameter number sent to the
        // camera.
        int iParamX = Integer.valueOf(m_xmlGategory.get(1).aryListGPXMLSettings.get(0).strXMLSettingID.substring(2).toString(), 16);
        // The cast keeps only the low 8 bits, so a value of 0xFF goes out as the byte -1 with the
        // same bit pattern.
        value[0] = (byte) iX;
        // Sends the parameter with a length of 1 and the one-byte value.
        CamWrapper.getComWrapperInstance().GPCamSendSetParameter(iParamX, 1, value);
        // Writes the sent value back as the setting's default in the parsed list, formatted as two
        // uppercase hex digits and a trailing space; e.g. 26 becomes "0x1A ".
        m_xmlGategory.get(1).aryListGPXMLSettings.get(0).strXMLSettingDefaultValue = String.format("0x%02X ", iX);
    }

    /**
     * 选中改变按钮背景
     *
     * @param bt ImageView
     */
    public void setBG(ImageView bt) {
        // Every icon is reset before the chosen one is lit, so exactly one of the seven shows
        // xiao_on.
        M12_iv.setBackgroundResource(R.drawable.xiao_off);
        M10_iv.setBackgroundResource(R.drawable.xiao_off);
        M8_iv.setBackgroundResource(R.drawable.xiao_off);
        M5_iv.setBackgroundResource(R.drawable.xiao_off);
        M3_iv.setBackgroundResource(R.drawable.xiao_off);
        M2_iv.setBackgroundResource(R.drawable.xiao_off);
        M1_iv.setBackgroundResource(R.drawable.xiao_off);
        bt.setBackgroundResource(R.drawable.xiao_on);
    }

    /**
     * 设置按钮背景
     */
    public void setBgg() {
        String M12S = "12M(4032x3024)";
        String M10S = "10M(3648x2736)";
        String M8S = "8M(3264x2448)";
        String M5S = "5M(2592x1944)";
        String M3S = "3M(2048x1536)";
        String M2S = "2MHD(1920x1080)";
        String M1S = "1.3M(1280x960)";
        // When nothing is stored, the default "2MHD(1920x1080)" is used; concatenating with ""
        // turns the returned value into text for the equals checks.
        String ok = SharedPreferencesUtils.get(this, "Resolution1", "2MHD(1920x1080)") + "";
        // Each branch lights one icon, turns the other six off and returns; text that matches no
        // label leaves the icons as the layout set them.
        if (ok.equals(M12S)) {
            M12_iv.setBackgroundResource(R.drawable.xiao_on);
            M10_iv.setBackgroundResource(R.drawable.xiao_off);
            M8_iv.setBackgroundResource(R.drawable.xiao_off);
            M5_iv.setBackgroundResource(R.drawable.xiao_off);
            M3_iv.setBackgroundResource(R.drawable.xiao_off);
            M2_iv.setBackgroundResource(R.drawable.xiao_off);
            M1_iv.setBackgroundResource(R.drawable.xiao_off);
            return;
        }
        if (ok.equals(M10S)) {
            M12_iv.setBackgroundResource(R.drawable.xiao_off);
            M10_iv.setBackgroundResource(R.drawable.xiao_on);
            M8_iv.setBackgroundResource(R.drawable.xiao_off);
            M5_iv.setBackgroundResource(R.drawable.xiao_off);
            M3_iv.setBackgroundResource(R.drawable.xiao_off);
            M2_iv.setBackgroundResource(R.drawable.xiao_off);
            M1_iv.setBackgroundResource(R.drawable.xiao_off);
            return;
        }
        if (ok.equals(M8S)) {
            M12_iv.setBackgroundResource(R.drawable.xiao_off);
            M10_iv.setBackgroundResource(R.drawable.xiao_off);
            M8_iv.setBackgroundResource(R.drawable.xiao_on);
            M5_iv.setBackgroundResource(R.drawable.xiao_off);
            M3_iv.setBackgroundResource(R.drawable.xiao_off);
            M2_iv.setBackgroundResource(R.drawable.xiao_off);
            M1_iv.setBackgroundResource(R.drawable.xiao_off);
            return;
        }
        if (ok.equals(M5S)) {
            M12_iv.setBackgroundResource(R.drawable.xiao_off);
            M10_iv.setBackgroundResource(R.drawable.xiao_off);
            M8_iv.setBackgroundResource(R.drawable.xiao_off);
            M5_iv.setBackgroundResource(R.drawable.xiao_on);
            M3_iv.setBackgroundResource(R.drawable.xiao_off);
            M2_iv.setBackgroundResource(R.drawable.xiao_off);
            M1_iv.setBackgroundResource(R.drawable.xiao_off);
            return;
        }
        if (ok.equals(M3S)) {
            M12_iv.setBackgroundResource(R.drawable.xiao_off);
            M10_iv.setBackgroundResource(R.drawable.xiao_off);
            M8_iv.setBackgroundResource(R.drawable.xiao_off);
            M5_iv.setBackgroundResource(R.drawable.xiao_off);
            M3_iv.setBackgroundResource(R.drawable.xiao_on);
            M2_iv.setBackgroundResource(R.drawable.xiao_off);
            M1_iv.setBackgroundResource(R.drawable.xiao_off);
            return;
        }
        if (ok.equals(M2S)) {
            M12_iv.setBackgroundResource(R.drawable.xiao_off);
            M10_iv.setBackgroundResource(R.drawable.xiao_off);
            M8_iv.setBackgroundResource(R.drawable.xiao_off);
            M5_iv.setBackgroundResource(R.drawable.xiao_off);
            M3_iv.setBackgroundResource(R.drawable.xiao_off);
            M2_iv.setBackgroundResource(R.drawable.xiao_on);
            M1_iv.setBackgroundResource(R.drawable.xiao_off);
            return;
        }
        if (ok.equals(M1S)) {
            M12_iv.setBackgroundResource(R.drawable.xiao_off);
            M10_iv.setBackgroundResource(R.drawable.xiao_off);
            M8_iv.setBackgroundResource(R.drawable.xiao_off);
            M5_iv.setBackgroundResource(R.drawable.xiao_off);
            M3_iv.setBackgroundResource(R.drawable.xiao_off);
            M2_iv.setBackgroundResource(R.drawable.xiao_off);
            M1_iv.setBackgroundResource(R.drawable.xiao_on);
            return;
        }
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The activity gets only the touches that no child view consumed, so a tap outside the
        // rows closes the screen; returning true marks the event as handled.
        finish();
        return true;
    }
}

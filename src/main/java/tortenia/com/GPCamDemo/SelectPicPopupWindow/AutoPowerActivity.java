/*
 * Lets the user pick one auto power-off option, saves it locally and sends it to the camera.
 * onCreate puts the camera into mode 3 and calls init, which parses Menu.xml into m_xmlGategory,
 * wires the four rows and restores the highlight from the saved "AutoPower" label. A row click
 * runs setSP, which saves the label and sends the i-th value of category 2, setting 0 as one byte,
 * then setBG highlights that row. The labels written in onClick must match those tested in setBgg.
 */
package tortenia.com.GPCamDemo.SelectPicPopupWindow;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import tortenia.com.GPCamDemo.MyApp;
import tortenia.com.GPCamDemo.R;
import tortenia.com.GPCamDemo.Util.SharedPreferencesUtils;
import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;

/**
 * 自动关机
 */
public class AutoPowerActivity extends AppCompatActivity implements View.OnClickListener{
    
    /**
     * Indicator images, one per row; after setBG exactly one shows xiao_on.
     */
    private ImageView Off_iv,minute1_iv,minute2_iv,minute5_iv;
    private RelativeLayout Off,minute1,minute2,minute5;
    /**
     * Static, so it outlives the activity and is replaced on every init; setSP reads it only by
     * fixed positions.
     */
    private static ArrayList<GPXMLParse.GPXMLCategory> m_xmlGategory;  //解析Menu类型
    GPXMLParse m_GPXMLParse;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_power);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        CamWrapper.getComWrapperInstance().GPCamSendSetMode(3);

        init();
    }
    
    public void init() {
    
        m_GPXMLParse = new GPXMLParse();
        m_xmlGategory = m_GPXMLParse.GetGPXMLInfo(MyApp.getMenuDir() + "/Menu.xml");

        Off = (RelativeLayout) findViewById(R.id.Off);
        Off.setOnClickListener(this);
        minute1 = (RelativeLayout) findViewById(R.id.minute1);
        minute1.setOnClickListener(this);
        minute2 = (RelativeLayout) findViewById(R.id.minute2);
        minute2.setOnClickListener(this);
        minute5 = (RelativeLayout) findViewById(R.id.minute5);
        minute5.setOnClickListener(this);

        Off_iv = (ImageView) findViewById(R.id.Off_iv);
        minute1_iv = (ImageView) findViewById(R.id.minute1_iv);
        minute2_iv = (ImageView) findViewById(R.id.minute2_iv);
        minute5_iv = (ImageView) findViewById(R.id.minute5_iv);

        setBgg();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Off:
                // The second argument is a position in the setting's value list, not minutes: "5
                // Minute" is index 3, so the value list must follow the row order.
                setSP("Off",0);
                setBG(Off_iv);
                break;
            case R.id.minute1:
                setSP("1 Minute",1);
                setBG(minute1_iv);
                break;
            case R.id.minute2:
                setSP("2 Minute",2);
                setBG(minute2_iv);
                break;
            case R.id.minute5:
                setSP("5 Minute",3);
                setBG(minute5_iv);
                break;
            default:
                break;
        }
    }
    
    public void setSP(String string,int i){
        SharedPreferencesUtils.put(this, "AutoPower", string);
        // Drops the first two characters and parses the rest as hex, e.g. "0x0C" gives "0C" and
        // 12; a non-hex remainder throws NumberFormatException after the label is already saved.
        int TmpSettingID = Integer.valueOf(m_xmlGategory.get(2).aryListGPXMLSettings.get(0).strXMLSettingID.substring(2).toString(), 16);
        // Parsed the same way; an i past the end of the value list throws
        // IndexOutOfBoundsException.
        int combo = Integer.valueOf(m_xmlGategory.get(2).aryListGPXMLSettings
                .get(0).aryListGPXMLValues.get(i).strXMLValueID.substring(2).toString(), 16);
        byte[] buf = new byte[1];
        // Only the low 8 bits survive the cast, so 0x1FF would be sent as 0xFF.
        buf[0] = (byte)combo;
        CamWrapper.getComWrapperInstance().GPCamSendSetParameter(TmpSettingID,
                1, buf);

        // Keeps the parsed menu's current value in step with what was sent, with a trailing space,
        // e.g. combo 2 becomes "0x02 ".
        m_xmlGategory.get(2).aryListGPXMLSettings
                .get(0).strXMLSettingDefaultValue = String.format("0x%02X ",combo);
    }
    
    
    /**
     * Clears all four first, so only the passed image stays on.
     */
    public void setBG(ImageView iv){
        Off_iv.setBackgroundResource(R.drawable.xiao_off);
        minute1_iv.setBackgroundResource(R.drawable.xiao_off);
        minute2_iv.setBackgroundResource(R.drawable.xiao_off);
        minute5_iv.setBackgroundResource(R.drawable.xiao_off);
        iv.setBackgroundResource(R.drawable.xiao_on);
    }
    
    
    public void setBgg(){
        // Falls back to "Off" when nothing is saved; a string matching no label leaves every
        // indicator as the layout draws it.
        Object object= SharedPreferencesUtils.get(this, "AutoPower", "Off");
        String auto_power= object+"";
        if (auto_power.equals("Off")) {
            Off_iv.setBackgroundResource(R.drawable.xiao_on);
            minute1_iv.setBackgroundResource(R.drawable.xiao_off);
            minute2_iv.setBackgroundResource(R.drawable.xiao_off);
            minute5_iv.setBackgroundResource(R.drawable.xiao_off);
        }else if (auto_power.equals("1 Minute")) {
            Off_iv.setBackgroundResource(R.drawable.xiao_off);
            minute1_iv.setBackgroundResource(R.drawable.xiao_on);
            minute2_iv.setBackgroundResource(R.drawable.xiao_off);
            minute5_iv.setBackgroundResource(R.drawable.xiao_off);
        }else if (auto_power.equals("2 Minute")) {
            Off_iv.setBackgroundResource(R.drawable.xiao_off);
            minute1_iv.setBackgroundResource(R.drawable.xiao_off);
            minute2_iv.setBackgroundResource(R.drawable.xiao_on);
            minute5_iv.setBackgroundResource(R.drawable.xiao_off);
        }else if (auto_power.equals("5 Minute")) {
            Off_iv.setBackgroundResource(R.drawable.xiao_off);
            minute1_iv.setBackgroundResource(R.drawable.xiao_off);
            minute2_iv.setBackgroundResource(R.drawable.xiao_off);
            minute5_iv.setBackgroundResource(R.drawable.xiao_on);
        }
    }
    	/**
	 * 点击屏幕关闭Activity
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The rows have click listeners and take their own taps, so only touches outside them
		// reach here; returning true consumes the event.
		finish();
		return true;
	}
}

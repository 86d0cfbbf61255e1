/*
 * Lets the user pick a loop recording length from six options, saves the choice and sends it to
 * the camera. onCreate requests camera mode 3 and calls init, which parses Menu.xml into
 * m_xmlGategory, wires the six rows and restores the highlight from the saved "LoopRecording"
 * label. A click calls setSP with a label and a value index, which saves the label, sends the
 * matching value of category 0, setting 1, and updates the parsed menu; setBG then marks the
 * chosen row. Labels written in onClick must match those compared in setBgg, or a saved choice
 * shows no highlight.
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
 * 循环录影设置
 */
public class LoopRecordingActivity extends AppCompatActivity implements View.OnClickListener{
	
	/**
	 * One indicator per row; setBG leaves exactly one showing xiao_on.
	 */
	private ImageView Off_iv,minute1_iv,minute2_iv,minute3_iv,minute5_iv,minute10_iv;
	private RelativeLayout Off,minute1,minute2,minute3,minute5,minute10;
	/**
	 * Static, so it outlives the activity and is reparsed on every init; setSP reads it only by
	 * fixed indices.
	 */
	private static ArrayList<GPXMLParse.GPXMLCategory> m_xmlGategory;  //解析Menu类型
    GPXMLParse m_GPXMLParse;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loop_recording);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// Sent before the menu is read or any view wired.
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
		minute3 = (RelativeLayout) findViewById(R.id.minute3);
		minute3.setOnClickListener(this);
		minute5 = (RelativeLayout) findViewById(R.id.minute5);
		minute5.setOnClickListener(this);
		minute10 = (RelativeLayout) findViewById(R.id.minute10);
		minute10.setOnClickListener(this);
		
		Off_iv = (ImageView) findViewById(R.id.Off_iv);
		minute1_iv = (ImageView) findViewById(R.id.minute1_iv);
		minute2_iv = (ImageView) findViewById(R.id.minute2_iv);
		minute3_iv = (ImageView) findViewById(R.id.minute3_iv);
		minute5_iv = (ImageView) findViewById(R.id.minute5_iv);
		minute10_iv = (ImageView) findViewById(R.id.minute10_iv);

		setBgg();
	}

	@Override
	public void onClick(View v) {
		// Each row maps to a label for storage and a value-list index from 0 to 5; the index is
		// the row position, so "10 Minute" is index 5, not 10.
		switch (v.getId()) {
		case R.id.Off:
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
		case R.id.minute3:
			setSP("3 Minute",3);
			setBG(minute3_iv);
			break;
		case R.id.minute5:
			setSP("5 Minute",4);
			setBG(minute5_iv);
			break;
		case R.id.minute10:
			setSP("10 Minute",5);
			setBG(minute10_iv);
			break;
		default:
			break;
		}
	}
	
	
	public void setSP(String string,int i){
		SharedPreferencesUtils.put(this, "LoopRecording", string);
		// Drops two leading characters and parses hex, e.g. "0x05" gives 5; non-hex text throws
		// NumberFormatException after the label is already stored.
		int TmpSettingID = Integer.valueOf(m_xmlGategory.get(0).aryListGPXMLSettings.get(1).strXMLSettingID.substring(2).toString(), 16);
		// Same parsing for the chosen value; a value list with fewer than six entries throws
		// IndexOutOfBoundsException for the later rows.
		int combo = Integer.valueOf(m_xmlGategory.get(0).aryListGPXMLSettings
				.get(1).aryListGPXMLValues.get(i).strXMLValueID.substring(2).toString(), 16);
		byte[] buf = new byte[1];
		// The cast keeps only the low 8 bits, e.g. 0x105 would be sent as 0x05.
		buf[0] = (byte)combo;
		CamWrapper.getComWrapperInstance().GPCamSendSetParameter(TmpSettingID,
				1, buf);

		// Records what was sent in the parsed menu, with a trailing space, e.g. combo 4 becomes
		// "0x04 ".
		m_xmlGategory.get(0).aryListGPXMLSettings
				.get(1).strXMLSettingDefaultValue = String.format("0x%02X ",combo);
	}
	
	
	/**
	 * Resets all six before lighting the passed one, so a previous choice never stays on.
	 */
	public void setBG(ImageView iv){
		Off_iv.setBackgroundResource(R.drawable.xiao_off);
		minute1_iv.setBackgroundResource(R.drawable.xiao_off);
		minute2_iv.setBackgroundResource(R.drawable.xiao_off);
		minute3_iv.setBackgroundResource(R.drawable.xiao_off);
		minute5_iv.setBackgroundResource(R.drawable.xiao_off);
		minute10_iv.setBackgroundResource(R.drawable.xiao_off);
		iv.setBackgroundResource(R.drawable.xiao_on);
	} 
	
	
	public void setBgg(){
		// Defaults to "Off" when no choice is saved; an unrecognised string leaves every indicator
		// as the layout draws it.
		Object object= SharedPreferencesUtils.get(this, "LoopRecording", "Off");
		String Recording= object+"";
		// Each branch sets all six images, so the result does not depend on their earlier state.
		if (Recording.equals("Off")) {
			Off_iv.setBackgroundResource(R.drawable.xiao_on);
			minute1_iv.setBackgroundResource(R.drawable.xiao_off);
			minute2_iv.setBackgroundResource(R.drawable.xiao_off);
			minute3_iv.setBackgroundResource(R.drawable.xiao_off);
			minute5_iv.setBackgroundResource(R.drawable.xiao_off);
			minute10_iv.setBackgroundResource(R.drawable.xiao_off);
		}else if (Recording.equals("1 Minute")) {
			Off_iv.setBackgroundResource(R.drawable.xiao_off);
			minute1_iv.setBackgroundResource(R.drawable.xiao_on);
			minute2_iv.setBackgroundResource(R.drawable.xiao_off);
			minute3_iv.setBackgroundResource(R.drawable.xiao_off);
			minute5_iv.setBackgroundResource(R.drawable.xiao_off);
			minute10_iv.setBackgroundResource(R.drawable.xiao_off);
		}else if (Recording.equals("2 Minute")) {
			Off_iv.setBackgroundResource(R.drawable.xiao_off);
			minute1_iv.setBackgroundResource(R.drawable.xiao_off);
			minute2_iv.setBackgroundResource(R.drawable.xiao_on);
			minute3_iv.setBackgroundResource(R.drawable.xiao_off);
			minute5_iv.setBackgroundResource(R.drawable.xiao_off);
			minute10_iv.setBackgroundResource(R.drawable.xiao_off);
		}else if (Recording.equals("3 Minute")) {
			Off_iv.setBackgroundResource(R.drawable.xiao_off);
			minute1_iv.setBackgroundResource(R.drawable.xiao_off);
			minute2_iv.setBackgroundResource(R.drawable.xiao_off);
			minute3_iv.setBackgroundResource(R.drawable.xiao_on);
			minute5_iv.setBackgroundResource(R.drawable.xiao_off);
			minute10_iv.setBackgroundResource(R.drawable.xiao_off);
		}else if (Recording.equals("5 Minute")) {
			Off_iv.setBackgroundResource(R.drawable.xiao_off);
			minute1_iv.setBackgroundResource(R.drawable.xiao_off);
			minute2_iv.setBackgroundResource(R.drawable.xiao_off);
			minute3_iv.setBackgroundResource(R.drawable.xiao_off);
			minute5_iv.setBackgroundResource(R.drawable.xiao_on);
			minute10_iv.setBackgroundResource(R.drawable.xiao_off);
		}else if (Recording.equals("10 Minute")) {
			Off_iv.setBackgroundResource(R.drawable.xiao_off);
			minute1_iv.setBackgroundResource(R.drawable.xiao_off);
			minute2_iv.setBackgroundResource(R.drawable.xiao_off);
			minute3_iv.setBackgroundResource(R.drawable.xiao_off);
			minute5_iv.setBackgroundResource(R.drawable.xiao_off);
			minute10_iv.setBackgroundResource(R.drawable.xiao_on);
		}
	}
	
	/**
	 * 点击屏幕关闭Activity
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taps on the rows go to their click listeners, so only touches elsewhere reach here;
		// returning true consumes the event.
		finish();
		return true;
	}
}

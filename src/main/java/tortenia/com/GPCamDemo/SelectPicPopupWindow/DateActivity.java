/*
 * Lets the user choose whether the camera prints nothing, the date, or date and time. onCreate
 * sets camera mode 3, then init parses Menu.xml, wires the three rows and restores the highlight
 * from the saved "Date" label. A click runs setingDate, which saves the label and sends the i-th
 * value of category 1, setting 1 as one byte; setBG then marks the row.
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
 * 打印日期
 */
public class DateActivity extends AppCompatActivity implements View.OnClickListener{
	
	private ImageView off_iv,date_iv,date_time_iv;
	private RelativeLayout off,date,date_time;
	/**
	 * Static, so the parsed menu outlives the activity and is reparsed on each init.
	 */
	private static ArrayList<GPXMLParse.GPXMLCategory> m_xmlGategory;  //解析Menu类型
    GPXMLParse m_GPXMLParse;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		CamWrapper.getComWrapperInstance().GPCamSendSetMode(3);

		init();
	}
	
	public void init() {
	
		m_GPXMLParse = new GPXMLParse();
		m_xmlGategory = m_GPXMLParse.GetGPXMLInfo(MyApp.getMenuDir() + "/Menu.xml");

		off=(RelativeLayout) findViewById(R.id.off);
		off.setOnClickListener(this);
		date=(RelativeLayout) findViewById(R.id.date);
		date.setOnClickListener(this);
		date_time=(RelativeLayout) findViewById(R.id.date_time);
		date_time.setOnClickListener(this);

		// The image uses R.id.Off_iv while its row uses R.id.off; both IDs must exist in
		// activity_date.
		off_iv=(ImageView) findViewById(R.id.Off_iv);
		date_iv=(ImageView) findViewById(R.id.date_iv);
		date_time_iv=(ImageView) findViewById(R.id.date_time_iv);
		
		setBgg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.off:
			// Index 0, 1 or 2 selects the entry in the setting's value list, so that list must
			// keep this order.
			setingDate("Off",0);
			setBG(off_iv);
			break;
		case R.id.date:
			setingDate("Date",1);
			setBG(date_iv);
			break;
		case R.id.date_time:
			setingDate("Date/Time",2);
			setBG(date_time_iv);
			break;
		default:
			break;
		}
	}
	
	
	public void setBG(ImageView iv){
		off_iv.setBackgroundResource(R.drawable.xiao_off);
		date_iv.setBackgroundResource(R.drawable.xiao_off);
		date_time_iv.setBackgroundResource(R.drawable.xiao_off);
		iv.setBackgroundResource(R.drawable.xiao_on);
	} 
	
	
	public void setBgg(){
		// Defaults to "Off"; only the exact labels written in onClick light an indicator.
		Object object= SharedPreferencesUtils.get(this, "Date", "Off");
		String date= object+"";
		if (date.equals("Off")) {
			off_iv.setBackgroundResource(R.drawable.xiao_on);
			date_iv.setBackgroundResource(R.drawable.xiao_off);
			date_time_iv.setBackgroundResource(R.drawable.xiao_off);
		}else if (date.equals("Date")) {
			off_iv.setBackgroundResource(R.drawable.xiao_off);
			date_iv.setBackgroundResource(R.drawable.xiao_on);
			date_time_iv.setBackgroundResource(R.drawable.xiao_off);
		}else if (date.equals("Date/Time")) {
			off_iv.setBackgroundResource(R.drawable.xiao_off);
			date_iv.setBackgroundResource(R.drawable.xiao_off);
			date_time_iv.setBackgroundResource(R.drawable.xiao_on);
		}
	}

	public void setingDate(String sting,int i){
		SharedPreferencesUtils.put(this, "Date", sting);

		// Cuts two leading characters and reads hex, e.g. "0x10" gives 16; bad text or a short
		// menu throws after the label is saved.
		int TmpSettingID = Integer.valueOf(m_xmlGategory.get(1).aryListGPXMLSettings.get(1).strXMLSettingID.substring(2).toString(), 16);
		int combo = Integer.valueOf(m_xmlGategory.get(1).aryListGPXMLSettings
				.get(1).aryListGPXMLValues.get(i).strXMLValueID.substring(2).toString(), 16);
		byte[] buf = new byte[1];
		// Narrowed to one byte, the length passed in the next call.
		buf[0] = (byte)combo;
		CamWrapper.getComWrapperInstance().GPCamSendSetParameter(TmpSettingID,
				1, buf);

		// Mirrors the sent value in the parsed menu, e.g. combo 1 becomes "0x01 ".
		m_xmlGategory.get(1).aryListGPXMLSettings
				.get(1).strXMLSettingDefaultValue = String.format("0x%02X ",combo);
	}
	
	/**
	 * 点击屏幕关闭Activity
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}

/*
 * Shows a yes/no prompt for syncing the camera's clock to the phone. On confirmation it packs the
 * current local time into a seven-byte buffer and sends it through CamWrapper. onCreate sends mode
 * 3, parses Menu.xml into the static category list and then binds the buttons. Unlike the other
 * prompts in this package, the parameter ID sent here is the fixed value 522. Declining, or a
 * touch that no view consumes, closes the screen without sending.
 */
package tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import tortenia.com.GPCamDemo.MyApp;
import tortenia.com.GPCamDemo.R;
import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 同步时间
 */
public class SyschroniztionTimeActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView set_no;
    private ImageView set_ok;
    private TextView set_title;

    /**
     * Static, so it is shared across instances and overwritten by each onCreate.
     */
    static private ArrayList<GPXMLParse.GPXMLCategory> m_xmlGategory;

    GPXMLParse m_GPXMLParse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syschroniztion_time);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        CamWrapper.getComWrapperInstance().GPCamSendSetMode(3);
        m_GPXMLParse = new GPXMLParse();
        String path = MyApp.getMenuDir();
        String pathTmp = String.format( path + "/Menu.xml");
        m_xmlGategory = m_GPXMLParse.GetGPXMLInfo(pathTmp);

        init();
    }

    public void init() {
        set_ok = findViewById(R.id.set_ok);
        set_ok.setOnClickListener(this);
        set_no = findViewById(R.id.set_no);
        set_no.setOnClickListener(this);
        set_title = findViewById(R.id.set_title);
        set_title.setText("是否同步小机时间");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.set_no:
                finish();
                break;
            case R.id.set_ok:

                byte[] bSettingValue = new byte[7];
                // Calendar.getInstance uses the device's default time zone and locale, so the
                // bytes describe local wall-clock time at the moment of the tap.
                Calendar cal = Calendar.getInstance();
                // Each field is narrowed to a byte. 2024 becomes 24, and a year past 2127 would
                // wrap negative because a byte holds only -128 to 127.
                byte year = (byte)(cal.get(Calendar.YEAR) - 2000); // ex: (0~99)
                byte month = (byte)(cal.get(Calendar.MONTH) + 1); // Calendar months are 0~11
                byte date = (byte)(cal.get(Calendar.DATE));
                // HOUR_OF_DAY gives 0 to 23, so 2 PM is sent as 14.
                byte hour = (byte)cal.get(Calendar.HOUR_OF_DAY);
                byte minute = (byte)cal.get(Calendar.MINUTE);
                byte second = (byte)cal.get(Calendar.SECOND);
                // The weekday byte is always 6. It is not taken from cal.
                byte dayOfWeek = 6;
                // The byte order is weekday, year, month, day, hour, minute, second. For
                // 2024-03-05 14:07:09 the buffer becomes {6, 24, 3, 5, 14, 7, 9}.
                bSettingValue[0] = dayOfWeek;
                bSettingValue[1] = year;
                bSettingValue[2] = month;
                bSettingValue[3] = date;
                bSettingValue[4] = hour;
                bSettingValue[5] = minute;
                bSettingValue[6] = second;

                // The length passed is the buffer's size of 7, so all seven packed bytes are
                // counted.
                CamWrapper.getComWrapperInstance().GPCamSendSetParameter(522, bSettingValue.length, bSettingValue);
                Toast.makeText(this, "小机的时间已同步！", Toast.LENGTH_LONG).show();

                finish();
                break;

            default:
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}

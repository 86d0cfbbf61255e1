/*
 * Prompts for a new camera Wi-Fi password, prefilled from SharedPreferences. On confirmation it
 * validates the digits, sends them as raw bytes through CamWrapper and saves them back to
 * preferences. onCreate sends mode 3, parses Menu.xml into the static category list and then runs
 * init to set up the buttons and the edit field. onClick takes the parameter ID from the second
 * setting of the fourth category. Every confirm closes the screen, whether the input passed or was
 * refused.
 */
package tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import tortenia.com.GPCamDemo.MyApp;
import tortenia.com.GPCamDemo.R;
import tortenia.com.GPCamDemo.Util.SharedPreferencesUtils;
import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改Wifi密码
 */
public class WifiPsdActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView set_no;
    private ImageView set_ok;
    private TextView set_title;
    private EditText set_et;

    /**
     * Static, so it is shared across instances and replaced by each onCreate.
     */
    static private ArrayList<GPXMLParse.GPXMLCategory> m_xmlGategory;

    GPXMLParse m_GPXMLParse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_name);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        CamWrapper.getComWrapperInstance().GPCamSendSetMode(3);
        m_GPXMLParse = new GPXMLParse();
        String path = MyApp.getMenuDir();
        String pathTmp = String.format( path + "/Menu.xml");
        // onClick reads the fourth category's second setting, so a shorter menu makes it throw
        // IndexOutOfBoundsException.
        m_xmlGategory = m_GPXMLParse.GetGPXMLInfo(pathTmp);

        init();
    }

    public void init() {
        set_ok = findViewById(R.id.set_ok);
        set_ok.setOnClickListener(this);
        set_no = findViewById(R.id.set_no);
        set_no.setOnClickListener(this);
        set_title = findViewById(R.id.set_title);
        set_title.setText("请输入WIFI密码");

        set_et = findViewById(R.id.set_et);
        // Limits typing to 5 characters. With the length check in onClick, only exactly 5
        // characters can be sent.
        set_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        // Prefills the value stored under "wifiPsd", or the default given here when none is saved.
        set_et.setText(""+SharedPreferencesUtils.get(WifiPsdActivity.this,"wifiPsd","12345"));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.set_no:
                finish();
                break;
            case R.id.set_ok:
                // Strips the first two characters and parses the remainder as hex. Non-hex text
                // throws NumberFormatException.
                int iSettingIDInt = Integer.valueOf(m_xmlGategory.get(3).aryListGPXMLSettings.get(1).strXMLSettingID.substring(2).toString(), 16);
                // The count is capped at 8 and otherwise equals the text length. "24680" yields 5
                // and a 5-byte buffer.
                int sizeStrID = 8;
                int mLength = 0;
                if (set_et.getText().length() < 8){
                    sizeStrID = set_et.getText().length();
                }
                mLength = sizeStrID;
                byte[] bSettingValue = new byte[mLength];
                String wifiPsd = set_et.getText()+"";
                // The deprecated getBytes overload keeps only the low 8 bits of each char. That is
                // exact for the digits the regex below accepts.
                wifiPsd.getBytes(0, sizeStrID, bSettingValue, 0);
                // The length test comes first. "1234" is refused here before the digit check runs.
                if (set_et.getText().length()<5){
                    Toast.makeText(this,"修改失败!wifi密码长度需5位",Toast.LENGTH_LONG).show();
                }else {
                    // The whole text must be digits, so "12a45" is refused and "24680" is sent.
                    final String regex="[0-9]*";
                    final Pattern p= Pattern.compile(regex);
                    final Matcher m=p.matcher(set_et.getText());
                    if (m.matches())
                    {
                        CamWrapper.getComWrapperInstance().GPCamSendSetParameter(iSettingIDInt, sizeStrID, bSettingValue);
                        // Storing only after a send keeps the prefill equal to the last accepted
                        // password.
                        SharedPreferencesUtils.put(WifiPsdActivity.this,"wifiPsd",set_et.getText());
                        Toast.makeText(this,"修改成功!",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this,"密码需5位的数字组成!",Toast.LENGTH_LONG).show();
                    }
                }

                // Runs after both success and refusal, so refused input closes the prompt as well.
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

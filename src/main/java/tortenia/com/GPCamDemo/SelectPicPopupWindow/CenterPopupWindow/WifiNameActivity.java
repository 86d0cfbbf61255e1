/*
 * Prompts for a new camera Wi-Fi name, prefilled from SharedPreferences. On confirmation it
 * validates the text, sends it as raw bytes through CamWrapper and saves it back to preferences.
 * onCreate sends mode 3, parses Menu.xml into the static category list and then runs init, which
 * sets up the buttons and the edit field. onClick takes the parameter ID from the first setting of
 * the fourth category. The screen closes after every confirm, whether the input was accepted or
 * rejected.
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
 * 修改Wifi名称
 */
public class WifiNameActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView set_no;
    private ImageView set_ok;
    private TextView set_title;
    private EditText set_et;

    /**
     * Static, so it is shared by instances, and each onCreate overwrites it with the newly parsed
     * menu.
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
        // onClick reads index 3 of this list, so a menu with fewer than four categories makes it
        // throw IndexOutOfBoundsException.
        m_xmlGategory = m_GPXMLParse.GetGPXMLInfo(pathTmp);

        init();
    }

    public void init() {
        set_ok = findViewById(R.id.set_ok);
        set_ok.setOnClickListener(this);
        set_no = findViewById(R.id.set_no);
        set_no.setOnClickListener(this);
        set_title = findViewById(R.id.set_title);
        set_title.setText("请输入WIFI名称");

        set_et = findViewById(R.id.set_et);
        // Limits typing to 6 characters. Combined with the length check in onClick, only input of
        // exactly 6 characters can be sent.
        set_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Shows the last name saved under "wifiName", or the default given here when none is
        // stored. The empty-string concatenation turns the returned Object into text.
        set_et.setText(""+SharedPreferencesUtils.get(WifiNameActivity.this,"wifiName","GoPlusCam"));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.set_no:
                finish();
                break;
            case R.id.set_ok:
                // Removes the two-character prefix and parses the rest as hex. A non-hex remainder
                // throws NumberFormatException.
                int iSettingIDInt = Integer.valueOf(m_xmlGategory.get(3).aryListGPXMLSettings.get(0).strXMLSettingID.substring(2).toString(), 16);
                // The byte count is capped at 8 and otherwise equals the text length. "cam_01"
                // gives 6 and a 6-byte buffer.
                int sizeStrID = 8;
                int mLength = 0;
                if (set_et.getText().length() < 8){
                    sizeStrID = set_et.getText().length();
                }
                mLength = sizeStrID;
                byte[] bSettingValue = new byte[mLength];
                String wifiName = set_et.getText()+"";
                // This deprecated String.getBytes overload copies only the low 8 bits of each char
                // from indexes 0 to sizeStrID-1. The regex below limits accepted input to ASCII,
                // for which that is the whole character.
                wifiName.getBytes(0, sizeStrID, bSettingValue, 0);
                // Length is checked before content. "cam01" (5 characters) is rejected here
                // without reaching the regex.
                if (set_et.getText().length()<6){
                    Toast.makeText(this,"修改失败!wifi名长度需6位!",Toast.LENGTH_LONG).show();
                }else {
                    // matches requires the whole text to fit, so "cam-01" fails because of the
                    // hyphen, while "Cam_01" passes.
                    final String regex="[0-9a-zA-Z_]*";
                    final Pattern p= Pattern.compile(regex);
                    final Matcher m=p.matcher(set_et.getText());
                    if (m.matches())
                    {
                        CamWrapper.getComWrapperInstance().GPCamSendSetParameter(iSettingIDInt, sizeStrID, bSettingValue);
                        // Saving only after a send means the next prefill shows the last name that
                        // passed validation.
                        SharedPreferencesUtils.put(WifiNameActivity.this,"wifiName",set_et.getText());
                        Toast.makeText(this,"修改成功！",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this,"wifi名需6位的数字或者字母组成！",Toast.LENGTH_LONG).show();
                    }
                }

                // Runs on both the success and the rejection paths, so a rejected name closes the
                // prompt and must be re-entered.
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

/*
 * Shows one string resource as padded text in a scroll view built in code, with no layout file;
 * subclasses change only the text through getTextId.
 */
package tortenia.com.GPCamDemo;

import android.content.Context;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a page of text: how to use the app.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Padding of 16 dp: 32 px at density 2.
        int padding = Storage.dip2px(this, 16);
        text.setPadding(padding, padding, padding, padding);
        text.setText(getTextId());
        ScrollView page = new ScrollView(this);
        page.addView(text);
        setContentView(page);
    }

    protected int getTextId() {
        return R.string.help_text;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources load in Chinese when nLanguage is 1, otherwise English.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApp.nLanguage == 1 ? "zh" : "en"));
    }
}

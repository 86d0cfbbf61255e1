// Stand-in for androidx.appcompat's AppCompatActivity, which no reachable registry serves as a jar:
// the app's screens run on the framework Activity through FragmentActivity.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}

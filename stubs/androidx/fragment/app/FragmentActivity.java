// Stand-in for androidx.fragment's FragmentActivity, which no reachable registry serves as a jar:
// the app's activities hand on to the framework Activity, whose fragment manager hosts the
// framework fragments that androidx.fragment.app.Fragment extends here.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}

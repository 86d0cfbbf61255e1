// Stand-in for androidx.fragment's Fragment, which no reachable registry serves as a jar: it hands
// on to the framework Fragment, which has every member the app's fragments use.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}

package tortenia.com.GPCamDemo;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

/**
 * Runs onGranted when the activity holds all the permissions, asking for them first when it does
 * not, and onDenied when they are refused.
 */
public class PermissionAsker {

    private static final String TAG = "PermissionAsker";

    private final int requestCode;
    private final Runnable onGranted;
    private final Runnable onDenied;

    public PermissionAsker(int requestCode, Runnable onGranted, Runnable onDenied) {
        this.requestCode = requestCode;
        this.onGranted = onGranted;
        this.onDenied = onDenied;
    }

    public void askPermission(Activity activity, String... permissions) {
        boolean granted = true;
        for (String permission : permissions)
            granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            onGranted.run();
            return;
        }
        // The activity does not pass permission results on, so a fragment without a view asks
        // and receives the answer.
        ResultFragment fragment = new ResultFragment();
        fragment.asker = this;
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.requestPermissions(permissions, requestCode);
    }

    public static class ResultFragment extends Fragment {
        PermissionAsker asker;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commit();
            if (asker == null || requestCode != asker.requestCode)
                return;
            boolean granted = grantResults.length > 0;
            for (int result : grantResults)
                granted &= result == PackageManager.PERMISSION_GRANTED;
            (granted ? asker.onGranted : asker.onDenied).run();
        }
    }
}

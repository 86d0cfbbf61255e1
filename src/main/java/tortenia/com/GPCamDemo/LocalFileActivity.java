package tortenia.com.GPCamDemo;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import tortenia.com.GPCamDemo.Fragment.LocalAVFragment;
import tortenia.com.GPCamDemo.Fragment.LocalPhotoFragment;

/**
 * The phone's photos and videos: one of the two file fragments at a time, switched by the two
 * buttons on top. Back leaves through the fragment's exit.
 */
public class LocalFileActivity extends AppCompatActivity {

    /**
     * Static because the fragments hand it to instances they create themselves.
     */
    private static Handler mHandler;

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file);
        findViewById(R.id.but_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new LocalPhotoFragment());
            }
        });
        findViewById(R.id.but_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new LocalAVFragment());
            }
        });
        if (savedInstanceState == null)
            show(new LocalPhotoFragment());
    }

    /**
     * The fragment's exit closes an open photo or video back to the grid, and leaves the grid for
     * the live screen.
     */
    @Override
    public void onBackPressed() {
        View exit = findViewById(R.id.but_exit);
        if (exit != null)
            exit.performClick();
        else
            super.onBackPressed();
    }

    private void show(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApp.nLanguage == 1 ? "zh" : "en"));
    }
}

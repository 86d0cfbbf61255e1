/*
 * Shows a loading panel. The constructor inflates the loading_dialog layout into this
 * LinearLayout, puts MyApp.TitleView into its text view, and starts the loading animation on its
 * image.
 */
package tortenia.com.GPCamDemo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WaitView extends LinearLayout {
    private ImageView spaceshipImage;
    private TextView TitleViewA;

    Animation hyperspaceJumpAnimation;

    /**
     * The (Context, AttributeSet) signature lets Android build this view when it is declared in an
     * XML layout.
     */
    public WaitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // view多样的被捆绑在Layout中，我们需要使用一个LayoutInfalter来将一个
        // layout转换成view。
        LayoutInflater.from(context).inflate(R.layout.loading_dialog, this);

        TitleViewA = (TextView) findViewById(R.id.tipTextView);
        TitleViewA.setText(MyApp.TitleView);


        spaceshipImage = (ImageView)findViewById(R.id.img);

        // Load the animation like this


        hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
    }
    /**
     * The two overloads differ only in taking literal text or a string resource id.
     */
    private void setTitleView(String title) {
        TitleViewA.setText(title);
    }

    private void setTitleView(int titleID) {
        TitleViewA.setText(titleID);
    }
}

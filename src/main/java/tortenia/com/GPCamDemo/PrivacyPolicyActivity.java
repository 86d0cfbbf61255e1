package tortenia.com.GPCamDemo;

/**
 * Shows the privacy policy.
 */
public class PrivacyPolicyActivity extends HelpActivity {

    @Override
    protected int getTextId() {
        return R.string.privacy_text;
    }
}

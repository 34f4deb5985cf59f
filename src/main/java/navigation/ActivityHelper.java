package navigation;

import android.app.Activity;
import android.content.Intent;

/**
 * Moves from one of the app's screens to another: the new screen takes the place of the current
 * one, which is why the screens opened this way start their parent again on back and up.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void launch(Intent intent) {
        activity.startActivity(intent);
        activity.finish();
    }
}

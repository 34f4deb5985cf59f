package navigation;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the app's screens from another screen.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void launch(Intent intent) {
        activity.startActivity(intent);
    }
}

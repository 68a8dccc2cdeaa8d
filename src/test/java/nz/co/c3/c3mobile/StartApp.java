/*
 * Walks the app's start-up chain in Robolectric. It resolves the launcher activity for the app's
 * package, builds it through the full lifecycle, and prints its title and visible text. It then
 * follows the activity that screen started, until one starts nothing. The data service is started
 * first and stopped in the finally block, even when a screen fails to build.
 */
package nz.co.c3.c3mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dataservice.DataService;

/**
 * Starts the app in Robolectric as Android's launcher does, against the stand-in data service, and
 * prints each screen it opens. Not in the default suite; run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        DataService service = StandIn.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            while (intent != null) {
                // The first intent is resolved through its launcher category and package; later
                // intents come from the activity just shown.
                ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
                // Sets the component explicitly, so the built activity receives an intent that
                // names the class it was resolved to.
                intent.setClassName(info.packageName, info.name);
                Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
                System.out.println("== " + info.name + " \"" + activity.getTitle() + "\"");
                print(activity.getWindow().getDecorView());
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            service.stop();
        }
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (hint: " + text.getHint() + ")";
            // Labels with neither text nor hint are left out of the output.
            if (text.length() > 0 || !hint.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText() + hint);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

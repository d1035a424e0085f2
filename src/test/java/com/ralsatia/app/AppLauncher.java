package com.ralsatia.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (not a test: surefire runs it only when named): starts the manifest's
 * launcher activity as Android would, lets its background work finish, prints the texts on screen
 * and writes the screenshot given by -Dscreenshot (default target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Uses the manifest's launcher intent rather than a fixed class, so a different launcher
        // activity is picked up with no change here.
        Intent launch = packageManager.getLaunchIntentForPackage("com.ralsatia.app");
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Returns once the main looper has had 1.5 s with nothing to run, or after 30 s at most.
        Host.settle(1500, 30000);
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : Host.texts(activity)) System.out.println(text);
        String file = System.getProperty("screenshot", "target/screenshot.png");
        Host.screenshot(activity, file);
        System.out.println("== screenshot: " + file);
    }
}

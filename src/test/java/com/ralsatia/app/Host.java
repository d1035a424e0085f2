package com.ralsatia.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start command: lets background work finish, reads the texts on
 * screen and draws a screenshot.
 */
public final class Host {

    private Host() {
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Idles before each check, so results posted by background tasks are delivered before
            // the condition is read.
            idle();
            if (condition.getAsBoolean()) return true;
            SystemClock.sleep(20);
        }
        // One last run and check after the deadline, so a condition met during the final sleep
        // still counts.
        idle();
        return condition.getAsBoolean();
    }

    /** Runs the main looper until nothing more is posted for a while (background work done). */
    public static void settle(long quietMillis, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        long quietSince = System.currentTimeMillis();
        // Example: settle(1500, 30000) returns no sooner than 1.5 s after the looper last had
        // work, and by 30 s at most.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMillis) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                idle();
                // Any pending work restarts the quiet window.
                quietSince = System.currentTimeMillis();
            }
            SystemClock.sleep(20);
        }
    }

    /**
     * Runs what the main looper holds. ButterKnife's click listeners ignore clicks until a post of
     * theirs runs; a looper reset between tests drops that post, so its flag is set again here.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** The dialog on top, if one is showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog already dismissed; the isShowing check makes null
        // mean nothing is on screen.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The visible texts of the activity and of the dialog on top of it, in screen order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = dialog();
        if (dialog != null) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextViews with no text, empty EditTexts included, are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the activity, and the dialog on top of it, into a PNG file. */
    public static void screenshot(Activity activity, String file) throws Exception {
        // A dialog just shown is laid out at the next frame: that frame comes first.
        waitFor(() -> dialog() == null || !dialog().getWindow().getDecorView().isLayoutRequested(), 2000);
        View decor = activity.getWindow().getDecorView();
        // Sized from the decor's layout; createBitmap throws if the activity has not been laid out
        // and its width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Black at alpha 120 of 255 dims the activity under the dialog.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.save();
            // Centres the dialog: for a 1080-wide screen and a 900-wide dialog it starts at x =
            // 90.
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

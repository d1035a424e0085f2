/*
 * Shows Material snackbars on an activity, hiding the soft keyboard just before each one appears.
 * Every variant anchors the bar to the first child of the activity's content frame. The id-based
 * overloads resolve their strings and delegate to the String form, which wraps any action so that
 * the bar is dismissed after the caller's listener runs. The showAndKeep variant that takes a
 * listener returns the Snackbar so the caller can control it later.
 */
package com.ralsatia.app.tools;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.snackbar.Snackbar;

public final class EasySnackBar {
    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT;
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;
    public static final int LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE;

    public static void show(Activity activity, int messageId, int duration) {
        show(activity, activity.getString(messageId), duration, null, null);
    }

    public static void show(Activity activity, String text, int duration) {
        show(activity, text, duration, null, null);
    }

    public static Snackbar showAndKeep(Activity activity, String text, int duration, String action, View.OnClickListener actionListener) {
        // The anchor is the first child of the content frame, which must be a ViewGroup or the
        // cast fails.
        Snackbar snackbar = Snackbar
                .make(((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)), text, duration);

        if (action != null)
            snackbar.setAction(action, actionListener);

        hideKeyboard(activity);
        snackbar.show();
        return snackbar;
    }

    public static void show(Activity activity, int messageId, int duration, int actionId, final View.OnClickListener actionListener) {
        show(activity, activity.getString(messageId), duration, activity.getString(actionId), actionListener);
    }

    public static void show(Activity activity, String text, int duration, String action, final View.OnClickListener actionListener) {
        final Snackbar snackbar = Snackbar
                .make(((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)), text, duration);

        if (action != null)
            snackbar.setAction(action, view -> {
                actionListener.onClick(view);
                snackbar.dismiss();
            });

        hideKeyboard(activity);
        snackbar.show();
    }

    public static void showAndKeep(Activity activity, int messageId, int actionId) {
        showAndKeep(activity, activity.getString(messageId), activity.getString(actionId));
    }

    public static void showAndKeep(Activity activity, String text, String action) {
        // An empty listener plus LENGTH_INDEFINITE keeps the bar up until its action is tapped,
        // which dismisses it through the wrapper.
        show(activity, text, LENGTH_INDEFINITE, action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    private static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // When no view has focus, a new View stands in, so getWindowToken still has a receiver.
        imm.hideSoftInputFromWindow(
                (activity.getCurrentFocus() != null ? activity.getCurrentFocus() : new View(activity)).getWindowToken()
                ,0);
    }
}

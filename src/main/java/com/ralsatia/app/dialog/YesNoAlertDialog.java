package com.ralsatia.app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralsatia.app.R;

/**
 * Yes/no question dialog. "yes" reports true; "cancel", and closing a cancelable dialog with back
 * or an outside tap, report false.
 */
public class YesNoAlertDialog
{
    public interface OnSelectionListener {
        public void onConfirm(Boolean selection);
    }

    /**
     * Asks the message with the icon in the app's yes/no layout.
     */
    public static void show(Activity context, int message, int icon, boolean cancelable, final OnSelectionListener listener)
    {
        // Uses the app's default yes/no layout.
        show(context, R.layout.dialog_yes_no, message, icon, cancelable, listener);
    }

    /**
     * Asks with the given layout, which must hold the "yes" and "cancel" buttons. A message or
     * icon of 0 leaves the layout's own text or image (the layout then needs no "text" or "icon"
     * view).
     */
    public static void show(Activity context, int layoutId, int message, int icon, boolean cancelable, final OnSelectionListener listener)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // When true, back or an outside tap cancels the dialog, and the cancel listener below
        // reports false.
        builder.setCancelable(cancelable);

        View layout = context.getLayoutInflater().inflate(layoutId, null);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // With 0 the lookup is skipped, so a layout without a "text" view works.
        if (message != 0)
            ((TextView) layout.findViewById(R.id.text)).setText(message);

        if (icon != 0)
            ((ImageView) layout.findViewById(R.id.icon)).setImageResource(icon);

        layout.findViewById(R.id.yes).setOnClickListener(v -> {

            // The listener runs before dismiss.
            listener.onConfirm(true);

            dialog.dismiss();
        });

        layout.findViewById(R.id.cancel).setOnClickListener(v -> {

            listener.onConfirm(false);

            dialog.dismiss();
        });

        // dismiss() does not fire the cancel listener, so each way out reports exactly one answer.
        dialog.setOnCancelListener(d -> listener.onConfirm(false));

        dialog.show();
    }
}

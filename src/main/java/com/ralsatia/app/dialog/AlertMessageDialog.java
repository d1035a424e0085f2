/*
 * Shows a one-button message dialog built from the dialog_message layout. The given text goes in
 * the text view. The yes button reports true to the listener and then dismisses, and the cancel
 * button is hidden.
 */
package com.ralsatia.app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralsatia.app.R;

public class AlertMessageDialog
{
    static int message = R.string.confirm_remove_item;

    public interface OnSelectionListener {
        public void onConfirm(Boolean selection);
    }

    public static void show(Activity context, String message, final OnSelectionListener listener)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Makes the dialog non-cancelable, so back or an outside tap does not close it.
        // This leaves the listener as the only way out.
        builder.setCancelable(false);

        View layout = context.getLayoutInflater().inflate(R.layout.dialog_message, null);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();

        // A transparent window background lets the inflated layout's own background define what
        // the user sees.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtMessage = (TextView) layout.findViewById(R.id.text);

        txtMessage.setText(message);

        layout.findViewById(R.id.yes).setOnClickListener(v -> {

            // The listener is called without a null check, so callers must pass one.
            listener.onConfirm(true);

            dialog.dismiss();

        });

        // INVISIBLE rather than GONE keeps the cancel button's space, so the layout does not
        // shift.
        layout.findViewById(R.id.cancel).setVisibility(View.INVISIBLE);

        dialog.show();
    }
}

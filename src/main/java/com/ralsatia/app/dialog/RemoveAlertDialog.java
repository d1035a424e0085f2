/*
 * Shows the cart-item removal question in the dialog_message layout. Its yes and cancel buttons
 * report true or false to the listener and then close the dialog.
 */
package com.ralsatia.app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralsatia.app.R;

/**
 * Asks whether to remove an item from the cart. "yes" reports true and "cancel" false.
 */
public class RemoveAlertDialog
{
    /**
     * Text resource shown by every call. It is static and non-final, so a change here affects
     * later dialogs.
     */
    static int message = R.string.confirm_remove_item;

    public interface OnSelectionListener {
        public void onConfirm(Boolean selection);
    }

    public static void show(Activity context, final OnSelectionListener listener)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Back presses and outside taps do not close the dialog, so it ends through yes or cancel.
        builder.setCancelable(false);

        View layout = context.getLayoutInflater().inflate(R.layout.dialog_message, null);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();

        // The transparent window background lets the layout's own shape and margins show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtMessage = (TextView) layout.findViewById(R.id.text);

        txtMessage.setText(message);

        layout.findViewById(R.id.yes).setOnClickListener(v -> {

            // The listener runs before dismiss, while the dialog is still on screen.
            listener.onConfirm(true);

            dialog.dismiss();
        });

        layout.findViewById(R.id.cancel).setOnClickListener(v -> {

            listener.onConfirm(false);

            dialog.dismiss();
        });

        dialog.show();
    }
}

/*
 * Shows a non-cancelable order-result dialog from dialog_order_success, with a message and either
 * a single yes button or a goCart and cancel pair, chosen by confirmButton. Yes and goCart report
 * true to the listener, cancel reports false, and each then dismisses. The shorter overload passes
 * a null button text, which leaves the layout's own goCart label.
 */
package com.ralsatia.app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralsatia.app.R;

public class OrderSuccessDialog
{
    static int message = R.string.confirm_remove_item;

    public interface OnSelectionListener {
        public void onConfirm(Boolean selection);
    }

    public static void show(Activity context, boolean confirmButton, String message, final OnSelectionListener listener)
    {
        show(context, confirmButton, message, null, listener);
    }

    public static void show(Activity context, boolean confirmButton, String message, String buttonText, final OnSelectionListener listener)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(false);

        View layout = context.getLayoutInflater().inflate(R.layout.dialog_order_success, null);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtMessage = (TextView) layout.findViewById(R.id.text);

        txtMessage.setText(message);

        // buttonText only relabels goCart, so it has no visible effect when confirmButton is true
        // and goCart is gone.
        if(buttonText != null)
        {
            ((TextView) layout.findViewById(R.id.goCart)).setText(buttonText);
        }

        if(confirmButton)
        {
            // With confirmButton true, yes is shown, goCart is removed from the layout, and cancel
            // is hidden but keeps its space. With false, yes and goCart swap and cancel is shown.
            layout.findViewById(R.id.yes).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.goCart).setVisibility(View.GONE);
            layout.findViewById(R.id.cancel).setVisibility(View.INVISIBLE);

        }else
        {
            layout.findViewById(R.id.yes).setVisibility(View.GONE);
            layout.findViewById(R.id.goCart).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
        }

        // All three buttons get listeners even when hidden. The listener is called without a null
        // check, so callers must pass one.
        layout.findViewById(R.id.yes).setOnClickListener(v -> {

            listener.onConfirm(true);

            dialog.dismiss();

        });

        layout.findViewById(R.id.goCart).setOnClickListener(v -> {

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

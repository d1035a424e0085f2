/*
 * Shows an error either as a persistent snackbar or as a non-cancelable one-button dialog,
 * depending on the static withSnackBar flag. The overloads that take resource ids resolve them to
 * strings and pass them on to the final String overload. That overload inflates dialog_error, sets
 * the message and button text, and on tap calls the optional listener with true before dismissing.
 * Only the overloads with two or three arguments check the flag; those with a listener argument
 * always build the dialog.
 */
package com.ralsatia.app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralsatia.app.R;
import com.ralsatia.app.tools.EasySnackBar;

public class ErrorMessageDialog
{
    static int message = R.string.confirm_remove_item;
    /**
     * A static boolean with default false; while it is false, every overload shows the dialog.
     */
    static boolean withSnackBar;

    public interface OnSelectionListener {
        public void onConfirm(Boolean selection);
    }

    public static void show(Activity context, int message)
    {
        if(withSnackBar)
            EasySnackBar.showAndKeep(context, message, 0);
        else
            show(context, message, R.string.accept, null);
    }

    public static void show(Activity context, int message, int buttonText)
    {
        if(withSnackBar)
            EasySnackBar.showAndKeep(context, message, buttonText);
        else
            show(context, message, buttonText, null);
    }

    public static void show(Activity context, int message, int buttonText, final OnSelectionListener listener)
    {
        // Resolves both ids with getString, then bypasses the snackbar check.
        show(context, context.getString(message), context.getString(buttonText), listener);
    }

    public static void show(Activity context, String message, int buttonText, final OnSelectionListener listener)
    {
        show(context, message, context.getString(buttonText), listener);
    }

    public static void show(Activity context, String message, String buttonText)
    {
        if(withSnackBar)
        {

            EasySnackBar.showAndKeep(context, message, buttonText);

        }else
        {
            show(context, message, buttonText, null);
        }
    }

    public static void show(Activity context, String message, String buttonText, final OnSelectionListener listener)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(false);

        View layout = context.getLayoutInflater().inflate(R.layout.dialog_error, null);

        builder.setView(layout);

        final AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtMessage = (TextView) layout.findViewById(R.id.message);

        txtMessage.setText(message);

        layout.findViewById(R.id.accept).setOnClickListener(v -> {

            // The listener is optional here; with null, the tap only dismisses.
            if (listener != null)
                listener.onConfirm(true);

            dialog.dismiss();
        });

        ((Button) layout.findViewById(R.id.accept)).setText(buttonText);

        // Because the dialog is non-cancelable, the accept button is the only way to close it.
        dialog.show();
    }
}

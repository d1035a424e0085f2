package com.ralsatia.app.tools;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Static helpers that route every overload into the seven-argument show method.
 */
public final class EasyAlertDialog {

    /**
     * Mostrar mensaje en un AlertDialog
     */
    public static void show ( Context context, int stringId ) {
        // A null title means the dialog is shown without one.
        show ( context, null, context.getString ( stringId ), null, null, null, null );
    }

    /**
     * Mostrar mensaje en un AlertDialog
     */
    public static void show ( Context context, int stringTitleId, int stringId ) {
        show ( context, context.getString ( stringTitleId ), context.getString ( stringId ), null, null, null, null );
    }

    /**
     * Mostrar mensaje en un AlertDialog acompañado de una acción al dar click sobre el botón positivo
     */
    public static void show ( Context context, int stringId, int actionId, DialogInterface.OnClickListener actionListener ) {
        show ( context, null, context.getString ( stringId ), context.getString ( actionId ), actionListener, null, null );
    }

    /**
     * Mostrar mensaje en un AlertDialog acompañado de dos acciones al dar click sobre ambos botones
     */
    public static void show ( Context context, int stringId, int actionPositiveId, DialogInterface.OnClickListener actionPositiveListener,
                              int actionNegativeId, DialogInterface.OnClickListener actionNegativeListener ) {
        show ( context, null, context.getString ( stringId ), context.getString ( actionPositiveId ), actionPositiveListener, context.getString ( actionNegativeId ), actionNegativeListener );
    }

    /**
     * Mostrar mensaje en un AlertDialog
     */
    public static void show ( Context context, String text ) {
        show ( context, null, text, null, null, null, null );
    }

    /**
     * Mostrar mensaje en un AlertDialog
     */
    public static void show ( Context context, String title, String text ) {
        show ( context, title, text, null, null, null, null );
    }

    /**
     * Método principal de creación del AlertDialog
     */
    public static void show ( Context context, String title, String text, String actionPositive, DialogInterface.OnClickListener actionPositiveListener,
                              String actionNegative, DialogInterface.OnClickListener actionNegativeListener ) {
        // Builder del AlertDialog de AppCompat
        AlertDialog.Builder alert = new AlertDialog.Builder ( context );

        // The title is only set when one is given.
        if ( title != null )
            alert.setTitle ( title );

        alert.setMessage ( text );

        // A positive button is always present. If the label or the listener is missing, a default
        // OK button that does nothing is used.
        if ( actionPositive != null && actionPositiveListener != null )
            alert.setPositiveButton( actionPositive, actionPositiveListener );
        else
            alert.setPositiveButton (
                    context.getString ( android.R.string.ok ),
                    ( d, w ) -> {
                    } );

        // The negative button needs both a label and a listener, otherwise it is left out.
        if ( actionNegative != null && actionNegativeListener != null )
            alert.setNegativeButton ( actionNegative, actionNegativeListener );

        // Must be called on the UI thread with a context that can show windows, such as an
        // Activity.
        alert.create ().show ();
    }
}

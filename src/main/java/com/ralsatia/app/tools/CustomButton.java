/*
 * Turns a button into a one-shot trigger: it listens to its own clicks, lets only the first one
 * through to the MyCustomListener, and then disables itself until resetButton is called. Callers
 * set the listener with setCustomListener before the first tap, and they call resetButton when the
 * triggered work is done; otherwise the button stays disabled.
 */
package com.ralsatia.app.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

public class CustomButton extends AppCompatButton implements View.OnClickListener {
    private Context context;
    /**
     * This flag is true from the forwarded click until resetButton, and it guards against taps
     * that arrive before the disabled state takes effect.
     */
    private Boolean mIsButtonClicked = false;
    private MyCustomListener mOriginalListener;
    private AlertDialog dialog;

    public CustomButton(Context context) {
        super(context);
        this.context=context;
        // Registering the button as its own listener routes every tap through the gate in onClick.
        super.setOnClickListener(this);
        dialog = new AlertDialog.Builder(this.context)
                .setCancelable(false)
                .setMessage("Loading...").create();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        super.setOnClickListener(this);
        dialog = new AlertDialog.Builder(this.context)
                .setCancelable(false)
                .setMessage("Loading...").create();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        super.setOnClickListener(this);
        dialog = new AlertDialog.Builder(this.context)
                .setCancelable(false)
                .setMessage("Loading...").create();
    }

    @Override
    public void onClick(View view) {
        // Solo se atiende el primer click hasta que se reinicie el botón
        if (!mIsButtonClicked) {
            mIsButtonClicked = true;
            view.setEnabled(false);
            mOriginalListener.myOnClick(view);
        } else {
            LogWriter.i("Se esta presionando el botonOneOnclick");
        }


    }

    /**
     * Re-enables the view and clears the flag, so the next tap is forwarded again.
     */
    public void resetButton(){
        setEnabled(true);
        mIsButtonClicked = false;
    }

    public void setCustomListener(MyCustomListener mCustomListener) {
        mOriginalListener = mCustomListener;
    }

    public interface MyCustomListener {
        void myOnClick(View view);
    }
}

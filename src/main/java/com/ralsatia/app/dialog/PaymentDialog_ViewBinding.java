/*
 * Looks up the payment dialog's checkboxes, confirm button, gift card inputs, and status and
 * amount labels in a view tree, then stores them in the dialog's fields. unbind clears them again.
 * All binding happens in the constructors, so a binding is usable as soon as it is built. unbind
 * may run once: after it, the dialog's fields are null and a second call throws. Every lookup is
 * required, so the dialog's layout must already be in place.
 */
package com.ralsatia.app.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

@SuppressWarnings("all")
public class PaymentDialog_ViewBinding implements Unbinder {
    /**
     * The dialog whose fields are filled. unbind sets it to null, and that is how a repeated
     * unbind is detected.
     */
    private PaymentDialog target;

    public PaymentDialog_ViewBinding(PaymentDialog source) {
        // Binds against the dialog's window decor view, so the dialog's content view must be set
        // first or the required lookups fail.
        this(source, source.getWindow().getDecorView());
    }

    public PaymentDialog_ViewBinding(PaymentDialog target, View view) {
        this.target = target;

        // Each lookup throws an IllegalStateException naming the field when the id is absent from
        // the tree or the view has another type. A layout change therefore fails here rather than
        // as a later NullPointerException.
        target.cashCheck = Utils.findRequiredViewAsType(view, R.id.cashCheck, "field 'cashCheck'", CheckBox.class);
        target.khipuCheck = Utils.findRequiredViewAsType(view, R.id.khipuCheck, "field 'khipuCheck'", CheckBox.class);
        target.qrRalsatiaCheck = Utils.findRequiredViewAsType(view, R.id.qrRalsatiaCheck, "field 'qrRalsatiaCheck'", CheckBox.class);
        target.creditCheck = Utils.findRequiredViewAsType(view, R.id.creditCheck, "field 'creditCheck'", CheckBox.class);
        target.giftCardCheck = Utils.findRequiredViewAsType(view, R.id.giftCardCheck, "field 'giftCardCheck'", CheckBox.class);

        // The field name differs from the layout id here. The description string carries the field
        // name, so errors point at yesButton.
        target.yesButton = Utils.findRequiredViewAsType(view, R.id.yes, "field 'yesButton'", Button.class);

        target.giftCard1 =  Utils.findRequiredViewAsType(view, R.id.giftCard1, "field 'giftCard1'", EditText.class);
        target.giftCard2 =  Utils.findRequiredViewAsType(view, R.id.giftCard2, "field 'giftCard2'", EditText.class);
        target.giftCard3 =  Utils.findRequiredViewAsType(view, R.id.giftCard3, "field 'giftCard3'", EditText.class);

        target.balanceGiftCard =  Utils.findRequiredViewAsType(view, R.id.balanceGiftCard, "field 'balanceGiftCard'", TextView.class);
        target.errorGiftCard =  Utils.findRequiredViewAsType(view, R.id.errorGiftCard, "field 'errorGiftCard'", TextView.class);
        target.retryGiftCard =  Utils.findRequiredViewAsType(view, R.id.retryGiftCard, "field 'retryGiftCard'", TextView.class);
        target.noFoundsGiftCard =  Utils.findRequiredViewAsType(view, R.id.noFoundsGiftCard, "field 'noFoundsGiftCard'", TextView.class);
        target.giftCardPayment =  Utils.findRequiredViewAsType(view, R.id.giftCardPayment, "field 'giftCardPayment'", TextView.class);

        target.cashPayment =  Utils.findRequiredViewAsType(view, R.id.cashPayment, "field 'cashPayment'", TextView.class);
        target.khipuPayment =  Utils.findRequiredViewAsType(view, R.id.khipuPayment, "field 'khipuPayment'", TextView.class);
        target.qrRalsatiaPayment =  Utils.findRequiredViewAsType(view, R.id.qrRalsatiaPayment, "field 'qrRalsatiaPayment'", TextView.class);
        target.creditPayment =  Utils.findRequiredViewAsType(view, R.id.creditPayment, "field 'creditPayment'", TextView.class);

        target.totalLabel =  Utils.findRequiredViewAsType(view, R.id.total, "field 'totalLabel'", TextView.class);
        
    }

    @Override
    @CallSuper
    public void unbind() {
        PaymentDialog target = this.target;
        // target is cleared before the fields, so any second call ends here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cashCheck = null;
        target.khipuCheck = null;
        target.qrRalsatiaCheck = null;
        target.creditCheck = null;
        target.giftCardCheck = null;

        target.yesButton = null;

        target.giftCard1 = null;
        target.giftCard2 = null;
        target.giftCard3 = null;

        target.balanceGiftCard = null;
        target.errorGiftCard = null;
        target.retryGiftCard = null;
        target.noFoundsGiftCard = null;
        target.giftCardPayment = null;

        target.cashPayment = null;
        target.khipuPayment = null;
        target.qrRalsatiaPayment = null;
        target.creditPayment = null;

        target.totalLabel = null;
    }
}

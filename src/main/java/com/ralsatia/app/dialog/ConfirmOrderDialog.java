/*
 * Dialog that summarizes an order and lets the user cancel or confirm. It shows the NIT, the NIT
 * name, the delivery address, the total rounded to two decimals, and credit or cash payment.
 * setOrder and setOnConfirm must be called before the first show, because onCreate reads the order
 * and the yes button calls the callback. Confirming checks connectivity first; when offline it
 * shows an error dialog and stays open.
 */
package com.ralsatia.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.ralsatia.app.R;
import com.ralsatia.app.model.entity.sale.Order;
import com.ralsatia.app.tools.Util;

public class ConfirmOrderDialog extends AppCompatDialog {

    private Context context;

    public interface OnConfirm {
        void click();
    }
    private OnConfirm onConfirm;
    private Order order;

    public ConfirmOrderDialog(Context context) {
        super(context);

        this.context = context;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The framework requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_confirm_order);

        ((TextView) findViewById(R.id.nit)).setText(order.getNIT());
        ((TextView) findViewById(R.id.nitName)).setText(order.getNITName());
        ((TextView) findViewById(R.id.address)).setText(order.getDeliveryAddress());
        ((TextView) findViewById(R.id.total)).setText(Util.Redondear(order.getTotal().doubleValue(), 2).toString());
        ((TextView) findViewById(R.id.paymentType)).setText(order.getCredit() ? "Al crédito" : "Al contado");

        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());

        findViewById(R.id.yes).setOnClickListener(v -> {

            if (!Util.isConnected(context)) {
                // This cast means the dialog must be created with an Activity context, or
                // confirming while offline throws.
                ErrorMessageDialog.show((Activity) context, R.string.message_no_connection);

            } else
            {
                onConfirm.click();
                // The callback runs before dismiss, so it still sees the dialog as showing.
                dismiss();
            }

        });

    }

    public void setOnConfirm(OnConfirm onConfirm) {
        this.onConfirm = onConfirm;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}

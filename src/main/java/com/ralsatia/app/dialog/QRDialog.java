package com.ralsatia.app.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.ralsatia.app.R;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.sale.Order;
import com.ralsatia.app.model.entity.sale.QRPayment;
import com.ralsatia.app.model.entity.sale.QRStatus;
import com.ralsatia.app.service.asynctask.TCheckStatus;

/**
 * Shows the QR code to pay an order and waits for the payment. While it is shown the order's QR
 * status is checked every CHECK_INTERVAL_MILLIS, and at once with the check button. A paid status
 * is passed to the status listener; a failed check, or a QR that expired or does not exist,
 * passes null. The save button stores the QR image in the gallery.
 */
public class QRDialog extends AppCompatDialog {

    /**
     * 10000 ms = one automatic check every 10 seconds while the dialog is visible and unpaid.
     */
    private static final long CHECK_INTERVAL_MILLIS = 10000;

    public interface OnSaveImage {
        void onSaved(Boolean saved);
    }

    /**
     * Set once the payment is known (from the status check or a push message).
     */
    public boolean isPaidOut = false;

    private AppCompatActivity activity;
    private Order order;
    private String token;
    private TCheckStatus.OnPost<QRPayment> onStatus;
    private OnSaveImage onSaveImage;

    private Bitmap qrBitmap;
    private boolean checking = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable checkRunnable = this::checkStatus;

    private TextView message;
    private Button checkButton;

    public QRDialog(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Sets the order to pay and what to do with its results; call before show().
     * @param order Order with its server id, transaction id and e-mail
     * @param qrImage QR image as base64 text, with or without a "data:image/png;base64," prefix
     * @param token Token sent with each status check
     * @param onStatus Receives a paid status, or null when the payment cannot be validated
     * @param onSaveImage Receives whether the image was stored in the gallery
     */
    public void setActionsDialogs(Order order, String qrImage, String token,
                                  TCheckStatus.OnPost<QRPayment> onStatus, OnSaveImage onSaveImage) {
        this.order = order;
        this.token = token;
        this.onStatus = onStatus;
        this.onSaveImage = onSaveImage;
        // Reset here so that a dialog shown again for another order starts unpaid.
        this.isPaidOut = false;
        // Decoded once, up front. Text that cannot be decoded leaves the image empty, and saving
        // then reports false.
        this.qrBitmap = decodeImage(qrImage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, otherwise requesting a window feature fails.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_qr);

        message = findViewById(R.id.message);
        checkButton = findViewById(R.id.yes);

        checkButton.setOnClickListener(v -> checkStatus());
        // onSaveImage must be set before the dialog is shown, or this click fails.
        findViewById(R.id.save).setOnClickListener(v -> onSaveImage.onSaved(saveImage()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((TextView) findViewById(R.id.title)).setText(activity.getString(R.string.order_number) + " : #" + order.getIdOrderServer());
        ((ImageView) findViewById(R.id.image)).setImageBitmap(qrBitmap);
        showPaidOut();
        // Polling restarts each time the dialog becomes visible, unless the order is already paid.
        scheduleCheck();
    }

    @Override
    protected void onStop() {
        // Pending checks are dropped when the dialog is hidden, so no timer outlives it. A check
        // already sent still returns to onStatusChecked.
        handler.removeCallbacks(checkRunnable);
        super.onStop();
    }

    /**
     * Marks the order as paid (or not) and shows it; a paid order is no longer checked on its own.
     */
    public void setPaidOut(boolean paidOut) {
        this.isPaidOut = paidOut;
        // Before onCreate the views do not exist; the flag is only stored, and onStart shows it.
        if (message != null) showPaidOut();
        if (paidOut) handler.removeCallbacks(checkRunnable);
    }

    private void showPaidOut() {
        message.setText(isPaidOut ? R.string.qr_paid_out : R.string.qr_scan_to_pay);
        checkButton.setText(isPaidOut ? R.string.accept : R.string.qr_check_payment);
    }

    private void scheduleCheck() {
        // Removing first keeps at most one scheduled check in the queue.
        handler.removeCallbacks(checkRunnable);
        if (!isPaidOut) handler.postDelayed(checkRunnable, CHECK_INTERVAL_MILLIS);
    }

    /**
     * Asks the server for the QR status of the order, one check at a time.
     */
    private void checkStatus() {
        // The button and the timer can both fire; only one request is in flight at a time.
        if (checking) return;
        checking = true;
        // The timer is cancelled while a request runs. Only a pending answer schedules the next
        // one.
        handler.removeCallbacks(checkRunnable);

        QRStatus qrStatus = new QRStatus();
        qrStatus.setIdOrder(order.getIdOrderServer());
        qrStatus.setIdTransaction(order.getIdTransactionServer());
        qrStatus.setToken(token);
        qrStatus.setUserApp(order.getEmail());

        new TCheckStatus(activity, qrStatus, this::onStatusChecked).execute();
    }

    private void onStatusChecked(QRPayment payment) {
        checking = false;
        // An answer that arrives after the dialog was hidden is dropped and schedules nothing.
        if (!isShowing()) return;
        // Once paid (a push may come while a check is in flight), only a paid answer goes on: it closes.
        if (isPaidOut && (payment == null || payment.getStatusIdc() == null
                || payment.getStatusIdc() != Enumerators.QRStatusResponse.PaidOut)) return;

        // A failed check or an answer without a status ends polling: the listener gets null and
        // nothing is rescheduled.
        if (payment == null || payment.getStatusIdc() == null) {
            onStatus.execute(null);
            return;
        }

        long status = payment.getStatusIdc();
        Log.d("ralsatiaApp", "Estado QR del pedido " + order.getIdOrderServer() + ": " + status);
        if (status == Enumerators.QRStatusResponse.PaidOut) {
            onStatus.execute(payment);
        } else if (status == Enumerators.QRStatusResponse.Pending) {
            message.setText(R.string.qr_payment_pending);
            // Still pending, so another check is queued 10 seconds from now.
            scheduleCheck();
        } else {
            // Expired, or unknown to the server: this QR can no longer be paid.
            onStatus.execute(null);
        }
    }

    /**
     * Stores the QR image in the device's gallery.
     * @return true when it was stored
     */
    private boolean saveImage() {
        if (qrBitmap == null) return false;
        try {
            // The order's server id is appended to "PedidoQR"; the result is used as both title
            // and description.
            String name = "PedidoQR" + order.getIdOrderServer();
            String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), qrBitmap, name, name);
            Log.d("ralsatiaApp", "Imagen QR guardada en " + url);
            // insertImage returns null when the image could not be stored.
            return url != null;
        } catch (Exception e) {
            Log.e("ralsatiaApp", e.getMessage(), e);
            return false;
        }
    }

    private static Bitmap decodeImage(String image) {
        if (image == null) return null;
        try {
            // Only the text after the first comma is decoded: "data:image/png;base64,abc" gives
            // "abc". Without a comma, indexOf is -1, so the whole text is decoded.
            byte[] bytes = Base64.decode(image.substring(image.indexOf(",") + 1), Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, so the result can be
            // null without an exception.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Log.e("ralsatiaApp", "Imagen QR no valida", e);
            return null;
        }
    }
}

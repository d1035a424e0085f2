/*
 * Checks a QR payment's status in the background. doInBackground builds a Service and gives up
 * with 401 when no valid token exists; otherwise it posts the QRStatus and keeps the QRPayment
 * reply. The result code then picks the path on the main thread: 401 opens the login screen, 200
 * hands the reply to the OnPost callback, and any other code hands it null. Failures are logged
 * and reported to Firebase Analytics as an app_my_exception event.
 */
package com.ralsatia.app.service.asynctask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsatia.app.App;
import com.ralsatia.app.model.entity.sale.QRPayment;
import com.ralsatia.app.model.entity.sale.QRStatus;
import com.ralsatia.app.service.Service;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.HttpURLConnection;

public class TCheckStatus extends AsyncTask<String, Float, Integer> {

    private OnPost<QRPayment> qrStatusResponseOnPost;
    private AppCompatActivity myActivity;
    private QRPayment qrResponse;
    private QRStatus qrStatus;
    private FirebaseAnalytics mFirebaseAnalytics;

    public TCheckStatus(AppCompatActivity activity, QRStatus qrStatus, OnPost<QRPayment> onPost) {
        this.myActivity = activity;
        this.qrStatusResponseOnPost = onPost;
        this.qrStatus = qrStatus;
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(myActivity);
    }

    @Override
    protected Integer doInBackground(String... strings) {

        try {

            // Built on the background thread, since the Service constructor itself calls the
            // server.
            Service service = new Service(myActivity.getApplicationContext());

            if (!service.isValidToken()) {
                return HttpURLConnection.HTTP_UNAUTHORIZED;
            }
            Log.d("ralsatiaApp", qrStatus.toString());
            qrResponse = service.postQrStatus(qrStatus);

            return HttpURLConnection.HTTP_OK;

        } catch (Exception e) {
            Log.e("ralsatiaApp", e.getMessage() + "");

            Bundle bundle = new Bundle();
            // The event payload holds the QRStatus text and the exception message, so the failing
            // request can be identified in analytics.
            bundle.putString("json_mixo", "Error: json: " + qrStatus.toString() + " - Message: " + e.getMessage());
            bundle.putString("source_mixo", "TCheckStatus.java");

            mFirebaseAnalytics.logEvent("app_my_exception", bundle);
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    @Override
    protected void onPostExecute(Integer responseCode) {

        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            App.runLoginActivity(myActivity);
        } else {
            // Callbacks must accept null, which arrives on the 500 path after any exception.
            qrStatusResponseOnPost.execute(responseCode == HttpURLConnection.HTTP_OK ? qrResponse : null);
        }
    }

    @Override
    protected void onPreExecute() {

    }


    public interface OnPost<T> {
        void execute(T result);
    }
}

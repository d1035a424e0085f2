/*
 * Shows a web page named by the launching intent and lets the user act on the order that intent
 * carries. onCreate sets up the WebView, loads the page, and adds a script object that can close
 * the screen. It also installs a download listener that checks a storage permission, saves a
 * base64 image to app storage and then copies it to the media gallery. The back key and the back
 * button open a context menu whose two items each ask for confirmation, then run a serial
 * background task against Service. That task reports an HTTP-style status and shares the
 * errorMessage field with its result handler on the main thread.
 */
package com.ralsatia.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.ralsatia.app.App;
import com.ralsatia.app.R;
import com.ralsatia.app.dialog.AlertMessageDialog;
import com.ralsatia.app.dialog.ErrorMessageDialog;
import com.ralsatia.app.dialog.YesNoAlertDialog;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.ProgressAsync;
import com.ralsatia.app.tools.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

public class WebActivity extends AppCompatActivity {

    private WebView webView;
    private Button back;
    private ProgressBar mProgressBar = null;
    /**
     * Order number from the "order" extra, 0 when absent; it names the saved image and is sent as
     * a decimal string to the order service calls.
     */
    private long orderId;

    /**
     * Written by a background task and read by its post listener to show the failure text; each
     * task clears it first so an earlier failure is not shown again.
     */
    private String errorMessage;

    /**
     * Object exposed to page scripts; the context it gets is this activity, which log() casts back
     * to close the screen.
     */
    public class JsInterface {
        private Context context;

        public JsInterface(Context context) {
            this.context = context;
        }

        /**
         * Callable from page JavaScript: closes this activity and returns the app name string to
         * the script.
         */
        @JavascriptInterface
        public String log() {
            ((WebActivity) this.context).finish();
            return getString(R.string.app_name);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.loadTheme(this);
        setContentView(R.layout.activity_web);

        ButterKnife.bind(this);

        errorMessage = "";

        webView = (WebView) this.findViewById(R.id.webView);
        back = (Button) this.findViewById(R.id.back);
        mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar);

        // Both values come from the launching intent; orderId falls back to 0 when the extra is
        // missing.
        String pageUrl = this.getIntent().getStringExtra("url");
        orderId = this.getIntent().getLongExtra("order", 0);
        Log.d("ralsatiaApp", "Nro. Order " + orderId);

        webView.getSettings().setJavaScriptEnabled(true);
        // Pages are fetched from the network each time rather than from the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // A wide viewport with overview mode and the smallest initial scale make the page start
        // zoomed out to fit the screen width.
        webView.setInitialScale(1);

        // Shows the spinner while a page loads, then hides it and reveals the WebView and back
        // button when the page finishes.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                setProgressBarVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                back.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                setProgressBarVisibility(View.VISIBLE);
                Log.d("ralsatiaApp", url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d("ralsatiaApp", request.getUrl().toString());
                }

                // Defers to the default, so links keep loading inside this WebView; the override
                // only logs the target, and only from Lollipop on.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        // Downloads are expected as data URLs carrying an image, so the content is decoded from
        // the URL itself.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
          Log.d("ralsatiaApp", url);

            // Without the permission the download is dropped; checkPermissions may start a
            // request, so the user has to trigger the download again once it is granted.
            if (!checkPermissions()) {
                ErrorMessageDialog.show(this, R.string.message_no_permission, R.string.accept);
                return;
            }

            // Recibe la imagen como datos base64
            if (url == null) return;

            try {

                // Takes the text after the first comma, e.g. data:image/png;base64,XYZ yields XYZ;
                // with no comma indexOf gives -1 and the whole URL is decoded.
                String base64EncodedData = url.substring(url.indexOf(",") + 1);
                // For order 42 this is Pedido42.png, written into the app-specific Pictures folder
                // and replacing any earlier file of that name.
                String fileName = "Pedido" + orderId + ".png";

                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File imageFile = new File(directory, fileName);
                try (FileOutputStream os = new FileOutputStream(imageFile)) {
                    // Base64.decode throws IllegalArgumentException on malformed input, which the
                    // outer catch turns into the download error dialog.
                    os.write(Base64.decode(base64EncodedData, Base64.DEFAULT));
                    os.flush();
                }

                // The gallery copy is made only when the user dismisses this notice, and the
                // screen closes afterwards whether or not that copy succeeded.
                ErrorMessageDialog.show(this, R.string.message_download_qr, R.string.accept, s -> {

                    Log.d("ralsatiaApp", "FileName " + imageFile.getAbsolutePath());

                    try {

                        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

                        // Reads the saved file back as a bitmap and publishes it through
                        // MediaStore; for order 42 the title is Pedido42.jpg and the description
                        // Pedido42.png.
                        MediaStore.Images.Media.insertImage(
                                getContentResolver(),
                                bitmap,
                                fileName.replace("png", "jpg"),
                                fileName
                        );


                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("ralsatiaApp", e.getMessage(), e);
                    }

                    this.finish();

                });

            } catch (Exception e) {
                e.printStackTrace();
                ErrorMessageDialog.show(this, R.string.message_download_qr_error, R.string.accept);
            }

        });

        // If starting the load throws, an error dialog is shown and the screen closes when it is
        // dismissed.
        try {

            webView.loadUrl(pageUrl);
            // Page scripts reach JsInterface through the global name android.
            webView.addJavascriptInterface(new JsInterface(this), "android");
            Log.d("ralsatiaApp", pageUrl);

        } catch (Exception e) {
            Log.e("ralsatiaApp", e.getMessage(), e);
            ErrorMessageDialog.show(this, R.string.message_error_webview, R.string.accept, s -> {
                this.finish();
            });
        }

        // Tapping the button opens the same context menu a long press would, registered just
        // below.
        back.setOnClickListener((View v) -> {
            openContextMenu(v);
        });

        registerForContextMenu(back);
    }

    @Override
    public void onBackPressed() {
        // The back key is routed to the order menu instead of closing the activity.
        back.callOnClick();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.khipu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_web_checkout, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        YesNoAlertDialog.OnSelectionListener onSelection;
        int message;

        // Each known item picks a question and the action to run on Yes; any other item is
        // consumed without showing a dialog.
        switch (item.getItemId()) {

            case R.id.disable:
                message = R.string.question_cancel_order;
                onSelection = (selected) -> {
                    if (selected) {
                        disableOrder();
                    }
                };
                break;

            case R.id.change:
                message = R.string.question_change_order;
                onSelection = (selected) -> {
                    if (selected) {
                        changeOrder();
                    }
                };
                break;

            default:
                return true;
        }

        // The chosen action runs only if the user answers Yes.
        YesNoAlertDialog.show(this,
                message,
                R.drawable.ic_priority_high_black_256dp,
                false,
                onSelection
        );

        return true;

    }

    /**
     * Runs Service.cancelOrder for this order in the background and maps the outcome to a status:
     * 401 opens login, 200 shows a notice and closes the screen, anything else shows errorMessage.
     */
    private void changeOrder() {
        errorMessage = "";

        var processing = new ProgressAsync<Integer, Object>(this, this.getString(R.string.processing));
        processing.setOnBackgroundListener((var params) -> {
            try {
                var service = new Service(this);

                // An invalid token short-circuits to 401 without calling the order endpoint.
                if (!service.isValidToken()) {
                    return HttpURLConnection.HTTP_UNAUTHORIZED;
                } else if (service.cancelOrder(Long.toString(orderId))) {
                    return HttpURLConnection.HTTP_OK;
                }

            } catch (Exception e) {
                Log.e("ralsatiaApp", e.getMessage(), e);
                // The exception text becomes the message that the post listener shows.
                this.errorMessage = e.getMessage();
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            }

            // Reached when the service call returns false: reported as a connection failure with
            // status 500.
            this.errorMessage = getString(R.string.message_no_connection);
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        });

        processing.setOnPostListener((Integer status) -> {
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                App.runLoginActivity(this);
            } else if (status == HttpURLConnection.HTTP_OK) {
                ErrorMessageDialog.show(this, R.string.message_order_change, R.string.accept, (r) -> {
                    this.finish();
                });
            } else {
                AlertMessageDialog.show(this, errorMessage, (r) -> {
                });
            }
        });

        // The serial executor runs these tasks one at a time in submission order, so a change and
        // a cancel never overlap.
        processing.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Same flow as changeOrder, but calls Service.deleteOrder with the stored client login and the
     * order number, and shows the deleted notice on success.
     */
    private void disableOrder() {
        errorMessage = "";

        var processing = new ProgressAsync<Integer, Object>(this, this.getString(R.string.processing));
        processing.setOnBackgroundListener((var params) -> {
            try {
                var service = new Service(this);

                // An invalid token short-circuits to 401 before the delete call is made.
                if (!service.isValidToken()) {
                    return HttpURLConnection.HTTP_UNAUTHORIZED;
                } else if (service.deleteOrder(ClientPreferences.get(this).getLogin(), Long.toString(orderId))) {
                    return HttpURLConnection.HTTP_OK;
                }

            } catch (Exception e) {
                Log.e("ralsatiaApp", e.getMessage(), e);
                this.errorMessage = e.getMessage();
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            }

            this.errorMessage = getString(R.string.message_no_connection);
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        });

        processing.setOnPostListener((Integer status) -> {
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                App.runLoginActivity(this);
            } else if (status == HttpURLConnection.HTTP_OK) {
                ErrorMessageDialog.show(this, R.string.message_order_deleted, R.string.accept, (r) -> {
                    this.finish();
                });
            } else {
                AlertMessageDialog.show(this, errorMessage, (r) -> {
                });
            }
        });

        processing.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void setProgressBarVisibility(int visibility) {
        // The null check covers a layout that has no progressBar view.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visibility);
        }
    }

    /**
     * Returns true only when the needed permission is already held, or on releases before
     * Marshmallow; otherwise it starts a request or shows a dialog and returns false. Example: on
     * Android 12 without WRITE_EXTERNAL_STORAGE, the request with code 101 is made and false is
     * returned.
     */
    private boolean checkPermissions() {
        boolean permission = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                    permission = true;
                } else {
                    // The first time no rationale is due and the system prompt is shown; once the
                    // user has denied it, the user is sent to app settings instead.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)) {
                        showPermissionDialog2("Permisos", getString(R.string.message_no_permission));
                    } else {
                        requestPermissionLauncherImage.launch(Manifest.permission.READ_MEDIA_IMAGES);
                    }
                }
            } else {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    permission = true;
                } else {
                    this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                }
            }
        } else {
            permission = true;
        }

        return permission;
    }

    /**
     * Shown after the image permission is refused; OK asks for READ_MEDIA_IMAGES again and Cancel
     * just closes the dialog.
     */
    private void showPermissionDialog(String titulo, String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                requestPermissionLauncherImage.launch(Manifest.permission.READ_MEDIA_IMAGES);
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the ActivityResult API requires; a refusal opens showPermissionDialog.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncherImage =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    Log.d("ralsatiaApp", "Permission Granted!!!");
                } else {
                    showPermissionDialog("Permiso de Notificacion", getString(R.string.message_permission_notification));
                }
            });

    /**
     * Used once a rationale is due: Configuracion opens this app's details page in system settings
     * so the permission can be granted by hand.
     */
    private void showPermissionDialog2(String titulo, String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        builder.setPositiveButton("Configuracion", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

}

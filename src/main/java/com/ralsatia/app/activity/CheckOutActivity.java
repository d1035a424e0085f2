/*
 * Runs the checkout screen for an Order passed in through the KEY_ORDER intent extra: the user
 * picks a delivery type, an office or a saved address and the invoice document data, and sees
 * totals that include shipping. The usual flow is onCreate, then loadOffices, which fills the
 * radio groups and spinner; then confirmOrder, which calls buildObject, then ConfirmOrderDialog,
 * then startPaymentDialog. From there save posts the order in the background, and its
 * pipe-separated reply goes to actionPurchaseCompleted or actionPurchaseFail. The fields order,
 * shipping, address, codesToDelete and the analytics bundles are shared and mutated along this
 * path. EventBus is registered in onStart and unregistered in onDestroy, so that push messages can
 * mark the QR payment as paid.
 */
package com.ralsatia.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsatia.app.App;
import com.ralsatia.app.R;
import com.ralsatia.app.dialog.AlertMessageDialog;
import com.ralsatia.app.dialog.ConfirmOrderDialog;
import com.ralsatia.app.dialog.ErrorMessageDialog;
import com.ralsatia.app.dialog.OrderSuccessDialog;
import com.ralsatia.app.dialog.PaymentDialog;
import com.ralsatia.app.dialog.QRDialog;
import com.ralsatia.app.fcm.MessageEvent;
import com.ralsatia.app.model.data.AddressPreferences;
import com.ralsatia.app.model.data.CartPreferences;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Entity;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.ServiceResponse;
import com.ralsatia.app.model.entity.app.Address;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.model.entity.app.DocumentTypeDto;
import com.ralsatia.app.model.entity.base.Classifier;
import com.ralsatia.app.model.entity.base.PaymentType;
import com.ralsatia.app.model.entity.sale.Order;
import com.ralsatia.app.model.entity.sale.OrderDetail;
import com.ralsatia.app.model.entity.sale.Product;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.ProgressAsync;
import com.ralsatia.app.tools.Util;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Finishes with RESULT_OK after a completed purchase or QR flow. The order itself is reported back
 * to no caller; it is only posted to the server.
 */
public class CheckOutActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.deliveryType)
    RadioGroup deliveryType;
    @BindView(R.id.credit)
    CheckBox credit;
    @BindView(R.id.officeGroup)
    RadioGroup officeGroup;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.document)
    TextInputEditText document;
    @BindView(R.id.nit)
    TextInputEditText nit;
    @BindView(R.id.reference)
    TextView reference;
    @BindView(R.id.complement)
    TextInputEditText complement;
    @BindView(R.id.documentTypeSpinner)
    AppCompatSpinner documentTypeSpinner;
    /**
     * The cart order being checked out. buildObject, updatePrice (total), save (server ids and
     * transaction fields) and cleanCartFromCodes all change it in place.
     */
    private Order order;
    PaymentDialog paymentDialog;
    @BindView(R.id.street)
    TextView street;

    /**
     * Created in confirmOrder with the item list, then completed and logged by analyticsPurchase
     * inside save. Because of this, save relies on confirmOrder having run at least once.
     */
    Bundle purchaseParams;
    /**
     * Rebuilt on every failure in actionPurchaseFail. cleanCartFromCodes adds the removed items to
     * it before logging the refund event.
     */
    Bundle refundParams;

    int START_PAYMENT_REQUEST_CODE=102;

    /**
     * Request code for PickAddressActivity; onActivityResult acts only on results carrying this
     * code.
     */
    public static final int RESULT_ADDRESS = 101;
    /**
     * Key used both for the incoming Order extra and for the order id passed on to WebActivity.
     */
    public static final String KEY_ORDER = "order";

    private Client client;
    SharedPreferences sharedpreferences;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Comma-separated company_product pairs taken from the third field of a failure reply, or null
     * when the reply has no such field.
     */
    public String codesToDelete = null;
    private List<Classifier> offices;
    private List<Classifier> deliveryTypes;
    private List<DocumentTypeDto> documentTypeList = new ArrayList<>();

    /**
     * Null means the shipping cost is not known yet, and confirmOrder refuses to continue in that
     * case. updateAddress sets it to 0.0 when there is no address, otherwise to the address cost.
     */
    private Double shipping = null;
    private Address address;

    /**
     * Stays 0 unless getMessageFromServerResponse sees a reply with exactly three fields.
     * launchKhipu forwards it to WebActivity.
     */
    private long orderId = 0;


    /**
     * Empties the stored cart before anything else, so the cart is already gone on every success
     * branch. The payment type is read from the first entry of the order's payment list only.
     */
    private void actionPurchaseCompleted(String message) {

        CartPreferences.cleanCart(this);

        boolean isCreditCard = this.order.getCollectionPaymentTypes().get(0).getId().equals(Enumerators.PaymentsType.creditCard);

        // A QR payment skips the success dialog: the activity stays open with the QR dialog, and
        // that dialog's callbacks decide when to finish.
        if (this.order.getCollectionPaymentTypes().get(0).getId().equals(Enumerators.PaymentsType.qrRalsatia)) {
            cleanInvoicePreferences();
            launchQRRalsatia(this.order,client.getToken());
            return;
        }

        String word = null;
        if (isCreditCard) {
            word = getString(R.string.pay);
        }

        // The callback ignores dialogResult. For a card payment it opens the payment page with the
        // transaction id that save stored, then finishes with RESULT_OK.
        OrderSuccessDialog.show(this, true, message, word, dialogResult -> {
            cleanInvoicePreferences();
            if (isCreditCard) {
                launchKhipu(this.order.getKiphuIdTransaction());
            }

            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    /**
     * The reply is split on "|". With "A|No stock|2_1500,2_1600" the shown text is "No stock" and
     * codesToDelete becomes "2_1500,2_1600". A single-field reply is shown as it stands, and a
     * null message becomes the generic error text.
     */
    private void actionPurchaseFail(String message) {
        if(message == null){
            message = getString(R.string.unexpected_error);
        }
        //Filtro los Codigos
        String[] codes = getServerCode(message);
        if (codes.length >= 2) {
            message = codes[1]; // el Mensaje de error
        }

        // The transaction id is fixed to "0" because a failed post has no server id. The items are
        // added only if cleanCartFromCodes later runs.
        refundParams = new Bundle();
        refundParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, "0");
        refundParams.putString(FirebaseAnalytics.Param.AFFILIATION, "Ralsatia");
        refundParams.putString(FirebaseAnalytics.Param.CURRENCY, "BOB");
        refundParams.putDouble(FirebaseAnalytics.Param.VALUE, this.order.getTotal());

        String word = getString(R.string.open_cart);
        codesToDelete = null;
        if (codes.length >= 3) {
            word = getString(R.string.clean_products_continue);
            codesToDelete = codes[2];
        }

        // Nothing happens when the dialog reports false. When it reports true with no codes, the
        // activity just finishes.
        OrderSuccessDialog.show(this, false, message, word, dialogResult -> {
            if (dialogResult) {
                Log.d("ralsatiaApp", "Codigo a Eliminar "+codesToDelete);
                //Eliminar del carrito los productos no disponibles
                if(codesToDelete!=null) {
                   // After removing the unavailable lines the total is recomputed. If items
                   // remain, the payment dialog reopens directly, without the confirm dialog, and
                   // the purchaseParams built earlier are reused.
                   cleanCartFromCodes();
                   updatePrice();
                    if(!this.order.getCollectionDetailOrder().isEmpty()){
                        startPaymentDialog();
                    } else {
                        OrderSuccessDialog.show(CheckOutActivity.this, false, getString(R.string.message_empty_cart), getString(R.string.open_cart), dialogResult2 -> {
                            finish();
                        });
                    }
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Runs on the background thread inside save, after postOrder has returned; codes[0] becomes
     * the analytics transaction id. Any exception here, including a ParseException from the stored
     * "time_wait" value, reaches save's catch block, and the post is then reported as an error.
     */
    private void analyticsPurchase(Order order, String[] codes) throws ParseException {
        purchaseParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, ""+codes[0]);
        purchaseParams.putString(FirebaseAnalytics.Param.AFFILIATION, "Ralsatia");
        purchaseParams.putString(FirebaseAnalytics.Param.CURRENCY, "BOB");
        purchaseParams.putDouble(FirebaseAnalytics.Param.VALUE, Util.round(order.getTotal(), 2));
        purchaseParams.putDouble(FirebaseAnalytics.Param.TAX, 0);
        purchaseParams.putDouble(FirebaseAnalytics.Param.SHIPPING,0);

        String formatDate = "yyyy-MM-dd HH:mm:ss";
        DateFormat dateFormat = new SimpleDateFormat(formatDate);

        String startStringDate = sharedpreferences.getString("time_wait", new Date().toString());
        Date startDate = dateFormat.parse(startStringDate);
        Date endDate = new Date();
        // Elapsed time in whole seconds between the stored start time and now.
        long diff = (endDate.getTime() - startDate.getTime()) / 1000;

        // The wait in seconds, less its whole hours, divided by 60: the minutes past the last
        // whole hour. For example, 90 seconds score 1 and 3725 seconds score 2.
        long minutos = (diff - ((diff / 3600) * 3600)) / 60;

        String endDateString = dateFormat.format(endDate);
        purchaseParams.putString("start_date", startStringDate);
        purchaseParams.putLong("score", minutos);
        purchaseParams.putString("end_date", endDateString);

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, purchaseParams);
    }

    /**
     * Copies the form into the order just before validation in confirmOrder. The telephone, office
     * and delivery address are set only for the two known delivery types, so with type id 0 both
     * destination fields stay empty.
     */
    private void buildObject() {
        order.setNIT(nit.getText().toString());
        order.setNITName(document.getText().toString());
        order.setUserId(client.getLogin());
        order.setCreateUserId(client.getId());
        order.setCode(client.getId());
        order.setDeliveryDate(new Date());
        order.setProcessedDate(new Date());
        order.setObservation("");
        order.setCredit(credit.isChecked());
        order.setUserType(Util.getClientType(this));
        long indexType = getDeliveryTypeId();

        Log.d("ralsatiaApp", "DELIVER INDEX "+indexType);
        // Both fields are reset so that switching between delivery types leaves no stale value.
        // confirmOrder treats both being empty as having no destination.
        order.setOffice(""); // Se Resetea
        order.setDeliveryAddress(""); // Se resetea

        if(indexType==Enumerators.DeliveryType.OfficeDelivery){
            // getCheckedRadioButtonId gives -1 when nothing is checked; findViewById(-1) then
            // returns null and no office is set.
            if (!this.offices.isEmpty() && ((RadioButton) findViewById(officeGroup.getCheckedRadioButtonId())) != null) {
                //Se elegio una oficina
                if(((RadioButton) findViewById(officeGroup.getCheckedRadioButtonId())).getTag()!=null) {
                    order.setTelephone(client.getTelephone());
                    // For an office, the office id goes into the office field and its name into
                    // the delivery address field.
                    order.setOffice(((Classifier) ((RadioButton) findViewById(officeGroup.getCheckedRadioButtonId())).getTag()).getId().toString());
                    order.setDeliveryAddress(((Classifier) ((RadioButton) findViewById(officeGroup.getCheckedRadioButtonId())).getTag()).getName());
                }
            }
        } else if(indexType==Enumerators.DeliveryType.Delivery) {
            if (this.address != null) {
                order.setTelephone(this.address.getCellphone().toString());
                order.setDeliveryAddress(this.address.getDescription());
                // For home delivery the office field carries the address id instead of an office
                // id.
                order.setOffice(this.address.getId().toString());//Guardamos el codigo de address
            }
        }

        order.setDeliveryType(String.valueOf(indexType));
        // Maps the spinner's selected description back to its document type code. get() expects a
        // match, so drawDocumentType must have filled the spinner from documentTypeList first.
        Long documentTypeId =  StreamSupport.stream(documentTypeList)
                .filter(c -> c.getDescription().equals( documentTypeSpinner.getSelectedItem().toString()))
                .map(DocumentTypeDto::getCode)
                .findFirst()
                .get();
        order.setComplement(complement.getText().toString());
        order.setDocumentTypeId(documentTypeId);
    }

    /**
     * On Android 13 and later it asks for READ_MEDIA_IMAGES through the launcher. On Android 6 to
     * 12 it asks for WRITE_EXTERNAL_STORAGE with requestPermissions. Below Android 6 nothing is
     * requested, because permissions are granted at install.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                        // The first time the system prompt is shown; once denied, app settings.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)) {
                            showPermissionDialog2("Permisos", getString(R.string.message_no_permission));
                            return;
                        }
                        requestPermissionLauncherImage.launch(Manifest.permission.READ_MEDIA_IMAGES);
                        return;
                    }
                } else {
                    int permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        final int REQUEST_EXTERNAL_STORAGE = 101;
                        requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                        return;
                    }
            }
        }
        // Reached only when the permission is already held, or on versions below Android 6.
        Log.i("ralsatiaApp", "Permission granted");
    }

    /**
     * Elimina del Carrito de Compras los codigos separados por "," con la forma empresa_producto
     */
    private void cleanCartFromCodes(){
        //Limpiar el Carrito de Productos de ese Codigo
        List<OrderDetail> collectionDetailOrder = new ArrayList<>();
        String[] codes= codesToDelete.split(",");
        ArrayList<Bundle> itemRefunds = new ArrayList<>();
        // Lines matched by codesToDelete become refund items. Every other line is kept, except the
        // shipping product with code 60000.
        for (OrderDetail detailOrder: this.order.getCollectionDetailOrder()) {
            if(!filterOrderDetailIntoArray(detailOrder)) {
                //Se excluye el producto especial de envio 60000
                if(!detailOrder.getProduct().getCode().equals(60000L)) {
                    collectionDetailOrder.add(detailOrder);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, detailOrder.getProduct().getCode()+"");
                bundle.putLong(FirebaseAnalytics.Param.QUANTITY, detailOrder.getQuantity());

                itemRefunds.add(bundle);
            }
        }

        // The refund event is logged even when no line matched, in which case the list is empty.
        refundParams.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, itemRefunds);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.REFUND, refundParams);

        this.order.setCollectionDetailOrder(collectionDetailOrder);

        // The stored cart is cleared and rewritten from the kept lines, so it matches the order
        // the payment dialog will show.
        CartPreferences.cleanCart(CheckOutActivity.this);
        CartPreferences.saveInCart(CheckOutActivity.this, this.order.getCollectionDetailOrder());
    }

    /**
     * Putting a null set removes each key under SharedPreferences rules. onCreate then finds no
     * saved invoice address and falls back to the first address.
     */
    private void cleanInvoicePreferences() {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putStringSet("invoice_nit", null);
        editor.putStringSet("invoice_name", null);
        editor.putStringSet("invoice_address", null);
        editor.apply();
    }

    /**
     * The adapter lists distinct descriptions, so the code for each description is looked up again
     * in documentTypeList. The client's saved type is preselected if it is found, otherwise the
     * first entry. get(0) needs a non-empty list.
     */
    private void drawDocumentType() {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                StreamSupport.stream(documentTypeList)
                        .map(DocumentTypeDto::getDescription).distinct()
                        .collect(Collectors.toList()));
        documentTypeSpinner.setAdapter(adapter);
        documentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // This listener also fires for the programmatic setSelection below, so the
                // complement field always starts empty. It is editable only for the ci type.
                complement.setText("");
                // The adapter removes duplicate descriptions, so the type is found by the one
                // chosen.
                long val = StreamSupport.stream(documentTypeList).filter(c -> c.getDescription().equals(adapterView.getItemAtPosition(i))).findFirst().get().getCode();
                complement.setEnabled(val == Enumerators.DocumentType.ci);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        if (client.getDocumentTypeId() != null && client.getDocumentTypeId() > 0) {
            DocumentTypeDto selectedDocumentType = documentTypeList.get(0);
            selectedDocumentType = StreamSupport.stream(documentTypeList)
                    .filter(c -> c.getCode().equals(client.getDocumentTypeId()))
                    .findFirst()
                    .orElse(selectedDocumentType);
            documentTypeSpinner.setSelection(adapter.getPosition(selectedDocumentType.getDescription()));
        } else {
            documentTypeSpinner.setSelection(0);
        }

        // The document number comes from the client profile, not from the saved invoice
        // preferences.
        nit.setText(client.getDocumentNumber());
    }

    /**
     * Each office becomes a radio button tagged with its Classifier, which buildObject reads back.
     * The first office is checked, so an office is always chosen whenever the list is non-empty.
     */
    private void drawOffices() {
        officeGroup.removeAllViews();
        for (Classifier office : offices) {
            RadioButton officeButton = new RadioButton(this);
            officeButton.setGravity(Gravity.CENTER);
            officeButton.setText(office.getName());
            officeButton.setTag(office);

            officeGroup.addView(officeButton);
        }

        if (officeGroup.getChildCount() > 0) {
            officeGroup.check(officeGroup.getChildAt(0).getId());
        }

    }

    /**
     * The loop variable shadows the field, hence the this.deliveryType references. Checking the
     * first button fires the listener set in onCreate, which applies that type's shipping and
     * visibility rules.
     */
    private void drawDeliveryTypes() {
        deliveryType.removeAllViews();
        for (Classifier deliveryType : deliveryTypes) {
            RadioButton deliveryButton = new RadioButton(this);
            deliveryButton.setGravity(Gravity.CENTER);
            deliveryButton.setText(deliveryType.getName());
            deliveryButton.setTag(deliveryType);

            this.deliveryType.addView(deliveryButton);
        }

        if (this.deliveryType.getChildCount() > 0) {

            this.deliveryType.check(this.deliveryType.getChildAt(0).getId());
        }

    }

    /**
     * Each entry is "company_product": "2_1500" matches a line whose companyId is 2 and whose
     * product code is 1500. A malformed entry makes Long.parseLong throw NumberFormatException.
     */
    private boolean filterOrderDetailIntoArray(OrderDetail detailOrder) {
        String[] codes= codesToDelete.split(",");
        for (String codExt:codes) {
            String[] codRegEx = codExt.split("_");
            long companyId = Long.parseLong(codRegEx[0]);
            long productoCode = Long.parseLong(codRegEx[1]);
            if(detailOrder.getProduct().getCode()==productoCode && detailOrder.getCompanyId()==companyId) {
               return true;
            }
        }
        return false;
    }

    /**
     * @return id del tipo de entrega seleccionado, o 0 si no hay uno valido
     */
    private long getDeliveryTypeId() {
        // No delivery radio is checked before the types load or when none came back: then
        // findViewById(-1) returns null. drawDeliveryTypes checks the first radio otherwise.
        View checked = findViewById(deliveryType.getCheckedRadioButtonId());
        // The tag is the Classifier that drawDeliveryTypes attached to each radio button.
        Entity checkedType = checked != null ? (Classifier) checked.getTag() : null;

        if (checkedType != null && checkedType.getId() != null && checkedType.getId() > 0) {
            return checkedType.getId();
        }
        return 0L;
    }

    /**
     * Builds the success text from the reply fields. "123|X" gives message_order_sent with 123 and
     * X. Exactly three fields give the card message, and orderId is parsed from the first field.
     * Any exception falls back to the generic sent message.
     */
    private String getMessageFromServerResponse(String[] codes) {

        String message;
        try {
            String postCode = codes[0];
            String date = "-";
            if (codes.length >= 2) {
                date = codes[1];
            }
            if (codes.length == 3) {
                orderId = Long.parseLong(postCode);
                message = getString(R.string.message_order_sent_card, postCode, date);
            } else {
                message = getString(R.string.message_order_sent, postCode, date);
            }
        } catch(Exception e) {
            Log.e("ralsatiaApp", e.getMessage(), e);
            message = getString(R.string.message_order_sent_resume);
        }

        return message;
    }
    /**
     * Strips every double quote and splits on a literal "|" (escaped because | is regex
     * alternation). For example, "\"12|ab\"" becomes ["12", "ab"]. An empty message still yields
     * one empty field.
     */
    private String[] getServerCode(String message) {
        Log.i("ralsatiaApp", "Server Result POST order: " + message);
        message = message.replaceAll("\"", "");
        String[] codes = message.split("\\|");
        return codes;
    }

    /**
     * The pattern [0-9]* also matches the empty string, so a blank number passes this check.
     */
    private static boolean isNumericNITCI(String numericNITCI) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(numericNITCI).matches();
    }

    /**
     * Resets the three lists, then fetches delivery types, offices and document types in the
     * background. Only a fully successful fetch draws them. Unauthorized sends the user to login,
     * and any other failure offers a retry that calls this method again, or a cancel that finishes
     * the activity.
     */
    private void loadOffices() {
        offices = new ArrayList<>();
        deliveryTypes = new ArrayList<>();
        documentTypeList = new ArrayList<>();

        ProgressAsync<Integer, Object> asyncService = new ProgressAsync<>(this);
        asyncService.setOnBackgroundListener(values -> {
            try {
                Service objService = new Service(this);
                if (!objService.isValidToken()) return HttpURLConnection.HTTP_UNAUTHORIZED;

                // The lists are assigned on the background thread and read by the post listener on
                // the UI thread after the task completes.
                deliveryTypes = objService.getDeliveryTypes();
                offices = objService.getOffices(client.getCity(), client.getLogin(), ClientPreferences.getType(this));
                documentTypeList = objService.getDocumentType();

            } catch (Exception ex) {
                Log.e("ralsatiaApp", ex.getMessage(), ex);
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
            return HttpURLConnection.HTTP_OK;
        });
        asyncService.setOnPostListener(result -> {
            if (result == HttpURLConnection.HTTP_OK) {
                drawOffices();
                drawDeliveryTypes();
                drawDocumentType();
            } else if (result == HttpURLConnection.HTTP_UNAUTHORIZED) {
                App.runLoginActivity(this);
            } else {

                new androidx.appcompat.app.AlertDialog.Builder(CheckOutActivity.this)
                        .setCancelable(false)
                        .setMessage(getString(R.string.message_unexpected_logged_error))
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                loadOffices();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();

            }
        });
        // SERIAL_EXECUTOR runs this task after any earlier serial task has finished.
        asyncService.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Employee clients do not see the deliveryTypeSend section.
     */
    private void setClientTypeFeatures() {
        if (Util.getClientType(this) == Enumerators.ClientType.employee) {
            //Ocultar tipo de Entrega
            findViewById(R.id.deliveryTypeSend).setVisibility(View.GONE);
        }
    }

    /**
     * Shown when the gallery permission is denied. Ok asks again, and Cancel closes the activity,
     * so the prompt repeats until the user grants it or cancels.
     */
    private void showPermissionDialog(String title, String message) {
        new AlertDialog.Builder(CheckOutActivity.this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        requestPermissionLauncherImage.launch(Manifest.permission.READ_MEDIA_IMAGES);
                    }
                }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                }).show();

    }
    /**
     * Used once the system shows a rationale: it sends the user to this app's settings page. The
     * permission is not checked again when the user returns.
     */
    private void showPermissionDialog2(String title, String message) {
        new AlertDialog.Builder(CheckOutActivity.this)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Configuracion", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                }).show();

    }

    /**
     * A null address clears the view and sets shipping to 0.0 without recalculating the price.
     * Callers that need the new total call updatePrice themselves.
     */
    @SuppressLint("SimpleDateFormat")
    private void updateAddress(Address addressIn) {
        if (addressIn == null) {
            this.address = null;
            reference.setText(getString(R.string.message_empty_address_list));
            street.setText("");

            phone.setText("");

            this.shipping = 0.0;
            return;
        }

        Log.d("ralsatiaApp", "DIR: "+addressIn.getDescription());
        this.address = addressIn;

        street.setText(addressIn.getDescription());

        if (addressIn.getReference() != null && !addressIn.getReference().trim().isEmpty()) {
            reference.setText(addressIn.getReference());
            reference.setVisibility(View.VISIBLE);
        } else {
            reference.setVisibility(View.GONE);
        }
        phone.setVisibility(View.VISIBLE);
        // Both numbers set shows "Teléfono: A - B", both zero hides the line, and otherwise the
        // non-zero one is shown. For example, telephone 0 and cellphone 70000000 show "Teléfono:
        // 70000000".
        if(addressIn.getTelephone()!=0L && addressIn.getCellphone()!=0L) {
            phone.setText("Teléfono: " + addressIn.getTelephone() + " - " + addressIn.getCellphone());
        } else if(addressIn.getTelephone()==0L && addressIn.getCellphone()==0L){
            phone.setVisibility(View.GONE);
        } else {
            phone.setText("Teléfono: " + (addressIn.getTelephone() != 0L ? addressIn.getTelephone() : addressIn.getCellphone()));
        }

        // buildObject resets and sets this field again before posting, so this value matters only
        // until then.
        order.setDeliveryAddress(addressIn.getDescription());
        this.shipping = this.address.getCost();

        findViewById(R.id.shippingBar).setVisibility(View.GONE);
        // The price is recalculated for every address, so a cost of zero also drops an earlier
        // one from the total.
        if(this.shipping!=null && this.shipping>0D) {
            findViewById(R.id.shippingBar).setVisibility(View.VISIBLE);
        }
        updatePrice();
    }

    /**
     * Sums the detail totals, subtotals and both ICE fields, then adds shipping to the total only.
     * For example, detail totals 10 and 15.5 with shipping 5 give a total of 30.5. The result is
     * written to the order and to the screen.
     */
    private void updatePrice() {

        double total = 0D;
        double subTotal = 0D;
        double ice = 0D;
        for (OrderDetail detail : this.order.getCollectionDetailOrder()) {
            total += detail.getTotal();
            subTotal += detail.getSubTotal();
            ice += detail.getICE()+detail.getICEProduct();
        }

        total = total +(this.shipping!=null?this.shipping:0D);
        order.setTotal(total);
        ((TextView) findViewById(R.id.total)).setText(getString(R.string.currency_value, Util.formatDouble(total)));
        ((TextView) findViewById(R.id.subTotal)).setText(getString(R.string.currency_value, Util.formatDouble(subTotal)));
        ((TextView) findViewById(R.id.ice)).setText(getString(R.string.currency_value, Util.formatDouble(ice)));

        ((TextView) findViewById(R.id.shipping)).setText(getString(R.string.currency_value,  Util.formatDouble((this.shipping!=null?this.shipping:0D))));

        // The shipping row is visible only for a positive shipping cost.
        findViewById(R.id.shippingBar).setVisibility(View.GONE);
        if(this.shipping!=null && this.shipping > 0D) {
            findViewById(R.id.shippingBar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The checks run in this order: shipping known, network connected, an address for home
     * delivery, a destination after buildObject, and a numeric number for the ci and nit types.
     * Only then are the analytics items and invoice preferences stored and the confirm dialog
     * shown.
     */
    @OnClick(R.id.confirmOrder)
    public void confirmOrder() {
        //No se puede continuar si el costo del envio es null
        if(shipping==null){
            AlertMessageDialog.show(this, getString(R.string.message_no_delivery), result -> {});
            return;
        }

        if (! Util.isConnected(this)) {
            ErrorMessageDialog.show(this, R.string.message_no_connection);
            return;
        }

        Log.d("ralsatiaApp", "DELIVER INDEX "+getDeliveryTypeId());
        if (this.address == null && getDeliveryTypeId()==Enumerators.DeliveryType.Delivery) {
            ErrorMessageDialog.show(this, R.string.message_select_address);
            return;
        }
        buildObject();
        // Both fields are empty when office delivery has no checked office or when no delivery
        // type is selected.
        if (order.getDeliveryAddress().trim().isEmpty() && order.getOffice().trim().isEmpty()) {
            ErrorMessageDialog.show(this, R.string.message_offices_not_found, R.string.ok);
            return;
        }

        if ((order.getDocumentTypeId().equals(Enumerators.DocumentType.ci) || order.getDocumentTypeId().equals(Enumerators.DocumentType.nit)) && !CheckOutActivity.isNumericNITCI(order.getNIT().trim().toString())) {
            ErrorMessageDialog.show(this, R.string.message_error_nit_ci);
            return;
        }

        ArrayList<Bundle> itemPurchases = new ArrayList<>();

        for (OrderDetail each : this.order.getCollectionDetailOrder()) {
            // The ICE values are refreshed from the product prices here, after the total was last
            // computed by updatePrice.
            each.setICE(each.getProduct().getICEPrice());
            each.setICEProduct(each.getProduct().getICE2Price());
            Product product = each.getProduct();

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product.getCode()+"");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName()+"");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getUnitMesurement()+"");
            bundle.putLong(FirebaseAnalytics.Param.QUANTITY, each.getQuantity());
            bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, product.getBrandDescription()+"");
            bundle.putString(FirebaseAnalytics.Param.PRICE, Util.formatDouble(each.getUnitPrice()));

            itemPurchases.add(bundle);
        }

        // A fresh bundle for each confirmation; analyticsPurchase adds the transaction fields
        // after the post.
        purchaseParams = new Bundle();
        purchaseParams.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, itemPurchases);

        //Store Preferences to Invoice
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("invoice_nit", order.getNIT());
        editor.putString("invoice_name", order.getNITName());
        // For home delivery the saved invoice_address is the address description, which onCreate
        // matches to preselect that address. For office delivery it is the office id. Other types
        // leave any earlier value in place.
        if(getDeliveryTypeId()==Enumerators.DeliveryType.Delivery){
            editor.putString("invoice_address", order.getDeliveryAddress());
        } else if(getDeliveryTypeId()==Enumerators.DeliveryType.OfficeDelivery){
            editor.putString("invoice_address", order.getOffice());
        }
        editor.apply();
        
        ConfirmOrderDialog confirmOrderDialog = new ConfirmOrderDialog(this);
        confirmOrderDialog.setOrder(this.order);
        confirmOrderDialog.setOnConfirm(() -> {
            startPaymentDialog();
        });

        confirmOrderDialog.show();
    }

    public void launchKhipu(String idKhipu) {

        String url = idKhipu;
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(KEY_ORDER, orderId);
        intent.putExtra("url", url);
        startActivity(intent);
    }


    /**
     * The first callback handles payment checks. A null response shows a toast and finishes. The
     * first non-null response while unpaid only marks the dialog paid. A later one finishes with
     * RESULT_OK. The second callback reports whether the QR image was saved to the gallery.
     */
    public void launchQRRalsatia(Order qrOrder, String token) {
        qrDialog.setActionsDialogs(qrOrder, qrOrder.getKiphuIdTransaction(), token,
                response -> {
            if(response == null){
                Toast.makeText(this, "No es posible validar el pago.", Toast.LENGTH_LONG).show();
                qrDialog.dismiss();
                setResult(RESULT_OK);
                finish();
                        } else {
                if(!qrDialog.isPaidOut){
                    qrDialog.setPaidOut(true);
                    return;
                }
                setResult(RESULT_OK);
                qrDialog.dismiss();
                finish();
                        }
        },yesno -> {
                    Toast.makeText(this, yesno ? "Se guardo la imagen en tu Galeria" : "no se pudo descargar la imagen en tu galeria", Toast.LENGTH_LONG).show();
        });
        qrDialog.setCancelable(false);
        //Bloquear el boton para q no se abra mas d1 vez
        if (qrDialog!=null && qrDialog.isShowing()) {
            Log.i("ralsatiaApp", "Se esta presionando varias veces el Dialogo");
            return;
        }

        qrDialog.show();
    }

    /**
     * Created in onCreate; onMessageEvent only acts while this dialog is showing.
     */
    private QRDialog qrDialog;


    /**
     * Registered as a field initializer, so the launcher exists before the activity starts, as the
     * Activity Result API requires. A denial leads to showPermissionDialog.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncherImage
            = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (isGranted) {
            Log.d("ralsatiaApp", "Permission Granted!!!");
        } else {
            showPermissionDialog("Permiso de la Galeria", getString(R.string.message_gallery_permission));
        }
    });

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only address picker results are handled. The picked Address arrives as the serializable
        // "selected" extra.
        if (requestCode == RESULT_ADDRESS && resultCode == Activity.RESULT_OK && intent.hasExtra("selected")) {
            updateAddress((Address) intent.getSerializableExtra("selected"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.loadTheme(this);
        setContentView(R.layout.activity_billing);
        ButterKnife.bind(this);

        toolbar.getBackground().setAlpha(255);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(getString(R.string.billing));

        // Shared preferences hold the invoice data and the "time_wait" start time that
        // analyticsPurchase reads.
        this.sharedpreferences = getSharedPreferences("ralsatiaApp", Context.MODE_PRIVATE);
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (getIntent().hasExtra(KEY_ORDER))
            order = (Order) getIntent().getSerializableExtra(KEY_ORDER);
        else
            finish();

        paymentDialog = new PaymentDialog(this);


        client = ClientPreferences.get(this);
        // The saved invoice name wins over the client's own invoice name.
        document.setText(sharedpreferences.getString("invoice_name", client.getInvoiceName()));
        List<Address> addresses = AddressPreferences.get(this);
        if(addresses==null || addresses.isEmpty()){
            this.updateAddress(null);
        } else {
            //Esta la opcion de que se haya seleccionado una dirección
            if(!sharedpreferences.getString("invoice_address", "").isEmpty()){
                Address filterAddress = StreamSupport.stream(addresses)
                        .filter(c -> c.getDescription().equals(sharedpreferences.getString("invoice_address", "")))
                        .findAny()
                        .orElse(null);
                if(filterAddress!=null){//Selecciono la Dirección
                    this.updateAddress(filterAddress);
                } else {
                    this.updateAddress(addresses.get(0));
                }
            } else {
                this.updateAddress(addresses.get(0));
            }
        }

        updatePrice();

        setClientTypeFeatures();

        // Office delivery sets shipping to 0 and clears the address. Home delivery always picks
        // the first stored address, not the saved or default one. Any other type hides both the
        // office list and the address panel.
        deliveryType.setOnCheckedChangeListener((group, checkedId) -> {
            Log.d("ralsatiaApp", "Selected position -> "+checkedId);
            long deliveryIndex = getDeliveryTypeId();

            if (deliveryIndex==Enumerators.DeliveryType.OfficeDelivery) {
                shipping = 0D;
                updateAddress(null);
                updatePrice();

                officeGroup.setVisibility(View.VISIBLE);
            } else if (deliveryIndex==Enumerators.DeliveryType.Delivery) {
                if (addresses != null && !addresses.isEmpty()) {
                    this.updateAddress(addresses.get(0));
                } else {
                    this.updateAddress(null);
                }
                officeGroup.setVisibility(View.GONE);

                findViewById(R.id.addressSelected).setVisibility(View.VISIBLE);
                return;
            } else {
                officeGroup.setVisibility(View.GONE);
            }

            findViewById(R.id.addressSelected).setVisibility(View.GONE);
        });
        // The default address replaces the one chosen above. Checking the first delivery type
        // after loadOffices can replace it again through the listener.
        if (AddressPreferences.getDefault(this) != null)
            this.updateAddress(AddressPreferences.getDefault(this));
        loadOffices();

        this.qrDialog = new QRDialog(this);

        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the guarded register in onStart.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A push message marks the QR dialog paid only when its order id, parsed from a string, equals
     * the server order id that save stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        if(qrDialog!=null && qrDialog.isShowing()){
            //Validar que el idOrder sea igual a event.getOrderId()
            if(Long.parseLong(event.getOrderId())==order.getIdOrderServer()) {
                qrDialog.setPaidOut(true);
            } else {
                Log.e("ralsatiaApp","El Pedido Nro: "+event.getOrderId()+" no es igual al PedidoQR: "+order.getIdOrderServer());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity returns to the foreground, so registration is
        // guarded against registering twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Posts a clone of the order in the background, then interprets the pipe-separated reply. A
     * 401 id marks an expired token, any exception becomes an error result carrying its message,
     * and the post listener routes each case on the UI thread.
     */
    public void save() {
        ProgressAsync<ServiceResponse, Object> serviceAsync = new ProgressAsync<>(this);
        serviceAsync.setOnBackgroundListener(values -> {
            ServiceResponse result = new ServiceResponse();

            try {
                Service objService = new Service(this);
                if (!objService.isValidToken()) {
                    result.setId(401L);
                    result.setError(true);
                    return result;
                }

                //Si hay costo de envio se agrega el producto 60000 que vale el costo del envio
                Order objOrder = order.getClone();
                // When shipping is positive, a copy of the first detail becomes a single line for
                // code 60000 with company 2. Shipping 12.5 gives quantity 1 with unit price,
                // subtotal and total all 12.5. The copied list keeps this line out of this.order,
                // and the order needs at least one detail.
                if(shipping > 0D) {
                    List<OrderDetail> detailOrders = new ArrayList<OrderDetail>(order.getCollectionDetailOrder());
                    objOrder.setCollectionDetailOrder(detailOrders);
                    OrderDetail detailOrder = detailOrders.get(0).getClone();
                    detailOrder.setProduct(detailOrder.getProduct().getClone());
                    detailOrder.getProduct().setId(60000L);
                    detailOrder.getProduct().setCode(60000L);
                    detailOrder.getProduct().setName(getString(R.string.shipping_product));
                    detailOrder.getProduct().setUnitPrice(shipping);
                    detailOrder.getProduct().setCompanyId(2L);
                    detailOrder.setProductId(60000L);
                    detailOrder.setCompanyId(2L);
                    detailOrder.setQuantity(1);
                    detailOrder.setUnitPrice(shipping);
                    detailOrder.setSubTotal(shipping);
                    detailOrder.setTotal(shipping);
                    detailOrder.setICE(0D);
                    detailOrder.setDiscount(0D);
                    detailOrder.setPercentageDiscount(0L);
                    detailOrder.setICEProduct(0D);
                    objOrder.getCollectionDetailOrder().add(detailOrder);
                }

                String postIds = objService.postOrder(objOrder);
                result.setMessage(postIds);

                // codes[0] is used as the transaction or server order id. For card payments,
                // codes[2] is stored as the payment link. QR payments read four fields, so a
                // shorter reply throws and lands in the catch block.
                String[] codes = getServerCode(result.getMessage());

                analyticsPurchase(objOrder, codes);

                if (this.order.getCollectionPaymentTypes().get(0).getId().equals(Enumerators.PaymentsType.creditCard) && codes.length > 2) {
                    Log.i("ralsatiaApp", "Server Message  " +codes[2]);
                    this.order.setKiphuIdTransaction(codes[2]);
                }

                if (this.order.getCollectionPaymentTypes().get(0).getId().equals(Enumerators.PaymentsType.qrRalsatia) && codes.length>2) {
                    Log.i("ralsatiaApp", "Server Message  " +codes[2]);
                    this.order.setKiphuIdTransaction(codes[2]);
                    this.order.setIdOrderServer(Long.parseLong(codes[0]));
                    this.order.setIdTransactionServer(codes[3]);
                    this.order.setDeliveredDateFromServer(codes[1]);
                    this.order.setEmail(client.getEmail());
                }
                result.setError(false);
            } catch (Exception ex) {
                Log.e("ralsatiaApp", ex.getMessage(), ex);
                result.setMessage(ex.getMessage());
                result.setError(true);
            }

            return result;
        });
        // The message is parsed again here because only the raw reply string crosses back from the
        // background thread.
        serviceAsync.setOnPostListener(result -> {
            if (!result.isError()) {
                String[] codes = getServerCode(result.getMessage());
                actionPurchaseCompleted(getMessageFromServerResponse(codes));
            } else if (result.getId()!=null && result.getId() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                App.runLoginActivity(this);
            } else {
                actionPurchaseFail(result.getMessage());
            }
        });
        serviceAsync.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    /**
     * The picker is asked to return an address, which arrives in onActivityResult under
     * RESULT_ADDRESS.
     */
    @OnClick(R.id.selectAddress)
    public void selectAddress() {
        Intent intent = new Intent(this, PickAddressActivity.class);

        intent.putExtra(PickAddressActivity.KEY_ACTION_REQUIRED, PickAddressActivity.ACTION_RETURN_ADDRESS);

        startActivityForResult(intent, RESULT_ADDRESS);
    }

    /**
     * Called from the confirm dialog and again from the failure retry. An empty payment selection
     * shows a toast and keeps the dialog open. Otherwise the payments are stored on the order
     * before save reads the first one.
     */
    public void startPaymentDialog() {
        paymentDialog.setTotal(this.order.getTotal());
        paymentDialog.setShipping(this.shipping);
        paymentDialog.setDetails(this.order.getCollectionDetailOrder());
        paymentDialog.setOnConfirm(payments -> {
            if (payments.isEmpty()) {
                Toast.makeText(this, getString(R.string.message_no_payment_method_selected), Toast.LENGTH_LONG).show();
                return;
            }
            this.order.setCollectionPaymentTypes(payments);

            save();
            paymentDialog.dismiss();
        });

        paymentDialog.show();

    }
}

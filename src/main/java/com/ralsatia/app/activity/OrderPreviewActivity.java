/*
 * Shows the details of one order fetched from the service. onCreate sets up the toolbar, reads the
 * signed-in client and the order id from the intent, and then loadOrder fetches the order on a
 * background task. The background step separates the line for product 60000 into the shipping
 * amount and keeps the other lines as the order's detail list. The post step then opens login on
 * 401, shows the error dialog on any other failure, or calls loadView. loadView fills the header
 * fields, the status colour, the payment summary and the totals, and gives the remaining lines to
 * the inner Adapter, which reads its rows from the shared order field.
 */
package com.ralsatia.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.app.App;
import com.ralsatia.app.R;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.model.entity.base.PaymentType;
import com.ralsatia.app.model.entity.sale.Order;
import com.ralsatia.app.model.entity.sale.OrderDetail;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.ProgressAsync;
import com.ralsatia.app.tools.Util;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import java8.util.stream.StreamSupport;

public class OrderPreviewActivity extends AppCompatActivity {
    /**
     * Intent extra key that carries the order id as a long; without it onCreate shows the error
     * dialog instead of loading anything.
     */
    public static final String KEY_ORDER_ID = "orderId";

    /**
     * Read from ClientPreferences in onCreate before loadOrder runs; its login is sent with the
     * order id on each fetch.
     */
    private Client client;
    /**
     * Assigned on the background thread in loadOrder and read afterwards on the UI thread by
     * loadView and the Adapter; it stays null until a fetch succeeds.
     */
    private Order order;
    @BindView(R.id.state)
    TextView state;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.deliveryDate)
    TextView deliveryDate;
    @BindView(R.id.paymentType)
    TextView paymentType;
    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.corporateName)
    TextView corporateName;
    @BindView(R.id.document)
    TextView document;
    @BindView(R.id.complement)
    TextView complement;
    @BindView(R.id.documentTypeName)
    TextView documentTypeName;

    /**
     * Set only when the intent has KEY_ORDER_ID; if the extra holds some other type, getLongExtra
     * returns the fallback 0.
     */
    private Long orderId;

    @SuppressLint("SimpleDateFormat")
    private String buildDate(Date date){
        // A null date shows as "-" instead of reaching the formatter.
        if(date == null) return "-";
        // Day and month are zero-padded and the year has four digits, so the fifth of March comes
        // out as 05/03/ followed by the year.
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    /**
     * Adds one line per recognised payment entry: the label, a space, the formatted amount in
     * parentheses, then a newline. For example, a cash entry gives the cash label followed by "
     * (amount) ". An entry whose id matches none of the checks adds nothing, and an order with no
     * payment entries gives an empty string.
     */
    private String buildTypePayment(){
        StringBuilder stringBuilder = new StringBuilder();
        for (PaymentType paymentType : order.getCollectionPaymentTypes()){
            if(paymentType.getId().equals(Enumerators.PaymentsType.giftCard)){
                stringBuilder.append(this.getString(R.string.gift_card));
                stringBuilder.append(" (").append(Util.formatDouble(paymentType.getAmount())).append(") \n");
            }else if(paymentType.getId().equals(Enumerators.PaymentsType.cash)){
                stringBuilder.append(this.getString(R.string.cash));
                stringBuilder.append(" (").append(Util.formatDouble(paymentType.getAmount())).append(") \n");
            }else if(paymentType.getId().equals(Enumerators.PaymentsType.credit)){
                stringBuilder.append(this.getString(R.string.credit));
                stringBuilder.append(" (").append(Util.formatDouble(paymentType.getAmount())).append(") \n");
            }
            // This test sits outside the else-if chain above, so it still runs after one of the
            // first three branches has matched.
            if(paymentType.getId().equals(Enumerators.PaymentsType.creditCard)){
                stringBuilder.append(this.getString(R.string.khipu));
                stringBuilder.append(" (").append(Util.formatDouble(paymentType.getAmount())).append(") \n");
            }
            if(paymentType.getId().equals(Enumerators.PaymentsType.qrRalsatia)) {
                stringBuilder.append(this.getString(R.string.qr_ralsatia));
                stringBuilder.append(" (").append(Util.formatDouble(paymentType.getAmount())).append(") \n");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Total of the shipping line from the last load. It stays 0 when no such line exists, which
     * keeps the shipping bar hidden. It is written on the background thread and read in the post
     * listener.
     */
    private double shipping = 0;
    private void loadOrder(){
        // ProgressAsync runs the background listener off the UI thread and passes its integer
        // result to the post listener; HTTP status codes serve as those result values.
        ProgressAsync<Integer, Object> progressAsync = new ProgressAsync<>(this);
        progressAsync.setOnBackgroundListener(params -> {
            try{
                Service service = new Service(this);
                // Stops before any request when the token is not valid; the post step then opens
                // the login screen.
                if(!service.isValidToken()) return HttpURLConnection.HTTP_UNAUTHORIZED;
                order = service.getOrder(client.getLogin(), orderId);

                // Copies the fetched lines and then empties the order's list so it can be refilled
                // with only the non-shipping lines; looping over the copy avoids changing the list
                // being iterated.
                ArrayList<OrderDetail> detail = new ArrayList<OrderDetail>(order.getCollectionDetailOrder());
                order.setCollectionDetailOrder(new ArrayList<>());

                for (OrderDetail orderDetail : detail) {
                    // product 60000 is the shipping charge, kept apart from the listed items
                    if(orderDetail.getProduct().getId().equals(60000L)){
                        // If several lines carry that product, the total of the last one wins.
                        this.shipping = orderDetail.getTotal();
                    }else{
                        order.getCollectionDetailOrder().add(orderDetail);
                    }
                }
                return HttpURLConnection.HTTP_OK;
            }catch (Exception e){
                // Any exception is logged and falls through to the 500 result, which the post step
                // turns into the error dialog.
                Log.e("ralsatiaApp", e.getMessage(), e);
            }
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        });
        progressAsync.setOnPostListener(integer -> {
            // Runs on the UI thread once the background step returns.
            if(integer == HttpURLConnection.HTTP_UNAUTHORIZED){
                App.runLoginActivity(this);
            } else if (integer == HttpURLConnection.HTTP_OK){
                ((TextView)this.findViewById(R.id.title)).setText(String.valueOf(this.getString(R.string.order_number)
                        + " : #" + order.getCode()));

                // The bar is hidden first, so it is shown only when this load found a shipping
                // total above zero.
                findViewById(R.id.shippingBar).setVisibility(View.GONE);
                // Must run only after a successful fetch, because it reads the order and the
                // shipping total.
                loadView();
                if(this.shipping > 0){
                    findViewById(R.id.shippingBar).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.shipping))
                            .setText(getString(R.string.currency_value, Util.formatDouble(this.shipping)));
                }
            }else{
                showErrorMessage();
            }
        });
        // The serial executor queues this task behind other AsyncTasks in the process instead of
        // running it in parallel with them.
        progressAsync.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @SuppressLint("SimpleDateFormat")
    private void loadView(){
        // Shows the same order-number text that loadOrder puts in the title view, this time on the
        // action bar.
        this.getSupportActionBar().setTitle(this.getString(R.string.order_number) + " : #" + order.getCode());
        date.setText(buildDate(order.getCreateDate()));
        deliveryDate.setText(buildDate(order.getDateDelivered()));

        // Maps the state to a label and a colour; any state other than the three checked values
        // falls through to the warning style.
        if(order.getStateIdc().equals(Enumerators.Status.Pending)){
            state.setText(R.string.status_inprocess);
            state.setTextColor(getResources().getColor(R.color.info));
        }else if(order.getStateIdc().equals(Enumerators.Status.Cancel)){
            state.setText(R.string.status_cancel);
            state.setTextColor(getResources().getColor(R.color.danger));
        }else if(order.getStateIdc().equals(Enumerators.Status.Success)){
            state.setText(R.string.status_success);
            state.setTextColor(getResources().getColor(R.color.success));
        }else{
            state.setText(R.string.status_pending);
            state.setTextColor(getResources().getColor(R.color.warning));
        }

        document.setText(order.getNIT());
        corporateName.setText(order.getNITName());
        paymentType.setText(buildTypePayment());
        complement.setText(order.getComplement());
        documentTypeName.setText(order.getDocumentTypeName());

        // The adapter receives the list built in loadOrder, which has no shipping line.
        list.setAdapter(new Adapter(this, order.getCollectionDetailOrder()));

        // Adds up both tax fields over the listed lines; the shipping line was already removed, so
        // it adds nothing to either sum.
        double totalICE = StreamSupport.stream(order.getCollectionDetailOrder()).mapToDouble((productOrder) -> productOrder.getICE()).sum();

        double totalICETransfer = StreamSupport.stream(order.getCollectionDetailOrder()).mapToDouble((productOrder) -> productOrder.getICEProduct()).sum();

        // Only the first gift-card entry counts; without one, giftCard is 0 and its bar is hidden.
        PaymentType paymentType = StreamSupport.stream(order.getCollectionPaymentTypes())
                .filter(p -> p.getId().equals(Enumerators.PaymentsType.giftCard))
                .findFirst().orElse(null);
        double giftCard = paymentType != null ? paymentType.getAmount() : 0;

        findViewById(R.id.giftCardBar).setVisibility(giftCard > 0 ? View.VISIBLE : View.GONE);

        // A total of exactly 0.01 is replaced by 0 before the amounts below use it. The subtotal
        // adds the gift card back and takes off both taxes and the shipping: with a total of 100,
        // a gift card of 20, taxes of 5 and 3 and shipping of 10, it is 100 + 20 - 5 - 3 - 10 =
        // 102. The gift card itself is shown as a negative amount.
        if(order.getTotal() == 0.01) order.setTotal(0.0);
        ((TextView)this.findViewById(R.id.total))
                .setText(Util.formatDouble(order.getTotal()) + " " + this.getString(R.string.currency));
        ((TextView)this.findViewById(R.id.giftCard))
                .setText(Util.formatDouble((-1) * giftCard) + " " + this.getString(R.string.currency));
        ((TextView)this.findViewById(R.id.subTotal)).setText(
                Util.formatDouble((order.getTotal() + giftCard - totalICE - totalICETransfer - this.shipping)) + " " + this.getString(R.string.currency)
        );
        ((TextView)this.findViewById(R.id.ice)).setText(Util.formatDouble((totalICE + totalICETransfer)) + " " + this.getString(R.string.currency));
    }

    /**
     * Reached both when the extra is missing and when the load fails; the exit button and
     * cancelling the dialog both close the activity.
     */
    private void showErrorMessage(){
        new AlertDialog.Builder(this)
                .setMessage(R.string.message_order_not_loaded)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setOnCancelListener((dialog) -> finish())
                .setPositiveButton(R.string.exit, (dialog, which) -> finish())
                .show();
    }

    /**
     * Adds the total of each line; an empty list gives 0.0.
     */
    private Double sumDetail(List<OrderDetail> orderDetails){
        Double sum = 0.0;
        for (OrderDetail orderDetail : orderDetails){
            sum += orderDetail.getTotal();
        }
        return sum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated views use it.
        Util.loadTheme(this);
        setContentView(R.layout.activity_details);
        // Fills the @BindView fields; none of them may be used before this call.
        ButterKnife.bind(this);
        // An alpha of 255 makes the toolbar background fully opaque.
        toolbar.getBackground().setAlpha(255);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Must be set before loadOrder, because the background step reads the client's login.
        this.client = ClientPreferences.get(this);

        if(getIntent().hasExtra(KEY_ORDER_ID)){
            this.orderId = getIntent().getLongExtra(KEY_ORDER_ID, 0);
            loadOrder();
        }else{
            showErrorMessage();
        }
    }

    /**
     * List adapter for the order's lines. Each row is read from the outer activity's order field
     * by position, not through getItem, so the list passed in must be that same collection, as
     * loadView passes it.
     */
    public class Adapter extends ArrayAdapter<OrderDetail> {
        private final Context context;
        Adapter(Context context, List<OrderDetail> list) {
            super(context, R.layout.item_detail, list);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call with no parent, so the layout's root parameters
            // are not applied.
            View rowView = layoutInflater.inflate(R.layout.item_detail_history, null);
            OrderDetail orderDetail = order.getCollectionDetailOrder().get(position);

            TextView textView = rowView.findViewById(R.id.text);
            TextView code = rowView.findViewById(R.id.code);
            TextView price = rowView.findViewById(R.id.price);
            TextView quantity = rowView.findViewById(R.id.quantity);

            textView.setText(orderDetail.getProduct().getName());
            code.setText(orderDetail.getProduct().getId().toString());

            double ice = orderDetail.getICE();
            double productICE = orderDetail.getICEProduct();
            int units = orderDetail.getQuantity().intValue();
            // The price prefix and the quantity label are fixed literals, not string resources.
            price.setText(String.valueOf("Bs. " + Util.formatDouble(orderDetail.getUnitPrice())));
            quantity.setText(String.valueOf("Cantidad: " + orderDetail.getQuantity()));

            return rowView;
        }
    }
}

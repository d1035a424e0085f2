/*
 * Shows the logged-in client's order history. loadOrders fetches the order statuses and the orders
 * through Service in a ProgressAsync background listener, replacing the orders and statuses
 * fields. Its post listener then sets a new adapter over orders and shows the empty message when
 * there are none. The adapter labels rows through statusName and statusColor. Tapping a row opens
 * OrderPreviewActivity with that order's id. A rejected token sends the user to login, and any
 * other failure shows an error dialog.
 */
package com.ralsatia.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.ralsatia.app.dialog.ErrorMessageDialog;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.base.Classifier;
import com.ralsatia.app.model.entity.sale.OrderHistory;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.ProgressAsync;
import com.ralsatia.app.tools.Util;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import java8.util.stream.StreamSupport;

/**
 * Lists the client's orders with their number, status, date and total; choosing one opens it in
 * OrderPreviewActivity.
 */
public class OrdersHistoryActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.message_empty_orders)
    TextView messageEmpty;

    /**
     * Replaced on each successful load. The click listener indexes it by list position, which
     * matches the rows because the adapter is built on this same list.
     */
    private List<OrderHistory> orders = new ArrayList<>();
    /**
     * Server statuses used only for row labels; left empty when their fetch fails, so labels fall
     * back to local texts.
     */
    private List<Classifier> statuses = new ArrayList<>();

    @SuppressLint("SimpleDateFormat")
    private String buildDate(Date date) {
        if (date == null) return "-";
        // Creates a new formatter on every call and prints day/month/four-digit year in the
        // device's default time zone.
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    /**
     * The status name comes from the server's order statuses; without a match the fixed label of
     * OrderPreviewActivity is used.
     */
    private String statusName(Long status) {
        // Linear search by id. Classifiers without an id are skipped, and a null status never
        // matches because Long.equals(null) is false.
        Classifier classifier = StreamSupport.stream(statuses)
                .filter(c -> c.getId() != null && c.getId().equals(status))
                .findFirst().orElse(null);
        if (classifier != null && classifier.getName() != null) return classifier.getName();
        // The fallback maps Pending to status_inprocess, Cancel to status_cancel and Success to
        // status_success. A null or unknown status falls through to status_pending.
        if (Enumerators.Status.Pending.equals(status)) return getString(R.string.status_inprocess);
        if (Enumerators.Status.Cancel.equals(status)) return getString(R.string.status_cancel);
        if (Enumerators.Status.Success.equals(status)) return getString(R.string.status_success);
        return getString(R.string.status_pending);
    }

    /**
     * Colour always comes from the local constants, so a row named by the server still gets the
     * colour of its local constant, or warning when none matches.
     */
    private int statusColor(Long status) {
        if (Enumerators.Status.Pending.equals(status)) return getResources().getColor(R.color.info);
        if (Enumerators.Status.Cancel.equals(status)) return getResources().getColor(R.color.danger);
        if (Enumerators.Status.Success.equals(status)) return getResources().getColor(R.color.success);
        return getResources().getColor(R.color.warning);
    }

    /**
     * Fetches the history in the background. The background step returns 401 for a rejected
     * token, 200 on success and 500 for any exception; the status names are best-effort.
     */
    private void loadOrders() {
        // Offline, no task is started and the list keeps whatever adapter it had.
        if (!Util.isConnected(this)) {
            ErrorMessageDialog.show(this, R.string.message_no_connection);
            return;
        }

        ProgressAsync<Integer, Object> async = new ProgressAsync<>(this);
        async.setOnBackgroundListener(vs -> {
            try {
                Service service = new Service(this);
                // Checked first, so a rejected token skips both fetches and the post step sends
                // the user to login.
                if (!service.isValidToken()) return HttpURLConnection.HTTP_UNAUTHORIZED;
                // A failing status fetch is only logged, so the history still loads.
                try {
                    statuses = service.getOrderStatus();
                } catch (Exception e) {
                    Log.e("ralsatiaApp", e.getMessage(), e);
                }
                // Guarantees statusName always has a list to stream.
                if (statuses == null) statuses = new ArrayList<>();
                orders = service.getOrderHistory(ClientPreferences.get(this).getLogin());
                // Guarantees the post step and the adapter never see a null orders list.
                if (orders == null) orders = new ArrayList<>();
                return HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                Log.e("ralsatiaApp", e.getMessage(), e);
            }
            // Reached when the token check or the history fetch throws.
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        });
        async.setOnPostListener(result -> {
            if (result == HttpURLConnection.HTTP_UNAUTHORIZED) {
                App.runLoginActivity(this);
            } else if (result == HttpURLConnection.HTTP_OK) {
                list.setAdapter(new Adapter(this, orders));
                messageEmpty.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                ErrorMessageDialog.show(this, R.string.message_error);
            }
        });
        // Runs on SERIAL_EXECUTOR, so it waits behind any other task queued there.
        async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.loadTheme(this);
        setContentView(R.layout.activity_orders_history);
        ButterKnife.bind(this);

        toolbar.getBackground().setAlpha(255);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.nav_orders);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The position is used directly as an index into orders.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, OrderPreviewActivity.class);
            intent.putExtra(OrderPreviewActivity.KEY_ORDER_ID, orders.get(position).getId().longValue());
            startActivity(intent);
        });

        // Loaded once per creation; returning from an order does not reload the list.
        loadOrders();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders each order with its number, status (in the status colour), date and total.
     */
    public class Adapter extends ArrayAdapter<OrderHistory> {
        private final Context context;

        Adapter(Context context, List<OrderHistory> list) {
            super(context, R.layout.item_order_history, list);
            this.context = context;
        }

        /**
         * Fills a row from its order. A missing total shows as 0 through Util.formatDouble and the
         * currency_value string.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when there is one and inflates only otherwise.
            View rowView = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_order_history, parent, false);
            OrderHistory order = getItem(position);

            ((TextView) rowView.findViewById(R.id.title))
                    .setText(context.getString(R.string.order_number) + " #" + order.getOrderNumber());
            TextView state = rowView.findViewById(R.id.state);
            // statusName and statusColor belong to the enclosing activity, which is why this
            // adapter is an inner, non-static class.
            state.setText(statusName(order.getStatus()));
            state.setTextColor(statusColor(order.getStatus()));
            ((TextView) rowView.findViewById(R.id.date)).setText(buildDate(order.getOrderDate()));
            ((TextView) rowView.findViewById(R.id.total)).setText(context.getString(R.string.currency_value,
                    Util.formatDouble(order.getTotal() != null ? order.getTotal() : 0)));

            return rowView;
        }
    }
}

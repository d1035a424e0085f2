package com.ralsatia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.app.R;
import com.ralsatia.app.dialog.RemoveAlertDialog;
import com.ralsatia.app.model.data.CartPreferences;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.sale.Order;
import com.ralsatia.app.model.entity.sale.OrderDetail;
import com.ralsatia.app.tools.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * Shows the cart's lines with their totals, lets the client remove a line and sends the cart to
 * CheckOutActivity as a new order.
 */
public class MyCartActivity extends AppCompatActivity {

    /**
     * Request code for the checkout screen. Only a RESULT_OK under this code closes the cart.
     */
    private static final int RESULT_CHECKOUT = 1;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.total)
    TextView total;
    @BindView(R.id.checkout)
    Button checkout;
    @BindView(R.id.message_empty_cart)
    TextView messageEmptyCart;

    private List<OrderDetail> cart = new ArrayList<>();

    /**
     * The total is the sum of each line's total, the same sum MainActivity shows on its cart
     * button.
     */
    private double getTotal() {
        // Example: lines whose totals are 21.00 and 4.00 give 25.00. An empty cart gives 0.
        return StreamSupport.stream(cart).mapToDouble(OrderDetail::getTotal).sum();
    }

    /**
     * Reads the stored cart again and redraws the list, the total and the empty message.
     */
    private void loadCart() {
        // The stored cart is the source. This list is replaced on each load, not merged.
        cart = CartPreferences.getCart(this);
        list.setAdapter(new Adapter(this, cart));
        total.setText(getString(R.string.currency_value, Util.formatDouble(getTotal())));

        boolean empty = cart.isEmpty();
        messageEmptyCart.setVisibility(empty ? View.VISIBLE : View.GONE);
        // An empty cart cannot be sent to checkout.
        checkout.setEnabled(!empty);
    }

    /**
     * Drops every line of the same product and company, as MyProductActivity does, then saves the
     * rest.
     */
    private void remove(OrderDetail detail) {
        // Lines are read from storage, not from the list shown. A line is dropped only when both
        // product id and company id match, so the same product from another company stays.
        List<OrderDetail> newCart = StreamSupport.stream(CartPreferences.getCart(this))
                .filter(p -> !p.getProduct().getId().equals(detail.getProduct().getId()) || !p.getProduct().getCompanyId().equals(detail.getProduct().getCompanyId()))
                .collect(Collectors.toList());
        // Clearing and then saving replaces the stored cart with newCart. Removing the last line
        // leaves it empty.
        CartPreferences.cleanCart(this);
        CartPreferences.saveInCart(this, newCart);
        // Reloaded from storage, so the list, total and checkout button all match what was saved.
        loadCart();
    }

    /**
     * Builds the order from the cart lines; CheckOutActivity fills in the billing, delivery and
     * payment data.
     */
    private void openCheckOut() {
        // Read again in case storage changed since the list was drawn. An empty cart only redraws
        // the screen.
        cart = CartPreferences.getCart(this);
        if (cart.isEmpty()) {
            loadCart();
            return;
        }
        Order order = new Order();
        // A copy of the list, so later reassignments of cart do not change the order's lines.
        order.setCollectionDetailOrder(new ArrayList<>(cart));
        // The order total is the cart total at the moment checkout opens.
        order.setTotal(getTotal());
        order.setCreateDate(new Date());
        order.setTypeIdc(Enumerators.TypeIdc);
        order.setCreateTypeIdc(Enumerators.createTypeIdc);

        Intent intent = new Intent(this, CheckOutActivity.class);
        intent.putExtra(CheckOutActivity.KEY_ORDER, order);
        // Started for a result, so a placed order can close this screen.
        startActivityForResult(intent, RESULT_CHECKOUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A placed order empties the cart, so the screen closes and reports it to MainActivity.
        if (requestCode == RESULT_CHECKOUT && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.loadTheme(this);
        setContentView(R.layout.activity_my_cart);
        ButterKnife.bind(this);

        toolbar.getBackground().setAlpha(255);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.nav_shopping_cart);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        checkout.setOnClickListener(v -> openCheckOut());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The checkout may have dropped unavailable products from the cart, so it is read again
        // on every return.
        loadCart();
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
     * Renders each cart line with its product, quantity, unit price, line total and a remove
     * button.
     */
    public class Adapter extends ArrayAdapter<OrderDetail> {
        private final Context context;

        Adapter(Context context, List<OrderDetail> list) {
            super(context, R.layout.item_cart, list);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every text and the remove listener must be set again for each
            // position.
            View rowView = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_cart, parent, false);
            OrderDetail detail = getItem(position);

            ((TextView) rowView.findViewById(R.id.text)).setText(detail.getProduct().getName());
            ((TextView) rowView.findViewById(R.id.quantity))
                    .setText(context.getString(R.string.cart_quantity, detail.getQuantity()));
            ((TextView) rowView.findViewById(R.id.price))
                    .setText(context.getString(R.string.currency_value, Util.formatDouble(detail.getUnitPrice())));
            ((TextView) rowView.findViewById(R.id.lineTotal))
                    .setText(context.getString(R.string.currency_value, Util.formatDouble(detail.getTotal())));
            // The listener captures this row's detail. A new one replaces it whenever the row is
            // reused for another position.
            rowView.findViewById(R.id.remove).setOnClickListener(v ->
                    RemoveAlertDialog.show(MyCartActivity.this, b -> {
                        // The line is removed only when the user confirms the dialog.
                        if (b) MyCartActivity.this.remove(detail);
                    }));

            return rowView;
        }
    }
}

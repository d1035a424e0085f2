package com.ralsatia.app.activity;

import android.content.Context;

import com.ralsatia.app.model.data.AddressPreferences;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.app.Address;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.model.entity.base.PaymentType;
import com.ralsatia.app.model.entity.sale.Order;
import com.ralsatia.app.model.entity.sale.OrderDetail;
import com.ralsatia.app.model.entity.sale.Product;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.Util;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Test setup for the order screens: a new client of La Paz registered and signed in through the
 * app's Service (as the login screen saves it), and orders placed with Service.postOrder as the
 * checkout builds them.
 */
final class ClientOrders {

    private ClientOrders() {
    }

    /** Registers and signs in a new client with one address, saved as the app keeps its session. */
    static Client signIn() throws Exception {
        return Launch.signIn(null, true);
    }

    /**
     * Places an order of the given quantities of the products found by text, paid as given: picked
     * up at an office, or with a shipping cost delivered to the client's address (the checkout's
     * extra line of product 60000). Returns the server's reply fields (id, date, card link...).
     */
    static String[] order(String text, int[] quantities, long paymentType, double shipping) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Service service = new Service(app);
        // Products are taken in the order the search returns them; more quantities than results
        // makes get throw.
        List<Product> products = service.getSearchByDescProduct(text, 1, text, 1L);
        Order order = new Order();
        List<OrderDetail> details = new ArrayList<>();
        double total = 0;
        for (int i = 0; i < quantities.length; i++) {
            Product product = products.get(i);
            OrderDetail detail = new OrderDetail();
            detail.setCompanyId(product.getCompanyId());
            detail.setCustomerPriceListId(product.getPriceListId());
            detail.setDiscount(0.0);
            detail.setPercentageDiscount(0L);
            detail.setEquivalence(0.0);
            detail.setUnitPrice(product.getUnitPrice());
            detail.setQuantity(quantities[i]);
            detail.setProductId(product.getId());
            detail.setProduct(product);
            // The line's total, summed below, is read after calculateICE.
            Util.calculateICE(detail, product.getICEPrice(), 0.0, product.getICE2Price(), false);
            details.add(detail);
            total += detail.getTotal();
        }
        if (shipping > 0) {
            // The first line and its product are cloned, so changing the id to 60000 leaves the
            // first line untouched; at least one quantity is needed.
            OrderDetail line = details.get(0).getClone();
            line.setProduct(line.getProduct().getClone());
            line.getProduct().setId(60000L);
            line.setProductId(60000L);
            line.setQuantity(1);
            line.setUnitPrice(shipping);
            line.setSubTotal(shipping);
            line.setTotal(shipping);
            // Zero ICE keeps the shipping line at exactly the shipping amount.
            line.setICE(0D);
            line.setICEProduct(0D);
            details.add(line);
            // For example, lines of 24.00 with shipping 10 give a total of 34.00.
            total += shipping;
        }
        order.setCollectionDetailOrder(details);
        order.setTotal(total);
        order.setCreateDate(new Date());
        order.setTypeIdc(Enumerators.TypeIdc);
        order.setCreateTypeIdc(Enumerators.createTypeIdc);
        order.setNIT("4567890");
        order.setNITName("PEREZ");
        order.setDocumentTypeId(522L);
        // Read even for office pickup, but used only when shipping > 0; signIn makes one address
        // the default.
        Address address = AddressPreferences.getDefault(app);
        order.setDeliveryType(String.valueOf(shipping > 0 ? Enumerators.DeliveryType.Delivery : Enumerators.DeliveryType.OfficeDelivery));
        // Home delivery puts the address id in the office field; pickup uses office "1".
        order.setOffice(shipping > 0 ? address.getId().toString() : "1");
        order.setDeliveryAddress(shipping > 0 ? address.getDescription() : "Oficina central, Av. Arce 2519");
        PaymentType payment = new PaymentType();
        payment.setId(paymentType);
        // A single payment of the given type covers the whole total.
        payment.setAmount(total);
        order.setCollectionPaymentTypes(Collections.singletonList(payment));
        // The reply is quoted and pipe-separated: "\"1001|a|b\"" becomes {"1001", "a", "b"}.
        return service.postOrder(order).replace("\"", "").split("\\|");
    }
}

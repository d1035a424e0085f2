/*
 * Runs Service against the backend started before each test. It covers e-mail checks,
 * registration, login, addresses, cash and QR orders, rejected, expired and renewed tokens, and
 * file upload and download. The helpers build the payloads the screens send: register makes a
 * fresh account, login saves the returned client with ClientPreferences, and order builds a fixed
 * two-bag order. Tests that need a session call login before creating the Service they use. A
 * Service created after a saved login is accepted without any token being passed in.
 */
package com.ralsatia.app.service;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.ralsatia.app.App;
import com.ralsatia.app.Backend;
import com.ralsatia.app.activity.SplashActivity;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.app.Address;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.model.entity.app.LoginAux;
import com.ralsatia.app.model.entity.base.PaymentType;
import com.ralsatia.app.model.entity.sale.Order;
import com.ralsatia.app.model.entity.sale.OrderDetail;
import com.ralsatia.app.model.entity.sale.OrderHistory;
import com.ralsatia.app.model.entity.sale.Product;
import com.ralsatia.app.model.entity.sale.QRPayment;
import com.ralsatia.app.model.entity.sale.QRStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Service against the stub backend, called as the screens call it; each test has its own
 * account (unique e-mail) because the backend's state is shared by the whole test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * The same password is used by newClient and login, so every registered account can log in;
     * the wrong-password test uses a different one.
     */
    private static final String PASSWORD = "clave123";

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Started before every test, because each one talks to the server over HTTPS.
        Backend.start();
    }

    @Test
    public void loginByEmailAndPassword() throws Exception {
        String email = register();

        Client client = login(email, PASSWORD);

        // A positive id, the login name and a non-empty token show that the server returned a full
        // session.
        assertTrue(client.getId() > 0);
        assertEquals(email, client.getLogin());
        assertFalse(client.getTokenJwt().isEmpty());
        // The session the app keeps is accepted by the next Service (token valid past server time + 10 min).
        assertTrue(new Service(context).isValidToken());
    }

    @Test
    public void wrongPasswordGivesNoClient() throws Exception {
        String email = register();

        // A wrong password returns null, so the login helper saves nothing.
        assertNull(login(email, "otra-clave"));
    }

    @Test
    public void registrationThenLogin() throws Exception {
        String email = "prueba." + UUID.randomUUID() + "@ralsatia.bo";
        Service service = new Service(context);
        // validateEmail is true only once the address is taken, so a fresh random address must
        // first give false.
        assertFalse(service.validateEmail(email));

        service.postClient(newClient(email));

        assertTrue(service.validateEmail(email));
        Client client = login(email, PASSWORD);
        // A new registration gets the normal client type as its first type, and the
        // password-changed flag is set.
        assertEquals(Enumerators.ClientType.normal, client.getClientTypes().get(0).getTypeId());
        assertTrue(client.getPasswordChanged());
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        String email = register();
        try {
            new Service(context).postClient(newClient(email));
            // This line is reached only if the server accepts a repeated e-mail; the expected path
            // is the exception below.
            fail("Se registró dos veces el mismo correo");
        } catch (Exception e) {
            // The server's refusal text reaches the caller as the exception message and names the
            // e-mail.
            assertEquals("El correo electrónico " + email + " ya está registrado.", e.getMessage());
        }
    }

    @Test
    public void addressesNewListDelete() throws Exception {
        String email = register();
        // The login saves the session that the Service created next will use.
        login(email, PASSWORD);
        Service service = new Service(context);
        Address address = new Address();
        address.setDescription("Calle Jaén 711");
        address.setReference("Casa azul");
        address.setCellphone(70011122L);
        address.setTelephone(0L);
        address.setLatitude(-16.4955);
        address.setLongitude(-68.1336);

        service.postAddress(address);
        List<Address> list = service.getAddress(email);
        assertEquals(1, list.size());
        Address saved = list.get(0);
        assertEquals("Calle Jaén 711", saved.getDescription());
        // The first address saved becomes the main one, and the server gives it a cost.
        assertTrue(saved.isMainAddress());
        assertNotNull(saved.getCost());

        // deleteAddress reports success with true, and the list is then empty again.
        assertTrue(service.deleteAddress(saved));
        assertTrue(service.getAddress(email).isEmpty());
    }

    @Test
    public void ordersCreateHistoryDetail() throws Exception {
        String email = register();
        login(email, PASSWORD);
        Service service = new Service(context);

        // serverCodes removes the quotes and splits the raw reply on '|'.
        String[] codes = serverCodes(service.postOrder(order(Enumerators.PaymentsType.cash)));

        // A cash order reply has two parts, and part 0 is the new order number.
        assertEquals(2, codes.length);
        long id = Long.parseLong(codes[0]);
        List<OrderHistory> history = service.getOrderHistory(email);
        assertEquals(1, history.size());
        assertEquals(Long.valueOf(id), history.get(0).getOrderNumber());
        assertEquals(Enumerators.Status.Pending, history.get(0).getStatus());
        Order saved = service.getOrder(email, id);
        // The total is 2 bags × 9.5 = 19.0, compared with a 0.001 tolerance for doubles.
        assertEquals(19.0, saved.getTotal(), 0.001);
        assertEquals("Arroz Don Arrocero 1 kg", saved.getCollectionDetailOrder().get(0).getProduct().getName());
    }

    @Test
    public void qrOrderIsPendingUntilPaid() throws Exception {
        String email = register();
        login(email, PASSWORD);
        Service service = new Service(context);

        String[] codes = serverCodes(service.postOrder(order(Enumerators.PaymentsType.qrRalsatia)));

        // A QR order reply has four parts: part 2 is the Base64 picture and part 3 is the
        // transaction id used to poll its status.
        assertEquals(4, codes.length);
        byte[] picture = Base64.decode(codes[2], Base64.DEFAULT);
        // The decoded picture must begin with the PNG signature bytes.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(picture, 4));
        QRStatus status = new QRStatus();
        status.setIdOrder(Long.parseLong(codes[0]));
        status.setIdTransaction(codes[3]);
        status.setToken("");
        status.setUserApp(email);
        QRPayment payment = service.postQrStatus(status);
        // The status stays Pending until the order is marked paid.
        assertEquals(Enumerators.QRStatusResponse.Pending, payment.getStatusIdc().longValue());

        // Backend.markPaid is called as the payment step, so the next poll must report PaidOut.
        Backend.markPaid(Long.parseLong(codes[0]));

        assertEquals(Enumerators.QRStatusResponse.PaidOut, service.postQrStatus(status).getStatusIdc().longValue());
    }

    @Test
    public void unknownTokenIsAnswered401() throws Exception {
        Service service = new Service(context);
        // refreshToken makes this Service send the given token on its next calls.
        service.refreshToken("token-desconocido");
        try {
            service.getOrderHistory("");
            fail("Se aceptó un token desconocido");
        } catch (Exception e) {
            assertEquals("Sesión no válida. Inicia sesión nuevamente.", e.getMessage());
        }
        // Only a 401 makes Web send the user back to the start screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("token_message"));
    }

    @Test
    public void expiredTokenIsAnswered401() throws Exception {
        String email = register();
        Client client = login(email, PASSWORD);
        Service service = new Service(context);

        // Renewing gives a different token, and the old one becomes the expired case below.
        Client renewed = service.postRefreshToken(client);
        assertNotEquals(client.getTokenJwt(), renewed.getTokenJwt());

        // The replaced token expired when the new one was issued.
        service.refreshToken(client.getTokenJwt());
        try {
            service.getOrderHistory(email);
            fail("Se aceptó un token vencido");
        } catch (Exception e) {
            // An expired token gets its own message, different from the unknown-token message.
            assertEquals("Tu sesión expiró. Inicia sesión nuevamente.", e.getMessage());
        }
        service.refreshToken(renewed.getTokenJwt());
        // With the renewed token, the same call succeeds, and a new account has no orders.
        assertTrue(service.getOrderHistory(email).isEmpty());
    }

    @Test
    public void fileUploadGivesTheIdOfTheStoredFile() throws Exception {
        // A temporary four-byte file is enough to compare the upload with the download byte for
        // byte.
        File file = File.createTempFile("pedido", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        Service service = new Service(context);

        // post returns the stored file's id, which builds the /api/files/ URL for the download.
        String id = service.post(file);
        File copy = File.createTempFile("copia", ".png");
        assertTrue(service.download(App.webServices + "/api/files/" + id, copy));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));
    }

    /** A new account (as RegistryActivity sends it) with a unique e-mail. */
    private String register() throws Exception {
        String email = "prueba." + UUID.randomUUID() + "@ralsatia.bo";
        // The random UUID keeps accounts apart, so tests do not collide on the server's shared
        // state.
        new Service(context).postClient(newClient(email));
        return email;
    }

    private static Client newClient(String email) {
        Client client = new Client();
        client.setEmail(email);
        client.setLogin(email);
        client.setPassword(PASSWORD);
        client.setName("PRUEBA QUISPE");
        client.setDepartament(1L);
        client.setCity(1L);
        client.setDocumentTypeId(Enumerators.DocumentType.ci);
        client.setDocumentNumber("1234567");
        client.setCellPhone("70000000");
        return client;
    }

    /** Logs in as LoginActivity does and keeps the session where the app keeps it. */
    private Client login(String email, String password) throws Exception {
        LoginAux login = new LoginAux();
        login.setUsername(email);
        login.setPassword(password);
        login.setProviderType(Enumerators.ProviderType.basic);
        Client client = new Service(context).postLogin(login);
        // Only a successful login is saved; a failed one leaves the stored session as it was.
        if (client != null) ClientPreferences.save(context, client);
        return client;
    }

    /** Two bags of rice (company 2) picked up at a La Paz office, paid with the given method. */
    private static Order order(Long paymentType) {
        Product product = new Product();
        // The product and the detail carry the same ids (product 5, company 2), filled on both as
        // the checkout sends them.
        product.setId(5L);
        product.setCode(2001L);
        product.setCompanyId(2L);
        OrderDetail detail = new OrderDetail();
        detail.setProductId(5L);
        detail.setCompanyId(2L);
        detail.setQuantity(2);
        detail.setUnitPrice(9.5);
        detail.setProduct(product);
        PaymentType payment = new PaymentType();
        payment.setId(paymentType);
        // The payment amount matches the detail: 2 × 9.5 = 19.0.
        payment.setAmount(19.0);
        payment.setAdditionalData("");
        Order order = new Order();
        order.getCollectionDetailOrder().add(detail);
        order.getCollectionPaymentTypes().add(payment);
        // The delivery type is sent as the text form of the enumerator's value, with office "1"
        // for pickup.
        order.setDeliveryType(String.valueOf(Enumerators.DeliveryType.OfficeDelivery));
        order.setOffice("1");
        order.setDocumentTypeId(Enumerators.DocumentType.ci);
        order.setNIT("1234567");
        order.setNITName("QUISPE");
        return order;
    }

    /** The reply split as CheckOutActivity.getServerCode does. */
    private static String[] serverCodes(String reply) {
        // Quotes are stripped and the text is split on a literal '|' (escaped for the regex); for
        // example, "\"12|AB\"" gives ["12", "AB"].
        return reply.replaceAll("\"", "").split("\\|");
    }
}

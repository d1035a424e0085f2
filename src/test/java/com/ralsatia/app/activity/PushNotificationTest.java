/*
 * Checks push handling under Robolectric: FCM data and notification messages each become one
 * notification with a tap target, and a data message reaches an open checkout's QR dialog. It also
 * checks that the main screen requests an FCM token and topic for signed-in clients only, and that
 * the GCM service posts its notification. ShadowPlayServicesMessaging replaces FirebaseMessaging
 * in one test so getToken and subscribeToTopic succeed at once. The other tests run without it,
 * where the token request fails and is only logged. Helpers build messages, call the service's
 * onMessageReceived directly, and sign in a new client the way the login screen saves one.
 * Outcomes are read from the posted notifications and the app's log tag.
 */
package com.ralsatia.app.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.ralsatia.app.Backend;
import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;
import com.ralsatia.app.dialog.QRDialog;
import com.ralsatia.app.fcm.FCMNotificationIntentService;
import com.ralsatia.app.gcm.GcmIntentService;
import com.ralsatia.app.model.data.AddressPreferences;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.model.entity.app.LoginAux;
import com.ralsatia.app.model.entity.sale.Order;
import com.ralsatia.app.service.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications: FCM messages, the FCM token and topic, and the legacy GCM service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class PushNotificationTest {

    /**
     * Application context shared by the helpers. Robolectric gives each test a fresh application,
     * so preferences and posted notifications start empty.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Host side: on a device with Google Play services, FCM hands out this token and subscribes. */
    @Implements(FirebaseMessaging.class)
    public static class ShadowPlayServicesMessaging {
        /**
         * Already-completed task, so listeners attached to it run without Play services.
         */
        @Implementation
        protected Task<String> getToken() {
            return Tasks.forResult("fcm-token-1");
        }

        @Implementation
        protected Task<Void> subscribeToTopic(String topic) {
            // A successful task with a null result, which lets the app go on to log its
            // subscription.
            return Tasks.forResult(null);
        }
    }

    /**
     * Every value goes into the data map, so the service reads type, title, body and orderId from
     * the message data. The Builder argument is only the destination the Builder requires.
     */
    private static RemoteMessage data(String type, String title, String body, String orderId) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("title", title);
        data.put("body", body);
        data.put("orderId", orderId);
        return new RemoteMessage.Builder("x@fcm.googleapis.com").setData(data).build();
    }

    private static void receive(RemoteMessage message) {
        // The service is created but never started. onMessageReceived runs on the test thread, and
        // the tests check its effects right after it returns.
        Robolectric.buildService(FCMNotificationIntentService.class).create().get().onMessageReceived(message);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted. otherTypesAndNotificationOnlyOpenMain calls
        // this after two messages and still expects one, so the second notification takes the
        // place of the first.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        // It must also be posted on the channel named by default_notification_channel_id.
        assertEquals(context.getString(R.string.default_notification_channel_id), n.getChannelId());
        return n;
    }

    private static String text(Notification n, String key) {
        // Title and text are CharSequences in the extras. A missing key gives null, and toString()
        // on it throws.
        return n.extras.getCharSequence(key).toString();
    }

    private static String tapTarget(Notification n) {
        // The saved intent behind the content intent names the activity a tap opens.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private Client login(String email) throws Exception {
        LoginAux login = new LoginAux();
        login.setUsername(email);
        login.setPassword("clave123");
        login.setProviderType(Enumerators.ProviderType.basic);
        // Signs in through the app's own Service, with the basic provider and the fixed test
        // password, without going through any screen.
        return new Service(context).postLogin(login);
    }

    /** Registers a new client and signs it in, saved as the login screen saves it (with the topic its server gives). */
    private Client signIn() throws Exception {
        Backend.start();
        Client client = new Client();
        // An eight-character piece of a random UUID makes each run's email different, so
        // registering does not collide with an earlier client.
        client.setEmail("push." + UUID.randomUUID().toString().substring(0, 8) + "@prueba.bo");
        client.setPassword("clave123");
        client.setName("ANA ROCA");
        client.setCity(1L);
        new Service(context).postClient(client);
        Client session = login(client.getEmail());
        // Session and address are saved in the preferences, where the splash and main screens look
        // for a signed-in client.
        ClientPreferences.save(context, session);
        AddressPreferences.save(context, new Service(context).getAddress(client.getEmail()));
        return session;
    }

    private QRDialog checkoutShowingQr(long orderId) throws Exception {
        signIn();
        Order order = new Order();
        order.setIdOrderServer(orderId);
        CheckOutActivity activity = Robolectric.buildActivity(CheckOutActivity.class,
                new Intent(context, CheckOutActivity.class).putExtra(CheckOutActivity.KEY_ORDER, order)).setup().get();
        // launchQRRalsatia is called directly with only the order's server id set. The dialog is
        // then read by reflection from the field named qrDialog, so these tests depend on that
        // field's name.
        activity.launchQRRalsatia(order, "t");
        return ReflectionHelpers.getField(activity, "qrDialog");
    }

    private void mainFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts its next screen after its own work, so the test waits for that intent
        // and builds MainActivity from it.
        assertTrue(Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    private boolean logged(String message) {
        // Compares whole messages under the ralsatiaApp tag. A partial match does not count.
        return ShadowLog.getLogsForTag("ralsatiaApp").stream().anyMatch(l -> message.equals(l.msg));
    }

    /** A data message is posted to the open checkout (its QR order is paid) and gives one notification. */
    @Test
    public void dataMessageNotifiesAndReachesCheckout() throws Exception {
        QRDialog qr = checkoutShowingQr(15L);
        // Type "1" with orderId 15 matches the order the QR dialog shows for 15.
        receive(data("1", "Pedido 15", "Pago recibido", "15"));

        // The matching message marks the QR as paid, and a tap on the notification opens the order
        // history.
        assertTrue(qr.isPaidOut);
        Notification n = notification();
        assertEquals("Pedido 15", text(n, Notification.EXTRA_TITLE));
        assertEquals("Pago recibido", text(n, Notification.EXTRA_TEXT));
        assertEquals(OrdersHistoryActivity.class.getName(), tapTarget(n));
    }

    /** Other types and notification-only messages open the main screen; another order's message is not its payment. */
    @Test
    public void otherTypesAndNotificationOnlyOpenMain() throws Exception {
        QRDialog qr = checkoutShowingQr(16L);
        // Type "2" for order 99 is not this checkout's payment, so the dialog stays open and
        // unpaid.
        receive(data("2", "Promo", "Descuento", "99"));
        assertTrue(qr.isShowing());
        assertFalse(qr.isPaidOut);
        assertEquals(MainActivity.class.getName(), tapTarget(notification()));

        Bundle bundle = new Bundle();
        // With gcm.n.e set and the gcm.notification keys, RemoteMessage has a notification part
        // and no data type. This covers the notification-only path.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.title", "Aviso");
        bundle.putString("gcm.notification.body", "Nuevos productos");
        receive(new RemoteMessage(bundle));
        Notification n = notification();
        assertEquals("Aviso", text(n, Notification.EXTRA_TITLE));
        assertEquals("Nuevos productos", text(n, Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), tapTarget(n));
    }

    /** A signed-in client's main screen asks for the FCM token; without Play services it logs the failure. */
    @Test
    public void clientMainScreenAsksToken() throws Exception {
        // Only ShadowGoogleApiAvailability is active here, so the token request made by the main
        // screen fails. The wait passes once the logged failure appears.
        signIn();
        mainFromSplash();
        assertTrue(Host.waitFor(() -> logged("Error generando Firebase Token"), 20000));
    }

    /** With Play services, a signed-in client sends its token and subscribes to its topic; a guest does neither. */
    @Test
    @Config(shadows = {ShadowGoogleApiAvailability.class, ShadowPlayServicesMessaging.class})
    public void tokenAndTopicForClientsOnly() throws Exception {
        Backend.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets the splash finish its startup before its catalog button is pressed as a guest.
        Host.settle(300, 10000);
        splash.catalogButton.performClick();
        CityActivity city = Robolectric.buildActivity(CityActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ListView cities = city.findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0, 20000));
        // The first city opens the main screen with no signed-in client.
        shadowOf(cities).performItemClick(0);
        Robolectric.buildActivity(MainActivity.class, shadowOf(city).getNextStartedActivity()).setup();
        assertTrue(Host.waitFor(() -> logged("Usuario invitado, no se genero Token"), 10000));
        // A token upload would log the UpdateClient path, and a subscription would log a line
        // starting with "Suscrito al tema". Neither may appear for a guest.
        assertFalse(ShadowLog.getLogsForTag("ralsatiaApp").stream().anyMatch(l -> l.msg.endsWith("/api/client/UpdateClient")
                || l.msg.startsWith("Suscrito al tema")));

        String email = signIn().getEmail();
        mainFromSplash();
        // After signing in, the main screen subscribes to the topic logged as lapaz and saves the
        // shadow's token in the session.
        assertTrue(Host.waitFor(() -> logged("Suscrito al tema lapaz")
                && "fcm-token-1".equals(ClientPreferences.get(context).getToken()), 20000));
        // A new login returns the token from the server, so it was sent there too.
        assertEquals("fcm-token-1", login(email).getToken());
    }

    /** The legacy GCM service, started with message and type extras, shows its notification. */
    @Test
    public void gcmIntentGivesNotification() {
        Intent intent = new Intent(context, GcmIntentService.class).putExtra("message", "Hola").putExtra("type", "Notification");
        // Start id 1 with the message and type extras. The notification may be posted later, so
        // the test waits before checking it.
        Robolectric.buildService(GcmIntentService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Host.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 5000));
        Notification n = notification();
        assertEquals("Hola", text(n, Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), tapTarget(n));
    }
}

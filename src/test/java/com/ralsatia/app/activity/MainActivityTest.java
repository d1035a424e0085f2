/*
 * Robolectric tests check MainActivity's catalog against the backend. They cover the division,
 * brand and product levels of one list, the family filter, the age questions for restricted
 * divisions and paged search. They also cover the promotions slider, remote-config age lists, the
 * drawer actions and the offline screen. Tests open the screen through the Launch helpers, as a
 * guest or signed in, and seed the cart through CartPreferences before launch so its marks and
 * totals show. Host.settle and Host.waitFor run the main looper until asynchronous loads land,
 * before any check reads the views. Two tests point the static App.webServices at an unreachable
 * address for one step and restore it in finally, so later tests keep the real server.
 */
package com.ralsatia.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ralsatia.app.App;
import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.ShadowGoogleApiAvailability;
import com.ralsatia.app.dialog.PromotionDialog;
import com.ralsatia.app.model.data.CartPreferences;
import com.ralsatia.app.model.entity.sale.OrderDetail;
import com.ralsatia.app.model.entity.sale.Product;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class MainActivityTest {

    /**
     * The application context shared by cart seeding and the connectivity service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void catalogBrowsesDivisionFamilyBrandAndProducts() throws Exception {
        Launch.signIn(null, true);
        // The first two search results go into the cart at quantity 2, each with a total of twice
        // the unit price, before the screen opens so it counts them.
        for (Product product : new Service(app).getSearchByDescProduct("Condor", 1, "", 3L).subList(0, 2)) {
            OrderDetail line = new OrderDetail();
            line.setProduct(product);
            line.setProductId(product.getId());
            line.setCompanyId(product.getCompanyId());
            line.setQuantity(2);
            line.setTotal(2 * product.getUnitPrice());
            CartPreferences.saveInCart(app, line);
        }
        MainActivity main = Launch.main();
        RecyclerView list = main.findViewById(R.id.list);
        assertEquals(Arrays.asList("Refrescos", "Abarrotes", "Licores", "Cigarrillos"), names(list));
        // The badge counts cart lines, not units: two lines give 2 although four units are held.
        assertEquals("2", main.items.getText().toString());
        // The label sums the stored line totals of both lines.
        assertEquals("Ver mi pedido (Bs. 32.00)", main.totalInCart.getText().toString());

        // Opening the second division swaps the list to its brand tiles and fills the category
        // menu.
        Launch.click(list, 1);
        assertEquals("Abarrotes", text(main, R.id.title));
        assertEquals(4, main.categoryMenu.getChildCount());
        // Don Arrocero has rice and oil rows in this division: one brand tile.
        assertEquals(Arrays.asList("Don Arrocero", "Sol de Oro"), names(list));
        Spinner families = main.findViewById(R.id.familySpinner);
        assertEquals(Arrays.asList("Todas las categorías", "Arroz y fideos", "Aceites"),
                Arrays.asList(families.getItemAtPosition(0), families.getItemAtPosition(1), families.getItemAtPosition(2)));
        // "Ofertas" is a family of Refrescos too: the one of this division is chosen.
        families.setSelection(3);
        // The settle lets the filtered reload finish before the list is read.
        Host.settle(300, 5000);
        assertEquals("Abarrotes", text(main, R.id.title));
        assertEquals(Arrays.asList("Don Arrocero"), names(list));
        families.setSelection(1);
        Host.settle(300, 5000);
        // A real family becomes the subtitle while the division stays the title.
        assertEquals("Arroz y fideos", text(main, R.id.subTitle));
        assertEquals(Arrays.asList("Don Arrocero"), names(list));

        Launch.click(list, 0);
        // Opening the brand tile lists its products; the wait is for the third one to arrive.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 3, 20000);
        assertEquals("Don Arrocero", ((TextView) list.getChildAt(0).findViewById(R.id.brandName)).getText().toString());
        assertEquals("Arroz Don Arrocero 1 kg", names(list).get(0));
        // names() reads only attached rows, so the list is scrolled to bring the third product on
        // screen.
        list.scrollToPosition(2);
        Host.settle(300, 5000);
        assertTrue(names(list).contains("Fideo Don Arrocero 400 g"));
        assertEquals(View.GONE, main.messageNoProducts.getVisibility());
        // Product level shows a banner image.
        assertTrue(main.bannerImage.getDrawable() != null);

        // The total label also works as the button that opens the cart.
        main.totalInCart.performClick();
        assertEquals(MyCartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ageDialogsGuardTheRestrictedDivisions() throws Exception {
        MainActivity main = Launch.guest(0);
        RecyclerView list = main.findViewById(R.id.list);

        // The third division is guarded by the alcohol question.
        Launch.click(list, 2);
        assertTrue(Host.texts(main).contains("Esta sección tiene bebidas alcohólicas. ¿Eres mayor de 18 años?"));
        // Refusing keeps the division list of four in place and leaves the family banner hidden.
        Host.dialog().findViewById(R.id.cancel).performClick();
        Host.settle(300, 5000);
        assertEquals(View.GONE, main.familyBanner.getVisibility());
        assertEquals(4, names(list).size());

        Launch.click(list, 2);
        // Accepting opens the division and shows its two brands.
        Host.dialog().findViewById(R.id.yes).performClick();
        Host.settle(500, 20000);
        assertEquals("Licores", text(main, R.id.title));
        assertEquals(Arrays.asList("Illimani", "Tarija Real"), names(list));

        // Moving through the category menu to the tobacco division asks that division's own
        // question, even after alcohol was accepted.
        Launch.click(main.categoryMenu, 3);
        assertTrue(Host.texts(main).contains("Esta sección tiene productos de tabaco. ¿Eres mayor de 18 años?"));
        Host.dialog().findViewById(R.id.yes).performClick();
        Host.settle(500, 20000);
        assertEquals(Arrays.asList("Viento Andino"), names(list));
        // Going back to the first, unrestricted division opens no dialog.
        Launch.click(main.categoryMenu, 0);
        assertNull(Host.dialog());
        assertEquals(Arrays.asList("Cóndor", "Manantial"), names(list));
    }

    @Test
    public void searchPagesThroughResultsAndSaysWhenNothingMatches() throws Exception {
        // The seeded line holds ids and numbers but no name; the search row that later shows it
        // takes its name from the result.
        Product wine = new Product();
        wine.setId(10L);
        wine.setCompanyId(1L);
        wine.setFamilyId(32L);
        wine.setDivisionId(3L);
        OrderDetail line = new OrderDetail();
        line.setProduct(wine);
        line.setProductId(10L);
        line.setCompanyId(1L);
        line.setQuantity(2);
        line.setTotal(103.0);
        CartPreferences.saveInCart(app, line);
        MainActivity main = Launch.guest(0);
        RecyclerView list = main.findViewById(R.id.list);
        SearchView search = main.findViewById(R.id.searchView);
        search.setIconified(false);

        // This query reaches both restricted divisions, so two age questions come in turn, and
        // each is accepted.
        search.setQuery("de a", true);
        for (int i = 0; i < 2; i++) {
            Host.waitFor(() -> Host.dialog() != null, 20000);
            Host.dialog().findViewById(R.id.yes).performClick();
        }
        // The first page holds ten results; scrolling to the seventh row requests the second page.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 10, 20000);
        assertEquals("Arroz Don Arrocero 1 kg", names(list).get(0));
        list.scrollToPosition(6);
        Host.waitFor(() -> list.getAdapter().getItemCount() > 10, 20000);
        // The wine came with the second page and is marked as in the cart (the third page's request
        // finds no server, so it changes no mark).
        String server = App.webServices;
        App.webServices = "https://localhost:1";
        try {
            // Scrolling to the end sends the third page request to the dead server, and its
            // failure must leave the marks set by the second page.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Host.settle(300, 5000);
        } finally {
            App.webServices = server;
        }
        assertTrue(names(list).contains("Vino Tarija Real Tinto 750 ml"));
        View row = list.getChildAt(names(list).indexOf("Vino Tarija Real Tinto 750 ml"));
        // The row shows the quantity of the seeded cart line.
        assertEquals("Cantidad: 2", ((TextView) row.findViewById(R.id.quantity)).getText().toString());

        // A query with no matches empties the list and shows the no-products message.
        search.setQuery("zzz", true);
        Host.waitFor(() -> main.messageNoProducts.getVisibility() == View.VISIBLE, 20000);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(Host.texts(main).contains("No se encontraron productos."));
    }

    /** The "no products" message follows the list built after the age question, refused or accepted. */
    @Test
    public void noProductsMessageFollowsTheListShownAfterTheAgeQuestion() throws Exception {
        MainActivity main = Launch.guest(0);
        RecyclerView list = main.findViewById(R.id.list);
        SearchView search = main.findViewById(R.id.searchView);
        search.setIconified(false);
        // A plain query with two matches keeps the message hidden.
        search.setQuery("Cóndor cola", true);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 2, 20000);
        assertEquals(View.GONE, main.messageNoProducts.getVisibility());

        // Refusing the age question for this query leaves an empty list, so the message must show.
        search.setQuery("cerveza", true);
        Host.waitFor(() -> Host.dialog() != null, 20000);
        Host.dialog().findViewById(R.id.cancel).performClick();
        Host.settle(300, 5000);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.messageNoProducts.getVisibility());

        // Accepting both questions for a broad query fills the first page and hides the message
        // again.
        search.setQuery("de", true);
        for (int i = 0; i < 2; i++) {
            Host.waitFor(() -> Host.dialog() != null, 20000);
            Host.dialog().findViewById(R.id.yes).performClick();
        }
        Host.waitFor(() -> list.getAdapter().getItemCount() == 10, 20000);
        assertEquals(View.GONE, main.messageNoProducts.getVisibility());
    }

    @Test
    public void promotionsDialogScrollsAndOpensTheOffer() throws Exception {
        Launch.signIn(null, true);
        // Built from the splash screen's intent, the screen opens with the promotions dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Launch.splashNext()).setup().get();
        Dialog dialog = Host.dialog();
        assertTrue(dialog instanceof PromotionDialog);
        Slider slider = dialog.findViewById(R.id.slider);
        assertEquals(2, slider.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.SliderDots)).getChildCount());
        // 4100 ms of looper time allow one automatic advance, so the slider moves from the first
        // to the second of its two slides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(1, slider.getCurrentItem());
        // Cleared so that the check after the offer tap sees only the activity the offer opens.
        shadowOf(main).clearNextStartedActivities();

        dialog.findViewById(R.id.offerBtn).performClick();
        // Waited in real time: the slider must stay on its slide while the offer loads.
        for (int i = 0; i < 1000 && shadowOf(main).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(MyProductActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("Arroz Don Arrocero 1 kg", ((Product) offer.getSerializableExtra("product")).getName());
        // Opening the offer closes the dialog.
        assertFalse(dialog.isShowing());
        // Closed, the slider stops moving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(1, slider.getCurrentItem());

        // Closed and shown again within one step, it moves one slide at a time.
        dialog.show();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4050));
        int page = slider.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4050));
        assertEquals((page + 1) % slider.getAdapter().getCount(), slider.getCurrentItem());
    }

    @Test
    public void emptyAgeListsProtectNoDivision() throws Exception {
        Launch.signIn(null, true);
        Intent next = Launch.splashNext();
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Reads the instance's private defaults map through ReflectionHelpers, copies and changes
        // it, and sets it back before the activity is built, so the screen starts with these
        // values.
        Map<String, String> defaults = new HashMap<>(ReflectionHelpers.<Map<String, String>>getField(config, "defaults"));
        // An empty alcohol list and a missing tobacco key must both leave every division
        // unguarded.
        defaults.put("divisions_protected_by_alcohol", "");
        defaults.remove("divisions_protected_by_smoke");
        ReflectionHelpers.setField(config, "defaults", defaults);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.list);
        // Waits up to 30 s for the division rows, then closes the promotions dialog if it opened,
        // so the later null check concerns only an age question.
        Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 30000);
        if (Host.dialog() != null) Host.dialog().findViewById(R.id.closeBtn).performClick();

        Launch.click(list, 2);
        assertNull(Host.dialog());
        assertEquals(Arrays.asList("Illimani", "Tarija Real"), names(list));
    }

    @Test
    public void drawerOpensQuestionsWhatsAppAndForGuestsTheStart() throws Exception {
        // Signs in with a phone set, so the chat link can be built from it.
        Launch.signIn("+591 7012-3456", true);
        MainActivity main = Launch.main();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The login item is hidden for a signed-in client.
        assertFalse(menu.findItem(R.id.nav_login).isVisible());

        menu.performIdentifierAction(R.id.nav_question, 0);
        Intent questions = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, questions.getAction());
        assertEquals("https://example.com/ralsatia/preguntas-frecuentes", questions.getDataString());
        menu.performIdentifierAction(R.id.nav_whatsapp, 0);
        // The chat link uses the phone with its plus sign, space and hyphen removed, followed by a
        // greeting text.
        assertEquals("https://wa.me/59170123456?text=Hola", shadowOf(main).getNextStartedActivity().getDataString());

        // For a guest, the login item leads back to the splash screen.
        MainActivity guest = Launch.guest(1);
        ((NavigationView) guest.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_login, 0);
        assertEquals(SplashActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineOpensNoInternetUntilTheConnectionReturns() throws Exception {
        MainActivity main = Launch.guest(0);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the connected mobile network so it can be restored at the end.
        NetworkInfo online = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Switching mobile to disconnected and broadcasting makes the main screen start the
        // no-internet screen.
        connectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        Intent offline = shadowOf(main).getNextStartedActivity();
        assertEquals(NoInternetActivity.class.getName(), offline.getComponent().getClassName());
        ActivityController<NoInternetActivity> controller = Robolectric.buildActivity(NoInternetActivity.class, offline).setup();
        NoInternetActivity screen = controller.get();
        assertTrue(Host.texts(screen).contains("No hay conexión a internet."));
        // A second broadcast while still offline must neither start another screen nor close the
        // open one.
        connectivity(connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        assertNull("Ya abierta, no se abre otra vez", shadowOf(main).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // Restoring the connection closes the no-internet screen, and its controller is then
        // destroyed.
        connectivity(online);
        assertTrue(screen.isFinishing());
        controller.destroy();
    }

    /** Sets the mobile network as given and sends the connectivity broadcast. */
    private void connectivity(NetworkInfo mobile) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow's network is set before the broadcast so receivers read the new state.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle(200, 3000);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The names shown by the list's rows (divisions, brands or products), in order. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a text view are skipped, and only rows attached to the RecyclerView are
            // read, not the whole adapter.
            TextView name = list.getChildAt(i).findViewById(R.id.text);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }
}

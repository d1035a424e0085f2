package com.ralsatia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralsatia.app.Backend;
import com.ralsatia.app.Host;
import com.ralsatia.app.R;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.model.entity.app.LoginAux;
import com.ralsatia.app.service.Service;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test setup for the account screens: the launcher run up to the login screen, accounts of their
 * own registered through the app's Service, what the host answers for started screens, and the
 * backend's mails (it prints them) read back as their receiver would.
 */
final class Accounts {

    private static final StringBuilder mails = new StringBuilder();

    static {
        // Keeps printing as before and also keeps the lines of the backend's mails.
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                // Every byte still goes to the real output first, so printing looks the same as
                // before.
                out.write(b, off, len);
                for (int i = off; i < off + len; i++) {
                    // Lines are split on '\n' only; a trailing '\r' would stay in the kept text.
                    if (b[i] != '\n') {
                        line.write(b[i]);
                        continue;
                    }
                    // Decoded once per whole line, so a multi-byte UTF-8 character split across
                    // writes still decodes correctly.
                    String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
                    line.reset();
                    // Only the backend's mail lines are kept; the buffer lasts for the whole JVM
                    // and is never cleared.
                    if (text.startsWith("[backend] correo a ")) {
                        // Locked because mail() reads the same buffer.
                        synchronized (mails) {
                            mails.append(text).append('\n');
                        }
                    }
                }
            }
        }, true, StandardCharsets.UTF_8));
    }

    private Accounts() {
    }

    static String email(String prefix) {
        // Eight random hex characters keep each test's account apart, since one backend and its
        // state serve the whole JVM.
        return prefix + "." + UUID.randomUUID().toString().substring(0, 8) + "@prueba.bo";
    }

    /** A new La Paz client with a password, or with a Google or Facebook id, and one address. */
    static String register(String email, String password, String googleId, String facebookId) throws Exception {
        // Started first because postClient talks to the backend directly.
        Backend.start();
        Client client = new Client();
        client.setEmail(email);
        client.setPassword(password);
        client.setGoogleID(googleId);
        client.setFacebookID(facebookId);
        client.setName("LUIS TORREZ");
        client.setInvoiceName("TORREZ");
        client.setDocumentTypeId(Enumerators.DocumentType.ci);
        client.setDocumentNumber("1234567");
        client.setDepartament(1L);
        client.setCity(1L);
        client.setAddress("Calle Comercio 100");
        client.setCellPhone("72222222");
        // Registers through the app's own Service, so the request has the same form the app sends.
        new Service(RuntimeEnvironment.getApplication()).postClient(client);
        return email;
    }

    /** The backend's session for an e-mail and password, or null when it refuses them. */
    static Client login(String email, String password) throws Exception {
        return login(email, password, Enumerators.ProviderType.basic);
    }

    /** The same for a sign-in service, whose account id stands for the password. */
    static Client login(String email, String password, Long provider) throws Exception {
        LoginAux login = new LoginAux();
        login.setUsername(email);
        login.setPassword(password);
        login.setProviderType(provider);
        return new Service(RuntimeEnvironment.getApplication()).postLogin(login);
    }

    /** The launcher, once its checks passed and it offers the login and register buttons. */
    static SplashActivity splash() throws Exception {
        Backend.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits up to 30 s for the login button, then clears the screens started so far so that
        // next() sees only later ones.
        Host.waitFor(() -> splash.login.getVisibility() == View.VISIBLE, 30000);
        shadowOf(splash).clearNextStartedActivities();
        return splash;
    }

    /** The login screen as the launcher's login button opens it. */
    static LoginActivity loginScreen() throws Exception {
        SplashActivity splash = splash();
        splash.login.performClick();
        return next(splash, LoginActivity.class);
    }

    /** Types the e-mail and password and presses the login button. */
    static void enter(LoginActivity login, String email, String password) {
        login.email.setText(email);
        login.password.setText(password);
        login.findViewById(R.id.action_enter).performClick();
    }

    /** Builds the screen that the activity started last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the activity started nothing, before the class name is compared.
        assertNotNull("No se abrió " + type.getSimpleName(), intent);
        assertNotNull(type.getSimpleName(), intent.getComponent());
        if (!type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("Se abrió " + intent.getComponent().getClassName() + " y no " + type.getSimpleName());
        // Started screens are also kept as started for a result; those are answered, so forgotten.
        while (shadowOf(from).getNextStartedActivityForResult() != null) ;
        // setup() runs create, start and resume, as a real launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the activity starts another screen and returns its intent. */
    static Intent started(Activity from) {
        Host.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 30000);
        // Null when nothing was started within 30 s.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the app's message dialog (ErrorMessageDialog) and returns its text. */
    static String message() {
        // Waits for a dialog that has an accept button, so a progress dialog on top does not
        // count.
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.accept) != null, 30000);
        Dialog dialog = Host.dialog();
        assertNotNull("No se mostró ningún mensaje", dialog);
        return ((android.widget.TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** Presses the accept button of the message dialog on top. */
    static void accept() {
        Host.dialog().findViewById(R.id.accept).performClick();
        Host.settle(200, 3000);
    }

    /** The last mail that the backend sent to that address and that matches the pattern's group 1. */
    static String mail(String email, String pattern) {
        Matcher matcher;
        synchronized (mails) {
            // The address is quoted so its dots match literally; the pattern comes after ": " and
            // must define group 1.
            matcher = Pattern.compile("correo a " + Pattern.quote(email) + ": " + pattern).matcher(mails.toString());
        }
        // The last match wins, so a code mailed again replaces the earlier one; the result stays
        // null when no mail matched.
        String found = null;
        while (matcher.find()) found = matcher.group(1);
        return found;
    }

    /** Answers the screen that the activity started for a result with that result. */
    static void answer(Activity activity, ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        // Hands the result straight to the activity, as if the started screen had finished with
        // it.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
    }

    /** Goes from the address picker that follows a login to the catalog, through the first address. */
    static MainActivity main(PickAddressActivity pick) {
        ListView list = pick.findViewById(R.id.list);
        // Waits for the address list to load from the backend before clicking its first row.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 30000);
        shadowOf(list).performItemClick(0);
        Host.settle(200, 3000);
        // A message dialog may follow the pick; it is accepted before the next screen is read.
        if (Host.dialog() != null && Host.dialog().findViewById(R.id.accept) != null) accept();
        MainActivity main = next(pick, MainActivity.class);
        // Closes any promotion dialog shown on entry, so later steps act on the catalog itself.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof com.ralsatia.app.dialog.PromotionDialog && dialog.isShowing()) dialog.dismiss();
        }
        Host.settle(200, 3000);
        // Cleared so the caller's next() sees only screens it starts itself.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }
}

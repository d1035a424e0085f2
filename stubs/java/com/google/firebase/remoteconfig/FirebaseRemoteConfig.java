// Stand-in for Firebase Remote Config (not served here): one instance per FirebaseApp, in-app
// defaults read for real from the XML defaults resource (<defaultsMap><entry><key/><value/></entry>),
// fetch always fails because there is no Remote Config backend on this machine, so the getters
// answer from the defaults.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Context context;
    private volatile Map<String, String> defaults = Collections.emptyMap();
    private volatile FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
        this.context = app.getApplicationContext();
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Replaces the in-app defaults with the entries of an XML resource laid out as
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed;
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resourceId);
            parsed = readDefaults(parser);
        } catch (Exception e) {
            Log.e("ralsatiaApp", "No se pudieron leer los valores por defecto de Remote Config", e);
            return Tasks.forException(e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        defaults = Collections.unmodifiableMap(parsed);
        return Tasks.forResult(null);
    }

    private static Map<String, String> readDefaults(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, String> parsed = new HashMap<>();
        String tag = null;
        String key = null;
        String value = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
                if ("entry".equals(tag)) {
                    key = null;
                    value = null;
                } else if ("key".equals(tag)) {
                    key = "";
                } else if ("value".equals(tag)) {
                    value = "";
                }
            } else if (event == XmlPullParser.TEXT && tag != null) {
                if ("key".equals(tag)) {
                    key = key + parser.getText();
                } else if ("value".equals(tag)) {
                    value = value + parser.getText();
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("entry".equals(parser.getName()) && key != null && value != null) {
                    parsed.put(key.trim(), value);
                }
                tag = null;
            }
            event = parser.next();
        }
        return parsed;
    }

    /**
     * There is no Remote Config backend to reach here, so the fetch always fails and the values
     * in effect stay as they are.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        // The interval is ignored here; the real SDK skips the network and succeeds while its
        // cached values are younger than it.
        return Tasks.forException(new FirebaseException(
                "No se pudo obtener la configuraci\u00f3n remota: no hay servidor de Remote Config"
                        + " (espera m\u00e1xima " + settings.getFetchTimeoutInSeconds() + " s)"));
    }

    /**
     * Makes the last fetched values the active ones. No fetch ever completes here, so there is
     * nothing to activate and the task answers false.
     */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    public long getLong(String key) {
        String value = defaults.get(key);
        if (value == null) {
            return DEFAULT_VALUE_FOR_LONG;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            Log.w("ralsatiaApp", "El valor de Remote Config '" + key + "' no es un n\u00famero: " + value);
            return DEFAULT_VALUE_FOR_LONG;
        }
    }
}

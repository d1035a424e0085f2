// Stand-in for the Facebook SDK (Facebook Login cannot reach Facebook's servers here):
// sdkInitialize keeps the application context and the app id of the manifest's
// com.facebook.sdk.ApplicationId meta-data; LoginManager needs it done first.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class FacebookSdk {

    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static volatile Context applicationContext;
    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        try {
            ApplicationInfo info = applicationContext.getPackageManager()
                    .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Object id = info.metaData != null ? info.metaData.get(APPLICATION_ID_PROPERTY) : null;
            applicationId = id != null ? String.valueOf(id) : null;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("ralsatiaApp", "No se encontr\u00f3 el paquete para leer el id de la app de Facebook", e);
            applicationId = null;
        }
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    /**
     * Gives null before sdkInitialize here, where the Facebook SDK throws
     * FacebookSdkNotInitializedException instead.
     */
    public static String getApplicationId() {
        return applicationId;
    }
}

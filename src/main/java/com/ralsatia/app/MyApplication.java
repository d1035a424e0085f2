package com.ralsatia.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

/**
 * Application class: initialises Firebase and reads the backend setting.
 */
public class MyApplication extends Application {

    private static Handler mainThreadHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is created here, so getMainHandler returns null until the application has
        // been created.
        mainThreadHandler = new Handler(Looper.getMainLooper());
        // The address is set before any activity starts, so every screen sees the backend address.
        App.webServices = getString(R.string.web_services);
        FirebaseApp.initializeApp(this);
    }

    /**
     * A handler on the main thread. (Not named getMainThreadHandler: the framework's Context
     * declares a hidden instance method of that name.)
     */
    public static Handler getMainHandler() {
        return mainThreadHandler;
    }
}

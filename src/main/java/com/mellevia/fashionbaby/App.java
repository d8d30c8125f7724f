package com.mellevia.fashionbaby;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

/**
 * Holds the application context for classes that have none of their own, and starts the outside
 * libraries.
 */
public class App extends Application {

    private static Context context;
    /**
     * True once a screen of the app has come to the front.
     */
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        FacebookSdk.sdkInitialize(context);
        FirebaseApp.initializeApp(context);
    }

    public static Context getContext() {
        return context;
    }

    public static void activityResumed() {
        activityVisible = true;
    }
}

package ru.draritix.netmonitorpro;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import java.util.Locale;

import ru.draritix.netmonitorpro.model.Settings;

/**
 * The application: a process-wide context for the model classes, the SDK level flags, and the
 * notification channels that DataService and ServiceStateReceiver post to.
 */
public class App extends Application {
    /**
     * Static and final because Settings reads isAndroidR in its own static initialiser.
     */
    public static final boolean isAndroidLMR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    public static final boolean isAndroidM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean isAndroidO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean isAndroidR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    public static final boolean isAndroidS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    public static final boolean isAndroidU = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

    private static App sInstance;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        applyLocale(getResources());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // runs in the activity's super.onCreate, before its views are inflated
                applyLocale(activity.getResources());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        if (isAndroidO) createNotificationChannels();
    }

    /**
     * With ForceEnglishInterface set, the resources of the app and of each activity created
     * afterwards take the English locale, whatever the phone's language.
     */
    private void applyLocale(Resources resources) {
        if (!Settings.getInstance(this).isForceEnglish()) return;
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(Locale.ENGLISH);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * True when the system location switch is on.
     */
    public boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return lm.isLocationEnabled();
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void createNotificationChannels() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("ru.draritix.netmonitorpro.REC",
                getString(R.string.channel_rec), NotificationManager.IMPORTANCE_LOW));
        nm.createNotificationChannel(new NotificationChannel("ru.draritix.netmonitorpro.FOREGROUND",
                getString(R.string.channel_foreground), NotificationManager.IMPORTANCE_LOW));
        nm.createNotificationChannel(new NotificationChannel("ru.draritix.netmonitorpro.SS",
                getString(R.string.channel_signal), NotificationManager.IMPORTANCE_LOW));
        // The loss alert's sound and vibration are played by the receivers themselves, as chosen.
        NotificationChannel loss = new NotificationChannel("ru.draritix.netmonitorpro.LOSS",
                getString(R.string.channel_loss), NotificationManager.IMPORTANCE_HIGH);
        loss.setSound(null, null);
        nm.createNotificationChannel(loss);
    }
}

/*
 * Turns service-state broadcasts into a network-loss alert. This happens only when loss
 * notifications are enabled in broadcast mode. The network-available flag in Settings is the
 * shared state that limits posting to the available-to-lost transition and clears the alert when
 * voice registration is back in service. lossNotification builds the alert, and onReceive posts it
 * and, on Android 8+, also plays the sound and vibration itself. Both use NOTIFICATION_ID, so a
 * later cancel removes exactly what notify posted.
 */
package ru.draritix.netmonitorpro.receivers;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.ServiceState;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.draritix.netmonitorpro.App;
import ru.draritix.netmonitorpro.R;
import ru.draritix.netmonitorpro.model.Settings;

public class ServiceStateReceiver extends BroadcastReceiver {

    private static final String TAG = "ServiceStateReceiver";

    public static final int NOTIFICATION_ID = 12345;
    public static final String MIDNIGHT = "00:00:00";

    private SharedPreferences mSharedPref;
    private Settings mSettings;

    private Handler mHandlerMain;
    private NotificationManagerCompat mNotificationManager;


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        // These fields are reloaded on every broadcast from the application context, so nothing
        // from an earlier delivery is reused.
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        mSettings = Settings.getInstance(context.getApplicationContext());
        mHandlerMain = new Handler(Looper.getMainLooper());
        mNotificationManager = NotificationManagerCompat.from(context.getApplicationContext());

        if (mSettings.isNetworkLossNotification() && mSettings.getNetworkLossNotificationMode() == Settings.NETWORK_LOSS_NOTIFICATION_MODE_BROADCAST) {
            // A missing voiceRegState key reads as Integer.MAX_VALUE, which never equals
            // STATE_IN_SERVICE, so an absent value counts as not in service.
            if (bundle.getInt("voiceRegState", Integer.MAX_VALUE) == ServiceState.STATE_IN_SERVICE) {
                mSettings.setNetworkAvailable(true);
                mNotificationManager.cancel(NOTIFICATION_ID);
            } else if (mSettings.isNetworkAvailable()) {
                String uri = mSettings.getStringLossSoundUri();
                Notification notification = lossNotification(context, uri, mSettings.isVibroLossNotification());
                // When lossNotification returns null (no sound URI, or building failed), nothing
                // is posted, but the flag is still set to false.
                if (notification != null) mNotificationManager.notify(NOTIFICATION_ID, notification);
                mSettings.setNetworkAvailable(false);

                // On Android 8 and later, the ringtone and the vibration, when chosen, are played
                // directly on the main thread (the channel has neither).
                if (App.isAndroidO) {
                    // The vibration check sits inside this block, so with no sound URI chosen
                    // there is neither ringtone nor vibration on Android 8+.
                    if (uri != null) {
                        try {
                            Uri soundUri = Uri.parse(uri);
                            final Ringtone ringtone = RingtoneManager.getRingtone(context, soundUri);
                            final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                            mHandlerMain.post(new Runnable() {
                                public void run() {
                                    if (App.isAndroidO && mSettings.isVibroLossNotification()) {
                                        // This is a single one-second pulse at full amplitude (255
                                        // is the maximum).
                                        vibrator.vibrate(VibrationEffect.createOneShot(1000, 255));
                                    }

                                    // getRingtone answers null for a sound it cannot open.
                                    if (ringtone != null) ringtone.play();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // This branch runs when notifications are off or the mode is not broadcast. Only the
            // first case resets a recorded loss and removes a leftover alert. With notifications
            // on in another mode, nothing changes here.
            if (!mSettings.isNetworkLossNotification() && !mSettings.isNetworkAvailable()) {
                mSettings.setNetworkAvailable(true);
                mNotificationManager.cancel(NOTIFICATION_ID);
            }
        }
    }


    /**
     * Returns null when uri is null or any step throws, so callers must check the result. The
     * channel id ties the alert to the loss channel. The text is the "lost at" string followed by
     * the current time in the yyyy.MM.dd HH:mm:ss pattern. The method is synchronized on the
     * class.
     */
    public static synchronized Notification lossNotification(Context context, String uri, boolean isNeedVibration) {
        Notification notification = null;
        if (uri != null) {
            try {
                Uri soundUri = Uri.parse(uri);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                        "ru.draritix.netmonitorpro.LOSS");
                // No locale is passed, so the device's default locale formats the timestamp.
                SimpleDateFormat formattedDateTime = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                // This pattern means no initial delay, then vibrate for 1000 ms.
                long[] pattern = new long[]{0, 1000};

                String title = context.getApplicationContext()
                        .getText(R.string.notif_lost_title).toString();
                String text = context.getApplicationContext()
                        .getText(R.string.notif_lost_at) + " " +
                        formattedDateTime.format(new Date(System.currentTimeMillis()));

                builder.setTicker(title)
                        .setSmallIcon(R.drawable.ic_signal_cellular_off_white_24dp)
                        .setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.colorPrimary_go))
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSound(soundUri);

                // On Android 8 and later the channel's own settings override builder sound and
                // vibration, which is why onReceive plays them separately there.
                if (isNeedVibration) builder.setVibrate(pattern);

                notification = builder.build();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return notification;
    }
}

/*
 * Decides how to launch DataService after this broadcast arrives, tagging the intent with the
 * boot-start initiator so the service can tell this start from others. The choice depends on the
 * platform flags in App and on whether the package is exempt from battery optimization.
 */
package ru.draritix.netmonitorpro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.Toast;

import ru.draritix.netmonitorpro.App;
import ru.draritix.netmonitorpro.R;
import ru.draritix.netmonitorpro.services.DataService;

public class BootCompleteReceiver extends BroadcastReceiver {

    private static final String TAG = "BootCompleteReceiver";

    private Handler mHandlerMain;


    @Override
    public void onReceive(Context context, Intent intent) {
        Intent it = new Intent(context.getApplicationContext(), DataService.class);
        it.putExtra(DataService.SERVICE_INITIATOR, DataService.SERVICE_BOOT_START);

        // Starts as true because the exemption can only be queried from Android M onward, so older
        // devices are never held back by it.
        boolean isIgnoringBatOptimizations = true;
        if (App.isAndroidM) {
            isIgnoringBatOptimizations = ((PowerManager) context.getApplicationContext().
                    getSystemService(Context.POWER_SERVICE)).
                    isIgnoringBatteryOptimizations(context.getApplicationContext().getPackageName());
        }

        if (!App.isAndroidO) {
            context.getApplicationContext().startService(it);
        } else {
            // A toast replaces the launch only when the S flag is set and the package is not
            // exempt; every other Android O+ case starts the service in the foreground.
            if (!isIgnoringBatOptimizations && App.isAndroidS) {
                Toast.makeText(context.getApplicationContext(), R.string.switch_batt_opt, Toast.LENGTH_LONG).show();
            } else {
                context.getApplicationContext().startForegroundService(it);
            }
        }
    }
}

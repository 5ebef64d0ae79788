/*
 * Draws a two-slot home-screen widget, one row per SIM, and ties widget lifecycle events to
 * DataService. onUpdate and onDisabled each send a start command to DataService, with an initiator
 * extra saying whether it is a widget start or a stop. Both follow the same version branching:
 * before Android O the command goes through startService. From Android O it goes through
 * startForegroundService. On Android S and later, if the app is not ignoring battery
 * optimizations, a toast is shown instead and nothing is sent. updateWidget fetches every placed
 * widget id and calls updateAppWidgets for each one, passing one Settings instance.
 * updateAppWidgets turns a Report and two SIM operator names into label text, colours and
 * signal-icon tints for both slots, then pushes the finished views.
 */
package ru.draritix.netmonitorpro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.services.DataService;

public class WidgetTwoOneDual extends AppWidgetProvider {

    private static final String TAG = "WidgetTwoOneDual";

    /**
     * Request code for the launcher PendingIntent built in updateAppWidgets. Every widget instance
     * passes the same code and intent together with FLAG_UPDATE_CURRENT, so all of them share one
     * PendingIntent.
     */
    public static final int REQUEST_CODE = 212;

    public WidgetTwoOneDual() {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The initiator extra marks this command as a widget start, so DataService can tell it
        // apart from the stop command sent in onDisabled.
        Intent intent = new Intent(context.getApplicationContext(), DataService.class);
        intent.putExtra(DataService.SERVICE_INITIATOR, DataService.SERVICE_WIDGET_START);

        // Defaults to true so that devices below Android M, which have no battery-optimization
        // query, count as exempt and always take the start path.
        boolean modeDozeOff = true;

        if (App.isAndroidM) {
            String packageName = context.getApplicationContext().getPackageName();
            PowerManager pm = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            modeDozeOff = pm.isIgnoringBatteryOptimizations(packageName);
        }

        // Background start limits from Android O on require startForegroundService. On Android S
        // and later, such a start is only attempted when the app ignores battery optimizations;
        // otherwise the user only sees the switch_batt_opt message.
        if (!App.isAndroidO) {
            context.getApplicationContext().startService(intent);
        } else { // O
            if (!modeDozeOff && App.isAndroidS) { // S
                Toast toast = Toast.makeText(context.getApplicationContext(),
                        R.string.switch_batt_opt, Toast.LENGTH_LONG);

                toast.show();
            } else {
                context.getApplicationContext().startForegroundService(intent);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    /**
     * Runs when the last widget instance is removed. The stop request is delivered as a service
     * start command carrying SERVICE_MANUAL_STOP_FROM_WIDGET, so it goes through the same version
     * checks as onUpdate. On Android S and later with battery optimization still on, only the
     * toast appears and the service receives no stop command.
     */
    @Override
    public void onDisabled(Context context) {

        Intent intent = new Intent(context.getApplicationContext(), DataService.class);
        intent.putExtra(DataService.SERVICE_INITIATOR, DataService.SERVICE_MANUAL_STOP_FROM_WIDGET);

        boolean modeDozeOff = true;

        if (App.isAndroidM) {
            String packageName = context.getApplicationContext().getPackageName();
            PowerManager pm = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            modeDozeOff = pm.isIgnoringBatteryOptimizations(packageName);
        }

        if (!App.isAndroidO) {
            context.getApplicationContext().startService(intent);
        } else { // O
            if (!modeDozeOff && App.isAndroidS) { // S
                Toast toast = Toast.makeText(context.getApplicationContext(),
                        R.string.switch_batt_opt, Toast.LENGTH_LONG);

                toast.show();
            } else {
                context.getApplicationContext().startForegroundService(intent);
            }
        }
    }

    /**
     * Builds and pushes the full view for one widget id. A null report leaves every slot on
     * placeholders. Null, empty or "-1" simOperatorName1/simOperatorName2 shows "--- /". settings must be non-null because its
     * transparency is read below.
     */
    public static void updateAppWidgets(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Report report, String simOperatorName1, String simOperatorName2, Settings settings) {

        final Context app = context.getApplicationContext();
        StringBuilder simStringBuilder1 = new StringBuilder();
        StringBuilder simStringBuilder2 = new StringBuilder();
        // These grey colours and dash placeholders are exactly what is drawn when report is null.
        // They also remain for any field that a technology case below does not overwrite.
        int gsmColor = ContextCompat.getColor(app, android.R.color.darker_gray);
        int gsmRssiColor = ContextCompat.getColor(app, android.R.color.darker_gray);
        int wcdmaColor = ContextCompat.getColor(app, android.R.color.darker_gray);
        int wcdmaRssiColor = ContextCompat.getColor(app, android.R.color.darker_gray);
        CharSequence gsmRssi = "---";
        CharSequence wcdmaRssi = "--- ";
        String gsmCid = "--";
        String wcdmaCid = "--";
        String simOperator1 = "--- /";
        String simOperator2 = "--- /";
        String netOperator1 = "---";
        String netOperator2 = "---";

        // Example: simOperatorName1 "Abc" gives "Abc /". The network operator name is shown next to it.
        if ((simOperatorName1 != null) && (simOperatorName1.length() > 0) && !simOperatorName1.equals(Integer.toString(-1))) {
            simStringBuilder1.setLength(0);
            simStringBuilder1.append(simOperatorName1)
                    .append(" /");
            simOperator1 = simStringBuilder1.toString();
        } else {
            simOperator1 = "--- /";
        }

        // Slot 2 uses the same rule as slot 1. For example, a value of "-1" or "" produces "---
        // /".
        if ((simOperatorName2 != null) && (simOperatorName2.length() > 0) && !simOperatorName2.equals(Integer.toString(-1))) {
            simStringBuilder2.setLength(0);
            simStringBuilder2.append(simOperatorName2)
                    .append(" /");
            simOperator2 = simStringBuilder2.toString();
        } else {
            simOperator2 = "--- /";
        }

        if (report != null) {

            // An operator name that is null, empty or "-1" leaves the "---" placeholder in place.
            if (report.getNetOpName1() != null && report.getNetOpName1().length() > 0 && !report.getNetOpName1().equals(Integer.toString(-1)))
                netOperator1 = report.getNetOpName1();

            // The technology code picks the label and colours below. Codes 1 to 5 produce GSM,
            // WCDMA (shown as "Wcdma"), LTE, CDMA and NR labels respectively. Any other code,
            // including 0, falls to the no-service case. For RSRP fields, Integer.MAX_VALUE is the
            // marker for "not available".
            int tech1 = report.getTech1();
            int rssi1;

            // NR uses CSI-RSRP when present, otherwise SS-RSRP
            if (tech1 != 5)
                rssi1 = report.getRssi1();
            else if (report.getCsiRsrp1() == Integer.MAX_VALUE)
                rssi1 = report.getSsRsrp1();
            else
                rssi1 = report.getCsiRsrp1();

            // Stays empty unless the value is in range. The LTE case reuses it as the text prefix
            // and as the start position of its span.
            String gsmRssiValue = "";

            // Only values strictly between -150 and 0 are shown. For example, -85 becomes "-85
            // dBm", while 0 or -150 keeps "---".
            if (rssi1 < 0 && rssi1 > -150) {
                gsmRssiValue = Integer.toString(rssi1);
                SpannableStringBuilder gsmRssiBuilder = new SpannableStringBuilder();
                gsmRssiBuilder.append(gsmRssiValue).append(" dBm");
                // The span runs from the end of the number to the end of the text, so only " dBm"
                // is drawn at 10dp. For "-85 dBm" that is characters 3 to 7.
                gsmRssiBuilder.setSpan(new AbsoluteSizeSpan(10, true), gsmRssiValue.length(), gsmRssiBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                gsmRssi = gsmRssiBuilder;
            }

            // The default label sits on the case 0 branch, so unknown codes get the same
            // no-service grey label and bad-signal tint.
            switch (tech1) {
                default:
                case 0:
                    gsmColor = ContextCompat.getColor(app, android.R.color.darker_gray);
                    gsmRssiColor = ContextCompat.getColor(app, R.color.colorBadDark);
                    gsmCid = "--";
                    break;
                case 1:
                    // A band of "-1" gives the generic name; any other band gives a letter prefix
                    // plus the trimmed band, for example " 900" gives "G900". getBand1 must not be
                    // null here, because equals is called on it.
                    gsmCid = report.getBand1().equals(Integer.toString(-1)) ? "GSM" : "G" + report.getBand1().trim();
                    gsmColor = ContextCompat.getColor(app, R.color.colorGsmDark);
                    // If CellTools returns transparent, colorBadDark is used instead, so the
                    // signal icon always gets a visible tint.
                    gsmRssiColor = CellTools.getRssiColor(app, 1, rssi1, 1);
                    if (gsmRssiColor == ContextCompat.getColor(app, android.R.color.transparent))
                        gsmRssiColor = ContextCompat.getColor(app, R.color.colorBadDark);
                    break;
                case 2:
                    gsmCid = report.getBand1().equals(Integer.toString(-1)) ? "Wcdma" : "U" + report.getBand1().trim();
                    gsmColor = ContextCompat.getColor(app, R.color.colorWcdmaDark);
                    gsmRssiColor = CellTools.getRssiColor(app, 2, rssi1, 1);
                    if (gsmRssiColor == ContextCompat.getColor(app, android.R.color.transparent))
                        gsmRssiColor = ContextCompat.getColor(app, R.color.colorBadDark);
                    break;
                case 3:
                    gsmCid = report.getBand1().equals(Integer.toString(-1)) ? "LTE" : "L" + report.getBand1().trim();
                    gsmColor = ContextCompat.getColor(app, R.color.colorLteRssiDark);
                    gsmRssiColor = CellTools.getRssiColor(app, 3, rssi1, 1);
                    if (gsmRssiColor == ContextCompat.getColor(app, android.R.color.transparent))
                        gsmRssiColor = ContextCompat.getColor(app, R.color.colorBadDark);

                    // LTE can also carry a CSI-RSRP or SS-RSRP value, preferring CSI-RSRP. When
                    // either is present, the text built above is replaced and its " dBm" suffix is
                    // lost. For example, rssi -70 with RSRP -100 gives "-70/-100", with "/-100"
                    // drawn in the NR colour.
                    int rsrp;

                    if (report.getCsiRsrp1() == Integer.MAX_VALUE)
                        rsrp = report.getSsRsrp1();
                    else
                        rsrp = report.getCsiRsrp1();

                    if (rsrp != Integer.MAX_VALUE) {

                        ForegroundColorSpan fcGsmRssi;
                        String gsmRsrpStr = "";
                        fcGsmRssi = new ForegroundColorSpan(ContextCompat.getColor(app, R.color.colorNrRssiDark));

                        // A non-negative RSRP adds nothing. In that case the text becomes just the
                        // RSSI digits without " dBm".
                        if (rsrp < 0)
                            gsmRsrpStr = "/" + Integer.toString(rsrp);

                        Spannable wordtoSpan = new SpannableString(gsmRssiValue + gsmRsrpStr);
                        wordtoSpan.setSpan(fcGsmRssi, gsmRssiValue.length(), wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        gsmRssi = wordtoSpan;
                    }
                    break;
                case 4:
                    gsmCid = report.getBand1().equals(Integer.toString(-1)) ? "CDMA" : "C" + report.getBand1().trim();
                    gsmColor = ContextCompat.getColor(app, R.color.colorWcdmaDark);
                    gsmRssiColor = CellTools.getRssiColor(app, 4, rssi1, 1);
                    if (gsmRssiColor == ContextCompat.getColor(app, android.R.color.transparent))
                        gsmRssiColor = ContextCompat.getColor(app, R.color.colorBadDark);
                    break;
                case 5:
                    // NR reads its label from the separate NR band field rather than getBand1.
                    gsmCid = report.getNrBand1().equals(Integer.toString(-1)) ? "NR" : "N" + report.getNrBand1().trim();
                    gsmColor = ContextCompat.getColor(app, R.color.colorNrRssiDark);

                    // For NR, rssi1 already holds the RSRP chosen above, so the tint is based on
                    // RSRP.
                    gsmRssiColor = CellTools.getRssiColor(app, 5, rssi1, 1);
                    if (gsmRssiColor == ContextCompat.getColor(app, android.R.color.transparent))
                        gsmRssiColor = ContextCompat.getColor(app, R.color.colorBadDark);

                    break;
            }

            // From here slot 2 repeats the slot 1 logic using the report's second-SIM fields. The
            // results go into the wcdma* variables, which hold slot 2 whatever its technology.
            if (report.getNetOpName2() != null && report.getNetOpName2().length() > 0 && !report.getNetOpName2().equals(Integer.toString(-1)))
                netOperator2 = report.getNetOpName2();

            int tech2 = report.getTech2();
            int rssi2;

            // NR uses CSI-RSRP when present, otherwise SS-RSRP
            if (tech2 != 5)
                rssi2 = report.getRssi2();
            else if (report.getCsiRsrp2() == Integer.MAX_VALUE)
                rssi2 = report.getSsRsrp2();
            else
                rssi2 = report.getCsiRsrp2();

            String wcdmaRssiValue = "";

            // Uses the same -150 to 0 exclusive window as slot 1. For example, -100 gives "-100
            // dBm" with the unit drawn small.
            if (rssi2 < 0 && rssi2 > -150) {
                wcdmaRssiValue = Integer.toString(rssi2);
                SpannableStringBuilder wcdmaRssiBuilder = new SpannableStringBuilder();
                wcdmaRssiBuilder.append(wcdmaRssiValue).append(" dBm");
                wcdmaRssiBuilder.setSpan(new AbsoluteSizeSpan(10, true), wcdmaRssiValue.length(), wcdmaRssiBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wcdmaRssi = wcdmaRssiBuilder;
            }

            // The default case again shares the no-service display with code 0.
            switch (tech2) {
                default:
                case 0:
                    wcdmaColor = ContextCompat.getColor(app, android.R.color.darker_gray);
                    wcdmaRssiColor = ContextCompat.getColor(app, R.color.colorBadDark);
                    wcdmaCid = "--";
                    break;
                case 1:
                    wcdmaCid = report.getBand2().equals(Integer.toString(-1)) ? "GSM" : "G" + report.getBand2().trim();
                    wcdmaColor = ContextCompat.getColor(app, R.color.colorGsmDark);
                    wcdmaRssiColor = CellTools.getRssiColor(app, 1, rssi2, 1);
                    if (wcdmaRssiColor == ContextCompat.getColor(app, android.R.color.transparent))
                        wcdmaRssiColor = ContextCompat.getColor(app, R.color.colorBadDark);
                    break;
                case 2:
                    wcdmaCid = report.getBand2().equals(Integer.toString(-1)) ? "Wcdma" : "U" + report.getBand2().trim();
                    wcdmaColor = ContextCompat.getColor(app, R.color.colorWcdmaDark);
                    wcdmaRssiColor = CellTools.getRssiColor(app, 2, rssi2, 1);
                    if (wcdmaRssiColor == ContextCompat.getColor(app, android.R.color.transparent))
                        wcdmaRssiColor = ContextCompat.getColor(app, R.color.colorBadDark);
                    break;
                case 3:
                    wcdmaCid = report.getBand2().equals(Integer.toString(-1)) ? "LTE" : "L" + report.getBand2().trim();
                    wcdmaColor = ContextCompat.getColor(app, R.color.colorLteRssiDark);
                    wcdmaRssiColor = CellTools.getRssiColor(app, 3, rssi2, 1);
                    if (wcdmaRssiColor == ContextCompat.getColor(app, android.R.color.transparent))
                        wcdmaRssiColor = ContextCompat.getColor(app, R.color.colorBadDark);

                    // This is the slot 2 counterpart of the LTE RSRP suffix. An out-of-range RSSI
                    // leaves the prefix empty, so RSRP -100 alone gives "/-100", fully coloured.
                    int rsrp;

                    if (report.getCsiRsrp2() == Integer.MAX_VALUE)
                        rsrp = report.getSsRsrp2();
                    else
                        rsrp = report.getCsiRsrp2();

                    if (rsrp != Integer.MAX_VALUE) {

                        ForegroundColorSpan fcWcdmaRssi;
                        String wcdmaRsrpStr = "";
                        fcWcdmaRssi = new ForegroundColorSpan(ContextCompat.getColor(app, R.color.colorNrRssiDark));

                        if (rsrp < 0)
                            wcdmaRsrpStr = "/" + Integer.toString(rsrp);

                        Spannable wordtoSpan = new SpannableString(wcdmaRssiValue + wcdmaRsrpStr);
                        wordtoSpan.setSpan(fcWcdmaRssi, wcdmaRssiValue.length(), wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        wcdmaRssi = wordtoSpan;
                    }
                    break;
                case 4:
                    wcdmaCid = report.getBand2().equals(Integer.toString(-1)) ? "CDMA" : "C" + report.getBand2().trim();
                    wcdmaColor = ContextCompat.getColor(app, R.color.colorWcdmaDark);
                    wcdmaRssiColor = CellTools.getRssiColor(app, 4, rssi2, 1);
                    if (wcdmaRssiColor == ContextCompat.getColor(app, android.R.color.transparent))
                        wcdmaRssiColor = ContextCompat.getColor(app, R.color.colorBadDark);
                    break;
                case 5:
                    // Slot 2 NR also uses getNrBand2 and the RSRP-based rssi2.
                    wcdmaCid = report.getNrBand2().equals(Integer.toString(-1)) ? "NR" : "N" + report.getNrBand2().trim();
                    wcdmaColor = ContextCompat.getColor(app, R.color.colorNrRssiDark);

                    wcdmaRssiColor = CellTools.getRssiColor(app, 5, rssi2, 1);
                    if (wcdmaRssiColor == ContextCompat.getColor(app, android.R.color.transparent))
                        wcdmaRssiColor = ContextCompat.getColor(app, R.color.colorBadDark);
                    break;
            }
        }

        // A new RemoteViews is built each time and updateAppWidget replaces the whole view for the
        // id. That is why every field is set on every call, placeholders included.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_two_one_dual);

        views.setTextViewText(R.id.widget_four_one_dual_sim_operator1, simOperator1);
        views.setTextViewText(R.id.widget_four_one_dual_net_operator1, netOperator1);
        views.setTextViewText(R.id.widget_two_one_dual_rssi1, gsmRssi);
        views.setTextViewText(R.id.widget_two_one_dual_tech1, gsmCid);
        views.setTextColor(R.id.widget_two_one_dual_tech1, gsmColor);
        // The signal image is tinted through its setColorFilter method with the per-slot strength
        // colour.
        views.setInt(R.id.widget_two_one_dual_signal1, "setColorFilter", gsmRssiColor);

        views.setTextViewText(R.id.widget_four_one_dual_sim_operator2, simOperator2);
        views.setTextViewText(R.id.widget_four_one_dual_net_operator2, netOperator2);
        views.setTextViewText(R.id.widget_two_one_dual_rssi2, wcdmaRssi);
        views.setTextViewText(R.id.widget_two_one_dual_tech2, wcdmaCid);
        views.setTextColor(R.id.widget_two_one_dual_tech2, wcdmaColor);
        views.setInt(R.id.widget_two_one_dual_signal2, "setColorFilter", wcdmaRssiColor);

        // The background image is tinted black, then setAlpha applies the stored transparency.
        // ImageView.setAlpha(int) takes a value from 0 to 255.
        views.setInt(R.id.widget_two_one_dual_background, "setColorFilter", ContextCompat.getColor(app,
                android.R.color.black));
        views.setInt(R.id.widget_two_one_dual_background, "setAlpha", settings.getWidgetTransparency());

        // SINGLE_TOP together with CLEAR_TOP and the MAIN/LAUNCHER action brings an existing
        // StartActivity forward instead of stacking a new copy.
        Intent startActivityIntent = new Intent(context, StartActivity.class);

        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityIntent.setAction(Intent.ACTION_MAIN);
        startActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // FLAG_IMMUTABLE states the mutability that Android S and later require for
        // PendingIntents. FLAG_UPDATE_CURRENT refreshes the shared intent on every build.
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                context.getApplicationContext(), REQUEST_CODE,
                startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);
        // The click target is the widget root, so a tap anywhere on the widget opens the app.
        views.setOnClickPendingIntent(R.id.widget_two_one_dual, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * This is the entry point for pushing a new Report to every placed instance. With no instances
     * it returns at once and skips the Settings lookup. All instances receive the same report and
     * names.
     */
    public static void updateWidget(Context context, Report report, String simOperatorName1, String simOperatorName2) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetTwoOneDual.class));
        if (ids.length > 0) {
            Settings settings = Settings.getInstance(context.getApplicationContext());
            for (int appWidgetId : ids) {
                updateAppWidgets(context, appWidgetManager, appWidgetId, report, simOperatorName1, simOperatorName2, settings);
            }
        }
    }
}

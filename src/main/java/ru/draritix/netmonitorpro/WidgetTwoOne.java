/*
 * Draws a home-screen widget with the active SIM's signal readings, and uses the widget's
 * lifecycle callbacks to send start or stop requests to DataService. onUpdate and onDisabled build
 * a DataService intent tagged with an initiator extra. Depending on API level and
 * battery-optimization exemption, they deliver it with startService or startForegroundService, or
 * show a Toast instead. updateWidget is the static entry point for a fresh Report: it finds every
 * placed instance of this provider and hands each to updateAppWidgets. updateAppWidgets turns the
 * report's values into texts, tints and a tap action, then pushes them as RemoteViews. A null
 * report draws dashes and gray colors.
 */
package ru.draritix.netmonitorpro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.CellInfo;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.services.DataService;

@SuppressWarnings("FieldCanBeLocal")
public class WidgetTwoOne extends AppWidgetProvider {

    private static final String TAG = "WidgetTwoOne";
    /**
     * Request code of the tap PendingIntent. Each redraw passes the same code and an equal intent
     * with FLAG_UPDATE_CURRENT, so it updates one PendingIntent instead of creating a new one.
     */
    public static final int REQUEST_CODE = 21;

    /**
     * Does not draw anything itself. It only asks DataService to start with SERVICE_WIDGET_START;
     * the widget gets its contents when updateWidget is called later.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent serviceIntent = new Intent(context.getApplicationContext(), DataService.class);
        serviceIntent.putExtra(DataService.SERVICE_INITIATOR, DataService.SERVICE_WIDGET_START);
        // Defaults to true so that below Android M, where the check is skipped, the Toast branch
        // cannot be chosen.
        boolean isBatteryOptimizationIgnored = true;
        if (App.isAndroidM) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            isBatteryOptimizationIgnored = powerManager.isIgnoringBatteryOptimizations(context.getApplicationContext().getPackageName());
        }
        // Below O a plain startService is used, and O and later need startForegroundService. On S
        // and later without the exemption only the Toast is shown and the service is not started.
        // Between O and S the exemption value has no effect.
        if (!App.isAndroidO)
            context.getApplicationContext().startService(serviceIntent);
        else if (!isBatteryOptimizationIgnored && App.isAndroidS)
            Toast.makeText(context.getApplicationContext(), R.string.switch_batt_opt, Toast.LENGTH_LONG).show();
        else
            context.getApplicationContext().startForegroundService(serviceIntent);
    }

    @Override
    public void onEnabled(Context context) {

    }

    /**
     * Runs when the last instance is removed. The stop request travels through the same start
     * calls as onUpdate, carrying SERVICE_MANUAL_STOP_FROM_WIDGET, so DataService must read the
     * extra to tell stop from start. It follows the same API branching, so on S and later without
     * the exemption only the Toast appears and the request is not sent.
     */
    @Override
    public void onDisabled(Context context) {
        Intent serviceIntent = new Intent(context.getApplicationContext(), DataService.class);
        serviceIntent.putExtra(DataService.SERVICE_INITIATOR, DataService.SERVICE_MANUAL_STOP_FROM_WIDGET);
        boolean isBatteryOptimizationIgnored = true;
        if (App.isAndroidM) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            isBatteryOptimizationIgnored = powerManager.isIgnoringBatteryOptimizations(context.getApplicationContext().getPackageName());
        }
        if (!App.isAndroidO)
            context.getApplicationContext().startService(serviceIntent);
        else if (!isBatteryOptimizationIgnored && App.isAndroidS)
            Toast.makeText(context.getApplicationContext(), R.string.switch_batt_opt, Toast.LENGTH_LONG).show();
        else
            context.getApplicationContext().startForegroundService(serviceIntent);
    }

    /**
     * Asks AppWidgetManager for the ids of this provider class. If none are placed it returns
     * without loading Settings. One Settings instance is shared by all ids, so every instance
     * shows the same active SIM.
     */
    public static void updateWidget(Context context, Report report, String showMessage, String textColorName) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetTwoOne.class));
        if (widgetIds.length > 0) {
            Settings settings = Settings.getInstance(context.getApplicationContext());
            for (int id : widgetIds) {
                updateAppWidgets(context, appWidgetManager, id, report, settings);
            }
        }
    }

    /**
     * Every display value starts as a placeholder local. Only the branch for the report's tech
     * overwrites the values it can fill, so anything left untouched is drawn as dashes and the
     * gray defaults.
     */
    public static void updateAppWidgets(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Report report, Settings settings) {
        Context ctx = context.getApplicationContext();
        int activeSim = settings.getActiveSim();
        CharSequence mRssi="---";
        String mRsrq = "----: ";
        String mRssnr = "----: ";
        CharSequence mRsrqValue = "---";
        CharSequence mRssnrValue = "---";
        StringBuilder builder = new StringBuilder();
        String mType = "--";
        String mTech = "--";
        String mPrefix = "";
        // color tints the signal icon, while mImageColor colors the tech and type texts.
        int color = ContextCompat.getColor(ctx, android.R.color.darker_gray);
        int mImageColor = ContextCompat.getColor(ctx, android.R.color.darker_gray);
        int rssi;
        int rsrq;
        int rssnr;
        if (report != null) {
            int netType = report.getNetType(activeSim);
            int tech = report.getTech(activeSim);
            // For tech 5 each reading takes the CSI value and falls back to the SS value when CSI
            // equals CellInfo.UNAVAILABLE. For example, CSI RSRP UNAVAILABLE with SS RSRP -95
            // gives rssi -95.
            if (tech != 5) {
                rssi = report.getRssi(activeSim);
                rsrq = report.getRsrq(activeSim);
                rssnr = report.getRssnr(activeSim);
            } else {
                rssi = report.getCsiRsrp(activeSim) == CellInfo.UNAVAILABLE ? report.getSsRsrp(activeSim) : report.getCsiRsrp(activeSim);
                rsrq = report.getCsiRsrq(activeSim) == CellInfo.UNAVAILABLE ? report.getSsRsrq(activeSim) : report.getCsiRsrq(activeSim);
                rssnr = report.getCsiSinr(activeSim) == CellInfo.UNAVAILABLE ? report.getSsSinr(activeSim) : report.getCsiSinr(activeSim);
            }
            // Only values strictly between -150 and 0 are shown, so -85 becomes "-85 dBm" while 0
            // or -150 leaves "---". mPrefix keeps the bare number for the LTE branch below and
            // stays empty when the value is out of range.
            if (rssi < 0 && rssi > -150) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                CharSequence rssiText1 = Integer.toString(rssi);
                mPrefix = Integer.toString(rssi);
                ssb.append(Integer.toString(rssi)).append(" dBm");
                // " dBm" is drawn in a smaller font
                ssb.setSpan(new AbsoluteSizeSpan(16, true), rssiText1.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mRssi = ssb;
            }
            // netType 0 or -1 keeps the "--" type label.
            if (netType != 0 && netType != -1) {
                mType = CellTools.getNetworkTypeName(netType);
            }
            switch (tech) {
                case 1: // GSM
                    // A band string of "-1" gives the generic name. Otherwise the letter is joined
                    // to the trimmed band, so " 900" gives "G900".
                    mTech = report.getBand(activeSim).equals(Integer.toString(-1)) ? "GSM" : "G"+report.getBand(activeSim).trim();
                    mImageColor = ContextCompat.getColor(ctx, R.color.colorGsmDark);
                    color = CellTools.getRssiColor(ctx, 1, rssi, 1);
                    // getRssiColor can return transparent, and here that is replaced by
                    // colorBadDark. The same substitution is repeated in every tech branch.
                    if (color == ContextCompat.getColor(ctx, android.R.color.transparent))
                        color = ContextCompat.getColor(ctx, R.color.colorBadDark);
                    break;
                case 2: // WCDMA
                    mTech = report.getBand(activeSim).equals(Integer.toString(-1)) ? "Wcdma" : "U"+report.getBand(activeSim).trim();
                    mRsrqValue = "---";
                    // Only rsrq strictly between -160 and 0 is shown. It is normalized by
                    // CellTools.ecnoNormalize, divided by 10 as a float, and given the " dB"
                    // suffix.
                    if ((rsrq < 0) && (rsrq > -160)) {
                        builder.setLength(0);
                        mRsrqValue = builder.append(Float.toString(CellTools.ecnoNormalize(rsrq) / 10f)).append(" dB").toString();
                    }
                    mImageColor = ContextCompat.getColor(ctx, R.color.colorWcdmaDark);
                    color = CellTools.getRssiColor(ctx, 2, rssi, 1);
                    if (color == ContextCompat.getColor(ctx, android.R.color.transparent)) {
                        color = ContextCompat.getColor(ctx, R.color.colorBadDark);
                    }
                    mRsrq = "EcNo: ";
                    break;
                case 4: // CDMA
                    mRsrqValue = "---";
                    mRssnrValue = "---";
                    mTech = report.getBand(activeSim).equals(Integer.toString(-1)) ? "CDMA" : "C"+report.getBand(activeSim).trim();
                    // CDMA values are stored in tenths and only negative ones are shown, so rsrq
                    // -75 becomes "-7.5 dB" and rssnr -30 becomes "-3.0 dB".
                    if (rsrq < 0) {
                        builder.setLength(0);
                        mRsrqValue = builder.append(Float.toString(rsrq / 10f)).append(" dB").toString();
                    }
                    if (rssnr < 0) {
                        builder.setLength(0);
                        mRssnrValue = builder.append(Float.toString(rssnr / 10f)).append(" dB").toString();
                    }
                    mImageColor = ContextCompat.getColor(ctx, R.color.colorWcdmaDark);
                    color = CellTools.getRssiColor(ctx, 4, rssi, 1);
                    if (color == ContextCompat.getColor(ctx, android.R.color.transparent)) {
                        color = ContextCompat.getColor(ctx, R.color.colorBadDark);
                    }
                    mRsrq = "EcIo: ";
                    mRssnr = "EcIoEv: ";
                    break;
                case 3: // LTE
                    CharSequence mRsrqS = "";
                    CharSequence mRssnrS = "";
                    // LTE RSRQ is shown as an integer only strictly between -50 and 0. RSSNR must
                    // lie strictly within ±500 and not be 255. It is divided by the settings
                    // correction and printed with one decimal in Locale.US, so the separator is a
                    // dot: 125 with a correction of 10 gives "12.5".
                    if (rsrq < 0 && rsrq > -50) {
                        mRsrqS = Integer.toString(rsrq);
                    }
                    if (rssnr < 500 && rssnr > -500 && rssnr != 255) {
                        mRssnrS = String.format(Locale.US, "%.1f", rssnr / settings.getRssnrCorrection());
                    }
                    // The 5G reading uses the same CSI-then-SS fallback as above. Its availability
                    // decides whether the LTE values are shown alone with " dB" or followed by NR
                    // values.
                    int ssRsrpInteger = report.getCsiRsrp(activeSim) == CellInfo.UNAVAILABLE ? report.getSsRsrp(activeSim) : report.getCsiRsrp(activeSim);
                    if (ssRsrpInteger == CellInfo.UNAVAILABLE) {  // SSRSRP недоступен
                        builder.setLength(0);
                        mRsrqValue = builder.append(mRsrqS).append(" dB").toString();
                        builder.setLength(0);
                        mRssnrValue = builder.append(mRssnrS).append(" dB").toString();
                    } else { // SSRSRP доступен: добавляем значения NR через "/"
                        int ssRsrqInteger = report.getCsiRsrq(activeSim) == CellInfo.UNAVAILABLE ? report.getSsRsrq(activeSim) : report.getCsiRsrq(activeSim);
                        int ssSinrInteger = report.getCsiSinr(activeSim) == CellInfo.UNAVAILABLE ? report.getSsSinr(activeSim) : report.getCsiSinr(activeSim);

                        // Each NR part is appended after a slash only when it passes its own
                        // check. NR SINR uses the same -23..40 range as the NR branch. For
                        // example, LTE RSRQ -10 with NR RSRQ -11 gives "-10/-11". This path adds
                        // no unit suffix.
                        CharSequence ssRsrpStr = (ssRsrpInteger < 0) ? "/" + Integer.toString(ssRsrpInteger) : "";
                        CharSequence ssRsrqStr = (ssRsrqInteger < 0) ? "/" + Integer.toString(ssRsrqInteger) : "";
                        CharSequence ssSinrStr = (ssSinrInteger >= -23 && ssSinrInteger <= 40) ? "/" + Integer.toString(ssSinrInteger) : "";

                        // Each span starts at the end of the LTE text, so only the slash and the
                        // NR number take the NR color. If the LTE part is empty, the whole text is
                        // colored.
                        Object nrSS = new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.colorNrRssiDark));
                        Spannable wordSpanRssi = new SpannableString(mPrefix + ssRsrpStr);
                        wordSpanRssi.setSpan(nrSS, mPrefix.length(), wordSpanRssi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Spannable wordSpanRsrq = new SpannableString(mRsrqS + "" + ssRsrqStr);
                        wordSpanRsrq.setSpan(nrSS, mRsrqS.length(), wordSpanRsrq.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mRsrqValue = wordSpanRsrq;
                        Spannable wordSpanRssnr = new SpannableString(mRssnrS + "" + ssSinrStr);
                        wordSpanRssnr.setSpan(nrSS, mRssnrS.length(), wordSpanRssnr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mRssnrValue = wordSpanRssnr;
                        // This replaces the "-85 dBm" text built earlier with mPrefix plus the NR
                        // part, for example "-85/-95". It therefore loses the " dBm" unit and its
                        // smaller font.
                        mRssi=wordSpanRssi;
                    }
                    mTech = report.getBand(activeSim).equals(Integer.toString(-1)) ? "LTE" : "L"+report.getBand(activeSim).trim();
                    mRsrq = "RSRQ: ";
                    mRssnr = "RSSNR: ";
                    mImageColor = ContextCompat.getColor(ctx,R.color.colorLteRssiDark);
                    // The icon tint comes from the LTE rssi alone, even when NR values are shown
                    // beside it.
                    int colorTemp = CellTools.getRssiColor(ctx, 3, rssi, 1);
                    color = ((colorTemp == ContextCompat.getColor(ctx, android.R.color.transparent))) ? ContextCompat.getColor(ctx, R.color.colorBadDark) : colorTemp;
                    break;
                case 5: // NR
                    // NR RSRQ is shown whenever it is negative, with no lower bound. SINR is shown
                    // only within -23..40 inclusive, so 41 leaves "---".
                    if ((rsrq < 0)) {
                        builder.setLength(0);
                        mRsrqValue = builder.append(rsrq).append(" dB").toString();
                    }
                    if ((rssnr >= -23 && rssnr <= 40)) {
                        builder.setLength(0);
                        mRssnrValue = builder.append(Integer.toString(rssnr)).append(" dB").toString();
                    }
                    // NR bands come from getNrBand rather than getBand. They use the same "-1"
                    // check, so band 78 gives "N78".
                    mTech = report.getNrBand(activeSim).equals(Integer.toString(-1)) ? "NR" : "N"+report.getNrBand(activeSim).trim();
                    mImageColor = ContextCompat.getColor(ctx,R.color.colorNrRssiDark);
                    color = CellTools.getRssiColor(ctx, 5, rssi, 1);

                    if (color == ContextCompat.getColor(ctx, android.R.color.transparent))
                        color = ContextCompat.getColor(ctx, R.color.colorBadDark);
                    mRsrq = "RSRQ: ";
                    mRssnr = "SINR: ";
                    break;
                // An unrecognized tech resets the type to "--" even when netType had a valid name.
                // The tech label keeps its "--" default.
                default:
                    mImageColor = ContextCompat.getColor(ctx, android.R.color.darker_gray);
                    color = ContextCompat.getColor(ctx, R.color.colorBadDark);
                    mType = "--";
                    break;

            }
        }

        // Отображаем на виджете
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_two_one);
        // Texts set to "---" or "----: " placeholders by the defaults above are pushed as is.
        widgetView.setTextViewText(R.id.widget_two_one_rssi, mRssi);
        widgetView.setTextViewText(R.id.widget_two_one_rsrq, mRsrq);
        widgetView.setTextViewText(R.id.widget_two_one_rssnr, mRssnr);

        widgetView.setTextViewText(R.id.widget_two_one_rsrq_value, mRsrqValue);
        widgetView.setTextViewText(R.id.widget_two_one_rssnr_value, mRssnrValue);

        widgetView.setTextViewText(R.id.widget_two_one_tech, mTech);
        widgetView.setTextColor(R.id.widget_two_one_tech, mImageColor);
        widgetView.setTextViewText(R.id.widget_two_one_type, mType);
        widgetView.setTextColor(R.id.widget_two_one_type, mImageColor);
        // The icon is tinted by calling setColorFilter on the ImageView with the chosen color.
        widgetView.setInt(R.id.widget_two_one_signal, "setColorFilter", color);

        // The background is tinted black, and its alpha comes from the widget transparency
        // setting.
        widgetView.setInt(R.id.widget_two_one_background, "setColorFilter", ContextCompat.getColor(ctx, android.R.color.black));
        widgetView.setInt(R.id.widget_two_one_background, "setAlpha", settings.getWidgetTransparency());
        // MAIN with LAUNCHER plus CLEAR_TOP and SINGLE_TOP brings an existing StartActivity to the
        // front and clears activities above it in its task, rather than stacking a new copy.
        Intent intent = new Intent(context, StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_IMMUTABLE is combined with FLAG_UPDATE_CURRENT because Android 12 and later reject
        // PendingIntents that declare no mutability.
        PendingIntent activity = PendingIntent.getActivity(context.getApplicationContext(), REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        widgetView.setOnClickPendingIntent(R.id.widget_two_one, activity);
        // Replaces the full view set of this one widget id. Each id in updateWidget's loop gets
        // its own RemoteViews built from the same report.
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }

}

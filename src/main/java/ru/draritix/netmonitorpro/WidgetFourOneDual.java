/*
 * Renders dual-SIM cell readings from a Report into every placed instance of a home-screen widget,
 * and starts the DataService with a start or a stop initiator when the host updates or disables
 * the widget. updateWidget is the entry point: it collects the instance ids, takes the cell names
 * from the two BtsRecords, loads Settings once and calls updateAppWidgets for each id.
 * updateAppWidgets first sets placeholder text and gray colors, then for each SIM picks labels,
 * values and colors by technology code 1 to 5 (GSM, UMTS, LTE, CDMA, NR per the case comments). It
 * then pushes everything into one RemoteViews with a tap action that opens StartActivity.
 * Integer.MAX_VALUE and Long.MAX_VALUE serve as the "no value" marker in every Report field check,
 * and the string "-1" marks an absent name or band.
 */
package ru.draritix.netmonitorpro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.services.DataService;

/**
 * Keeps no per-instance state: each render rebuilds the whole layout from its arguments, so the
 * widget shows only what the latest Report carries.
 */
public class WidgetFourOneDual extends AppWidgetProvider {
    private final static int REQUEST_CODE = 432;
    private final static String TAG = "WidgetFourOneDual";

    /**
     * Builds one full RemoteViews for a single widget id. Every text and color slot is written on
     * every call, so a field the Report lacks falls back to its placeholder rather than keeping an
     * older value. SIM 1 and SIM 2 follow the same steps on their own variables. report may be
     * null, but settings is dereferenced in the LTE and NR branches, in the ECI choice and for the
     * background alpha, so it must be non-null.
     */
    public static void updateAppWidgets(Context context, AppWidgetManager appWidgetManager,
                                        int appWidgetId, Report report, String carrierName_1, String carrierName_2,
                                        String cellName_1, String cellName_2, Settings settings) {
        // Colors are resolved through the application context. Later steps compare against the
        // resolved transparent color, so both sides of that comparison must come from the same
        // context.
        Context appContext = context.getApplicationContext();
        // Gray is the default tech and signal color. It stays in place when report is null; the
        // default switch branch keeps gray for the text but uses the bad color for the signal
        // icon.
        int techColor_1 = ContextCompat.getColor(appContext, android.R.color.darker_gray);
        int signalColor_1 = ContextCompat.getColor(appContext, android.R.color.darker_gray);
        int techColor_2 = ContextCompat.getColor(appContext, android.R.color.darker_gray);
        int signalColor_2 = ContextCompat.getColor(appContext, android.R.color.darker_gray);
        // The first SIM label comes from the argument and does not depend on report. For example
        // "Net" becomes "Net /", while null, empty or "-1" becomes "--- /".
        String carrier1 = carrierName_1 != null && carrierName_1.length() > 0
                && !carrierName_1.equals(Integer.toString(-1)) ? carrierName_1 + " /" : "--- /";
        // carrier2 is only replaced inside the report block, so a null report leaves SIM 2 as "---
        // /" even when carrierName_2 is given.
        String carrier2 = "--- /";
        String cellName1 = "-----";
        String cellName2 = "-----";
        String operatorName_1 = "---";
        String operatorName_2 = "---";
        String mccmnc_1 = "---";
        String mccmnc_2 = "---";
        String tech_1 = "--";
        String tech_2 = "--";
        String networkTypeName_1 = "--";
        String networkTypeName_2 = "--";
        CharSequence rssiValue_1 = "---";
        CharSequence rssiValue_2 = "---";
        String rsrqLabel_1 = "----: ";
        String rssnrLabel_1 = "----: ";
        String rsrqLabel_2 = "----: ";
        String rssnrLabel_2 = "----: ";
        CharSequence rsrqValue_1 = "---";
        CharSequence rssnrValue_1 = "---";
        CharSequence rsrqValue_2 = "---";
        CharSequence rssnrValue_2 = "---";
        String lacTacLabel_1 = "---";
        String lacTacValue_1 = "---";
        String nodeIdLabel_1 = "---";
        String nodeIdValue_1 = "---";
        String cidPscPciLabel_1 = "---";
        String cidPscPciValue_1 = "---";
        String lacTacLabel_2 = "---";
        String lacTacValue_2 = "---";
        String nodeIdLabel_2 = "---";
        String nodeIdValue_2 = "---";
        String cidPscPciLabel_2 = "---";
        String cidPscPciValue_2 = "---";
        // With a null report, every value below keeps its placeholder and only carrier1 can show
        // real text.
        if (report != null) {
// ---   SIM 1   -----------------------------------------------
            if (report.getNetOpName1() != null && report.getNetOpName1().length() > 0
                    && !report.getNetOpName1().equals(Integer.toString(-1)))
                operatorName_1 = report.getNetOpName1();
            int netType_1 = report.getNetType1();
            int techType_1 = report.getTech1();
            int rssi_1;
            int rsrq_1;
            int rssnr_1;
            // For NR, the three readings come from the NR fields (CSI first, then SS), so the
            // shared display and color code below needs no NR-specific path. For every other
            // technology they come from the generic fields.
            if (techType_1 != 5) {
                rssi_1 = report.getRssi1();
                rsrq_1 = report.getRsrq1();
                rssnr_1 = report.getRssnr1();
            } else {
                // NR: CSI values take precedence over SS values
                rssi_1 = report.getCsiRsrp1() == Integer.MAX_VALUE ? report.getSsRsrp1() : report.getCsiRsrp1();
                rsrq_1 = report.getCsiRsrq1() == Integer.MAX_VALUE ? report.getSsRsrq1() : report.getCsiRsrq1();
                rssnr_1 = report.getCsiSinr1() == Integer.MAX_VALUE ? report.getSsSinr1() : report.getCsiSinr1();
            }
            String rssiText_1 = "";
            // Only an RSSI between -150 and 0 (both exclusive) is shown. rssiText_1 stays empty
            // otherwise, and the LTE+NR branch relies on that to start its span at offset 0.
            if (rssi_1 < 0 && rssi_1 > -150) {
                rssiText_1 = Integer.toString(rssi_1);
                SpannableStringBuilder rssi_dBm = new SpannableStringBuilder().append(rssiText_1).append(" dBm");
                // The span covers only the " dBm" suffix, sized at 16 dip, so -95 renders as "-95"
                // in the layout's size followed by a smaller " dBm".
                rssi_dBm.setSpan(new AbsoluteSizeSpan(16, true),
                        rssiText_1.length(), rssi_dBm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rssiValue_1 = rssi_dBm;
            }
            // Both 0 and -1 count as an unknown network type and keep "--". The default switch
            // branch also resets this value for unknown technology codes.
            if (netType_1 != 0 && netType_1 != -1)
                networkTypeName_1 = CellTools.getNetworkTypeName(netType_1);
            if (cellName_1 != null && cellName_1.length() > 0)
                cellName1 = cellName_1;
            int mcc_1 = report.getMcc1();
            int mnc_1 = report.getMnc1();
            // MCC and MNC must both lie in 0..999. A two-digit MNC is zero-padded to two places
            // and a larger one to three: MCC 310 with MNC 7 gives "310 07", and with MNC 260 gives
            // "310 260".
            if (mcc_1 >= 0 && mcc_1 < 1000 && mnc_1 >= 0 && mnc_1 < 1000) {
                if (mnc_1 < 100) mccmnc_1 = String.format(Locale.US, "%03d %02d", mcc_1, mnc_1);
                else mccmnc_1 = String.format(Locale.US, "%03d %03d", mcc_1, mnc_1);
            }
            // This is the generic LAC/TAC value. The NR branch overwrites it with the NR TAC when
            // that one is valid.
            if (report.getLacTac1() != Integer.MAX_VALUE && report.getLacTac1() > 0)
                lacTacValue_1 = Integer.toString(report.getLacTac1());
            switch (techType_1) {
                case 1: // GSM
                    // With a band such as "900" the label reads "G900". With "-1" it falls back to
                    // "GSM". The band string is trimmed before it is joined.
                    tech_1 = report.getBand1().equals(Integer.toString(-1)) ? "GSM" : "G" + report.getBand1().trim();
                    techColor_1 = ContextCompat.getColor(appContext, R.color.colorGsmDark);
                    signalColor_1 = CellTools.getRssiColor(appContext, 1, rssi_1, 1);
                    // getRssiColor returning transparent is turned into the bad color, so the
                    // signal icon stays visible instead of being tinted invisible.
                    if (signalColor_1 == ContextCompat.getColor(appContext, android.R.color.transparent))
                        signalColor_1 = ContextCompat.getColor(appContext, R.color.colorBadDark);
                    lacTacLabel_1 = "LAC:";
                    cidPscPciLabel_1 = "CID:";
                    if (report.getCid1() != Integer.MAX_VALUE && report.getCid1() >= 0)
                        cidPscPciValue_1 = Integer.toString(report.getCid1());
                    break;

                case 2: // UMTS
                    tech_1 = report.getBand1().equals(Integer.toString(-1)) ? "Wcdma" : "U" + report.getBand1().trim();
                    // EcNo is accepted only in (-160, 0). It is normalized by CellTools and
                    // divided by 10f, so a normalized -85 shows as "-8.5 dB".
                    if (rsrq_1 < 0 && rsrq_1 > -160)
                        rsrqValue_1 = CellTools.ecnoNormalize(rsrq_1) / 10f + " dB";
                    techColor_1 = ContextCompat.getColor(appContext, R.color.colorWcdmaDark);
                    signalColor_1 = CellTools.getRssiColor(appContext, 2, rssi_1, 1);
                    if (signalColor_1 == ContextCompat.getColor(appContext, android.R.color.transparent))
                        signalColor_1 = ContextCompat.getColor(appContext, R.color.colorBadDark);
                    if (report.getNodeId1() != Integer.MAX_VALUE && report.getNodeId1() > 0)
                        nodeIdValue_1 = Integer.toString(report.getNodeId1());
                    if (report.getCid1() != Integer.MAX_VALUE && report.getCid1() >= 0)
                        cidPscPciValue_1 = Integer.toString(report.getCid1());
                    // The PSC is appended after the CID with a space. If the CID was missing, the
                    // "---" placeholder is kept, giving for example "--- 312".
                    if (report.getBsicPscPci1() != Integer.MAX_VALUE && report.getBsicPscPci1() > 0)
                        cidPscPciValue_1 += " " + Integer.toString(report.getBsicPscPci1());
                    lacTacLabel_1 = "LAC:";
                    rsrqLabel_1 = "EcNo: ";
                    nodeIdLabel_1 = "RNC Id:";
                    cidPscPciLabel_1 = "CID PSC:";
                    break;

                case 3: // LTE
                    // LTE RSRQ is shown only in (-50, 0). RSSNR must lie in (-500, 500) and must
                    // not be 255. It is divided by the configured correction and printed with one
                    // decimal, so a raw 125 with a correction of 10 gives "12.5".
                    String rsrqText_1 = rsrq_1 < 0 && rsrq_1 > -50 ? Integer.toString(rsrq_1) : "";
                    String rssnrText_1 = rssnr_1 < 500 && rssnr_1 > -500 && rssnr_1 != 255
                            ? String.format(Locale.US, "%.1f", rssnr_1 / settings.getRssnrCorrection()) : "";
                    // A non-MAX NR RSRP (CSI, else SS) on an LTE cell means NR readings are
                    // present alongside LTE. Only when both are MAX_VALUE does the plain LTE text
                    // with a " dB" suffix appear.
                    int nrRsrp_1 = report.getCsiRsrp1() == Integer.MAX_VALUE ? report.getSsRsrp1() : report.getCsiRsrp1();
                    if (nrRsrp_1 == Integer.MAX_VALUE) {
                        rsrqValue_1 = rsrqText_1 + " dB";
                        rssnrValue_1 = rssnrText_1 + " dB";
                    } else {
                        // NR values are appended to the LTE values in the NR color
                        int nrRsrq_1 = report.getCsiRsrq1() == Integer.MAX_VALUE ? report.getSsRsrq1() : report.getCsiRsrq1();
                        int nrSinr_1 = report.getCsiSinr1() == Integer.MAX_VALUE ? report.getSsSinr1() : report.getCsiSinr1();
                        // Each NR part gets a leading "/" so it reads after the LTE part, for
                        // example "-95/-88". If the LTE part was empty, the cell shows only
                        // "/-88".
                        String nrRsrpText_1 = nrRsrp_1 < 0 ? "/" + Integer.toString(nrRsrp_1) : "";
                        String nrRsrqText_1 = nrRsrq_1 < 0 ? "/" + Integer.toString(nrRsrq_1) : "";
                        String nrSinrText_1 = nrSinr_1 >= -23 && nrSinr_1 <= 40 ? "/" + Integer.toString(nrSinr_1) : "";
                        // One color span object is attached to all three strings. Each span starts
                        // where the LTE text ends, so only the NR suffix is tinted.
                        ForegroundColorSpan nrSpan_1 = new ForegroundColorSpan(ContextCompat.getColor(appContext,
                                R.color.colorNrRssiDark));
                        SpannableString rssiSpan_1 = new SpannableString(rssiText_1 + nrRsrpText_1);
                        rssiSpan_1.setSpan(nrSpan_1, rssiText_1.length(), rssiSpan_1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableString rsrqSpan_1 = new SpannableString(rsrqText_1 + nrRsrqText_1);
                        rsrqSpan_1.setSpan(nrSpan_1, rsrqText_1.length(), rsrqSpan_1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableString rssnrSpan_1 = new SpannableString(rssnrText_1 + nrSinrText_1);
                        rssnrSpan_1.setSpan(nrSpan_1, rssnrText_1.length(), rssnrSpan_1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // This replaces the dBm-suffixed RSSI built above. In this mode RSSI, RSRQ
                        // and RSSNR carry no unit suffix.
                        rssiValue_1 = rssiSpan_1;
                        rsrqValue_1 = rsrqSpan_1;
                        rssnrValue_1 = rssnrSpan_1;
                    }
                    tech_1 = report.getBand1().equals(Integer.toString(-1)) ? "LTE" : "L" + report.getBand1().trim();
                    techColor_1 = ContextCompat.getColor(appContext, R.color.colorLteRssiDark);
                    signalColor_1 = CellTools.getRssiColor(appContext, 3, rssi_1, 1);
                    if (signalColor_1 == ContextCompat.getColor(appContext, android.R.color.transparent))
                        signalColor_1 = ContextCompat.getColor(appContext, R.color.colorBadDark);
                    rsrqLabel_1 = "RSRQ: ";
                    rssnrLabel_1 = "RSSNR: ";
                    lacTacLabel_1 = "TAC:";
                    // In ECI mode the node id and cell id are combined into one ECI. Otherwise
                    // they are shown apart as eNodeB id, then CID and PCI.
                    if (settings.isEciWidgets()) {
                        if (report.getNodeId1() != Integer.MAX_VALUE && report.getNodeId1() > 0
                                && report.getCid1() != Integer.MAX_VALUE && report.getCid1() >= 0)
                            nodeIdValue_1 = String.format(Locale.US, settings.isEciHex() ? "0x%07X" : "%d",
                                    report.getNodeId1() * 256 + report.getCid1());
                        if (report.getBsicPscPci1() != Integer.MAX_VALUE && report.getBsicPscPci1() > 0)
                            cidPscPciValue_1 = Integer.toString(report.getBsicPscPci1());
                        nodeIdLabel_1 = "ECI:";
                        cidPscPciLabel_1 = "PCI:";
                    } else {
                        if (report.getNodeId1() != Integer.MAX_VALUE && report.getNodeId1() > 0)
                            nodeIdValue_1 = Integer.toString(report.getNodeId1());
                        // A missing CID becomes "---" so the PCI can still follow it, as in "---
                        // 101". With no PCI either, only the CID text is shown.
                        String cidText_1 = report.getCid1() != Integer.MAX_VALUE && report.getCid1() >= 0
                                ? Integer.toString(report.getCid1()) : "---";
                        if (report.getBsicPscPci1() != Integer.MAX_VALUE && report.getBsicPscPci1() > 0)
                            cidPscPciValue_1 = cidText_1 + " " + Integer.toString(report.getBsicPscPci1());
                        else cidPscPciValue_1 = cidText_1;
                        nodeIdLabel_1 = "eNodeB Id:";
                        cidPscPciLabel_1 = "CID PCI:";
                    }
                    break;

                case 4: // CDMA
                    // CDMA readings are divided by 10f and shown only when negative, so -120 shows
                    // as "-12.0 dB". These values are not range-checked against a lower limit.
                    if (rsrq_1 < 0) rsrqValue_1 = rsrq_1 / 10f + " dB";
                    if (rssnr_1 < 0) rssnrValue_1 = rssnr_1 / 10f + " dB";
                    tech_1 = report.getBand1().equals(Integer.toString(-1)) ? "CDMA" : "C" + report.getBand1().trim();
                    techColor_1 = ContextCompat.getColor(appContext, R.color.colorWcdmaDark);
                    signalColor_1 = CellTools.getRssiColor(appContext, 4, rssi_1, 1);
                    if (signalColor_1 == ContextCompat.getColor(appContext, android.R.color.transparent))
                        signalColor_1 = ContextCompat.getColor(appContext, R.color.colorBadDark);
                    if (report.getNodeId1() != Integer.MAX_VALUE && report.getNodeId1() > 0)
                        nodeIdValue_1 = Integer.toString(report.getNodeId1());
                    if (report.getCid1() != Integer.MAX_VALUE && report.getCid1() >= 0)
                        cidPscPciValue_1 = Integer.toString(report.getCid1());
                    lacTacLabel_1 = "SID:";
                    nodeIdLabel_1 = "NID:";
                    cidPscPciLabel_1 = "BID:";
                    rsrqLabel_1 = "EcIo: ";
                    rssnrLabel_1 = "EcIoEv: ";
                    break;

                case 5: // NR
                    // NR RSRQ is shown as a whole number whenever it is negative. SINR is shown
                    // only within -23..40; outside that range it keeps "---".
                    if (rsrq_1 < 0) rsrqValue_1 = rsrq_1 + " dB";
                    if (rssnr_1 >= -23 && rssnr_1 <= 40) rssnrValue_1 = Integer.toString(rssnr_1) + " dB";
                    // NR reads its band from the NR band field, not the generic one: band "78"
                    // gives "N78", and "-1" gives "NR".
                    tech_1 = report.getNrBand1().equals(Integer.toString(-1)) ? "NR" : "N" + report.getNrBand1().trim();
                    techColor_1 = ContextCompat.getColor(appContext, R.color.colorNrRssiDark);
                    signalColor_1 = CellTools.getRssiColor(appContext, 5, rssi_1, 1);
                    if (signalColor_1 == ContextCompat.getColor(appContext, android.R.color.transparent))
                        signalColor_1 = ContextCompat.getColor(appContext, R.color.colorBadDark);
                    // NR takes its TAC from the NR field and overwrites the generic value set
                    // earlier when valid. An invalid NR TAC leaves whatever the generic field
                    // produced.
                    if (report.getNrTac1() != Integer.MAX_VALUE && report.getNrTac1() > 0)
                        lacTacValue_1 = Integer.toString(report.getNrTac1());
                    lacTacLabel_1 = "TAC:";
                    rsrqLabel_1 = "RSRQ: ";
                    rssnrLabel_1 = "SINR: ";
                    if (settings.isEciWidgets()) {
                        // The NCI is a long, so it is formatted as is. "%d" or "0x%07X" both
                        // accept a long, and hex pads to at least seven digits.
                        if (report.getNrNci1() != Long.MAX_VALUE && report.getNrNci1() > 0L)
                            nodeIdValue_1 = String.format(Locale.US, settings.isEciHex() ? "0x%07X" : "%d",
                                    report.getNrNci1());
                        if (report.getNrPci1() != Integer.MAX_VALUE && report.getNrPci1() > 0)
                            cidPscPciValue_1 = Integer.toString(report.getNrPci1());
                        nodeIdLabel_1 = "NCI:";
                        cidPscPciLabel_1 = "PCI:";
                    } else {
                        // split NCI into gNB Id and cell id
                        int divisor_1 = (int) Math.pow(2, 36 - settings.getgNbLength());
                        String cellIdText_1;
                        // Without a valid NCI the node id keeps "---" and the cell part becomes
                        // "---", so a valid PCI still shows as "--- 55".
                        if (report.getNrNci1() != Long.MAX_VALUE && report.getNrNci1() > 0L) {
                            nodeIdValue_1 = Long.toString(report.getNrNci1() / divisor_1);
                            cellIdText_1 = Long.toString(report.getNrNci1() % divisor_1);
                        } else cellIdText_1 = "---";
                        if (report.getNrPci1() != Integer.MAX_VALUE && report.getNrPci1() > 0)
                            cidPscPciValue_1 = cellIdText_1 + " " + Integer.toString(report.getNrPci1());
                        else cidPscPciValue_1 = cellIdText_1;
                        nodeIdLabel_1 = "gNB Id:";
                        cidPscPciLabel_1 = "CID PCI:";
                    }
                    break;

                // An unknown technology code keeps gray text but paints the signal icon with the
                // bad color. It also resets the type name that may have been set from netType_1
                // above.
                default:
                    techColor_1 = ContextCompat.getColor(appContext, android.R.color.darker_gray);
                    signalColor_1 = ContextCompat.getColor(appContext, R.color.colorBadDark);
                    tech_1 = "--";
                    networkTypeName_1 = "--";
                    break;
            }
// ---   SIM 2   -----------------------------------------------
            if (carrierName_2 != null && carrierName_2.length() > 0 && !carrierName_2.equals(Integer.toString(-1)))
                carrier2 = carrierName_2 + " /";
            if (report.getNetOpName2() != null && report.getNetOpName2().length() > 0
                    && !report.getNetOpName2().equals(Integer.toString(-1)))
                operatorName_2 = report.getNetOpName2();
            int netType_2 = report.getNetType2();
            int techType_2 = report.getTech2();
            int rssi_2;
            int rsrq_2;
            int rssnr_2;
            // The same selection as for SIM 1: NR takes CSI readings, falling back to SS, and
            // other technologies use the generic fields.
            if (techType_2 != 5) {
                rssi_2 = report.getRssi2();
                rsrq_2 = report.getRsrq2();
                rssnr_2 = report.getRssnr2();
            } else {
                // NR: CSI values take precedence over SS values
                rssi_2 = report.getCsiRsrp2() == Integer.MAX_VALUE ? report.getSsRsrp2() : report.getCsiRsrp2();
                rsrq_2 = report.getCsiRsrq2() == Integer.MAX_VALUE ? report.getSsRsrq2() : report.getCsiRsrq2();
                rssnr_2 = report.getCsiSinr2() == Integer.MAX_VALUE ? report.getSsSinr2() : report.getCsiSinr2();
            }
            String rssiText_2 = "";
            // The same -150..0 window and small " dBm" suffix as for SIM 1. rssiText_2 stays empty
            // when the reading is outside it.
            if (rssi_2 < 0 && rssi_2 > -150) {
                rssiText_2 = Integer.toString(rssi_2);
                SpannableStringBuilder rssi_dBm = new SpannableStringBuilder().append(rssiText_2).append(" dBm");
                rssi_dBm.setSpan(new AbsoluteSizeSpan(16, true),
                        rssiText_2.length(), rssi_dBm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rssiValue_2 = rssi_dBm;
            }
            if (netType_2 != 0 && netType_2 != -1)
                networkTypeName_2 = CellTools.getNetworkTypeName(netType_2);
            if (cellName_2 != null && cellName_2.length() > 0)
                cellName2 = cellName_2;
            int mcc_2 = report.getMcc2();
            int mnc_2 = report.getMnc2();
            // The same MCC/MNC padding as for SIM 1: MNC below 100 gets two digits, otherwise
            // three.
            if (mcc_2 >= 0 && mcc_2 < 1000 && mnc_2 >= 0 && mnc_2 < 1000) {
                if (mnc_2 < 100) mccmnc_2 = String.format(Locale.US, "%03d %02d", mcc_2, mnc_2);
                else mccmnc_2 = String.format(Locale.US, "%03d %03d", mcc_2, mnc_2);
            }
            if (report.getLacTac2() != Integer.MAX_VALUE && report.getLacTac2() > 0)
                lacTacValue_2 = Integer.toString(report.getLacTac2());
            switch (techType_2) {
                case 1: // GSM
                    tech_2 = report.getBand2().equals(Integer.toString(-1)) ? "GSM" : "G" + report.getBand2().trim();
                    techColor_2 = ContextCompat.getColor(appContext, R.color.colorGsmDark);
                    signalColor_2 = CellTools.getRssiColor(appContext, 1, rssi_2, 1);
                    if (signalColor_2 == ContextCompat.getColor(appContext, android.R.color.transparent))
                        signalColor_2 = ContextCompat.getColor(appContext, R.color.colorBadDark);
                    lacTacLabel_2 = "LAC:";
                    cidPscPciLabel_2 = "CID:";
                    if (report.getCid2() != Integer.MAX_VALUE && report.getCid2() >= 0)
                        cidPscPciValue_2 = Integer.toString(report.getCid2());
                    break;

                case 2: // UMTS
                    tech_2 = report.getBand2().equals(Integer.toString(-1)) ? "Wcdma" : "U" + report.getBand2().trim();
                    // The same EcNo window and tenth-of-a-dB display as for SIM 1.
                    if (rsrq_2 < 0 && rsrq_2 > -160)
                        rsrqValue_2 = CellTools.ecnoNormalize(rsrq_2) / 10f + " dB";
                    techColor_2 = ContextCompat.getColor(appContext, R.color.colorWcdmaDark);
                    signalColor_2 = CellTools.getRssiColor(appContext, 2, rssi_2, 1);
                    if (signalColor_2 == ContextCompat.getColor(appContext, android.R.color.transparent))
                        signalColor_2 = ContextCompat.getColor(appContext, R.color.colorBadDark);
                    if (report.getNodeId2() != Integer.MAX_VALUE && report.getNodeId2() > 0)
                        nodeIdValue_2 = Integer.toString(report.getNodeId2());
                    if (report.getCid2() != Integer.MAX_VALUE && report.getCid2() >= 0)
                        cidPscPciValue_2 = Integer.toString(report.getCid2());
                    // Appends the PSC to whatever CID text is there, the real CID or the "---"
                    // placeholder.
                    if (report.getBsicPscPci2() != Integer.MAX_VALUE && report.getBsicPscPci2() > 0)
                        cidPscPciValue_2 += " " + Integer.toString(report.getBsicPscPci2());
                    lacTacLabel_2 = "LAC:";
                    rsrqLabel_2 = "EcNo: ";
                    nodeIdLabel_2 = "RNC Id:";
                    cidPscPciLabel_2 = "CID PSC:";
                    break;

                case 3: // LTE
                    // The same LTE RSRQ and RSSNR windows and correction divisor as for SIM 1.
                    String rsrqText_2 = rsrq_2 < 0 && rsrq_2 > -50 ? Integer.toString(rsrq_2) : "";
                    String rssnrText_2 = rssnr_2 < 500 && rssnr_2 > -500 && rssnr_2 != 255
                            ? String.format(Locale.US, "%.1f", rssnr_2 / settings.getRssnrCorrection()) : "";
                    // NR readings on an LTE cell are detected the same way as for SIM 1 and
                    // appended in the NR color after a "/".
                    int nrRsrp_2 = report.getCsiRsrp2() == Integer.MAX_VALUE ? report.getSsRsrp2() : report.getCsiRsrp2();
                    if (nrRsrp_2 == Integer.MAX_VALUE) {
                        rsrqValue_2 = rsrqText_2 + " dB";
                        rssnrValue_2 = rssnrText_2 + " dB";
                    } else {
                        // NR values are appended to the LTE values in the NR color
                        int nrRsrq_2 = report.getCsiRsrq2() == Integer.MAX_VALUE ? report.getSsRsrq2() : report.getCsiRsrq2();
                        int nrSinr_2 = report.getCsiSinr2() == Integer.MAX_VALUE ? report.getSsSinr2() : report.getCsiSinr2();
                        String nrRsrpText_2 = nrRsrp_2 < 0 ? "/" + Integer.toString(nrRsrp_2) : "";
                        String nrRsrqText_2 = nrRsrq_2 < 0 ? "/" + Integer.toString(nrRsrq_2) : "";
                        String nrSinrText_2 = nrSinr_2 >= -23 && nrSinr_2 <= 40 ? "/" + Integer.toString(nrSinr_2) : "";
                        ForegroundColorSpan nrSpan_2 = new ForegroundColorSpan(ContextCompat.getColor(appContext,
                                R.color.colorNrRssiDark));
                        SpannableString rssiSpan_2 = new SpannableString(rssiText_2 + nrRsrpText_2);
                        rssiSpan_2.setSpan(nrSpan_2, rssiText_2.length(), rssiSpan_2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableString rsrqSpan_2 = new SpannableString(rsrqText_2 + nrRsrqText_2);
                        rsrqSpan_2.setSpan(nrSpan_2, rsrqText_2.length(), rsrqSpan_2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableString rssnrSpan_2 = new SpannableString(rssnrText_2 + nrSinrText_2);
                        rssnrSpan_2.setSpan(nrSpan_2, rssnrText_2.length(), rssnrSpan_2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        rssiValue_2 = rssiSpan_2;
                        rsrqValue_2 = rsrqSpan_2;
                        rssnrValue_2 = rssnrSpan_2;
                    }
                    tech_2 = report.getBand2().equals(Integer.toString(-1)) ? "LTE" : "L" + report.getBand2().trim();
                    techColor_2 = ContextCompat.getColor(appContext, R.color.colorLteRssiDark);
                    signalColor_2 = CellTools.getRssiColor(appContext, 3, rssi_2, 1);
                    if (signalColor_2 == ContextCompat.getColor(appContext, android.R.color.transparent))
                        signalColor_2 = ContextCompat.getColor(appContext, R.color.colorBadDark);
                    rsrqLabel_2 = "RSRQ: ";
                    rssnrLabel_2 = "RSSNR: ";
                    lacTacLabel_2 = "TAC:";
                    if (settings.isEciWidgets()) {
                        if (report.getNodeId2() != Integer.MAX_VALUE && report.getNodeId2() > 0
                                && report.getCid2() != Integer.MAX_VALUE && report.getCid2() >= 0)
                            nodeIdValue_2 = String.format(Locale.US, settings.isEciHex() ? "0x%07X" : "%d",
                                    report.getNodeId2() * 256 + report.getCid2());
                        if (report.getBsicPscPci2() != Integer.MAX_VALUE && report.getBsicPscPci2() > 0)
                            cidPscPciValue_2 = Integer.toString(report.getBsicPscPci2());
                        nodeIdLabel_2 = "ECI:";
                        cidPscPciLabel_2 = "PCI:";
                    } else {
                        if (report.getNodeId2() != Integer.MAX_VALUE && report.getNodeId2() > 0)
                            nodeIdValue_2 = Integer.toString(report.getNodeId2());
                        // Here the CID is written straight into the value, and the PCI is appended
                        // with +=. A missing CID leaves the "---" placeholder, so the result
                        // matches SIM 1, for example "--- 101".
                        if (report.getCid2() != Integer.MAX_VALUE && report.getCid2() >= 0)
                            cidPscPciValue_2 = Integer.toString(report.getCid2());
                        if (report.getBsicPscPci2() != Integer.MAX_VALUE && report.getBsicPscPci2() > 0)
                            cidPscPciValue_2 += " " + Integer.toString(report.getBsicPscPci2());
                        nodeIdLabel_2 = "eNodeB Id:";
                        cidPscPciLabel_2 = "CID PCI:";
                    }
                    break;

                case 4: // CDMA
                    // CDMA readings for SIM 2 are also divided by 10f and shown only when
                    // negative.
                    if (rsrq_2 < 0) rsrqValue_2 = rsrq_2 / 10f + " dB";
                    if (rssnr_2 < 0) rssnrValue_2 = rssnr_2 / 10f + " dB";
                    tech_2 = report.getBand2().equals(Integer.toString(-1)) ? "CDMA" : "C" + report.getBand2().trim();
                    techColor_2 = ContextCompat.getColor(appContext, R.color.colorWcdmaDark);
                    signalColor_2 = CellTools.getRssiColor(appContext, 4, rssi_2, 1);
                    if (signalColor_2 == ContextCompat.getColor(appContext, android.R.color.transparent))
                        signalColor_2 = ContextCompat.getColor(appContext, R.color.colorBadDark);
                    if (report.getNodeId2() != Integer.MAX_VALUE && report.getNodeId2() > 0)
                        nodeIdValue_2 = Integer.toString(report.getNodeId2());
                    if (report.getCid2() != Integer.MAX_VALUE && report.getCid2() >= 0)
                        cidPscPciValue_2 = Integer.toString(report.getCid2());
                    lacTacLabel_2 = "SID:";
                    nodeIdLabel_2 = "NID:";
                    cidPscPciLabel_2 = "BID:";
                    rsrqLabel_2 = "EcIo: ";
                    rssnrLabel_2 = "EcIoEv: ";
                    break;

                case 5: // NR
                    // NR RSRQ is shown when negative, and SINR only within -23..40, as for SIM 1.
                    if (rsrq_2 < 0) rsrqValue_2 = rsrq_2 + " dB";
                    if (rssnr_2 >= -23 && rssnr_2 <= 40) rssnrValue_2 = Integer.toString(rssnr_2) + " dB";
                    tech_2 = report.getNrBand2().equals(Integer.toString(-1)) ? "NR" : "N" + report.getNrBand2().trim();
                    techColor_2 = ContextCompat.getColor(appContext, R.color.colorNrRssiDark);
                    signalColor_2 = CellTools.getRssiColor(appContext, 5, rssi_2, 1);
                    if (signalColor_2 == ContextCompat.getColor(appContext, android.R.color.transparent))
                        signalColor_2 = ContextCompat.getColor(appContext, R.color.colorBadDark);
                    // The NR TAC replaces the generic LAC/TAC for SIM 2 only when it is valid.
                    if (report.getNrTac2() != Integer.MAX_VALUE && report.getNrTac2() > 0)
                        lacTacValue_2 = Integer.toString(report.getNrTac2());
                    lacTacLabel_2 = "TAC:";
                    rsrqLabel_2 = "RSRQ: ";
                    rssnrLabel_2 = "SINR: ";
                    if (settings.isEciWidgets()) {
                        if (report.getNrNci2() != Long.MAX_VALUE && report.getNrNci2() > 0L)
                            nodeIdValue_2 = String.format(Locale.US, settings.isEciHex() ? "0x%07X" : "%d",
                                    report.getNrNci2());
                        if (report.getNrPci2() != Integer.MAX_VALUE && report.getNrPci2() > 0)
                            cidPscPciValue_2 = Integer.toString(report.getNrPci2());
                        nodeIdLabel_2 = "NCI:";
                        cidPscPciLabel_2 = "PCI:";
                    } else {
                        // split NCI into gNB Id and cell id
                        int divisor_2 = (int) Math.pow(2, 36 - settings.getgNbLength());
                        String cellIdText_2;
                        if (report.getNrNci2() != Long.MAX_VALUE && report.getNrNci2() > 0L) {
                            nodeIdValue_2 = Long.toString(report.getNrNci2() / divisor_2);
                            cellIdText_2 = Long.toString(report.getNrNci2() % divisor_2);
                        } else cellIdText_2 = "---";
                        if (report.getNrPci2() != Integer.MAX_VALUE && report.getNrPci2() > 0)
                            cidPscPciValue_2 = cellIdText_2 + " " + Integer.toString(report.getNrPci2());
                        else cidPscPciValue_2 = cellIdText_2;
                        nodeIdLabel_2 = "gNB Id:";
                        cidPscPciLabel_2 = "CID PCI:";
                    }
                    break;

                // Unknown technology for SIM 2: gray text, bad signal color, and "--" for both
                // tech and type.
                default:
                    techColor_2 = ContextCompat.getColor(appContext, android.R.color.darker_gray);
                    signalColor_2 = ContextCompat.getColor(appContext, R.color.colorBadDark);
                    tech_2 = "--";
                    networkTypeName_2 = "--";
                    break;
            }
        }
        // A fresh RemoteViews is built on every call, and the whole layout is sent in one
        // updateAppWidget call at the end.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_four_one_dual);

// Set SIM 1
        remoteViews.setTextViewText(R.id.widget_four_one_rssi1, rssiValue_1);
        remoteViews.setTextViewText(R.id.widget_four_one_rsrq1, rsrqLabel_1);
        remoteViews.setTextViewText(R.id.widget_four_one_rssnr1, rssnrLabel_1);
        remoteViews.setTextViewText(R.id.widget_four_one_rsrq_value1, rsrqValue_1);
        remoteViews.setTextViewText(R.id.widget_four_one_rssnr_value1, rssnrValue_1);
        remoteViews.setTextViewText(R.id.widget_four_one_sim_operator1, carrier1);
        remoteViews.setTextViewText(R.id.widget_four_one_net_operator1, operatorName_1);
        remoteViews.setTextViewText(R.id.widget_four_one_mccmnc_value1, mccmnc_1);
        remoteViews.setTextViewText(R.id.widget_four_one_lactac1, lacTacLabel_1);
        remoteViews.setTextViewText(R.id.widget_four_one_lactac_value1, lacTacValue_1);
        remoteViews.setTextViewText(R.id.widget_four_one_nodeid1, nodeIdLabel_1);
        remoteViews.setTextViewText(R.id.widget_four_one_nodeid_value1, nodeIdValue_1);
        remoteViews.setTextViewText(R.id.widget_four_one_cid_pscpci1, cidPscPciLabel_1);
        remoteViews.setTextViewText(R.id.widget_four_one_cid_pscpci_value1, cidPscPciValue_1);
        remoteViews.setTextViewText(R.id.widget_four_one_cellname_value1, cellName1);
        remoteViews.setTextViewText(R.id.widget_four_one_tech1, tech_1);
        // Tech label and network type share the technology color, so they change color together
        // when the technology changes.
        remoteViews.setTextColor(R.id.widget_four_one_tech1, techColor_1);
        remoteViews.setTextViewText(R.id.widget_four_one_type1, networkTypeName_1);
        remoteViews.setTextColor(R.id.widget_four_one_type1, techColor_1);
        // The signal icon is tinted through its setColorFilter method, using the color picked from
        // getRssiColor or the bad-color fallback.
        remoteViews.setInt(R.id.widget_four_one_signal1, "setColorFilter", signalColor_1);

// Set SIM 2
        remoteViews.setTextViewText(R.id.widget_four_one_rssi2, rssiValue_2);
        remoteViews.setTextViewText(R.id.widget_four_one_rsrq2, rsrqLabel_2);
        remoteViews.setTextViewText(R.id.widget_four_one_rssnr2, rssnrLabel_2);
        remoteViews.setTextViewText(R.id.widget_four_one_rsrq_value2, rsrqValue_2);
        remoteViews.setTextViewText(R.id.widget_four_one_rssnr_value2, rssnrValue_2);
        remoteViews.setTextViewText(R.id.widget_four_one_sim_operator2, carrier2);
        remoteViews.setTextViewText(R.id.widget_four_one_net_operator2, operatorName_2);
        remoteViews.setTextViewText(R.id.widget_four_one_mccmnc_value2, mccmnc_2);
        remoteViews.setTextViewText(R.id.widget_four_one_lactac2, lacTacLabel_2);
        remoteViews.setTextViewText(R.id.widget_four_one_lactac_value2, lacTacValue_2);
        remoteViews.setTextViewText(R.id.widget_four_one_nodeid2, nodeIdLabel_2);
        remoteViews.setTextViewText(R.id.widget_four_one_nodeid_value2, nodeIdValue_2);
        remoteViews.setTextViewText(R.id.widget_four_one_cid_pscpci2, cidPscPciLabel_2);
        remoteViews.setTextViewText(R.id.widget_four_one_cid_pscpci_value2, cidPscPciValue_2);
        remoteViews.setTextViewText(R.id.widget_four_one_cellname_value2, cellName2);
        remoteViews.setTextViewText(R.id.widget_four_one_tech2, tech_2);
        remoteViews.setTextColor(R.id.widget_four_one_tech2, techColor_2);
        remoteViews.setTextViewText(R.id.widget_four_one_type2, networkTypeName_2);
        remoteViews.setTextColor(R.id.widget_four_one_type2, techColor_2);
        remoteViews.setInt(R.id.widget_four_one_signal2, "setColorFilter", signalColor_2);

        // The background view is tinted black. The widget transparency setting is passed straight
        // to its setAlpha, so that setting alone controls how see-through the widget is.
        remoteViews.setInt(R.id.widget_four_one_background_dual, "setColorFilter", ContextCompat.getColor(appContext, android.R.color.black));
        remoteViews.setInt(R.id.widget_four_one_background_dual, "setAlpha", settings.getWidgetTransparency());

        // The action and category match a launcher start, and SINGLE_TOP with CLEAR_TOP brings an
        // existing StartActivity to the front instead of stacking a new one on each tap.
        Intent newIntent = new Intent(context, StartActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newIntent.setAction("android.intent.action.MAIN");
        newIntent.addCategory("android.intent.category.LAUNCHER");
        // All instances share request code 432, so with FLAG_UPDATE_CURRENT they share one
        // PendingIntent, and the last update's extras win. It fires on every tap. FLAG_IMMUTABLE
        // is mandatory from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), REQUEST_CODE, newIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The tap action is bound to the root view, so a tap anywhere on the widget opens the app.
        remoteViews.setOnClickPendingIntent(R.id.widget_four_one_dual, pendingIntent);
        // This replaces the previous layout of this instance with the newly built views.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

    }

    /**
     * On each host update the data service is asked to start with the widget-start initiator. No
     * views are drawn here; rendering happens when updateWidget is called with a Report.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent dataServiceIntent = new Intent(context.getApplicationContext(), DataService.class);
        dataServiceIntent.putExtra(DataService.SERVICE_INITIATOR, DataService.SERVICE_WIDGET_START);

        // Defaults to "exempt" so that, when App.isAndroidM is false, the battery-optimization
        // check is skipped and the start goes ahead.
        boolean isIgnoringBattOpt = true;
        if (App.isAndroidM) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            String packageName = context.getApplicationContext().getPackageName();
            isIgnoringBattOpt = pm.isIgnoringBatteryOptimizations(packageName);
        }

        // When App.isAndroidO is false, a plain startService is used. Otherwise
        // startForegroundService is used, unless App.isAndroidS is set and the app is not exempt
        // from battery optimization. In that case no service is started and a long toast shows the
        // switch_batt_opt message instead.
        if (!App.isAndroidO) {
            context.getApplicationContext().startService(dataServiceIntent);
        } else {
            if(isIgnoringBattOpt || !App.isAndroidS) {
                context.getApplicationContext().startForegroundService(dataServiceIntent);
            } else {
                Toast.makeText(context.getApplicationContext(), R.string.switch_batt_opt, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    /**
     * When the last instance is removed, the same service is started with the
     * manual-stop-from-widget initiator. The stop request reaches DataService through a start
     * call, so it follows the same battery-optimization and version rules as onUpdate.
     */
    @Override
    public void onDisabled(Context context) {
        Intent dataServiceIntent = new Intent(context.getApplicationContext(), DataService.class);
        dataServiceIntent.putExtra(DataService.SERVICE_INITIATOR, DataService.SERVICE_MANUAL_STOP_FROM_WIDGET);

        boolean isIgnoringBattOpt = true;
        if (App.isAndroidM) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            String packageName = context.getApplicationContext().getPackageName();
            isIgnoringBattOpt = pm.isIgnoringBatteryOptimizations(packageName);
        }

        if (!App.isAndroidO) {
            context.getApplicationContext().startService(dataServiceIntent);
        } else {
            if(isIgnoringBattOpt || !App.isAndroidS) {
                context.getApplicationContext().startForegroundService(dataServiceIntent);
            } else {
                Toast.makeText(context.getApplicationContext(), R.string.switch_batt_opt, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Entry point for refreshing every placed instance with one Report. A null BtsRecord leaves
     * its cell name null, which updateAppWidgets shows as "-----".
     */
    public static void updateWidget(Context appContext, Report report, String carrierName_1, String carrierName_2, BtsRecord btsRecord_1, BtsRecord btsRecord_2) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        // The ids are looked up by this provider class, so instances of other widget providers are
        // not touched.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(appContext, WidgetFourOneDual.class));
        // With no instance placed, nothing is read or built, and even Settings is not loaded.
        if (appWidgetIds.length > 0) {
            String cellName_1 = null, cellName_2=null;
            if(btsRecord_1 != null) cellName_1 = btsRecord_1.getCellName();
            if(btsRecord_2 != null) cellName_2 = btsRecord_2.getCellName();
            // Settings is fetched once and shared across all instances, so every instance renders
            // with the same ECI, gNB-length, correction and transparency values.
            Settings settings = Settings.getInstance(appContext.getApplicationContext());
            for (int appWidgetId : appWidgetIds) {
                updateAppWidgets(appContext, appWidgetManager, appWidgetId, report, carrierName_1, carrierName_2,
                        cellName_1, cellName_2, settings);
            }
        }
    }
}

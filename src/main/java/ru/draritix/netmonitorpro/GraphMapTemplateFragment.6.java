package ru.draritix.netmonitorpro;
import android.content.Context;
import android.location.Location;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

/**
 * Shared map-cross and legend code for tabs. mSettings, mAppContext, mSdfTime and the TextView
 * fields must be assigned before the legend or cross methods run, because both dereference them
 * without null checks.
 */
abstract public class GraphMapTemplateFragment extends TabFragment {

    public Context mAppContext;
    public Polyline mPolylineH, mPolylineV;

    public TextView mTxtViewRssiInfo11, mTxtViewRssiInfo12, mTxtViewRssiInfo13, mTxtViewRssiInfo14, mTxtViewRssiInfo2,
                       mTxtViewRssiInfo3, mTxtViewRssiInfo4, mTxtViewStartTime;

    public Settings mSettings;
    public SimpleDateFormat mSdfTime;
    public Report mFirstReport;
    public boolean isMapReady = false;
    public GoogleMap mMap;
    // SIM info
    public int mActiveSim;
    // when set, the legend omits the "last point" label
    public boolean isHighLighted;

    /**
     * Flat-earth offset, accurate only over short distances. The bearing is in degrees clockwise
     * from north, so cos gives the north step and sin the east step. 111111 m is taken as one
     * degree of latitude. The east step is widened by 1/cos(latitude) because longitude degrees
     * shrink toward the poles. Example: 1000 m at bearing 90 from latitude 60 gives dR ≈ 0.009, so
     * longitude grows by about 0.018 and latitude is unchanged.
     */
    public LatLng getPointLatLng(LatLng startPosition, float startBearing, double distanceMeters, double deltaBearing){

        double dR = distanceMeters / 111111.0;
        double bearing = (startBearing + deltaBearing) / 180 * Math.PI;

        double lat = startPosition.latitude + dR * Math.cos(bearing);
        double lon = startPosition.longitude + dR * Math.sin(bearing) / Math.cos(startPosition.latitude / 180 * Math.PI);
        return new LatLng(lat, lon);
    }

    /**
     * Draws a cross of two accent-coloured lines centred on the report location. Only one cross is
     * ever kept on the map.
     */
    public void setHighlightMarkerToMap(Report report){

        if(mMap != null && isMapReady) {

            // The old lines are removed before any check on the new report, so a null report or a
            // rejected location clears the cross rather than leaving a stale one.
            if(mPolylineH != null) {
                mPolylineH.remove();
            }

            if(mPolylineV != null) {
                mPolylineV.remove();
            }

            if (report != null && report.isLocationOk(10000f, mSettings.getNetLocationPrecision())) {

                LatLng center = new LatLng(report.getLat(),report.getLong());

                // half-length of the cross lines, scaled with the zoom level
                double metersPerPt = 2500000 / Math.pow(2, mMap.getCameraPosition().zoom);

                // l0/l1 lie north/south and l2/l3 east/west, so each line spans 2 * metersPerPt.
                // Example: at zoom 15, metersPerPt ≈ 2500000 / 32768 ≈ 76 m, so each line is about
                // 153 m long.
                LatLng l0 = getPointLatLng(center,0f, metersPerPt,0f);
                LatLng l1 = getPointLatLng(center,0f, metersPerPt,180f);

                LatLng l2 = getPointLatLng(center, 0f, metersPerPt,90f);
                LatLng l3 = getPointLatLng(center,0f,metersPerPt,270f);

                PolylineOptions rectOptions = new PolylineOptions()
                        .color(AppThemeUtils.getThemeColor(getActivity(),R.attr.colorAccent))
                        .width(dpToPx(1))
                        .add(l0, l1);
                mPolylineV = mMap.addPolyline(rectOptions);

                PolylineOptions rectOptions2 = new PolylineOptions()
                        .color(AppThemeUtils.getThemeColor(getActivity(),R.attr.colorAccent))
                        .width(dpToPx(1))
                        .add(l2, l3);
                mPolylineH = mMap.addPolyline(rectOptions2);

            }
        }
    }

    /**
     * Fills the legend views from a report and an optional btsRecord. A null report shows
     * placeholders only. A null btsRecord leaves the cell name, distance and bearing as "--".
     */
    public void setCellDataToLegend(Report report, BtsRecord btsRecord) {

        int rssiBgColor, infoTextColor;

        // Text labels
        String rssiInfoText12, rssiInfoText13, rssiInfoText14, rssiInfoText2, rssiInfoText3, rssiInfoText4;

        String areaCode, cellId, nodeId, bts_arfcn, distance, hullBearing, cellName, bandNumber;
        // US locale keeps a dot as the decimal separator whatever the device locale is.
        Locale mLoc = Locale.US;

        StringBuilder builder = new StringBuilder();

        // Every case of the switch, including default, must assign bandNumber, rssiInfoText2 and
        // rssiInfoText12..14, otherwise the setText calls below do not compile. A new technology
        // case has to set all of them.
        if(report != null) {

            rssiBgColor = AppThemeUtils.getThemeColor(getActivity(),R.attr.colorBackgroundNormal);
            infoTextColor = AppThemeUtils.getThemeColor(getActivity(),R.attr.colorTextValueHighContrast); // can be changed...

            // The "last point" suffix is dropped while a highlighted point is shown.
            String last_point = isHighLighted ? "" : mAppContext.getString(R.string.last_point);

            // ARFCN (the same for every RAT)
            if (report.getArfcn(mActiveSim) != Integer.MAX_VALUE)
                bts_arfcn = Integer.toString(report.getArfcn(mActiveSim));
            else if (btsRecord != null && btsRecord.getArfcn() != Integer.MAX_VALUE)
                bts_arfcn = Integer.toString(btsRecord.getArfcn());
            else bts_arfcn = "--";

            // Cell coefficients if currently we have good location
            if(btsRecord != null){
                // An empty cell name is shown as "--".
                if(!(btsRecord.getCellName().equals("")))
                    cellName = btsRecord.getCellName();
                else
                    cellName = "--";
                // Distance and bearing need both a location that passes the check and known cell
                // coordinates, where Double.MAX_VALUE marks an unknown coordinate.
                if ((report.isLocationOk(10000f, mSettings.getNetLocationPrecision())) &&
                        (btsRecord.getCellLat() != Double.MAX_VALUE) && (btsRecord.getCellLong() != Double.MAX_VALUE)) {
                    float[] res = new float[2];
                    Location.distanceBetween(btsRecord.getCellLat(), btsRecord.getCellLong(), report.getLat(), report.getLong(), res);

                    distance = String.format(mLoc, "%.0f", res[0]);
                    // Bearing from the cell, normalized to 0..360 degrees
                    if (res[1] < 0.0f) res[1] = res[1] + 360.0f;
                    hullBearing = String.format(mLoc, "%.0f", res[1]);
                }
                else {
                    distance = "--";
                    hullBearing = "--";
                }
            }
            else {
                distance = "--";
                hullBearing = "--";
                cellName = "--";
            }

            // Only the LTE and GSM cases replace this, so other technologies show "---" for TA.
            String ta = "---";

            switch (report.getTech(mActiveSim)) {

                case 4: // CDMA
                    // A band of "-1" means unknown. The fallback order is the report band, then
                    // the cell record band, then the bare technology name.
                    if(!(report.getBand(mActiveSim)).equals(Integer.toString(-1)))
                        bandNumber = "C" + report.getBand(mActiveSim).trim();
                    else {
                        if (btsRecord != null && !btsRecord.getBand().equals(""))
                            bandNumber = "C" + btsRecord.getBand().trim();
                        else
                            bandNumber = "CDMA";
                    }

                    if (report.getLacTac(mActiveSim) >= 0 && report.getLacTac(mActiveSim) != Integer.MAX_VALUE)
                        areaCode = Integer.toString(report.getLacTac(mActiveSim));
                    else
                        areaCode = "--";

                    if (report.getCid(mActiveSim) >= 0 && report.getCid(mActiveSim) != Integer.MAX_VALUE)
                        cellId = Integer.toString(report.getCid(mActiveSim));
                    else
                        cellId = "--";

                    if (report.getNodeId(mActiveSim) >= 0 && report.getNodeId(mActiveSim) != Integer.MAX_VALUE)
                        nodeId = Integer.toString(report.getNodeId(mActiveSim));
                    else
                        nodeId = "--";

                    infoTextColor = AppThemeUtils.getThemeColor(getActivity(),R.attr.colorWcdma);
                    rssiBgColor = CellTools.getRssiColorThemed(getActivity(), 4, report.getRssi(mActiveSim), 3);

                    // The builder is shared, so it is cleared before every label.
                    builder.setLength(0);
                    String ecioev = "--";

                    // CDMA EcIo values are in tenths of a dB. Example: -85 shows as -8.5, and
                    // values of 0 or above show "--". In this case getRsrq supplies the EcIo.
                    if (report.getEcIoEv(mActiveSim) < 0)
                        ecioev = String.format(mLoc, "%.1f", report.getEcIoEv(mActiveSim) / 10.0f);

                    builder.append("EcIo: ").append(report.getRsrq(mActiveSim) < 0 ? String.format(mLoc, "%.1f", report.getRsrq(mActiveSim) / 10.0f) : "--").append(" dB  EcIoEv: ")
                            .append(ecioev).append(" dB ").append(last_point);
                    rssiInfoText14 = builder.toString();

                    builder.setLength(0);
                    // Signal levels of -1 dBm or higher are treated as invalid and shown as "--".
                    rssiInfoText13 = builder.append(" ").append(report.getRssi(mActiveSim) < -1 ? report.getRssi(mActiveSim) : "--").append(" dBm ").toString();
                    rssiInfoText12 = "RSSI:";

                    builder.setLength(0);
                    rssiInfoText2 = builder.append("SID: ").append(areaCode).append("  NID: ").append(nodeId).append("  BID: ").append(cellId)
                            .append("  ARFCN: ").append(bts_arfcn).toString();
                    break;
                case 2: // WCDMA

                    if(!(report.getBand(mActiveSim)).equals(Integer.toString(-1)))
                        bandNumber = "U" + report.getBand(mActiveSim).trim(); // WCDMA band
                    else {
                        if (btsRecord != null && !btsRecord.getBand().equals(""))
                            bandNumber = "U" + btsRecord.getBand().trim();
                        else
                            bandNumber = "WCDMA";
                    }

                    // The GSM and WCDMA LAC is accepted only as a 16-bit value, while LTE and CDMA
                    // reject just Integer.MAX_VALUE.
                    if (report.getLacTac(mActiveSim) >= 0 && report.getLacTac(mActiveSim) < 65536)
                        areaCode = Integer.toString(report.getLacTac(mActiveSim));
                    else
                        areaCode = "--";

                    if (report.getCid(mActiveSim) >= 0 && report.getCid(mActiveSim) != Integer.MAX_VALUE)
                        cellId = Integer.toString(report.getCid(mActiveSim));
                    else
                        cellId = "--";

                    if (report.getNodeId(mActiveSim) >= 0 && report.getNodeId(mActiveSim) != Integer.MAX_VALUE)
                        nodeId = Integer.toString(report.getNodeId(mActiveSim));
                    else
                        nodeId = "--";

                    infoTextColor = AppThemeUtils.getThemeColor(getActivity(),R.attr.colorWcdma);
                    rssiBgColor = CellTools.getRssiColorThemed(getActivity(), 2, report.getRssi(mActiveSim), 3);

                    rssiInfoText12 = "RSCP:";
                    builder.setLength(0);
                    // EcNo is shown only when strictly between -160 and 0. It is normalized first
                    // and then divided by 10.
                    rssiInfoText14 = builder.append("EcNo: ").append((report.getRsrq(mActiveSim) < 0) && (report.getRsrq(mActiveSim) > -160) ?
                                                     String.format(mLoc, "%.1f", CellTools.ecnoNormalize(report.getRsrq(mActiveSim)) / 10.0f) : "--").append(" dB").append(last_point).toString();

                    builder.setLength(0);
                    rssiInfoText13 = builder.append(" ").append(report.getRssi(mActiveSim) < -1 ? report.getRssi(mActiveSim) : "--").append(" dBm ").toString();

                    builder.setLength(0);
                    rssiInfoText2 = builder.append("LAC: ").append(areaCode).append("  RncId: ").append(nodeId).append("  CI: ").append(cellId).
                                                          append("  PSC: ").append(report.getBsicPscPci(mActiveSim) >= 0 && report.getBsicPscPci(mActiveSim) != Integer.MAX_VALUE ? Integer.toString(report.getBsicPscPci(mActiveSim)) : "--").
                                                          append("  ARFCN: ").append(bts_arfcn).toString();
                    break;
                case 3: // LTE

                    if(!(report.getBand(mActiveSim)).equals(Integer.toString(-1)))
                        bandNumber = "L" + report.getBand(mActiveSim).trim();
                    else {
                        if (btsRecord != null && !btsRecord.getBand().equals(""))
                            bandNumber = "L" + btsRecord.getBand().trim();
                        else
                            bandNumber = "LTE";
                    }

                    if (report.getLacTac(mActiveSim) >= 0 && report.getLacTac(mActiveSim) != Integer.MAX_VALUE)
                        areaCode = Integer.toString(report.getLacTac(mActiveSim));
                    else
                        areaCode = "--";

                    if (report.getCid(mActiveSim) >= 0 && report.getCid(mActiveSim) != Integer.MAX_VALUE)
                        cellId = Integer.toString(report.getCid(mActiveSim));
                    else
                        cellId = "--";

                    if (report.getNodeId(mActiveSim) >= 0 && report.getNodeId(mActiveSim) != Integer.MAX_VALUE)
                        nodeId = Integer.toString(report.getNodeId(mActiveSim));
                    else
                        nodeId = "--";

                    infoTextColor = AppThemeUtils.getThemeColor(getActivity(),R.attr.colorLteRssi);
                    rssiBgColor = CellTools.getRssiColorThemed(getActivity(), 3, report.getRssi(mActiveSim), 3);

                    builder.setLength(0);
                    String rssnrText = "--";
                    // 255 and anything from 1000 up mark RSSNR as missing. Otherwise the raw value
                    // is divided by the configured correction. Example: 125 with a correction of
                    // 10 shows 12.5.
                    if (report.getRssnr(mActiveSim) != 255 && report.getRssnr(mActiveSim) < 1000) {
                        rssnrText = String.format(mLoc, "%.1f", ((float) report.getRssnr(mActiveSim)) / (float) mSettings.getRssnrCorrection());
                    }

                    rssiInfoText14 = builder.append("RSRQ: ").append(report.getRsrq(mActiveSim) < 0 ? report.getRsrq(mActiveSim) : "--").append(" dB").append("  RSSNR: ").append(rssnrText).
                            append(" dB ").append(last_point).toString();

                    builder.setLength(0);
                    rssiInfoText13 = builder.append(" ").append(report.getRssi(mActiveSim) < -1 ? report.getRssi(mActiveSim) : "--").append(" dBm ").toString();
                    rssiInfoText12 = "RSRP:";
                    builder.setLength(0);
                    rssiInfoText2 = builder.append("TAC: ").append(areaCode).append("  eNodebId: ").append(nodeId).append("  CI: ").append(cellId).
                            append("  PCI: ").append(report.getBsicPscPci(mActiveSim) >= 0 && report.getBsicPscPci(mActiveSim) != Integer.MAX_VALUE ? Integer.toString(report.getBsicPscPci(mActiveSim)) : "--").
                            append("  ARFCN: ").append(bts_arfcn).toString();


                    // Timing advance with estimated distance
                    if (report.getTa(mActiveSim) != Integer.MAX_VALUE) {
                        // The raw TA is scaled by the configured correction before both the shown
                        // value and the distance bound.
                        float t_a = report.getTa(mActiveSim) * mSettings.getTaCorrection();
                        builder.setLength(0);
                        // Each LTE TA step is taken as 78.12 m, and the shown bound uses the next
                        // step up. Example: a corrected TA of 3 gives "3 (<312" followed by the
                        // meters label.
                        ta = builder.append((int)t_a).append(" (<").append((int)((t_a+1)*78.12)).append(mAppContext.getString(R.string.report_details_meters)).append(")").toString();
                    }
                    break;
                case 1: // GSM

                    if(!(report.getBand(mActiveSim)).equals(Integer.toString(-1)))
                        bandNumber = "G" + report.getBand(mActiveSim).trim();
                    else {
                        if (btsRecord != null && !btsRecord.getBand().equals(""))
                            bandNumber = "G" + btsRecord.getBand().trim();
                        else
                            bandNumber = "GSM";
                    }

                    if (report.getLacTac(mActiveSim) >= 0 && report.getLacTac(mActiveSim) < 65536)
                        areaCode = Integer.toString(report.getLacTac(mActiveSim));
                    else
                        areaCode = "--";

                    if (report.getCid(mActiveSim) >= 0 && report.getCid(mActiveSim) != Integer.MAX_VALUE)
                        cellId = Integer.toString(report.getCid(mActiveSim));
                    else
                        cellId = "--";

                    infoTextColor = AppThemeUtils.getThemeColor(getActivity(),R.attr.colorGsm);
                    rssiBgColor = CellTools.getRssiColorThemed(getActivity(), 1, report.getRssi(mActiveSim), 3);

                    builder.setLength(0);
                    rssiInfoText14 = builder.append(" ").append(last_point).toString();

                    builder.setLength(0);
                    rssiInfoText13 = builder.append(" ").append(report.getRssi(mActiveSim) < -1 ? report.getRssi(mActiveSim) : "--").append(" dBm ").toString();
                    rssiInfoText12 = "RSSI:";

                    builder.setLength(0);
                    rssiInfoText2 = builder.append("LAC: ").append(areaCode).append("  CI: ").append(cellId).append("  ARFCN: ").append(bts_arfcn).toString();

                    // Timing advance with estimated distance
                    if (report.getTa(mActiveSim) !=  Integer.MAX_VALUE) {
                        builder.setLength(0);
                        // 550 m per TA step
                        ta = builder.append(report.getTa(mActiveSim)).append(" (<").append((report.getTa(mActiveSim) + 1) * 550).append(mAppContext.getString(R.string.report_details_meters)).append(")").toString();
                    }
                    break;
                case 5: // NR

                    int rsrp,rsrq,sinr;

                    // Each NR value prefers the CSI measurement and falls back to the SS one only
                    // when CSI is Integer.MAX_VALUE. The chosen rsrp also drives the background
                    // colour.
                    rsrp = report.getCsiRsrp(mActiveSim) == Integer.MAX_VALUE ? report.getSsRsrp(mActiveSim) : report.getCsiRsrp(mActiveSim);
                    rsrq = report.getCsiRsrq(mActiveSim) == Integer.MAX_VALUE ? report.getSsRsrq(mActiveSim) : report.getCsiRsrq(mActiveSim);
                    sinr = report.getCsiSinr(mActiveSim) == Integer.MAX_VALUE ? report.getSsSinr(mActiveSim) : report.getCsiSinr(mActiveSim);

                    if(!(report.getNrBand(mActiveSim)).equals(Integer.toString(-1)))
                        bandNumber = "N" + report.getNrBand(mActiveSim).trim();
                    else {
                        if (btsRecord != null && !btsRecord.getBand().equals(""))
                            bandNumber = "N" + btsRecord.getBand().trim();
                        else
                            bandNumber = "NR";
                    }

                    // NR TAC
                    if (report.getNrTac(mActiveSim) >= 0 && report.getNrTac(mActiveSim) != Integer.MAX_VALUE)
                        areaCode = Integer.toString(report.getNrTac(mActiveSim));
                    else
                        areaCode = "--";

                    // gNBid and CI split from NCI by the configured gNB id length
                    if (report.getNrNci(mActiveSim) >= 0 && report.getNrNci(mActiveSim) != Long.MAX_VALUE) {
                        // The NCI is split into 36 bits, with the low (36 - gNbLength) bits as CI
                        // and the rest as gNB id. Example: with gNbLength 24, the divisor is 2^12
                        // = 4096, so NCI 409601 gives gNBid 100 and CI 1.
                        int gNB_cellid_length = (int)Math.pow(2, (36 - mSettings.getgNbLength()));
                        nodeId = Long.toString(report.getNrNci(mActiveSim) / gNB_cellid_length);
                        cellId = Long.toString(report.getNrNci(mActiveSim) % gNB_cellid_length);
                    }
                    else {
                        nodeId = "--";
                        cellId = "--";
                    }
                    // NR PCI
                    String nrPci;
                    if (report.getNrPci(mActiveSim) >= 0 && report.getNrPci(mActiveSim) != Integer.MAX_VALUE)
                        nrPci = Integer.toString(report.getNrPci(mActiveSim));
                    else
                        nrPci = "--";

                    infoTextColor = AppThemeUtils.getThemeColor(getActivity(), R.attr.colorNrRssi);

                    rssiBgColor = CellTools.getRssiColorThemed(getActivity(), 5, rsrp, 3);

                    builder.setLength(0);
                    String rsrqText = "--";
                    if (rsrq < 0) {
                        rsrqText = Integer.toString(rsrq);
                    }
                    String sinrText = "--";
                    // SINR outside -23..40 dB is shown as "--".
                    if (sinr >= -23 && sinr <= 40) {
                        sinrText = Integer.toString(sinr);
                    }
                    // The NR ARFCN is preferred, then the cell record ARFCN, and otherwise the
                    // value already chosen for bts_arfcn.
                    String nrArfcnText = bts_arfcn;
                    if (report.getNrArfcn(mActiveSim) != Integer.MAX_VALUE) {
                        nrArfcnText = Integer.toString(report.getNrArfcn(mActiveSim));
                    } else if (btsRecord != null && btsRecord.getArfcn() != Integer.MAX_VALUE) {
                        nrArfcnText = Integer.toString(btsRecord.getArfcn());
                    }

                    rssiInfoText14 = builder.append("RSRQ: ").append(rsrqText).append(" dB").append("  SINR: ").append(sinrText).
                            append(" dB ").append(last_point).toString();

                    builder.setLength(0);
                    rssiInfoText13 = builder.append(" ").append(rsrp < -1? rsrp : "--").append(" dBm ").toString();
                    rssiInfoText12 = "RSRP:";
                    builder.setLength(0);
                    rssiInfoText2 = builder.append("TAC: ").append(areaCode).append("  gNBid: ").append(nodeId).append("  CI: ").append(cellId).
                            append("  PCI: ").append(nrPci).
                            append("  ARFCN: ").append(nrArfcnText).toString();
                    break;
                // For an unknown technology, the TA stays "---" and the band text keeps the
                // high-contrast colour set above.
                default:
                    // Unknown technology: leave the labels empty
                    rssiInfoText2 = "";
                    rssiInfoText12 = "";
                    bandNumber = "";
                    rssiInfoText13 = "";
                    rssiInfoText14 = "";
                    break;
            }

            // Transform distance & cell bearing into text string
            builder.setLength(0);
            rssiInfoText3 = builder.append(mAppContext.getString(R.string.fragment_graph_distance)).append(distance).append(mAppContext.getString(R.string.report_details_meters))
                                   .append("  TA: ").append(ta).append(mAppContext.getString(R.string.fragment_graph_from_bts)).append(hullBearing).append("°").toString();

            // Final line of legend
            builder.setLength(0);
            rssiInfoText4 = builder.append(mAppContext.getString(R.string.fragment_graph_cell)).append(cellName).toString();
        }
        else {
            // No report: show placeholders
            mTxtViewStartTime.setText("--:--:--");
            mTxtViewRssiInfo11.setText("-----");
            mTxtViewRssiInfo12.setText("-----");
            mTxtViewRssiInfo13.setText("-----");
            mTxtViewRssiInfo14.setText("-----");
            mTxtViewRssiInfo2.setText("-----");
            mTxtViewRssiInfo3.setText("-----");
            mTxtViewRssiInfo4.setText("-----");
            // Returning here keeps the time and label code below from dereferencing a null report.
            return;
        }
        // Change time to current time
        if(mSettings.isMonitoringRunning()) {
            SimpleDateFormat s_format = mSdfTime;
            String c_time = s_format.format(new Date(report.getSysTime()));
            mTxtViewStartTime.setText(c_time);
        }
        // When Replay mode set the time of start recorded report
        else {
            if (mFirstReport != null) {
                SimpleDateFormat s_format = mSdfTime;
                String c_time = s_format.format(new Date(mFirstReport.getSysTime()));
                mTxtViewStartTime.setText(c_time);
            }
        }
        // Modify text views
        mTxtViewRssiInfo11.setText(bandNumber);
        mTxtViewRssiInfo11.setTextColor(infoTextColor);

        mTxtViewRssiInfo12.setText(rssiInfoText12);
        mTxtViewRssiInfo13.setText(rssiInfoText13);
        mTxtViewRssiInfo13.setBackgroundColor(rssiBgColor);
        mTxtViewRssiInfo14.setText(rssiInfoText14);
        mTxtViewRssiInfo2.setText(rssiInfoText2);
        mTxtViewRssiInfo3.setText(rssiInfoText3);
        mTxtViewRssiInfo4.setText(rssiInfoText4);
    }
}

package ru.draritix.netmonitorpro;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import com.google.android.gms.maps.model.LatLng;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;
import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.FileTools;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Session;
import ru.draritix.netmonitorpro.model.Settings;

/**
 * Base fragment for screens that show a session on a map. It exports the current session's reports
 * as a KML file with one arrow polygon per located report.
 */
public abstract class GraphMapTemplateFragment extends TabFragment {

    public DataController mDataController;

    public Settings mSettings;

    // Если true, то на карте отображается уровень сигнала, иначе - технология соты.
    public boolean isMapSignalStrength;

    // Номер активной SIM
    public int mActiveSim;

    /**
     * Holds the document name of the last KML export. It is empty if the export stopped before the
     * header was written.
     */
    public String mKmlMailMessage;

    /**
     * Сохранение отчета в формате KML.
     *
     * @return true - если файл успешно создан и содержит точки
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean reportsToKml() {
        try {
            boolean result = false;
            final StringBuilder sb = new StringBuilder();
            // The mail message is reset first, so a failed export never leaves text from a
            // previous run.
            mKmlMailMessage = "";

            Context appContext = getActivity().getApplicationContext();

            // Вычисляем цвета для Placemark
            int colorRssiNo;
            int colorRssi1;
            int colorRssi2;
            int colorRssi3;
            int colorRssi4;
            int colorRssi5;
            int colorRssi6;

            SimpleDateFormat fileTimeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

            String fileName = getActivity().getString(R.string.kml_filename,
                    fileTimeFormat.format(new Date(System.currentTimeMillis())));

            // A null stream means the file could not be created, and nothing is written.
            OutputStream outputStream = FileTools.getOutputStream(getActivity(), fileName, "kml");
            if (outputStream == null) return false;

            XmlSerializer serializer = null;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                serializer = factory.newSerializer();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "XML serialiser error", Toast.LENGTH_LONG).show();
            }

            // If no serializer could be created, no document is written and the method returns
            // false.
            if (serializer != null) {
                try {
                    // If there are no reports, the method returns false after the output file was
                    // already opened. The finally block below still runs and closes the stream.
                    Session session;
                    List<Report> reports;
                    double rssnr = 0;
                    String tech = "";

                    // Убеждаемся, что есть, что записать
                    if (mDataController == null
                            || mDataController.getCurrentSession() == null
                            || mDataController.getCurrentSafeReports() == null
                            || mDataController.getCurrentSafeReports().size() <= 0) return false;
                    // Получаем ссылку на текущую сессию
                    session = mDataController.getCurrentSession();
                    // Получаем ссылку на список отчетов
                    reports = mDataController.getCurrentSafeReports();

                    ArrayList<Report> mapReports = new ArrayList<>();
                    // Параллельно будем записывать среднюю скорость между двумя отчетами в kbps.
                    ArrayList<Pair<Long, Long>> mapReportsSpeeds = new ArrayList<>();

                    // The pattern groups thousands, for example 1234567 becomes "1,234,567". The
                    // separator follows the default locale.
                    DecimalFormat sf = new DecimalFormat("#,###");

                    Pair<Long, Long> speed;

                    long rxBytesDelta;          // Полученные байты (между двумя отчетами)
                    long txBytesDelta;          // Переданные байты (между двумя отчетами)
                    long timeDelta;             // Сколько прошло времени (между двумя отчетами)

                    colorRssiNo = ContextCompat.getColor(appContext, R.color.colorGsmDark);
                    colorRssi1 = ContextCompat.getColor(appContext, R.color.colorWcdmaDark);
                    colorRssi2 = ContextCompat.getColor(appContext, R.color.colorBadDark);
                    colorRssi3 = ContextCompat.getColor(appContext, R.color.colorSosoDark);
                    colorRssi4 = ContextCompat.getColor(appContext, R.color.colorGoodDark);
                    colorRssi5 = ContextCompat.getColor(appContext, R.color.colorLteRssiDark);
                    colorRssi6 = ContextCompat.getColor(appContext, R.color.colorNrRssiDark);
                    int colorTransparent = ContextCompat.getColor(appContext, android.R.color.transparent);

                    // This is the style used until the first placemark's color matches one of the
                    // known colors.
                    String style = "#transTransparentPoly";

                    // The array is reused for every placemark. Each pass overwrites all five
                    // entries before they are written.
                    LatLng[] pts = new LatLng[5];
                    serializer.setOutput(outputStream, "UTF-8");
                    serializer.startDocument(null, null);
                    serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    serializer.startTag(null, "kml");
                    serializer.startTag(null, "Document");
                    // Name
                    serializer.startTag(null, "name");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                    sb.setLength(0);
                    sb.append(session.getSessionName()).append(", ");
                    sb.append("SIM").append(mActiveSim).append(", ");
                    // The name spans the timestamps of the first and last reports in list order,
                    // not only the reports that end up on the map.
                    sb.append(sdf.format(new Date(reports.get(0).getSysTime())));
                    sb.append(" - ");
                    sb.append(sdf.format(new Date(reports.get(reports.size() - 1).getSysTime())));
                    // The mail message is set to the document name only once the header is
                    // reached. Any earlier return leaves it empty.
                    mKmlMailMessage = sb.toString();
                    serializer.text(sb.toString());
                    serializer.endTag(null, "name");
                    // Описание стилей
                    // Полигон красного цвета
                    serializer.startTag(null, "Style");
                    serializer.attribute(null, "id", "transRedPoly");
                    serializer.startTag(null, "PolyStyle");
                    // KML colors are aabbggrr, so the alpha byte comes first and red is the last
                    // byte. The ids defined here must match the style strings chosen per placemark
                    // below.
                    serializer.startTag(null, "color"); serializer.text("ff4040ff"); serializer.endTag(null, "color");
                    serializer.startTag(null, "outline"); serializer.text("0"); serializer.endTag(null, "outline");
                    serializer.endTag(null, "PolyStyle");
                    serializer.endTag(null, "Style");
                    // Полигон зеленого цвета
                    serializer.startTag(null, "Style");
                    serializer.attribute(null, "id", "transGreenPoly");
                    serializer.startTag(null, "PolyStyle");
                    serializer.startTag(null, "color"); serializer.text("ff20df20"); serializer.endTag(null, "color");
                    serializer.startTag(null, "outline"); serializer.text("0"); serializer.endTag(null, "outline");
                    serializer.endTag(null, "PolyStyle");
                    serializer.endTag(null, "Style");
                    // Полигон цвета морской волны
                    serializer.startTag(null, "Style");
                    serializer.attribute(null, "id", "transCyanPoly");
                    serializer.startTag(null, "PolyStyle");
                    serializer.startTag(null, "color"); serializer.text("ffffdf00"); serializer.endTag(null, "color");
                    serializer.startTag(null, "outline"); serializer.text("0"); serializer.endTag(null, "outline");
                    serializer.endTag(null, "PolyStyle");
                    serializer.endTag(null, "Style");
                    // Полигон фиолетового цвета
                    serializer.startTag(null, "Style");
                    serializer.attribute(null, "id", "transVioletPoly");
                    serializer.startTag(null, "PolyStyle");
                    serializer.startTag(null, "color"); serializer.text("ffc040ff"); serializer.endTag(null, "color");
                    serializer.startTag(null, "outline"); serializer.text("0"); serializer.endTag(null, "outline");
                    serializer.endTag(null, "PolyStyle");
                    serializer.endTag(null, "Style");
                    // Полигон желтого цвета
                    serializer.startTag(null, "Style");
                    serializer.attribute(null, "id", "transYelowPoly");
                    serializer.startTag(null, "PolyStyle");
                    serializer.startTag(null, "color"); serializer.text("ff00ffff"); serializer.endTag(null, "color");
                    serializer.startTag(null, "outline"); serializer.text("0"); serializer.endTag(null, "outline");
                    serializer.endTag(null, "PolyStyle");
                    serializer.endTag(null, "Style");
                    // Полигон прозрачного цвета
                    serializer.startTag(null, "Style");
                    serializer.attribute(null, "id", "transTransparentPoly");
                    serializer.startTag(null, "PolyStyle");
                    // A zero alpha byte makes this polygon fill fully transparent.
                    serializer.startTag(null, "color"); serializer.text("00000000"); serializer.endTag(null, "color");
                    serializer.startTag(null, "outline"); serializer.text("0"); serializer.endTag(null, "outline");
                    serializer.endTag(null, "PolyStyle");
                    serializer.endTag(null, "Style");


                    // Подготовка средних значений скоростей между соседними отчетами
                    @SuppressWarnings("unchecked")
                    Pair<Long, Long>[] reportsSpeeds = new Pair[reports.size()];
                    // Speeds are computed across neighbouring raw reports before any filtering. A
                    // map point's speed therefore describes the step from the report just before
                    // it, not from the previous point drawn on the map.
                    for (int i = 0; i < reports.size(); i++) {
                        speed = new Pair<>((long) 0, (long) 0);
                        if (i > 0) {
                            // Equal timestamps are skipped, which keeps timeDelta above zero
                            // before the division below. The first report, and any pair that fails
                            // a check, keeps the 0/0 speed.
                            if (reports.get(i-1).getSysTime() != reports.get(i).getSysTime()) {
                                // Передача данных активна в обоих отчетах
                                if ((reports.get(i).getDataAct(mActiveSim) & reports.get(i - 1).getDataAct(mActiveSim) & 3) != 0) {
                                    if (reports.get(i - 1).getSimState(mActiveSim) == TelephonyManager.SIM_STATE_READY &&
                                            reports.get(i).getSimState(mActiveSim) == TelephonyManager.SIM_STATE_READY) {
                                        rxBytesDelta = reports.get(i).getDataRx(mActiveSim) - reports.get(i - 1).getDataRx(mActiveSim);
                                        txBytesDelta = reports.get(i).getDataTx(mActiveSim) - reports.get(i - 1).getDataTx(mActiveSim);
                                        timeDelta = reports.get(i).getSysTime() - reports.get(i - 1).getSysTime();
                                        // Speed is bits per millisecond, which equals kbit/s. For
                                        // example, 125000 bytes received over 1000 ms gives 8 *
                                        // 125000 / 1000 = 1000 kBit/s. The multiplication by 8
                                        // comes before the division so that integer division does
                                        // not lose the fraction early.
                                        speed = new Pair<>(8 * rxBytesDelta / timeDelta,
                                                8 * txBytesDelta / timeDelta);
                                    }
                                }
                            }
                        }
                        reportsSpeeds[i] = speed;
                    }

                    // Подготавливаем отчеты для нанесения на карту
                    for (int i = 0; i < reports.size(); i++) {
                        Report report = reports.get(i);
                        speed = reportsSpeeds[i];
                        if (report.isLocationOk(10000.0F, mSettings.getNetLocationPrecision())
                                && report.getSimState(mActiveSim) == TelephonyManager.SIM_STATE_READY) {
                            mapReports.add(report);
                            mapReportsSpeeds.add(speed);
                        }
                    }

                    // The result is true only if at least one point will be drawn. The document is
                    // still written in full when there are none.
                    result = mapReports.size() > 0;

                    Report report;
                    // Цвет сохраняется до следующей точки, если технология неизвестна
                    int color = 0;

                    String spot;
                    String text;

                    for (int i = 0; i < mapReports.size(); i++) {
                        report = mapReports.get(i);
                        speed = mapReportsSpeeds.get(i);
                        spot = sdf.format(new Date(report.getSysTime()));

                        // Each case builds the placemark name from the cell identifiers into tech.
                        // It then leaves the signal lines in sb and sets color either by signal
                        // strength or by technology, depending on isMapSignalStrength.
                        switch (report.getTech(mActiveSim)) {
                            case 5: // NR
                                sb.setLength(0);
                                sb.append("NR, ")
                                        .append(report.getMcc(mActiveSim))
                                        .append(" ").append(report.getMnc(mActiveSim))
                                        .append(" ").append(report.getNrTac(mActiveSim))
                                        .append(" ").append(report.getNrNci(mActiveSim))
                                        .append(" ").append(report.getNrPci(mActiveSim));
                                tech = sb.toString();

                                sb.setLength(0);
                                // CSI values are preferred. Integer.MAX_VALUE means unavailable,
                                // so the SS value is used instead, and "--" is printed if that is
                                // also Integer.MAX_VALUE.
                                int rsrp = (report.getCsiRsrp(mActiveSim) == Integer.MAX_VALUE)
                                        ? report.getSsRsrp(mActiveSim)
                                        : report.getCsiRsrp(mActiveSim);
                                int rsrq = (report.getCsiRsrq(mActiveSim) == Integer.MAX_VALUE)
                                        ? report.getSsRsrq(mActiveSim)
                                        : report.getCsiRsrq(mActiveSim);
                                int sinr = (report.getCsiSinr(mActiveSim) == Integer.MAX_VALUE)
                                        ? report.getSsSinr(mActiveSim)
                                        : report.getCsiSinr(mActiveSim);

                                sb.append("RSRP ")
                                        .append(rsrp == Integer.MAX_VALUE ? "--" : rsrp)
                                        .append(" ").append("dBm").append(" \n");
                                sb.append("RSRQ ")
                                        .append(rsrq == Integer.MAX_VALUE ? "--" : rsrq)
                                        .append(" ").append("dB").append(" \n");
                                sb.append("SINR ")
                                        .append(sinr == Integer.MAX_VALUE ? "--" : sinr)
                                        .append(" ").append("dB");

                                color = (isMapSignalStrength)
                                        ? CellTools.getRssiColor(appContext, 5, rsrp, 1)
                                        : ContextCompat.getColor(appContext, R.color.colorNrRssiDark);
                                break;
                            case 4: // CDMA
                                sb.setLength(0);
                                sb.append("CDMA, ")
                                        .append(report.getMcc(mActiveSim))
                                        .append(" ").append(report.getMnc(mActiveSim))
                                        .append(" ").append(report.getLacTac(mActiveSim))
                                        .append(" ").append(report.getNodeId(mActiveSim))
                                        .append(" ").append(report.getCid(mActiveSim));
                                tech = sb.toString();

                                sb.setLength(0);
                                sb.append("RSSI ")
                                        .append(report.getRssi(mActiveSim) == Integer.MAX_VALUE ? "--" : report.getRssi(mActiveSim))
                                        .append(" ").append("dBm").append(" \n");
                                sb.append("Ec/Io ")
                                        .append(report.getRsrq(mActiveSim) == Integer.MAX_VALUE ? "--" : report.getRsrq(mActiveSim))
                                        .append(" ").append("dB").append(" \n");
                                // The raw value is in tenths of a dB. For example, -35 is shown as
                                // -3.5 dB.
                                sb.append("Ec/IoEv ")
                                        .append(report.getEcIoEv(mActiveSim) == Integer.MAX_VALUE ? "--" : (double) report.getEcIoEv(mActiveSim) /10)
                                        .append(" ").append("dB");
                                color = (isMapSignalStrength)
                                        ? CellTools.getRssiColor(appContext, 4, report.getRssi(mActiveSim), 1)
                                        : ContextCompat.getColor(appContext, R.color.colorWcdmaDark);
                                break;
                            case 1: // GSM
                                sb.setLength(0);
                                sb.append("GSM, ");
                                sb.append(report.getMcc(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getMnc(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getLacTac(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getCid(mActiveSim));
                                tech = sb.toString();

                                sb.setLength(0);
                                sb.append("RSSI ")
                                        .append(report.getRssi(mActiveSim) == Integer.MAX_VALUE ? "--" : report.getRssi(mActiveSim))
                                        .append(" ").append("dBm");
                                color = (isMapSignalStrength)
                                        ? CellTools.getRssiColor(appContext, 1, report.getRssi(mActiveSim), 1)
                                        : ContextCompat.getColor(appContext, R.color.colorGsmDark);
                                break;
                            case 2: // WCDMA
                                sb.setLength(0);
                                sb.append("WCDMA, ");
                                sb.append(report.getMcc(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getMnc(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getLacTac(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getCid(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getBsicPscPci(mActiveSim));
                                tech = sb.toString();

                                sb.setLength(0);
                                sb.append("RSSI ")
                                        .append(report.getRssi(mActiveSim) == Integer.MAX_VALUE ? "--" : report.getRssi(mActiveSim))
                                        .append(" ").append("dBm");
                                color = (isMapSignalStrength)
                                        ? CellTools.getRssiColor(appContext, 2, report.getRssi(mActiveSim), 1)
                                        : ContextCompat.getColor(appContext, R.color.colorWcdmaDark);
                                break;
                            case 3: // LTE
                                sb.setLength(0);
                                sb.append("LTE, ");
                                sb.append(report.getMcc(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getMnc(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getLacTac(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getNodeId(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getCid(mActiveSim));
                                sb.append(" ");
                                sb.append(report.getBsicPscPci(mActiveSim));
                                tech = sb.toString();

                                sb.setLength(0);
                                sb.append("RSRP ")
                                        .append(report.getRssi(mActiveSim) == Integer.MAX_VALUE ? "--" : report.getRssi(mActiveSim))
                                        .append(" ").append("dBm").append(" \n");
                                sb.append("RSRQ ")
                                        .append(report.getRsrq(mActiveSim) == Integer.MAX_VALUE ? "--" : report.getRsrq(mActiveSim))
                                        .append(" ").append("dB").append(" \n");
                                sb.append("RSSNR ");
                                if (report.getRssnr(mActiveSim) != Integer.MAX_VALUE) {
                                    // The raw value is divided by the user setting. For example,
                                    // raw 125 with a correction of 10 gives 12.5 dB.
                                    rssnr = (double) report.getRssnr(mActiveSim) / mSettings.getRssnrCorrection();
                                    sb.append(rssnr);
                                }
                                else sb.append("--");
                                sb.append(" ").append("dB");
                                color = (isMapSignalStrength)
                                        ? CellTools.getRssiColor(appContext, 3, report.getRssi(mActiveSim), 1)
                                        : ContextCompat.getColor(appContext, R.color.colorLteRssiDark);
                                break;
                            // An unknown technology leaves color unchanged from the previous
                            // point. The placemark then reuses the previous style, gets an empty
                            // name, and its description holds only throughput and time.
                            default:
                                tech = "";
                                sb.setLength(0);
                                break;
                        }

                        // Throughput lines are appended to whatever signal text the switch left in
                        // sb. The default branch clears sb, so only throughput remains for it.
                        sb.append("\n");
                        sb.append("Thp RX ");
                        sb.append(sf.format((Long) speed.first));
                        sb.append(" kBit/s");
                        sb.append("\n");
                        sb.append("Thp TX ");
                        sb.append(sf.format((Long) speed.second));
                        sb.append(" kBit/s");

                        // The description must be taken from sb here, because sb is cleared and
                        // reused below for the coordinate string.
                        text = sb.toString();

                        // Стиль сохраняется от предыдущей точки, если цвет не распознан
                        if (color == colorRssiNo || color == colorRssi2) style = "#transRedPoly";
                        if (color == colorRssi1 || color == colorRssi4) style = "#transGreenPoly";
                        if (color == colorRssi5) style = "#transCyanPoly";
                        if (color == colorRssi6) style = "#transVioletPoly";
                        if (color == colorRssi3) style = "#transYelowPoly";
                        if (color == colorTransparent) style = "#transTransparentPoly";

                        LatLng ptA = new LatLng(report.getLat(), report.getLong());
                        // For example, a marker size of 2 gives ptRadius 12, a tip distance of 6
                        // and corner distances of 4.
                        double ptRadius = mSettings.getKmlMarkerSize() * 6.0;
                        if (i+1 < mapReports.size()) {
                            // Строим стрелку
                            LatLng ptB = new LatLng(mapReports.get(i+1).getLat(), mapReports.get(i+1).getLong());
                            float[] results = new float[2];
                            // Вычисление расстояния и начального направления между парой точек
                            Location.distanceBetween(ptA.latitude, ptA.longitude, ptB.latitude, ptB.longitude, results);

                            // The tip at angle 0 uses ptRadius / 2, while the two corners at 240
                            // and 120 use ptRadius / 3. The triangle is built around the bearing
                            // toward the next map point.
                            pts[0] = new LatLng(report.getLat(), report.getLong());
                            pts[1] = getPointLatLng(pts[0], results[1], ptRadius / 3, 240.);
                            pts[2] = getPointLatLng(pts[0], results[1], ptRadius / 2, 0);
                            pts[3] = getPointLatLng(pts[0], results[1], ptRadius / 3, 120.);
                            // Repeating the first vertex closes the LinearRing, as KML requires
                            // the first and last coordinates to be equal.
                            pts[4] = pts[0];
                        }
                        else {
                            // Последняя точка
                            pts[0] = new LatLng(report.getLat(), report.getLong());
                            pts[1] = getPointLatLng(pts[0], 0, ptRadius / 3, 240.);
                            pts[2] = getPointLatLng(pts[0], 0, ptRadius / 2, 0);
                            pts[3] = getPointLatLng(pts[0], 0, ptRadius / 3, 120.);
                            pts[4] = pts[0];
                        }
                        serializer.startTag(null, "Placemark");
                        // Name
                        serializer.startTag(null, "name");
                        serializer.text(tech);
                        serializer.endTag(null, "name");
                        // Description
                        serializer.startTag(null, "description");
                        serializer.text(text + "\n" + spot);
                        serializer.endTag(null, "description");
                        // Visibility
                        serializer.startTag(null, "visibility");
                        serializer.text("1");
                        serializer.endTag(null, "visibility");
                        // StyleUrl
                        serializer.startTag(null, "styleUrl");
                        serializer.text(style);
                        serializer.endTag(null, "styleUrl");
                        // Polygon
                        serializer.startTag(null, "Polygon");
                        // BoundaryIs
                        serializer.startTag(null, "outerBoundaryIs");
                        // LinearRing
                        serializer.startTag(null, "LinearRing");
                        serializer.startTag(null, "coordinates");
                        // Записываем координаты строкой вида: lng,lat через пробел
                        sb.setLength(0);
                        // KML coordinates are written longitude first, then latitude. Swapping
                        // them would misplace every polygon.
                        for (int j = 0; j < pts.length; j++) {
                            sb.append(pts[j].longitude).append(",");
                            sb.append(pts[j].latitude);
                            sb.append(" ");
                        }
                        serializer.text(sb.toString());
                        serializer.endTag(null, "coordinates");
                        serializer.endTag(null, "LinearRing");
                        serializer.endTag(null, "outerBoundaryIs");
                        serializer.endTag(null, "Polygon");
                        serializer.endTag(null, "Placemark");
                    }
                    serializer.endTag(null, "Document");
                    serializer.endTag(null, "kml");
                    serializer.endDocument();
                    // write xml data into the OutputStream
                    serializer.flush();

                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "KML creation fail", Toast.LENGTH_LONG).show();
                    return false;
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                    } catch (IOException ignore) {
                    }
                }
            }

            return result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

}

package ru.draritix.netmonitorpro;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

public abstract class GraphMapTemplateFragment extends TabFragment{

    public GoogleMap mMap;
    public ScaleBar mScaleBar;
    public boolean isHighLighted;

    protected abstract void setMapMarkerAndHighlights(int highlight_start, List<Report> reports);

    /**
     * Draws one report as a circle at its screen position on the canvas, so the canvas must use
     * the same pixel space as the projection. The colour comes from the technology, either by
     * signal level or by a fixed theme colour.
     */
    private void addCircleToBitmap(Projection projection, Canvas canvas, Report report, float radius, int transparency, boolean border){
        int color;
        Paint paint = new Paint();
        paint.setStrokeWidth(dpToPx(0.5));
        paint.setAntiAlias(true);
        // 1 - GSM, 2 - UMTS, 3 - LTE, 4 - CDMA, 5 - NR
        switch(report.getTech(mActiveSim)){
            case 1:
                color = isMapSignalStrength ? CellTools.getRssiColorThemed(getActivity(),1, report.getRssi(mActiveSim), 1) : AppThemeUtils.getThemeColor(getActivity(), R.attr.colorGsm);
                break;
            case 2:
                color = isMapSignalStrength ? CellTools.getRssiColorThemed(getActivity(),2, report.getRssi(mActiveSim), 1) : AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma);
                break;
            case 3:
                color = isMapSignalStrength ? CellTools.getRssiColorThemed(getActivity(),3, report.getRssi(mActiveSim), 1) : AppThemeUtils.getThemeColor(getActivity(), R.attr.colorLteRssi);
                break;
            case 4:
                color = isMapSignalStrength ? CellTools.getRssiColorThemed(getActivity(),4, report.getRssi(mActiveSim), 1) : AppThemeUtils.getThemeColor(getActivity(), R.attr.colorWcdma);
                break;
            case 5:
                color = isMapSignalStrength ?
                        CellTools.getRssiColorThemed(getActivity(),5, report.getCsiRsrp(mActiveSim) == Integer.MAX_VALUE ?
                                report.getSsRsrp(mActiveSim) : report.getCsiRsrp(mActiveSim), 1) :
                                AppThemeUtils.getThemeColor(getActivity(), R.attr.colorNrRssi);
                break;
            default:
                color = -8355712;
        }
        if(border) paint.setStyle(Paint.Style.STROKE);
        // A non-border circle's colour is ANDed with transparency, so transparency works as a
        // mask. For example, 0x80FFFFFF keeps the RGB bits and caps alpha at 0x80. A border is
        // always opaque black, whatever transparency is.
        paint.setColor(border ? Color.BLACK : (transparency & color));
        LatLng latLng = new LatLng(report.getLat(), report.getLong());
        canvas.drawCircle(projection.toScreenLocation(latLng).x, projection.toScreenLocation(latLng).y, radius, paint);
    }

    public GoogleMap getMap(){
        return mMap;
    }

    public ScaleBar getScaleBar(){
        return mScaleBar;
    }

    public Report getReportHighlighted() {
        return mReportHighlighted;
    }

    public int mActiveSim;

    public boolean isMapSignalStrength;

    public boolean isHighLighted(){
        return isHighLighted;
    }

    abstract void highlight(int first_pos, int last_pos);

    public Report mReportHighlighted;
    public int dpToPx(double dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 0.5 dp at density 3.0 gives 1.5 + 0.5, which is 2 px.
        return (int)((dp * getResources().getDisplayMetrics().density) + 0.5);
    }
    @Override
    void registerDataListener() {

    }
    @Override
    void unregisterDataListener() {

    }

    protected class TableViewAdapter extends ArrayAdapter<Report> {
        public TableViewAdapter(List<Report> reports) {
            super(getActivity(), 0, reports);
        }
    }
    public class MyYAxisValueFormatter extends ValueFormatter {
        private DecimalFormat mFormat;
        public MyYAxisValueFormatter(){
            // Labels are whole numbers with a space as the group separator. For example, 1234567.4
            // is shown as "1 234 567".
            mFormat = new DecimalFormat("###,###,##0");
            DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
            decimalFormatSymbols.setGroupingSeparator(' ');
            mFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        }
        @Override
        public String getFormattedValue(float value){
            return mFormat.format(value);
        }
    }
    public static class ReportDetails{
        public String name;
        public String value;
        public ReportDetails(String name, String value){
            this.name = name;
            this.value = value;
        }
    }
    public class DetailsDialogViewAdapter extends ArrayAdapter<Object> {
        public DetailsDialogViewAdapter(List<Object> objects) {
            super(getActivity().getApplicationContext(), 0, objects);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // String items are section headers and all other items are cast to ReportDetails. Any
            // other item type would fail that cast in getView. The two type numbers must stay
            // below getViewTypeCount.
            return getItem(position) instanceof String ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // A recycled convertView always comes from the same view type, so it is inflated only
            // when absent.
            if (convertView == null) {
                switch (type) {
                    case 0:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.dialog_report_details_list_header_item, null);
                        break;
                    case 1:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.dialog_report_details_list_item, null);
                        break;
                }
            }
            if (type == 0) {
                TextView textView = (TextView) convertView.findViewById(R.id.dialog_report_details_textView_item_header);
                textView.setText((String) getItem(position));
            } else {
                ReportDetails report = (ReportDetails) getItem(position);
                TextView itemName = (TextView) convertView.findViewById(R.id.dialog_report_details_listView_item_name);
                TextView itemValue = (TextView) convertView.findViewById(R.id.dialog_report_details_listView_item_value);
                itemName.setText(report.name);
                itemValue.setText(report.value);
            }
            return convertView;
        }
    }
}

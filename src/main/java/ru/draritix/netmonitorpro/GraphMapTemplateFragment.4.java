package ru.draritix.netmonitorpro;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Settings;

/**
 * Base for tabs that show a report details dialog built from mDetailsItems, extended with BTS data
 * for mActiveSim.
 */
public abstract class GraphMapTemplateFragment extends TabFragment {
    public DataController mDataController;
    public Settings mSettings;

    public AlertDialog mDetailsDialog;
    public DetailsDialogViewAdapter mDetailsAdapter;
    public Report mDetailsReport;
    public List<Object> mDetailsItems = new ArrayList<>();
    public int mActiveSim = 0;

    /**
     * A single name/value row in the details list.
     */
    public static class ReportDetails{
        public String name, value;
        public ReportDetails(String name, String value){
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Builds and shows the details dialog over mDetailsItems. It offers an email share of all rows
     * and then asynchronously appends the BTS-derived rows for mDetailsReport.
     */
    public void showReportDetails() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = (View) inflater.inflate(R.layout.dialog_report_details, null);
        builder.setView(dialogView);

        ListView listViewDetails = dialogView.findViewById(R.id.dialog_report_details_listView);

        mDetailsAdapter = new DetailsDialogViewAdapter(mDetailsItems);
        listViewDetails.setAdapter(mDetailsAdapter);

        builder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) { }
        })
        .setNeutralButton(R.string.dialog_details_email, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The email subject reads items 1 and 2, so at least three items are needed. If
                // those two are not ReportDetails, the subject is left empty.
                if(mDetailsItems != null && mDetailsItems.size() > 2) {
                    String details = "";
                    if((mDetailsItems.get(1) instanceof  ReportDetails) && (mDetailsItems.get(2) instanceof  ReportDetails)) {
                        details = getActivity().getString(R.string.report_details_report_details) +
                                ((ReportDetails) mDetailsItems.get(1)).value +
                                getActivity().getString(R.string.report_details_report_time) +
                                ((ReportDetails) mDetailsItems.get(2)).value;
                    }

                    StringBuilder body = new StringBuilder();
                    for (Object item : mDetailsItems) {
                        // Plain String items act as section headers and get blank lines around
                        // them in the email body. ReportDetails become "name:    value" lines.
                        if(item instanceof String)
                            body.append("\n").append((String)item).append("\n\n");
                        if(item instanceof  ReportDetails) {
                            body.append(((ReportDetails) item).name).append(":").append("    ").append(((ReportDetails) item).value).append("\n");
                        }
                    }

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("vnd.android.cursor.item/email");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, details);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
                    try {
                        // The chooser is started inside try, so a device with no handler shows a
                        // toast instead of crashing.
                        startActivity(Intent.createChooser(emailIntent, getActivity().getString(R.string.mail_chooser)));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), R.string.mail_no_client, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        mDetailsDialog = builder.create();
        mDetailsDialog.show();

        // The dialog is shown at once with the current items. BTS fields are filled in later, and
        // only when a report is set.
        if(mDetailsReport == null) return;

        new AsyncTask<Report, Void, BtsRecord>(){
            @Override
            protected BtsRecord doInBackground(Report... params) {
                Report report = params[0];
                // This runs off the main thread and reads mActiveSim at the time it runs, not at
                // the time the dialog opened.
                return mDataController.getBtsRecord(report, mActiveSim);
            }

            @Override
            protected void onPostExecute(BtsRecord btsRecord) {
                super.onPostExecute(btsRecord);
                // If the list is empty there is nothing to drop, so no BTS rows are added either.
                if(mDetailsItems == null || mDetailsItems.size() <= 0) return;
                // Drop the last item before appending the BTS fields
                mDetailsItems.remove(mDetailsItems.size()-1);
                if(btsRecord != null && btsRecord.getId() > 0) {
                    // Distance and bearing are computed only when the report location passes
                    // isLocationOk and both cell coordinates are known. Double.MAX_VALUE marks an
                    // unknown coordinate.
                    if(mDetailsReport != null && mDetailsReport.isLocationOk(10000, mSettings.getNetLocationPrecision()) &&
                            (btsRecord.getCellLat() != Double.MAX_VALUE && btsRecord.getCellLong() != Double.MAX_VALUE)) {
                        float results[] = new float[2];
                        Location.distanceBetween(btsRecord.getCellLat(), btsRecord.getCellLong(), mDetailsReport.getLat(), mDetailsReport.getLong(), results);

                        // The distance is rounded to whole meters with Locale.US so the digits
                        // stay ASCII. For example, 1234.6 becomes "1235".
                        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_distance), String.format(Locale.US, "%.0f", results[0])+getActivity().getString(R.string.report_details_meters)));
                        float azimuth = results[1];
                        // Location.distanceBetween gives the initial bearing in results[1] within
                        // -180..180. Here it is shifted to 0..360, so -90 becomes 270. Since the
                        // start point is the cell, this is the bearing from the BTS to the report
                        // point.
                        if(azimuth < 0) azimuth += 360;
                        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_from_bts), String.format(Locale.US, "%.0f", azimuth)+"°"));
                    }else{
                        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_distance), ""));
                        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_from_bts), ""));
                    }

                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_band), btsRecord.getBand() == null ? "" : btsRecord.getBand()));
                    // Integer.MAX_VALUE marks an unset number and is shown as an empty value
                    // rather than the raw number.
                    mDetailsItems.add(new ReportDetails("ARFCN", btsRecord.getArfcn() == Integer.MAX_VALUE ? "" : Integer.toString(btsRecord.getArfcn())));
                    mDetailsItems.add(new ReportDetails("PSC/PCI", btsRecord.getPscPci() == Integer.MAX_VALUE ? "" : Integer.toString(btsRecord.getPscPci())));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_site_name), btsRecord.getSiteName() == null ? "" : btsRecord.getSiteName()));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_site_latitude), btsRecord.getCellLat() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getCellLat())));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_site_longitude), btsRecord.getCellLong() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getCellLong())));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_cell_name), btsRecord.getCellName() == null ? "" : btsRecord.getCellName()));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_azimuth), btsRecord.getAzimuth() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getAzimuth())));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_height), btsRecord.getHeight() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getHeight())));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_mech_tilt), btsRecord.getTiltMech() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getTiltMech())));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_el_tilt), btsRecord.getTiltEl() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getTiltEl())));
                }else {
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_distance), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_from_bts), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_band), ""));
                    mDetailsItems.add(new ReportDetails("ARFCN", ""));
                    mDetailsItems.add(new ReportDetails("PSC/PCI", ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_site_name), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_site_latitude), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_site_longitude), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_cell_name), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_azimuth), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_height), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_mech_tilt), ""));
                    mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_el_tilt), ""));
                }
                // This tells the list view to re-read the items after the background result has
                // changed them.
                if(mDetailsAdapter != null)
                    mDetailsAdapter.notifyDataSetChanged();
            }
        }.execute(mDetailsReport);
    }
}

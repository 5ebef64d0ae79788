package ru.draritix.netmonitorpro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import java.util.ArrayList;
import java.util.List;

import ru.draritix.netmonitorpro.model.BtsRecord;

public abstract class GraphMapTemplateFragment extends TabFragment
{
    public Context mAppContext;
    public AlertDialog mDetailsDialog = null;
    public DetailsDialogViewAdapter mDetailsAdapter;

    public List<Object> mDetailsItems = new ArrayList<>();

    public static class ReportDetails
    {
        public String name, value;

        public ReportDetails(final String a_name, final String a_value)
        {
            this.name = a_name;
            this.value = a_value;
        }
    }

    /**
     * Appends the cell's fields in a fixed display order and never clears the list first. A
     * MAX_VALUE sentinel or a null string means the field is unknown and is shown as an empty
     * value, so every row is always present.
     */
    private void addItemsWithBtsData(BtsRecord btsRecord)
    {
        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_band), btsRecord.getBand() == null ? "" : btsRecord.getBand()));

        mDetailsItems.add(new ReportDetails("ARFCN", btsRecord.getArfcn() == Integer.MAX_VALUE ? "" : Integer.toString(btsRecord.getArfcn())));
        mDetailsItems.add(new ReportDetails("LAC/TAC/SID", btsRecord.getLacTac() == Integer.MAX_VALUE ? "" : Integer.toString(btsRecord.getLacTac())));
        mDetailsItems.add(new ReportDetails("RNC/eNB/NID", btsRecord.getNodeId() == Integer.MAX_VALUE ? "" : Integer.toString(btsRecord.getNodeId())));
        // The cell ID is a long, so its sentinel is Long.MAX_VALUE, not Integer.MAX_VALUE.
        mDetailsItems.add(new ReportDetails("CID/BID", btsRecord.getCid() == Long.MAX_VALUE ? "" : Long.toString(btsRecord.getCid())));
        mDetailsItems.add(new ReportDetails("PSC/PCI", btsRecord.getPscPci() == Integer.MAX_VALUE ? "" : Integer.toString(btsRecord.getPscPci())));

        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_cell_name), btsRecord.getCellName() == null ? "" : btsRecord.getCellName()));
        // Azimuth, height and tilts are doubles, so a known value prints in Double.toString form,
        // for example 5.0 rather than 5.
        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_azimuth), btsRecord.getAzimuth() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getAzimuth())));
        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_height), btsRecord.getHeight() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getHeight())));
        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_mech_tilt), btsRecord.getTiltMech() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getTiltMech())));
        mDetailsItems.add(new ReportDetails(getActivity().getString(R.string.report_details_el_tilt), btsRecord.getTiltEl() == Double.MAX_VALUE ? "" : Double.toString(btsRecord.getTiltEl())));
    }


    /**
     * Shows the collected items in a dialog. The header is the site name when the list starts with
     * a String, otherwise the generic site header.
     */
    public void showSiteDetails()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater dialogLayoutInflater = getActivity().getLayoutInflater();
        View dialogView = dialogLayoutInflater.inflate(R.layout.dialog_report_details, null);

        String siteName = "";
        TextView mDialogHeaderTextView = dialogView.findViewById(R.id.dialog_report_details_textView_header);

        String mDetailsHeader = mAppContext.getString(R.string.dialog_site_header);
        // A leading String item is the site name: it becomes the header and leaves the list
        if (mDetailsItems != null && mDetailsItems.size() > 0 && mDetailsItems.get(0) instanceof String)
        {
            siteName = mDetailsHeader = (String) mDetailsItems.get(0);
            // Removing the name changes mDetailsItems itself, so the name is not listed twice. A
            // later call sees the list without it.
            mDetailsItems.remove(0);
        }
        mDialogHeaderTextView.setText(mDetailsHeader);
        alertDialogBuilder.setView(dialogView);

        ListView mDetailsListView = dialogView.findViewById(R.id.dialog_report_details_listView);

        mDetailsAdapter = new DetailsDialogViewAdapter(mDetailsItems);
        mDetailsListView.setAdapter(mDetailsAdapter);

        // The listener can only capture an effectively final local, hence this copy.
        final String finalSiteName = siteName;
        alertDialogBuilder
                .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
                {
                    // The empty listener still closes the dialog, because AlertDialog buttons
                    // dismiss it by default.
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                })
                .setNeutralButton(R.string.dialog_details_email, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {

                        // With no rows left, the button does nothing. Without a site name, the
                        // subject ends with ": ".
                        if (mDetailsItems != null && mDetailsItems.size() > 0)
                        {
                            StringBuilder emailText = new StringBuilder();

                            String subject = mAppContext.getString(R.string.dialog_site_header) + ": " + finalSiteName;
                            emailText.append(subject).append("\n\n");

                            for (Object object : mDetailsItems)
                            {
                                // Any String still in the list becomes its own paragraph. Items of
                                // other types are skipped.
                                if (object instanceof String)
                                {
                                    emailText.append((String) object).append("\n\n");
                                }
                                if (object instanceof ReportDetails)
                                {
                                    ReportDetails tmpReportDetails = (ReportDetails) object;
                                    emailText.append(tmpReportDetails.name).append(":    ").
                                            append(tmpReportDetails.value).append("\n");
                                }
                            }

                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("vnd.android.cursor.item/email");
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            emailIntent.putExtra(Intent.EXTRA_TEXT, emailText.toString());

                            // If no activity can take the intent, a toast is shown instead of
                            // letting ActivityNotFoundException escape.
                            try
                            {
                                startActivity(Intent.createChooser(emailIntent, getActivity().getString(R.string.mail_chooser)));
                            }
                            catch (ActivityNotFoundException ex)
                            {
                                Toast.makeText(getActivity(), R.string.mail_no_client, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

        mDetailsDialog = alertDialogBuilder.create();
        mDetailsDialog.show();
    }
}

/*
 * Settings screen for importing and exporting cell-site (BTS) data. It binds the stored marker
 * size, the strict LAC/TAC option and the CSV delimiter to widgets, and writes each change back to
 * the shared Settings object. A picked CSV file is imported by a background task that drops the
 * bts indexes, empties the table, inserts rows in transactional batches of 500, and rebuilds the
 * indexes while a modal dialog shows progress. A separate action copies the bundled CSV assets to
 * app storage and shares the file describing the import format through a mail chooser.
 */
package ru.draritix.netmonitorpro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.provider.ReportsDatabaseHelper;
import ru.draritix.netmonitorpro.provider.ReportsProFields;
import ru.draritix.netmonitorpro.utils.AppThemeUtils;

/**
 * Fragment whose import task, progress dialog and settings widgets all share the fields below; the
 * task and dialog live only between a file pick and the end or cancel of the import.
 */
public class SettingsFragmentImportExport extends Fragment {

    private static final String TAG = SettingsFragmentImportExport.class.getSimpleName();

    /**
     * The seek bar runs from 0 to this value, so with the step added the marker size ranges from 1
     * to 10.
     */
    private static final int SEEK_BAR_KML_MARKER_SIZE_MAX = 9;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the file chooser's answer.
     */
    private static final int GETFILE_RESULT_CODE = 1;
    /**
     * Offset between seek bar progress and marker size: progress 0 means size 1, progress 9 means
     * size 10.
     */
    private static final int KML_MARKER_SIZE_STEP = 1;

    private ImageButton mImageButtonLoadBts;
    private ImageButton mImageButtonBtsDescription;
    private RelativeLayout mRelativeLayoutLoadBts;
    private RelativeLayout mRelativeLayoutBtsDescription;
    private RelativeLayout mRelativeLayoutBtsNoLacTac;
    private RelativeLayout mRelativeLayoutCsvDelimiter;
    private SeekBar mSeekBarKmlMarkerSize;
    private TextView mTextViewKmlMarkerSize;
    private TextView mTextViewProgress;
    private View rootView;
    private CheckBox mCheckBoxBtsNoLacTac;
    private CheckBox mCheckBoxCsvDelimiter;
    private Settings mSettings;
    /**
     * Running import task, kept so the dialog's interrupt button can cancel it; replaced by each
     * new file pick.
     */
    private AsyncTask<Uri, Integer, Integer> mBtsDataLoadTask;
    /**
     * Created by showProgressDialog in onPreExecute and dismissed in onPostExecute;
     * onProgressUpdate writes into it only while it and its text view exist.
     */
    private AlertDialog mProgressDialog;

    public static SettingsFragmentImportExport newInstance(){
        return new SettingsFragmentImportExport();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings is read by onCreateView and by the import task, so it must be set here before
        // the view is built.
        mSettings = Settings.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every findViewById below searches this inflated tree, and initView needs all of them
        // assigned first.
        rootView = inflater.inflate(R.layout.fragment_settings_tabbed_import_export, container, false);

        mTextViewKmlMarkerSize = rootView.findViewById(R.id.fragment_settings_textView_kml_size_value);
        mSeekBarKmlMarkerSize = rootView.findViewById(R.id.fragment_settings_seekbar_kml_size);
        mRelativeLayoutLoadBts = rootView.findViewById(R.id.fragment_settings_relativeLayout_bts_load);
        mRelativeLayoutBtsDescription = rootView.findViewById(R.id.fragment_settings_relativeLayout_bts_send);
        mRelativeLayoutBtsNoLacTac = rootView.findViewById(R.id.fragment_settings_relativeLayout_bts_strict);
        mRelativeLayoutCsvDelimiter = rootView.findViewById(R.id.fragment_settings_relativeLayout_csv_delimiter);
        mImageButtonLoadBts = rootView.findViewById(R.id.fragment_settings_button_bts_load);
        mImageButtonBtsDescription = rootView.findViewById(R.id.fragment_settings_button_bts_send);
        mCheckBoxBtsNoLacTac = rootView.findViewById(R.id.fragment_settings_checkbox_bts_strict);
        mCheckBoxCsvDelimiter = rootView.findViewById(R.id.fragment_settings_checkbox_csv_delimiter);

        // Runs before any listener is attached, so the initial setProgress and setChecked calls do
        // not write values back into Settings.
        initView();

        mImageButtonLoadBts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadBtsFile();
            }
        });

        mRelativeLayoutLoadBts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadBtsFile();
            }
        });

        mImageButtonBtsDescription.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getBtsDescription();
            }
        });

        mRelativeLayoutBtsDescription.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getBtsDescription();
            }
        });

        // A click has already toggled the box, so its new state is stored as is.
        mCheckBoxBtsNoLacTac.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSettings.setBtsNoLacTac(mCheckBoxBtsNoLacTac.isChecked());
            }
        });

        // Tapping the row flips the stored value first and then mirrors it onto the checkbox,
        // keeping both in step.
        mRelativeLayoutBtsNoLacTac.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSettings.setBtsNoLacTac(!mSettings.isBtsNoLacTac());
                mCheckBoxBtsNoLacTac.setChecked(mSettings.isBtsNoLacTac());
            }
        });

        // Checked means comma, unchecked means semicolon; the import task reads this delimiter
        // when it starts.
        mCheckBoxCsvDelimiter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCheckBoxCsvDelimiter.isChecked()) {
                    mSettings.setCsvDelimiter(",");
                } else {
                    mSettings.setCsvDelimiter(";");
                }
            }
        });

        // Row tap toggles between the two delimiters; any value other than ";" is treated as comma
        // and switches to semicolon.
        mRelativeLayoutCsvDelimiter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (";".equals(mSettings.getCsvDelimiter())) {
                    mSettings.setCsvDelimiter(",");
                    mCheckBoxCsvDelimiter.setChecked(true);
                } else {
                    mSettings.setCsvDelimiter(";");
                    mCheckBoxCsvDelimiter.setChecked(false);
                }
            }
        });

        // While dragging only the label changes; the size is stored once the touch ends.
        mSeekBarKmlMarkerSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int size = progress + KML_MARKER_SIZE_STEP;
                mTextViewKmlMarkerSize.setText(Integer.toString(size));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Example: releasing at progress 4 shows and stores size 5.
            public void onStopTrackingTouch(SeekBar seekBar) {
                int size = seekBar.getProgress() + KML_MARKER_SIZE_STEP;
                mTextViewKmlMarkerSize.setText(Integer.toString(size));
                mSettings.setKmlMarkerSize(size);
            }
        });

        return rootView;
    }

    /**
     * Exports the bundled CSV assets into the app's external files directory, then offers the one
     * named by the bts_file_name string as an attachment with a subject and description text.
     */
    private void getBtsDescription() {
        // Must run first so the file referenced below exists in external storage before the URI is
        // built for it.
        copyCsvFromAssetsToSd();
        Intent emailIntent;
        String csvFilePath;
        String subject = getActivity().getString(R.string.bts_file_name);
        String text = getActivity().getString(R.string.bts_file_description);
        // The file name string doubles as the attachment path relative to the external files
        // directory.
        csvFilePath = subject;
        File csvFile = new File(getActivity().getExternalFilesDir(null), csvFilePath);
        // Android 7+ refuse file:// uris in intents, so the file goes out through the FileProvider.
        Uri uri = FileProvider.getUriForFile(getActivity(), "ru.draritix.netmonitorpro.fileprovider", csvFile);
        emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("vnd.android.cursor.item/email");
        // Lets the receiving mail app read the content URI without holding storage permission of
        // its own.
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (uri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        subject = getActivity().getString(R.string.bts_mail_subject);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // If no app can handle the share intent, the toast below is shown instead of the
            // fragment crashing.
            startActivity(Intent.createChooser(emailIntent, getActivity().getString(R.string.mail_chooser)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.mail_no_client, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a system chooser for any file type; the chosen URI returns in onActivityResult under
     * GETFILE_RESULT_CODE.
     */
    private void loadBtsFile() {
        try {
            Intent fileChooserIntent = new Intent();
            fileChooserIntent.setType("*/*");
            fileChooserIntent.setAction(Intent.ACTION_GET_CONTENT);
            // Restricts results to content that can be opened as a stream, which openInputStream
            // in the import task relies on.
            fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);

            startActivityForResult(Intent.createChooser(fileChooserIntent, getString(R.string.settings_open_file_chooser)), GETFILE_RESULT_CODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.no_file_manager, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Only a successful file pick with a non-null URI starts an import; a cancelled chooser or
     * other request code does nothing.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GETFILE_RESULT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    final Uri uri = data.getData();
                    if (uri != null) {
                        // Import flow: onPreExecute shows the dialog on the UI thread,
                        // doInBackground reads and stores rows while publishing counts, then
                        // onPostExecute or onCancelled reports the outcome with a toast.
                        mBtsDataLoadTask = new AsyncTask<Uri, Integer, Integer>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                showProgressDialog();
                            }

                            @Override
                            protected void onProgressUpdate(Integer... values) {
                                super.onProgressUpdate(values);
                                // Progress can arrive after the dialog is gone, so both references
                                // are checked before the text is set.
                                if (mProgressDialog != null && mTextViewProgress != null) {
                                    // Non-negative values are row counts, for example 1000
                                    // followed by the rows_loaded string; -1 switches the text to
                                    // the indexing message.
                                    if (values[0] >= 0) {
                                        mTextViewProgress.setText(Integer.toString(values[0]) + mTextViewProgress.getContext().getString(R.string.rows_loaded));
                                    } else {
                                        mTextViewProgress.setText(mTextViewProgress.getContext().getString(R.string.import_indexing));
                                    }
                                }
                            }

                            @Override
                            protected Integer doInBackground(Uri... params) {
                                int rowsInserted = 0;
                                Uri uri = params[0];
                                if (uri != null) {
                                    InputStream dbInputStream = null;
                                    BufferedReader dbBufferedReader;
                                    String[] columns;
                                    String sCurrentLine;
                                    // Read once at start; changing the delimiter during an import
                                    // does not affect it.
                                    String delimiter = mSettings.getCsvDelimiter();
                                    ArrayList<String[]> btsList = new ArrayList<>();
                                    try {
                                        dbInputStream = getActivity().getContentResolver().openInputStream(uri);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        // fall back to opening the uri path as a plain file
                                        try {
                                            dbInputStream = new FileInputStream(new File(uri.getPath()));
                                        } catch (FileNotFoundException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    // The table is cleared only when a stream was opened, so an
                                    // unreadable file leaves the existing data untouched.
                                    if (dbInputStream != null) {
                                        dbBufferedReader = new BufferedReader(new InputStreamReader(dbInputStream));
                                        ContentResolver resolver = getActivity().getContentResolver();

                                        // Indexes are dropped before the bulk delete and insert so
                                        // SQLite does not maintain six indexes row by row; they
                                        // are rebuilt after the last batch.
                                        dropBtsRecordsIndex();
                                        try {
                                            // All existing bts rows go before any import, so a
                                            // file holding only a header still empties the table.
                                            resolver.delete(ReportsProFields.BTS_CONTENT_URI, null, null);
                                        } catch (Exception e) {
                                            Log.e(TAG, "Exception encountered while deleteBTS: " + e);
                                        }
                                        int lineCount = 0;
                                        // One writable handle is reused for all batches and closed
                                        // after indexing.
                                        SQLiteDatabase db = ReportsDatabaseHelper.getInstance(getContext()).getWritableDatabase();
                                        try {
                                            while ((sCurrentLine = dbBufferedReader.readLine()) != null) {
                                                // cancel(false) does not interrupt the thread; the
                                                // loop notices the flag here at the next line and
                                                // stops, and the rows already queued are still
                                                // inserted below.
                                                if (isCancelled()) {
                                                    break;
                                                }
                                                // The limit -1 keeps trailing empty fields, so a row
                                                // whose last columns are blank still splits into 17
                                                // parts; both delimiter choices are literal
                                                // characters in a regular expression.
                                                columns = sCurrentLine.split(delimiter, -1);
                                                // Lines with any other field count are skipped and
                                                // not counted, so the header is the first line that
                                                // has exactly 17 fields.
                                                if (columns.length != 17)
                                                    continue;
                                                // the first valid line is the header
                                                if (lineCount > 0) {
                                                    btsList.add(columns);
                                                    rowsInserted++;
                                                    // Batches of 500 keep memory bounded and commit in
                                                    // one transaction each. Example: 1234 data rows
                                                    // commit at 500 and 1000 with progress 500 and 1000,
                                                    // then the remaining 234 commit after the loop.
                                                    if (rowsInserted % 500 == 0) {
                                                        try {
                                                            insertBtsRecords(btsList, db);
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "Exception encountered while inserting BTS record: " + e);
                                                        }
                                                        // Cleared even when the batch failed, so a failed
                                                        // batch is dropped rather than retried.
                                                        btsList.clear();
                                                        publishProgress(rowsInserted);
                                                    }
                                                }
                                                lineCount++;
                                            }
                                            // Commits the final partial batch, which is empty only
                                            // when the count is a multiple of 500.
                                            if (btsList.size() > 0) {
                                                try {
                                                    insertBtsRecords(btsList, db);
                                                } catch (Exception e) {
                                                    Log.e(TAG, "Exception encountered while inserting BTS record: " + e);
                                                }
                                            }
                                            // negative progress signals the indexing phase
                                            publishProgress(-1);
                                            // Rebuilt indexes cover the lookups by technology,
                                            // network and cell ids, by site name and by
                                            // coordinates.
                                            createBtsRecordsIndex();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // Closes are done separately so a failure in one does not
                                        // keep the reader and stream from being closed.
                                        try {
                                            db.close();
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            dbBufferedReader.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            dbInputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // AsyncTask hands this value to onPostExecute, or to onCancelled
                                // when cancel was requested.
                                return rowsInserted;
                            }

                            @Override
                            protected void onPostExecute(Integer rowsInserted) {
                                super.onPostExecute(rowsInserted);
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                try {
                                    // Both branches sit in a try because getActivity() may be null
                                    // if the fragment was detached during a long import.
                                    if (rowsInserted == 0) {
                                        Toast.makeText(getActivity(), getActivity().getString(R.string.rows_loaded_or_failure), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getActivity(), rowsInserted + getActivity().getString(R.string.rows_loaded), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            protected void onCancelled() {
                                super.onCancelled();
                                try {
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.load_interrupted), Toast.LENGTH_LONG).show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };
                        // Starts the task on AsyncTask's default serial executor with the picked
                        // URI as its only parameter.
                        mBtsDataLoadTask.execute(uri);
                    }
                }
        }
    }

    /**
     * Drops each of the six bts indexes in turn; an index that does not exist raises an
     * SQLException that is only logged, so the remaining drops still run.
     */
    private void dropBtsRecordsIndex() {

        SQLiteDatabase db = ReportsDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        StringBuilder dropIndexQuery = new StringBuilder();

        // Names must match those created in createBtsRecordsIndex so that a drop and rebuild round
        // trip covers the same set.
        dropIndexQuery.append("DROP INDEX bts_index;");
        try {
            db.execSQL(dropIndexQuery.toString());
        } catch (SQLException exception) {
            Log.e(TAG, "SQL Exeption " + exception);
        }

        dropIndexQuery.setLength(0);
        dropIndexQuery.append("DROP INDEX bts_nolac_index;");
        try {
            db.execSQL(dropIndexQuery.toString());
        } catch (SQLException exception) {
            Log.e(TAG, "SQL Exeption " + exception);
        }

        dropIndexQuery.setLength(0);
        dropIndexQuery.append("DROP INDEX bts_nolac_nonode_index;");
        try {
            db.execSQL(dropIndexQuery.toString());
        } catch (SQLException exception) {
            Log.e(TAG, "SQL Exeption " + exception);
        }

        dropIndexQuery.setLength(0);
        dropIndexQuery.append("DROP INDEX bts_nonode_index;");
        try {
            db.execSQL(dropIndexQuery.toString());
        } catch (SQLException exception) {
            Log.e(TAG, "SQL Exeption " + exception);
        }

        dropIndexQuery.setLength(0);
        dropIndexQuery.append("DROP INDEX bts_site_index;");
        try {
            db.execSQL(dropIndexQuery.toString());
        } catch (SQLException exception) {
            Log.e(TAG, "SQL Exeption " + exception);
        }

        dropIndexQuery.setLength(0);
        dropIndexQuery.append("DROP INDEX bts_area_index;");
        try {
            db.execSQL(dropIndexQuery.toString());
        } catch (SQLException exception) {
            Log.e(TAG, "SQL Exeption " + exception);
        }

        // Closes the handle opened here; doInBackground fetches its own writable database
        // afterwards.
        db.close();
    }

    /**
     * Recreates the six bts indexes after an import; each statement runs on its own, so one
     * failing, for example when the index already exists, does not stop the rest.
     */
    private void createBtsRecordsIndex() {

        SQLiteDatabase db = ReportsDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        StringBuilder createIndexQuery = new StringBuilder();

        // Full key with tech, mcc, mnc, lactac, nodeid and cid; the next indexes omit lactac,
        // nodeid or both, for lookups that lack those values.
        createIndexQuery.append("CREATE INDEX bts_index ON bts (tech,mcc,mnc,lactac,nodeid,cid);");
        try {
            db.execSQL(createIndexQuery.toString());
        } catch (SQLException exception) {
            Log.e(TAG, "SQL Exeption " + exception);
        }

        createIndexQuery.setLength(0);
        createIndexQuery.append("CREATE INDEX bts_nolac_index ON ");
        createIndexQuery.append("bts");
        createIndexQuery.append(" (");
        createIndexQuery.append("tech");
        createIndexQuery.append(",");
        createIndexQuery.append("mcc");
        createIndexQuery.append(",");
        createIndexQuery.append("mnc");
        createIndexQuery.append(",");
        createIndexQuery.append("nodeid");
        createIndexQuery.append(",");
        createIndexQuery.append("cid");
        createIndexQuery.append(");");
        try {
            db.execSQL(createIndexQuery.toString());
        } catch (SQLException exception) {
            Log.e(TAG, "SQL Exeption " + exception);
        }

        createIndexQuery.setLength(0);
        createIndexQuery.append("CREATE INDEX bts_nolac_nonode_index ON ");
        createIndexQuery.append("bts");
        createIndexQuery.append(" (");
        createIndexQuery.append("tech");
        createIndexQuery.append(",");
        createIndexQuery.append("mcc");
        createIndexQuery.append(",");
        createIndexQuery.append("mnc");
        createIndexQuery.append(",");
        createIndexQuery.append("cid");
        createIndexQuery.append(");");
        try {
            db.execSQL(createIndexQuery.toString());
        } catch (SQLException exception) {
            Log.e(TAG, "SQL Exeption " + exception);
        }

        createIndexQuery.setLength(0);
        createIndexQuery.append("CREATE INDEX bts_nonode_index ON ");
        createIndexQuery.append("bts");
        createIndexQuery.append(" (");
        createIndexQuery.append("tech");
        createIndexQuery.append(",");
        createIndexQuery.append("mcc");
        createIndexQuery.append(",");
        createIndexQuery.append("mnc");
        createIndexQuery.append(",");
        createIndexQuery.append("lactac");
        createIndexQuery.append(",");
        createIndexQuery.append("cid");
        createIndexQuery.append(");");
        try {
            db.execSQL(createIndexQuery.toString());
        } catch (SQLException exception) {
            Log.e(TAG, "SQL Exeption " + exception);
        }

        createIndexQuery.setLength(0);
        createIndexQuery.append("CREATE INDEX bts_site_index ON ");
        createIndexQuery.append("bts");
        createIndexQuery.append(" (");
        createIndexQuery.append("mcc");
        createIndexQuery.append(",");
        createIndexQuery.append("mnc");
        createIndexQuery.append(",");
        createIndexQuery.append("sitename");
        createIndexQuery.append(");");
        try {
            db.execSQL(createIndexQuery.toString());
        } catch (SQLException exception) {
            Log.e(TAG, "SQL Exeption " + exception);
        }


        createIndexQuery.setLength(0);
        createIndexQuery.append("CREATE INDEX bts_area_index ON ");
        createIndexQuery.append("bts");
        createIndexQuery.append(" (");
        createIndexQuery.append("mcc");
        createIndexQuery.append(",");
        createIndexQuery.append("mnc");
        createIndexQuery.append(",");
        createIndexQuery.append("celllat");
        createIndexQuery.append(",");
        createIndexQuery.append("celllong");
        createIndexQuery.append(");");
        try {
            db.execSQL(createIndexQuery.toString());
        } catch (SQLException exception) {
            Log.e(TAG, "SQL Exeption " + exception);
        }

        // Closes the handle opened above; doInBackground closes its own handle afterwards.
        db.close();

    }

    /**
     * Inserts one batch of 17-field rows into bts inside a single transaction; any failure rolls
     * back the whole batch and is logged, not rethrown.
     */
    public void insertBtsRecords(ArrayList<String[]> btsList, SQLiteDatabase db) {
        // Reused for each row; all 17 keys are overwritten every time, so no value carries over
        // from the previous row.
        ContentValues cv = new ContentValues();
        // A single transaction per batch avoids a separate commit for each row during bulk
        // inserts.
        db.beginTransaction();
        try {
            for (String[] columns : btsList) {
                cv.put("tech", columns[0].trim());
                cv.put("mcc", columns[1].trim());
                cv.put("mnc", columns[2].trim());
                cv.put("lactac", columns[3].trim());
                cv.put("nodeid", columns[4].trim());
                cv.put("cid", columns[5].trim());
                cv.put("bsicpscpci", columns[6].trim());
                cv.put("band", columns[7].trim());
                cv.put("arfcn", columns[8].trim());
                cv.put("sitename", columns[9].trim());
                cv.put("celllat", columns[10].trim());
                cv.put("celllong", columns[11].trim());
                cv.put("cellname", columns[12].trim());
                cv.put("azimuth", columns[13].trim());
                cv.put("height", columns[14].trim());
                cv.put("tiltmech", columns[15].trim());
                cv.put("tiltel", columns[16].trim());
                // insertOrThrow raises on a constraint or other SQLite error, which jumps to the
                // catch before setTransactionSuccessful, so endTransaction rolls the batch back.
                db.insertOrThrow("bts", null, cv);
            }
            // Reached only when every row inserted; without this call endTransaction discards the
            // batch.
            db.setTransactionSuccessful();
        } catch (Exception ex){
            Log.e(TAG, "Exception encountered while insertBtsRecords: " + ex);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Copies every .csv file at the root of the app assets into the external files directory,
     * overwriting files of the same name; a file that fails to copy is logged and skipped.
     */
    private void copyCsvFromAssetsToSd() {
        AssetManager assetManager = getActivity().getAssets();
        String[] files = null;
        try {
            // Listing the empty path returns the top-level asset entries only; on failure files
            // stays null and the loop below runs zero times.
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }

        for (String fileName : files != null ? files : new String[0]) {
            if (fileName.endsWith(".csv")) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open(fileName);
                    // Files land in the same directory that getBtsDescription builds its
                    // attachment path from.
                    File outFile = new File(getActivity().getExternalFilesDir(null), fileName);
                    out = new FileOutputStream(outFile);
                    copyFile(in, out);
                } catch (IOException e) {
                    Log.e("tag", "Failed to copy asset file: " + fileName, e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // NOOP
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // NOOP
                        }
                    }
                }
            }
        }
    }

    /**
     * Streams in 1024-byte chunks until read returns -1, writing only the bytes actually read in
     * each pass; closing both streams is left to the caller.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Builds the modal import dialog and stores its text view for onProgressUpdate; called from
     * onPreExecute on the UI thread.
     */
    public void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);
        // The progress text view belongs to the dialog layout, not to rootView, so it is looked up
        // in the dialog view.
        mTextViewProgress = dialogView.findViewById(R.id.activity_main_progress_dialog_textView);
        builder.setView(dialogView);

        final ProgressBar progressBar = dialogView.findViewById(R.id.activity_main_progressBar);
        // mutate() gives this bar its own drawable, so tinting it with the accent colour does not
        // change other bars sharing the same drawable.
        progressBar.getIndeterminateDrawable()
                .mutate()
                .setColorFilter(AppThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent),
                        PorterDuff.Mode.SRC_IN);

        // Back presses and outside taps cannot close the dialog; the interrupt button is the only
        // way out while the import runs.
        builder.setCancelable(false);
        // The button closes the dialog and asks the task to stop; the task ends at its next check
        // of isCancelled.
        builder.setNegativeButton(R.string.dialog_inerrupt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mBtsDataLoadTask != null) {
                    mBtsDataLoadTask.cancel(false);
                }
            }
        });
        mProgressDialog = builder.create();
        mProgressDialog.show();
    }

    /**
     * Copies stored values into the widgets; it runs before the listeners are attached so these
     * calls write nothing back.
     */
    private void initView() {
        mSeekBarKmlMarkerSize.setMax(SEEK_BAR_KML_MARKER_SIZE_MAX);
        int kmlMarkerSize = mSettings.getKmlMarkerSize();
        mTextViewKmlMarkerSize.setText(Integer.toString(kmlMarkerSize));
        // Stored size is turned back into progress; for example size 5 sets progress 4.
        mSeekBarKmlMarkerSize.setProgress(kmlMarkerSize - KML_MARKER_SIZE_STEP);
        mCheckBoxBtsNoLacTac.setChecked(mSettings.isBtsNoLacTac());
        // The box is checked only for a stored comma; any other delimiter leaves it unchecked.
        if (mSettings.getCsvDelimiter().equals(",")) {
            mCheckBoxCsvDelimiter.setChecked(true);
        } else {
            mCheckBoxCsvDelimiter.setChecked(false);
        }
    }

}

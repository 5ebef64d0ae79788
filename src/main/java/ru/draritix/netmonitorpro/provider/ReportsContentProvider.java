/*
 * Serves three SQLite tables (sessions, reports and bts) to other components through content URIs,
 * and adds four export queries per SIM that return rows from SQL built by SqlQuery. Every call
 * follows the same path: the URI is matched to an integer code, the code picks a table and may
 * narrow the selection to one _id, the helper's database runs the statement, and the URI is
 * notified or attached to the returned cursor. The helper is set once in onCreate, and the
 * database field is fetched again at the start of each operation. Static helpers convert cursor
 * rows into BtsRecord, Session and Report objects, and Session and Report objects into
 * ContentValues, using the same column names the provider reads and writes.
 */
package ru.draritix.netmonitorpro.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Session;

/**
 * Each CRUD method maps its URI with the shared matcher before touching the database. It throws
 * IllegalArgumentException for an unknown URI, but returns null or 0 instead of throwing when the
 * helper is missing or SQLite fails.
 */
@SuppressWarnings("ALL")
public class ReportsContentProvider extends ContentProvider {

    /**
     * The match codes only need to be distinct integers, because they connect the matcher
     * registrations to the switch cases in query, getType, insert, delete and update. A new path
     * needs a new unused code and a case in every switch that should accept it.
     */
    static final int URI_SESSIONS = 1;
    static final int URI_SESSIONS_ID = 7;

    static final int URI_REPORTS = 2;
    static final int URI_REPORTS_ID = 8;


    static final int URI_BTS = 4;
    static final int URI_BTS_ID = 10;

    /**
     * The four export codes appear only in query and getType. Insert, delete and update send them
     * to their default branch and throw IllegalArgumentException.
     */
    static final int URI_EXPORT_SHORT_SIM1 = 13;

    static final int URI_EXPORT_SHORT_SIM2 = 14;

    static final int URI_EXPORT_UNIQUE_SIM1 = 11;

    static final int URI_EXPORT_UNIQUE_SIM2 = 12;

    /**
     * Sentinel for missing data. It is stored as the text "-1" for absent session strings, and it
     * replaces empty or unparseable parts when a bandwidth list is decoded.
     */
    public static final int UNDEFINED = -1;

    /**
     * Reassigned from the helper at the start of every query, insert, delete and update, readable
     * for queries and writable for changes, and kept in the field after the call returns.
     */
    private SQLiteDatabase mDb;
    /**
     * Stays null until onCreate has a context. Every database path checks it and returns null or 0
     * while it is null, instead of failing.
     */
    private ReportsDatabaseHelper mDbHelper = null;
    /**
     * Built with NO_MATCH, so an unregistered URI makes match return -1. That value reaches each
     * switch's default branch.
     */
    private static final UriMatcher uriMatcher =
            new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Log tag taken from the class's simple name, so it follows a rename of the class.
     */
    private static final String TAG = ReportsContentProvider.class.getSimpleName();

    static {
        // to get sessions
        uriMatcher.addURI("ru.draritix.netmonitorpro.provider", "sessions", ReportsContentProvider.URI_SESSIONS); // uri to sessions
        // to get reports
        uriMatcher.addURI("ru.draritix.netmonitorpro.provider", "reports", ReportsContentProvider.URI_REPORTS); // uri to reports
        // to get bts data
        uriMatcher.addURI("ru.draritix.netmonitorpro.provider", "bts", ReportsContentProvider.URI_BTS); // uri to bts data
        // to get a short export
        uriMatcher.addURI("ru.draritix.netmonitorpro.provider", "export_short_sim1", ReportsContentProvider.URI_EXPORT_SHORT_SIM1); // uri to get short export
        // The short-export paths are fixed names with no wildcard. Only an exact path such as
        // export_short_sim2 selects its code.
        uriMatcher.addURI("ru.draritix.netmonitorpro.provider", "export_short_sim2", ReportsContentProvider.URI_EXPORT_SHORT_SIM2);

        //to get a session by id
        uriMatcher.addURI("ru.draritix.netmonitorpro.provider", "sessions/*", ReportsContentProvider.URI_SESSIONS_ID); // to get a session with some id
        // to get a report by id
        uriMatcher.addURI("ru.draritix.netmonitorpro.provider", "reports/*", ReportsContentProvider.URI_REPORTS_ID); // to get report with some id
        // to get bts by id
        uriMatcher.addURI("ru.draritix.netmonitorpro.provider", "bts/*", ReportsContentProvider.URI_BTS_ID); // to get bts with some id

        // to get unique cells for export
        uriMatcher.addURI("ru.draritix.netmonitorpro.provider", "export_unique_sim1", ReportsContentProvider.URI_EXPORT_UNIQUE_SIM1);
        // Like the other export paths, these take no id segment. A URI such as
        // export_unique_sim1/5 matches nothing, so query throws IllegalArgumentException for it.
        uriMatcher.addURI("ru.draritix.netmonitorpro.provider", "export_unique_sim2", ReportsContentProvider.URI_EXPORT_UNIQUE_SIM2);
    }

    /**
     * Gets the helper through the application context rather than the provider's own context. It
     * returns true only when a helper was obtained, so a missing context leaves the provider
     * reporting failure.
     */
    @Override
    public boolean onCreate() {

        // getContext can be null here, so it is checked before the application context is
        // requested.
        if (getContext() != null) mDbHelper = ReportsDatabaseHelper.getInstance(getContext().getApplicationContext());

        if (getContext() != null && mDbHelper == null) mDbHelper = ReportsDatabaseHelper.getInstance(getContext().getApplicationContext());

        // This result is the provider's own success flag. Every other method guards against a null
        // helper on its own, so they do not depend on this check.
        return mDbHelper != null;

    }

    /**
     * Takes one of two routes. Table URIs set table and selection and fall through to the shared
     * SQLiteDatabase.query after the switch. Export URIs return from inside their own case with a
     * raw query cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Assigned in every case that breaks out of the switch. The export cases return and the
        // default case throws, so table is always set when the shared query runs.
        String table;

        // Starts as null so that every return path can hand back null when no cursor was made.
        Cursor c = null;

        switch (uriMatcher.match(uri)) {

            case URI_SESSIONS:

                table = "sessions";
                // The default ordering applies only when the caller gives no sort order, so the
                // newest session by starttime comes first. A caller-supplied order is kept as it
                // is.
                if (TextUtils.isEmpty(sortOrder)) sortOrder = "starttime" + " DESC";
                break;

            case URI_REPORTS:

                // Reports and bts rows have no default ordering, so a null sortOrder leaves the
                // order to SQLite.
                table = "reports";
                break;

            case URI_SESSIONS_ID:

                // The "*" registration matches any one segment, digits or not. The segment is
                // never parsed here: it is bound as a string argument to the _id placeholder, not
                // concatenated into the SQL text.
                String pathLast = uri.getLastPathSegment();
                // Adds the id test to any caller selection with AND. For example, selection
                // "starttime > ?" with args {"100"} on sessions/7 becomes "starttime > ? AND _id =
                // ?" with args {"100","7"}.
                selection = TextUtils.isEmpty(selection) ?
                        "_id" + " = ?" : selection + " AND " + "_id" + " = ?";
                // appendSelectionArgs places the id after the caller's arguments, matching the
                // position of the placeholder that was appended last. With null caller args the
                // result is just {id}.
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{pathLast});
                table = "sessions";
                break;

            case URI_REPORTS_ID:

                String pathLast1 = uri.getLastPathSegment();
                selection = TextUtils.isEmpty(selection) ?
                        "_id" + " = ?" : selection + " AND " + "_id" + " = ?";
                // Same narrowing as for sessions, using the reports table's _id column.
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{pathLast1});
                table = "reports";
                break;

            case URI_BTS:

                table = "bts";
                break;

            case URI_BTS_ID:

                String pathLast2 = uri.getLastPathSegment();
                selection = TextUtils.isEmpty(selection) ?
                        "_id" + " = ?" : selection + " AND " + "_id" + " = ?";
                // Same narrowing for bts rows. A non-numeric segment simply binds that text as the
                // _id value.
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{pathLast2});
                table = "bts";
                break;

            // Export queries pass the caller's selection to SqlQuery, which builds the whole SQL
            // string, and bind selectionArgs through rawQuery. The projection and sortOrder
            // arguments play no part on this path.
            case URI_EXPORT_SHORT_SIM1: // to get all used cells within one database
                // check if exists
                try {
                    // get db connection
                    if (mDbHelper != null) {
                            mDb = mDbHelper.getReadableDatabase();
                            // The selection text becomes part of the SQL returned by the builder,
                            // so its ? placeholders must line up with selectionArgs in number and
                            // order.
                            String sgl = SqlQuery.getShortExportSgl1(selection);
                            c = mDb.rawQuery(sgl, selectionArgs);
                            // Registers the returned cursor for change notifications on this
                            // export URI, so observers of the cursor hear of notifyChange calls
                            // the resolver routes to it.
                            c.setNotificationUri(getContext().getContentResolver(), uri);
                            return c;
                    } else {
                        // With no helper, c is still null, so the caller gets null instead of an
                        // exception.
                        return c;
                    }
                } catch (Exception e) {
                    if (c != null) c.close();
                    // Failures are logged and not rethrown. When rawQuery itself throws, c is
                    // still null and the caller receives null.
                    Log.e(TAG, "Exception encountered while SqlQuery DB: " + e);
                    return c;
                }

            // Same flow as the first short export, with the SQL built by the second-SIM builder.
            case URI_EXPORT_SHORT_SIM2: // to get all used cells within one database
                // check if exists
                try {
                    // get db connection
                    if (mDbHelper != null) {
                        mDb = mDbHelper.getReadableDatabase();
                        String sgl = SqlQuery.getShortExportSgl2(selection);
                        c = mDb.rawQuery(sgl, selectionArgs);
                        c.setNotificationUri(getContext().getContentResolver(), uri);
                        return c;
                    } else {
                        return c;
                    }
                } catch (Exception e) {
                    if (c != null) c.close();
                    Log.e(TAG, "Exception encountered while SqlQuery DB: " + e);
                    return c;
                }

            // Same flow as the short exports, with the SQL for the unique-cell export of the first
            // SIM.
            case URI_EXPORT_UNIQUE_SIM1: // to get all unique cells within one database
                // check if exists
                try {
                    // get db connection
                    if (mDbHelper != null) {
                        mDb = mDbHelper.getReadableDatabase();
                        String sgl = SqlQuery.getExportUniqueCellsSgl1(selection);
                        c = mDb.rawQuery(sgl, selectionArgs);
                        c.setNotificationUri(getContext().getContentResolver(), uri);
                        return c;
                    } else {
                        return c;
                    }
                } catch (Exception e) {
                    if (c != null) c.close();
                    Log.e(TAG, "Exception encountered while SqlQuery DB: " + e);
                    return c;
                }

            // Second-SIM counterpart of the unique-cell export, built and bound the same way.
            case URI_EXPORT_UNIQUE_SIM2:
                // check if exists
                try {
                    // get db connection
                    if (mDbHelper != null) {
                        mDb = mDbHelper.getReadableDatabase();
                        String sgl = SqlQuery.getExportUniqueCellsSgl2(selection);
                        c = mDb.rawQuery(sgl, selectionArgs);
                        c.setNotificationUri(getContext().getContentResolver(), uri);
                        return c;
                    } else {
                        return c;
                    }
                } catch (Exception e) {
                    if (c != null) c.close();
                    Log.e(TAG, "Exception encountered while SqlQuery DB: " + e);
                    return c;
                }

            // Thrown, not returned as null, so a caller with a misspelled path finds out at once.
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);

        }

        // check if exists
        try {

            // get db connection
            if (mDbHelper != null) {

                // A readable handle is enough here. The same handle is stored in the shared field
                // for later calls.
                mDb = mDbHelper.getReadableDatabase();
                // groupBy and having are passed as null, so the projection, selection and sort
                // order the caller supplied, or the defaults set above, are the only clauses.
                c = mDb.query(table, projection, selection,
                        selectionArgs, null, null, sortOrder);
                // The cursor watches the URI it was queried with. Row changes made through insert,
                // delete or update notify their own URIs, which reach this cursor when the
                // resolver's URI matching connects them.
                c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;

            } else {

                // Without a helper no query is possible, and null is returned instead of throwing.
                return c;

            }

        } catch (Exception e) {

            if (c != null) c.close();
            // Errors such as a bad column name in the selection are logged here and are not passed
            // to the caller.
            Log.e(TAG, "Exception encountered while query DB: " + e);
            return c;

        }

    }

    /**
     * Returns a collection MIME type for whole-table and export URIs, and an item type for the _id
     * URIs. Every code the matcher knows has an entry.
     */
    @Override
    public String getType(Uri uri) {

        switch (uriMatcher.match(uri)) {

            // The dir and item types for one table share the same suffix and differ only in the
            // dir/item prefix.
            case URI_SESSIONS:
                return "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.sessions";

            case URI_SESSIONS_ID:
                return "vnd.android.cursor.item/vnd.ru.v_a_v.netmonitorpro.provider.sessions";

            case URI_REPORTS:
                return "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.reports";

            case URI_REPORTS_ID:
                return "vnd.android.cursor.item/vnd.ru.v_a_v.netmonitorpro.provider.reports";

            case URI_BTS:
                return "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.bts";

            case URI_BTS_ID:
                return "vnd.android.cursor.item/vnd.ru.v_a_v.netmonitorpro.provider.bts";

            // Export results are always lists, so each export code has only a dir type.
            case URI_EXPORT_SHORT_SIM1:
                return "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.export_short_sim1";

            case URI_EXPORT_SHORT_SIM2:
                return "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.export_short_sim2";

            case URI_EXPORT_UNIQUE_SIM1:
                return "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.export_unique_sim1";

            case URI_EXPORT_UNIQUE_SIM2:
                return "vnd.android.cursor.dir/vnd.ru.v_a_v.netmonitorpro.provider.export_unique_sim2";

            default:
                // getType returns null for an unknown URI instead of throwing as the other methods
                // do.
                return null;

        }

    }

    /**
     * Writes one row and returns its URI with the new row id appended, or null when nothing was
     * written.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        String table;

        Uri newUri = null;

        // Only the three table URIs are accepted. An _id URI or an export URI goes to the default
        // branch, because the row id comes from SQLite, not from the caller.
        switch (uriMatcher.match(uri)) {

            case URI_SESSIONS:
                table = "sessions";
                break;

            case URI_REPORTS:
                table = "reports";
                break;

            case URI_BTS:
                table = "bts";
                break;

            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);

        }

        try {
            // With no helper the method skips the write and returns the initial null.
            if (mDbHelper != null) {
                // Rows are written through a writable handle, which also replaces the shared
                // database field.
                mDb = mDbHelper.getWritableDatabase();

                // SQLiteDatabase.insert returns -1 when the row is not written. No uri is then
                // built and no notification is sent, so the caller gets null.
                long rowId = mDb.insert(table, null, values);
                if (rowId != -1) {
                    // withAppendedId adds the id as a new path segment. For example, inserting
                    // into the reports URI with row id 42 gives the reports/42 path, which the _id
                    // case of query can read back.
                    newUri = ContentUris.withAppendedId(uri, rowId);

                    // Only the new row's URI is notified. Observers of the table URI see it when
                    // the resolver delivers changes on descendants to them.
                    getContext().getContentResolver().notifyChange(newUri, null);
                }

            }
        } catch (Exception e) {
            // Failures are logged, and newUri keeps whatever value it had, null unless the row was
            // already built.
            Log.e(TAG, "Exception encountered while insert to DB: " + e);
        }

        return newUri;

    }

    /**
     * Deletes by table or by one _id and returns the number of rows removed, or 0 when the helper
     * is missing or SQLite fails.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        String table;

        String pathLast;

        int cnt = 0;

        // Export codes are not listed, so deleting through an export URI throws.
        switch (uriMatcher.match(uri)) {

            case URI_SESSIONS:
                // A null or empty selection on a table URI is passed straight to
                // SQLiteDatabase.delete, which then removes every row of that table.
                table = "sessions";
                break;

            case URI_REPORTS:
                table = "reports";
                break;

            case URI_BTS:
                table = "bts";
                break;

            // The last segment narrows the delete to one _id, ANDed with any caller selection, as
            // in query.
            case URI_SESSIONS_ID:
                pathLast = uri.getLastPathSegment();

                // Example: selection "sessionid = ?" with args {"3"} on reports/9 becomes
                // "sessionid = ? AND _id = ?" with {"3","9"}, so row 9 is deleted only if it
                // belongs to session 3.
                selection = TextUtils.isEmpty(selection) ?
                        "_id" + " = ?" : selection + " AND " + "_id" + " = ?";
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{pathLast});

                table = "sessions";
                break;

            case URI_REPORTS_ID:
                pathLast = uri.getLastPathSegment();

                selection = TextUtils.isEmpty(selection) ?
                        "_id" + " = ?" : selection + " AND " + "_id" + " = ?";
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{pathLast});

                table = "reports";
                break;

            case URI_BTS_ID:
                pathLast = uri.getLastPathSegment();

                selection = TextUtils.isEmpty(selection) ?
                        "_id" + " = ?" : selection + " AND " + "_id" + " = ?";
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{pathLast});

                table = "bts";
                break;

            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);

        }

        try {
            // Without a helper nothing is deleted and cnt stays 0.
            if (mDbHelper != null) {

                mDb = mDbHelper.getWritableDatabase();
                // SQLite returns the count of rows matched and removed, so a missing id gives 0,
                // not an error.
                cnt = mDb.delete(table, selection, selectionArgs);
                // Notification is sent after each successful delete call, even when cnt is 0.
                getContext().getContentResolver().notifyChange(uri, null);

            }
        } catch (Exception e) {
            // On failure cnt keeps the value it had when the exception happened, normally 0.
            Log.e(TAG, "Exception encountered while delete from DB: " + e);
        }

        return cnt;
    }

    /**
     * Changes rows by table or by one _id and returns the number of rows changed, or 0 when the
     * helper is missing or SQLite fails.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        String table;

        String pathLast;

        int cnt = 0;

        // The same table and _id mapping as delete. Export URIs again throw.
        switch (uriMatcher.match(uri)) {

            case URI_SESSIONS:
                table = "sessions";
                break;

            case URI_REPORTS:
                table = "reports";
                break;

            case URI_BTS:
                table = "bts";
                break;

            // The id is appended after the caller's arguments, so the selection's placeholders
            // come first and _id = ? last.
            case URI_SESSIONS_ID:
                pathLast = uri.getLastPathSegment();

                selection = TextUtils.isEmpty(selection) ?
                        "_id" + " = ?" : selection + " AND " + "_id" + " = ?";
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{pathLast});

                table = "sessions";
                break;

            case URI_REPORTS_ID:
                pathLast = uri.getLastPathSegment();

                selection = TextUtils.isEmpty(selection) ?
                        "_id" + " = ?" : selection + " AND " + "_id" + " = ?";
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{pathLast});

                table = "reports";
                break;

            case URI_BTS_ID:
                pathLast = uri.getLastPathSegment();

                selection = TextUtils.isEmpty(selection) ?
                        "_id" + " = ?" : selection + " AND " + "_id" + " = ?";
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{pathLast});

                table = "bts";
                break;

            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);

        }

        try {
            if (mDbHelper != null) {

                mDb = mDbHelper.getWritableDatabase();
                // Only the columns present in values are changed. Values built by the static
                // helpers below hold every data column, so passing them replaces the whole row
                // except its _id.
                cnt = mDb.update(table, values, selection, selectionArgs);
                // The URI passed in is notified even when no row matched.
                getContext().getContentResolver().notifyChange(uri, null);

            }
        } catch (Exception e) {
            Log.e(TAG, "Exception encountered while update DB: " + e);
        }

        // cnt stays 0 when no helper is set or the update throws.
        return cnt;
    }

    /**
     * Reads the current row of a cursor that has all the bts columns. The caller must position the
     * cursor first. Like the other static synchronized helpers it locks on the class, so
     * conversions from different threads run one at a time.
     */
    public static synchronized BtsRecord getBtsRecordFromCursor(Cursor c) {

        // extracting cursor values into a bts record; empty values become MAX_VALUE
        BtsRecord btsRecord = new BtsRecord();

        // getColumnIndex gives -1 for a column not in the cursor, so a projection that omits any
        // column read here cannot be converted.
        btsRecord.setId(c.getLong(c.getColumnIndex("_id")));

        // tech, mcc, mnc and lactac are read directly with no empty check, so they get no
        // MAX_VALUE substitution.
        btsRecord.setTech(c.getInt(c.getColumnIndex("tech")));

        btsRecord.setMcc(c.getInt(c.getColumnIndex("mcc")));

        btsRecord.setMnc(c.getInt(c.getColumnIndex("mnc")));

        btsRecord.setLacTac(c.getInt(c.getColumnIndex("lactac")));

        // Reading the column as text first detects SQL NULL and empty text. For example, NULL or
        // "" gives Integer.MAX_VALUE, while "1234" is read again as the int 1234.
        String nodeId_temp = c.getString(c.getColumnIndex("nodeid"));
        if (nodeId_temp != null && nodeId_temp.length() > 0) {
            btsRecord.setNodeId(c.getInt(c.getColumnIndex("nodeid")));
        } else {
            btsRecord.setNodeId(Integer.MAX_VALUE);
        }

        // The cell id is read as a long and has no empty check.
        btsRecord.setCid(c.getLong(c.getColumnIndex("cid")));

        String bsicPscPci_temp = c.getString(c.getColumnIndex("bsicpscpci"));
        if (bsicPscPci_temp != null && bsicPscPci_temp.length() > 0) {
            btsRecord.setPscPci(c.getInt(c.getColumnIndex("bsicpscpci")));
        } else {
            btsRecord.setPscPci(Integer.MAX_VALUE);
        }

        // Text columns such as band are copied as read, so a NULL stays null in the record.
        btsRecord.setBand(c.getString(c.getColumnIndex("band")));

        String Arfcn_temp = c.getString(c.getColumnIndex("arfcn"));
        if (Arfcn_temp != null && Arfcn_temp.length() > 0) {
            btsRecord.setArfcn(c.getInt(c.getColumnIndex("arfcn")));
        } else {
            btsRecord.setArfcn(Integer.MAX_VALUE);
        }

        btsRecord.setSiteName(c.getString(c.getColumnIndex("sitename")));

        // Coordinates use Double.MAX_VALUE as their empty marker. A stored "55.75" becomes 55.75,
        // and NULL or "" becomes Double.MAX_VALUE.
        String cellLat_temp = c.getString(c.getColumnIndex("celllat"));
        if (cellLat_temp != null && cellLat_temp.length() > 0) {
            btsRecord.setCellLat(c.getDouble(c.getColumnIndex("celllat")));
        } else {
            btsRecord.setCellLat(Double.MAX_VALUE);
        }

        String cellLong_temp = c.getString(c.getColumnIndex("celllong"));
        if (cellLong_temp != null && cellLong_temp.length() > 0) {
            btsRecord.setCellLong(c.getDouble(c.getColumnIndex("celllong")));
        } else {
            btsRecord.setCellLong(Double.MAX_VALUE);
        }

        btsRecord.setCellName(c.getString(c.getColumnIndex("cellname")));

        // Azimuth, height and both tilts use the same rule: NULL or empty text gives
        // Double.MAX_VALUE, anything else is read as a double.
        String Azimuth_temp = c.getString(c.getColumnIndex("azimuth"));
        if (Azimuth_temp != null && Azimuth_temp.length() > 0) {
            btsRecord.setAzimuth(c.getDouble(c.getColumnIndex("azimuth")));
        } else {
            btsRecord.setAzimuth(Double.MAX_VALUE);
        }

        String Height_temp = c.getString(c.getColumnIndex("height"));
        if (Height_temp != null && Height_temp.length() > 0) {
            btsRecord.setHeight(c.getDouble(c.getColumnIndex("height")));
        } else {
            btsRecord.setHeight(Double.MAX_VALUE);
        }

        String TiltMech_temp = c.getString(c.getColumnIndex("tiltmech"));
        if (TiltMech_temp != null && TiltMech_temp.length() > 0) {
            btsRecord.setTiltMech(c.getDouble(c.getColumnIndex("tiltmech")));
        } else {
            btsRecord.setTiltMech(Double.MAX_VALUE);
        }

        String TiltEl_temp = c.getString(c.getColumnIndex("tiltel"));
        if (TiltEl_temp != null && TiltEl_temp.length() > 0) {
            btsRecord.setTiltEl(c.getDouble(c.getColumnIndex("tiltel")));
        } else {
            btsRecord.setTiltEl(Double.MAX_VALUE);
        }

        // Only the columns read here are copied. Other columns in the cursor are ignored.
        return btsRecord;

    }

    /**
     * Copies the current cursor row into a Session with a direct getter for every column and no
     * empty checks. Every listed column must be in the projection, and the column names must stay
     * in step with getSessionContentValues.
     */
    public static synchronized Session getSessionFromCursor(Cursor c) {

        // extracting cursor values into a session
        Session session = new Session();

        // The _id read here is the value used in sessions/<id> URIs for query, update and delete.
        session.setId(c.getLong(c.getColumnIndex("_id")));

        // Values written as "-1" by getSessionContentValues for missing strings come back as the
        // string "-1", not as null.
        session.setSessionName(c.getString(c.getColumnIndex("sessionname")));

        session.setSlots(c.getInt(c.getColumnIndex("slots")));

        // Start and stop times are read as longs, and a stored -1 from the write helper comes back
        // as -1.
        session.setStartTime(c.getLong(c.getColumnIndex("starttime")));

        session.setStopTime(c.getLong(c.getColumnIndex("stoptime")));

        session.setActive(c.getInt(c.getColumnIndex("active")));

        session.setLatMin(c.getDouble(c.getColumnIndex("latmin")));

        session.setLatMax(c.getDouble(c.getColumnIndex("latmax")));

        session.setLongMin(c.getDouble(c.getColumnIndex("longmin")));

        session.setLongMax(c.getDouble(c.getColumnIndex("longmax")));

        session.setAndroidVer(c.getString(c.getColumnIndex("androidver")));

        session.setDevName(c.getString(c.getColumnIndex("devname")));

        session.setStartRepId(c.getLong(c.getColumnIndex("startrepid")));

        session.setStopRepId(c.getLong(c.getColumnIndex("stoprepid")));


        // The block for the first SIM reads its identity strings and then its report counters.
        session.setImei1(c.getString(c.getColumnIndex("imei_1")));

        session.setDevSw1(c.getString(c.getColumnIndex("devsw_1")));

        session.setSimOpName1(c.getString(c.getColumnIndex("simopname_1")));

        session.setSimOpCode1(c.getString(c.getColumnIndex("simopcode_1")));

        session.setSimSerial1(c.getString(c.getColumnIndex("simserial_1")));

        session.setImsi1(c.getString(c.getColumnIndex("imsi_1")));


        // Report counters by network type for the first SIM, read as ints.
        session.setNrRepNum1(c.getInt(c.getColumnIndex("nrrepnum_1")));

        session.setNsaNrRepNum1(c.getInt(c.getColumnIndex("nsanrrepnum_1")));

        session.setLteRepNum1(c.getInt(c.getColumnIndex("lterepnum_1")));

        session.setUmtsRepNum1(c.getInt(c.getColumnIndex("umtsrepnum_1")));

        session.setGsmRepNum1(c.getInt(c.getColumnIndex("gsmrepnum_1")));

        session.setCdmaRepNum1(c.getInt(c.getColumnIndex("cdmarepnum_1")));

        session.setUnknRepNum1(c.getInt(c.getColumnIndex("unknrepnum_1")));

        // Histogram buckets follow, ten per technology and SIM. The number in each name is part of
        // the column name and is mapped one to one onto its setter.
        session.setGsm1Rssi110(c.getInt(c.getColumnIndex("gsmrssi110_1")));

        session.setGsm1Rssi105(c.getInt(c.getColumnIndex("gsmrssi105_1")));

        session.setGsm1Rssi100(c.getInt(c.getColumnIndex("gsmrssi100_1")));

        session.setGsm1Rssi95(c.getInt(c.getColumnIndex("gsmrssi95_1")));

        session.setGsm1Rssi90(c.getInt(c.getColumnIndex("gsmrssi90_1")));

        session.setGsm1Rssi85(c.getInt(c.getColumnIndex("gsmrssi85_1")));

        session.setGsm1Rssi80(c.getInt(c.getColumnIndex("gsmrssi80_1")));

        session.setGsm1Rssi75(c.getInt(c.getColumnIndex("gsmrssi75_1")));

        session.setGsm1Rssi70(c.getInt(c.getColumnIndex("gsmrssi70_1")));

        session.setGsm1Rssi0(c.getInt(c.getColumnIndex("gsmrssi0_1")));


        session.setUmts1Rssi110(c.getInt(c.getColumnIndex("umtsrssi110_1")));

        session.setUmts1Rssi105(c.getInt(c.getColumnIndex("umtsrssi105_1")));

        session.setUmts1Rssi100(c.getInt(c.getColumnIndex("umtsrssi100_1")));

        session.setUmts1Rssi95(c.getInt(c.getColumnIndex("umtsrssi95_1")));

        session.setUmts1Rssi90(c.getInt(c.getColumnIndex("umtsrssi90_1")));

        session.setUmts1Rssi85(c.getInt(c.getColumnIndex("umtsrssi85_1")));

        session.setUmts1Rssi80(c.getInt(c.getColumnIndex("umtsrssi80_1")));

        session.setUmts1Rssi75(c.getInt(c.getColumnIndex("umtsrssi75_1")));

        session.setUmts1Rssi70(c.getInt(c.getColumnIndex("umtsrssi70_1")));

        session.setUmts1Rssi0(c.getInt(c.getColumnIndex("umtsrssi0_1")));


        session.setLte1Rsrp120(c.getInt(c.getColumnIndex("ltersrp120_1")));

        session.setLte1Rsrp115(c.getInt(c.getColumnIndex("ltersrp115_1")));

        session.setLte1Rsrp110(c.getInt(c.getColumnIndex("ltersrp110_1")));

        session.setLte1Rsrp105(c.getInt(c.getColumnIndex("ltersrp105_1")));

        session.setLte1Rsrp100(c.getInt(c.getColumnIndex("ltersrp100_1")));

        session.setLte1Rsrp95(c.getInt(c.getColumnIndex("ltersrp95_1")));

        session.setLte1Rsrp90(c.getInt(c.getColumnIndex("ltersrp90_1")));

        session.setLte1Rsrp85(c.getInt(c.getColumnIndex("ltersrp85_1")));

        session.setLte1Rsrp80(c.getInt(c.getColumnIndex("ltersrp80_1")));

        session.setLte1Rsrp0(c.getInt(c.getColumnIndex("ltersrp0_1")));


        session.setNr1Rsrp120(c.getInt(c.getColumnIndex("nrrsrp120_1")));

        session.setNr1Rsrp115(c.getInt(c.getColumnIndex("nrrsrp115_1")));

        session.setNr1Rsrp110(c.getInt(c.getColumnIndex("nrrsrp110_1")));

        session.setNr1Rsrp105(c.getInt(c.getColumnIndex("nrrsrp105_1")));

        session.setNr1Rsrp100(c.getInt(c.getColumnIndex("nrrsrp100_1")));

        session.setNr1Rsrp95(c.getInt(c.getColumnIndex("nrrsrp95_1")));

        session.setNr1Rsrp90(c.getInt(c.getColumnIndex("nrrsrp90_1")));

        session.setNr1Rsrp85(c.getInt(c.getColumnIndex("nrrsrp85_1")));

        session.setNr1Rsrp80(c.getInt(c.getColumnIndex("nrrsrp80_1")));

        session.setNr1Rsrp0(c.getInt(c.getColumnIndex("nrrsrp0_1")));


        session.setCdma1Rssi110(c.getInt(c.getColumnIndex("cdmarssi110_1")));

        session.setCdma1Rssi105(c.getInt(c.getColumnIndex("cdmarssi105_1")));

        session.setCdma1Rssi100(c.getInt(c.getColumnIndex("cdmarssi100_1")));

        session.setCdma1Rssi95(c.getInt(c.getColumnIndex("cdmarssi95_1")));

        session.setCdma1Rssi90(c.getInt(c.getColumnIndex("cdmarssi90_1")));

        session.setCdma1Rssi85(c.getInt(c.getColumnIndex("cdmarssi85_1")));

        session.setCdma1Rssi80(c.getInt(c.getColumnIndex("cdmarssi80_1")));

        session.setCdma1Rssi75(c.getInt(c.getColumnIndex("cdmarssi75_1")));

        session.setCdma1Rssi70(c.getInt(c.getColumnIndex("cdmarssi70_1")));

        session.setCdma1Rssi0(c.getInt(c.getColumnIndex("cdmarssi0_1")));


        // The second SIM's block mirrors the first: the same columns with the _2 suffix, fed to
        // the setters ending in 2.
        session.setImei2(c.getString(c.getColumnIndex("imei_2")));

        session.setDevSw2(c.getString(c.getColumnIndex("devsw_2")));

        session.setSimOpName2(c.getString(c.getColumnIndex("simopname_2")));

        session.setSimOpCode2(c.getString(c.getColumnIndex("simopcode_2")));

        session.setSimSerial2(c.getString(c.getColumnIndex("simserial_2")));

        session.setImsi2(c.getString(c.getColumnIndex("imsi_2")));


        session.setNrRepNum2(c.getInt(c.getColumnIndex("nrrepnum_2")));

        session.setNsaNrRepNum2(c.getInt(c.getColumnIndex("nsanrrepnum_2")));

        session.setLteRepNum2(c.getInt(c.getColumnIndex("lterepnum_2")));

        session.setUmtsRepNum2(c.getInt(c.getColumnIndex("umtsrepnum_2")));

        session.setGsmRepNum2(c.getInt(c.getColumnIndex("gsmrepnum_2")));

        session.setCdmaRepNum2(c.getInt(c.getColumnIndex("cdmarepnum_2")));

        session.setUnknRepNum2(c.getInt(c.getColumnIndex("unknrepnum_2")));

        session.setGsm2Rssi110(c.getInt(c.getColumnIndex("gsmrssi110_2")));

        session.setGsm2Rssi105(c.getInt(c.getColumnIndex("gsmrssi105_2")));

        session.setGsm2Rssi100(c.getInt(c.getColumnIndex("gsmrssi100_2")));

        session.setGsm2Rssi95(c.getInt(c.getColumnIndex("gsmrssi95_2")));

        session.setGsm2Rssi90(c.getInt(c.getColumnIndex("gsmrssi90_2")));

        session.setGsm2Rssi85(c.getInt(c.getColumnIndex("gsmrssi85_2")));

        session.setGsm2Rssi80(c.getInt(c.getColumnIndex("gsmrssi80_2")));

        session.setGsm2Rssi75(c.getInt(c.getColumnIndex("gsmrssi75_2")));

        session.setGsm2Rssi70(c.getInt(c.getColumnIndex("gsmrssi70_2")));

        session.setGsm2Rssi0(c.getInt(c.getColumnIndex("gsmrssi0_2")));


        session.setUmts2Rssi110(c.getInt(c.getColumnIndex("umtsrssi110_2")));

        session.setUmts2Rssi105(c.getInt(c.getColumnIndex("umtsrssi105_2")));

        session.setUmts2Rssi100(c.getInt(c.getColumnIndex("umtsrssi100_2")));

        session.setUmts2Rssi95(c.getInt(c.getColumnIndex("umtsrssi95_2")));

        session.setUmts2Rssi90(c.getInt(c.getColumnIndex("umtsrssi90_2")));

        session.setUmts2Rssi85(c.getInt(c.getColumnIndex("umtsrssi85_2")));

        session.setUmts2Rssi80(c.getInt(c.getColumnIndex("umtsrssi80_2")));

        session.setUmts2Rssi75(c.getInt(c.getColumnIndex("umtsrssi75_2")));

        session.setUmts2Rssi70(c.getInt(c.getColumnIndex("umtsrssi70_2")));

        session.setUmts2Rssi0(c.getInt(c.getColumnIndex("umtsrssi0_2")));


        session.setLte2Rsrp120(c.getInt(c.getColumnIndex("ltersrp120_2")));

        session.setLte2Rsrp115(c.getInt(c.getColumnIndex("ltersrp115_2")));

        session.setLte2Rsrp110(c.getInt(c.getColumnIndex("ltersrp110_2")));

        session.setLte2Rsrp105(c.getInt(c.getColumnIndex("ltersrp105_2")));

        session.setLte2Rsrp100(c.getInt(c.getColumnIndex("ltersrp100_2")));

        session.setLte2Rsrp95(c.getInt(c.getColumnIndex("ltersrp95_2")));

        session.setLte2Rsrp90(c.getInt(c.getColumnIndex("ltersrp90_2")));

        session.setLte2Rsrp85(c.getInt(c.getColumnIndex("ltersrp85_2")));

        session.setLte2Rsrp80(c.getInt(c.getColumnIndex("ltersrp80_2")));

        session.setLte2Rsrp0(c.getInt(c.getColumnIndex("ltersrp0_2")));


        session.setNr2Rsrp120(c.getInt(c.getColumnIndex("nrrsrp120_2")));

        session.setNr2Rsrp115(c.getInt(c.getColumnIndex("nrrsrp115_2")));

        session.setNr2Rsrp110(c.getInt(c.getColumnIndex("nrrsrp110_2")));

        session.setNr2Rsrp105(c.getInt(c.getColumnIndex("nrrsrp105_2")));

        session.setNr2Rsrp100(c.getInt(c.getColumnIndex("nrrsrp100_2")));

        session.setNr2Rsrp95(c.getInt(c.getColumnIndex("nrrsrp95_2")));

        session.setNr2Rsrp90(c.getInt(c.getColumnIndex("nrrsrp90_2")));

        session.setNr2Rsrp85(c.getInt(c.getColumnIndex("nrrsrp85_2")));

        session.setNr2Rsrp80(c.getInt(c.getColumnIndex("nrrsrp80_2")));

        session.setNr2Rsrp0(c.getInt(c.getColumnIndex("nrrsrp0_2")));


        session.setCdma2Rssi110(c.getInt(c.getColumnIndex("cdmarssi110_2")));

        session.setCdma2Rssi105(c.getInt(c.getColumnIndex("cdmarssi105_2")));

        session.setCdma2Rssi100(c.getInt(c.getColumnIndex("cdmarssi100_2")));

        session.setCdma2Rssi95(c.getInt(c.getColumnIndex("cdmarssi95_2")));

        session.setCdma2Rssi90(c.getInt(c.getColumnIndex("cdmarssi90_2")));

        session.setCdma2Rssi85(c.getInt(c.getColumnIndex("cdmarssi85_2")));

        session.setCdma2Rssi80(c.getInt(c.getColumnIndex("cdmarssi80_2")));

        session.setCdma2Rssi75(c.getInt(c.getColumnIndex("cdmarssi75_2")));

        session.setCdma2Rssi70(c.getInt(c.getColumnIndex("cdmarssi70_2")));

        session.setCdma2Rssi0(c.getInt(c.getColumnIndex("cdmarssi0_2")));

        // The returned session carries both SIM blocks whether or not a second SIM was present,
        // because every column is read regardless of its value.
        return session;

    }

    /**
     * Copies the current cursor row into a Report, reading shared location fields and then two
     * mirrored per-SIM blocks. Column names must match getReportContentValues, because several
     * differ from their setter names.
     */
    public static synchronized Report getReportFromCursor(Cursor c) {

        Report report = new Report();

        // The report's _id is read first, so the object matches reports/<id> URIs.
        report.setId(c.getLong(c.getColumnIndex("_id")));

        // sessionid is stored as a plain long column, which ties the report to a session row.
        report.setSessionId(c.getLong(c.getColumnIndex("sessionid")));

        report.setReport(c.getInt(c.getColumnIndex("report")));

        report.setSysTime(c.getLong(c.getColumnIndex("systime")));

        report.setSlots(c.getInt(c.getColumnIndex("slots")));

        report.setGps(c.getInt(c.getColumnIndex("gps")));

        report.setAccur(c.getInt(c.getColumnIndex("accur")));

        // Latitude, longitude, altitude, speed and bearing are read as doubles with no empty
        // check.
        report.setLat(c.getDouble(c.getColumnIndex("lat")));

        report.setLong(c.getDouble(c.getColumnIndex("long")));

        report.setAltitude(c.getDouble(c.getColumnIndex("altitude")));

        report.setSpeed(c.getDouble(c.getColumnIndex("speed")));

        report.setBearing(c.getDouble(c.getColumnIndex("bearing")));


        // The first SIM's block starts here and runs through its neighbor list.
        report.setSimState1(c.getInt(c.getColumnIndex("simstate_1")));

        report.setServiceState1(c.getInt(c.getColumnIndex("servicestate_1")));

        report.setNrState1(c.getInt(c.getColumnIndex("nrstate_1")));

        report.setNetOpName1(c.getString(c.getColumnIndex("netopname_1")));

        report.setNetOpCode1(c.getString(c.getColumnIndex("netopcode_1")));

        report.setRoaming1(c.getInt(c.getColumnIndex("roaming_1")));

        report.setNetType1(c.getInt(c.getColumnIndex("nettype_1")));

        report.setCallState1(c.getInt(c.getColumnIndex("callstate_1")));

        report.setDataState1(c.getInt(c.getColumnIndex("datastate_1")));

        report.setDataAct1(c.getInt(c.getColumnIndex("dataact_1")));

        report.setDataRx1(c.getLong(c.getColumnIndex("datarx_1")));

        report.setDataTx1(c.getLong(c.getColumnIndex("datatx_1")));

        report.setNgsm1(c.getInt(c.getColumnIndex("ngsm_1")));

        report.setNumts1(c.getInt(c.getColumnIndex("numts_1")));

        report.setNlte1(c.getInt(c.getColumnIndex("nlte_1")));

        report.setNcdma1(c.getInt(c.getColumnIndex("ncdma_1")));

        report.setNnr1(c.getInt(c.getColumnIndex("nnr_1")));

        report.setNrssi1(c.getInt(c.getColumnIndex("nrssi_1")));

        report.setNstrong1(c.getInt(c.getColumnIndex("nstrong_1")));


        report.setTech1(c.getInt(c.getColumnIndex("tech_1")));

        report.setMcc1(c.getInt(c.getColumnIndex("mcc_1")));

        report.setMnc1(c.getInt(c.getColumnIndex("mnc_1")));

        report.setMncMaster1(c.getInt(c.getColumnIndex("mncmaster_1")));

        report.setLacTac1(c.getInt(c.getColumnIndex("lactac_1")));

        report.setNodeId1(c.getInt(c.getColumnIndex("nodeid_1")));

        report.setCid1(c.getInt(c.getColumnIndex("cid_1")));

        report.setBsicPscPci1(c.getInt(c.getColumnIndex("bsicpscpci_1")));


        report.setNrTac1(c.getInt(c.getColumnIndex("nrtac_1")));

        // The NR cell identity is read as a long, while the other cell identifiers in this block
        // are read as ints.
        report.setNrNci1(c.getLong(c.getColumnIndex("nrnci_1")));

        report.setNrPci1(c.getInt(c.getColumnIndex("nrpci_1")));

        report.setNrArfcn1(c.getInt(c.getColumnIndex("nrarfcn_1")));

        report.setRssi1(c.getInt(c.getColumnIndex("rssi_1")));

        report.setRsrq1(c.getInt(c.getColumnIndex("rsrq_1")));

        report.setRssiEv1(c.getInt(c.getColumnIndex("rssiev_1")));

        // The setter and column names differ here: setEcIoEv1 is paired with the column ecio_1,
        // matching the same pairing in getReportContentValues.
        report.setEcIoEv1(c.getInt(c.getColumnIndex("ecio_1")));

        report.setRssnr1(c.getInt(c.getColumnIndex("rssnr_1")));

        // The SS and CSI setters map onto columns with an "nr" prefix, such as nrssrsrp_1, the
        // same names used when writing.
        report.setSsRsrp1(c.getInt(c.getColumnIndex("nrssrsrp_1")));

        report.setSsRsrq1(c.getInt(c.getColumnIndex("nrssrsrq_1")));

        report.setSsSinr1(c.getInt(c.getColumnIndex("nrsssinr_1")));

        report.setCsiRsrp1(c.getInt(c.getColumnIndex("nrcsirsrp_1")));

        report.setCsiRsrq1(c.getInt(c.getColumnIndex("nrcsirsrq_1")));

        report.setCsiSinr1(c.getInt(c.getColumnIndex("nrcsisinr_1")));

        report.setSlev1(c.getInt(c.getColumnIndex("slev_1")));

        report.setTa1(c.getInt(c.getColumnIndex("ta_1")));

        report.setBand1(c.getString(c.getColumnIndex("band_1")));

        report.setNrBand1(c.getString(c.getColumnIndex("nrband_1")));

        report.setArfcn1(c.getInt(c.getColumnIndex("arfcn_1")));

        report.setBw1(c.getInt(c.getColumnIndex("bw_1")));

        // The carrier bandwidth list is stored as one text column and is parsed back into an int
        // array by decodeBws.
        report.setCaChBws1(decodeBws(c, 1));

        // The neighbors column is copied as stored text with no parsing.
        report.setNeighbors1(c.getString(c.getColumnIndex("neighbors_1")));


        // The second SIM's block mirrors the first with _2 columns.
        report.setSimState2(c.getInt(c.getColumnIndex("simstate_2")));

        report.setServiceState2(c.getInt(c.getColumnIndex("servicestate_2")));

        report.setNrState2(c.getInt(c.getColumnIndex("nrstate_2")));

        report.setNetOpName2(c.getString(c.getColumnIndex("netopname_2")));

        report.setNetOpCode2(c.getString(c.getColumnIndex("netopcode_2")));

        report.setRoaming2(c.getInt(c.getColumnIndex("roaming_2")));

        report.setNetType2(c.getInt(c.getColumnIndex("nettype_2")));

        report.setCallState2(c.getInt(c.getColumnIndex("callstate_2")));

        report.setDataState2(c.getInt(c.getColumnIndex("datastate_2")));

        report.setDataAct2(c.getInt(c.getColumnIndex("dataact_2")));

        report.setDataRx2(c.getLong(c.getColumnIndex("datarx_2")));

        report.setDataTx2(c.getLong(c.getColumnIndex("datatx_2")));

        report.setNgsm2(c.getInt(c.getColumnIndex("ngsm_2")));

        report.setNumts2(c.getInt(c.getColumnIndex("numts_2")));

        report.setNlte2(c.getInt(c.getColumnIndex("nlte_2")));

        report.setNcdma2(c.getInt(c.getColumnIndex("ncdma_2")));

        report.setNnr2(c.getInt(c.getColumnIndex("nnr_2")));

        report.setNrssi2(c.getInt(c.getColumnIndex("nrssi_2")));

        report.setNstrong2(c.getInt(c.getColumnIndex("nstrong_2")));


        report.setTech2(c.getInt(c.getColumnIndex("tech_2")));

        report.setMcc2(c.getInt(c.getColumnIndex("mcc_2")));

        report.setMnc2(c.getInt(c.getColumnIndex("mnc_2")));

        report.setMncMaster2(c.getInt(c.getColumnIndex("mncmaster_2")));

        report.setLacTac2(c.getInt(c.getColumnIndex("lactac_2")));

        report.setNodeId2(c.getInt(c.getColumnIndex("nodeid_2")));

        report.setCid2(c.getInt(c.getColumnIndex("cid_2")));

        report.setBsicPscPci2(c.getInt(c.getColumnIndex("bsicpscpci_2")));

        report.setNrTac2(c.getInt(c.getColumnIndex("nrtac_2")));

        report.setNrNci2(c.getLong(c.getColumnIndex("nrnci_2")));

        report.setNrPci2(c.getInt(c.getColumnIndex("nrpci_2")));

        report.setNrArfcn2(c.getInt(c.getColumnIndex("nrarfcn_2")));

        report.setRssi2(c.getInt(c.getColumnIndex("rssi_2")));

        report.setRsrq2(c.getInt(c.getColumnIndex("rsrq_2")));

        report.setRssiEv2(c.getInt(c.getColumnIndex("rssiev_2")));

        report.setEcIoEv2(c.getInt(c.getColumnIndex("ecio_2")));

        report.setRssnr2(c.getInt(c.getColumnIndex("rssnr_2")));

        report.setSsRsrp2(c.getInt(c.getColumnIndex("nrssrsrp_2")));

        report.setSsRsrq2(c.getInt(c.getColumnIndex("nrssrsrq_2")));

        report.setSsSinr2(c.getInt(c.getColumnIndex("nrsssinr_2")));

        report.setCsiRsrp2(c.getInt(c.getColumnIndex("nrcsirsrp_2")));

        report.setCsiRsrq2(c.getInt(c.getColumnIndex("nrcsirsrq_2")));

        report.setCsiSinr2(c.getInt(c.getColumnIndex("nrcsisinr_2")));


        report.setSlev2(c.getInt(c.getColumnIndex("slev_2")));

        report.setTa2(c.getInt(c.getColumnIndex("ta_2")));

        report.setBand2(c.getString(c.getColumnIndex("band_2")));

        report.setNrBand2(c.getString(c.getColumnIndex("nrband_2")));

        report.setArfcn2(c.getInt(c.getColumnIndex("arfcn_2")));

        report.setBw2(c.getInt(c.getColumnIndex("bw_2")));

        // The second SIM's bandwidth list goes through the same decoder with SIM number 2.
        report.setCaChBws2(decodeBws(c, 2));

        report.setNeighbors2(c.getString(c.getColumnIndex("neighbors_2")));

        // No column is checked for emptiness, so the report holds whatever the cursor returns for
        // NULL values.
        return report;

    }

    /**
     * Parses a colon-separated bandwidth list from bwlist_1 or bwlist_2 into an int array, one
     * entry per part, with UNDEFINED for parts that are empty or not numbers.
     */
    private static int[] decodeBws(Cursor c, int simNum) {

        String bws_String;

        // Any SIM number other than 1 selects the second SIM's column.
        if (simNum == 1) {
            bws_String = c.getString(c.getColumnIndex("bwlist_1"));
        } else {
            bws_String = c.getString(c.getColumnIndex("bwlist_2"));
        }

        // SQL NULL gives an empty array, so callers never receive null.
        if (bws_String != null) {

            // String.split drops trailing empty parts but keeps leading and middle ones. For
            // example, "20:10:" gives {"20","10"}, "20::5" gives {"20","","5"}, and "" gives one
            // empty part.
            String[] array = bws_String.split(":");
            int val;

            // One slot per part, so the output length always equals the number of split parts.
            int[] out = new int[array.length];

            for (int i = 0; i < array.length; i++) {
                // Example: "20::x:5" gives {20,-1,-1,5}, because the empty part and the text "x"
                // each become UNDEFINED.
                if (!array[i].isEmpty()) {
                    try {
                        val = Integer.parseInt(array[i]);
                    } catch (NumberFormatException ex) {
                        // A bad part does not stop the loop. Its stack trace is printed and the
                        // remaining parts are still parsed.
                        ex.printStackTrace();
                        val = ReportsContentProvider.UNDEFINED;
                    }
                } else {
                    val = ReportsContentProvider.UNDEFINED;
                }

                out[i] = val;
            }
            return out;

        } else {
            // Only a NULL column reaches this branch. Empty text goes through split and yields
            // {-1}.
            return new int[0];
        }

    }

    /**
     * Builds the values for a sessions row from a Session. Missing strings become "-1", zero
     * times, ids and coordinates become -1, and counters are copied as they are. No _id is put, so
     * insert lets SQLite choose it and update keeps the existing one.
     */
    public static synchronized ContentValues getSessionContentValues(Session sessionRecord) {

        ContentValues values = new ContentValues();

        // A null name is stored as the text "-1", so getSessionFromCursor reads back "-1" rather
        // than null.
        values.put("sessionname", sessionRecord.getSessionName() == null ? Integer.toString(ReportsContentProvider.UNDEFINED) : sessionRecord.getSessionName());

        // A zero start time is stored as -1. For example, 0 becomes -1, while a positive time such
        // as 1000 is stored unchanged.
        values.put("starttime", sessionRecord.getStartTime() == 0 ? -1 : sessionRecord.getStartTime());

        values.put("stoptime", sessionRecord.getStopTime() == 0 ? -1 : sessionRecord.getStopTime());

        values.put("slots", sessionRecord.getSlots());

        // The active flag, like the counters below, ends up holding the getter's value in every
        // case.
        values.put("active", sessionRecord.getActive() == 0 ? 0 : sessionRecord.getActive());

        // Coordinate bounds of exactly 0.0 are stored as -1.0. A real bound of 0.0 therefore reads
        // back as -1.0, and any other value, such as 55.7, is kept.
        values.put("latmin", sessionRecord.getLatMin() == 0 ? -1.0 : sessionRecord.getLatMin());

        values.put("latmax", sessionRecord.getLatMax() == 0 ? -1.0 : sessionRecord.getLatMax());

        values.put("longmin", sessionRecord.getLongMin() == 0 ? -1.0 : sessionRecord.getLongMin());

        values.put("longmax", sessionRecord.getLongMax() == 0 ? -1.0 : sessionRecord.getLongMax());

        values.put("androidver", sessionRecord.getAndroidVer() == null ? Integer.toString(ReportsContentProvider.UNDEFINED) : sessionRecord.getAndroidVer());

        values.put("devname", sessionRecord.getDevName() == null ? Integer.toString(ReportsContentProvider.UNDEFINED) : sessionRecord.getDevName());

        // Report id bounds follow the same rule as times: 0 becomes -1, and any other id is
        // stored.
        values.put("startrepid", sessionRecord.getStartRepId() == 0 ? -1 : sessionRecord.getStartRepId());

        values.put("stoprepid", sessionRecord.getStopRepId() == 0 ? -1 : sessionRecord.getStopRepId());


        // The first SIM's identity strings each use the "-1" text for null.
        values.put("imei_1", sessionRecord.getImei1() == null ? Integer.toString(ReportsContentProvider.UNDEFINED) : sessionRecord.getImei1());

        values.put("devsw_1", sessionRecord.getDevSw1() == null ? Integer.toString(ReportsContentProvider.UNDEFINED) : sessionRecord.getDevSw1());

        values.put("simopname_1", sessionRecord.getSimOpName1() == null ? Integer.toString(ReportsContentProvider.UNDEFINED) : sessionRecord.getSimOpName1());

        values.put("simopcode_1", sessionRecord.getSimOpCode1() == null ? Integer.toString(ReportsContentProvider.UNDEFINED) : sessionRecord.getSimOpCode1());

        values.put("simserial_1", sessionRecord.getSimSerial1() == null ? Integer.toString(ReportsContentProvider.UNDEFINED) : sessionRecord.getSimSerial1());

        values.put("imsi_1", sessionRecord.getImsi1() == null ? Integer.toString(ReportsContentProvider.UNDEFINED) : sessionRecord.getImsi1());

        // Puts go into a map keyed by column name, so their order does not matter. Here
        // nsanrrepnum_1 comes before nrrepnum_1, the reverse of the order they are read in.
        values.put("nsanrrepnum_1", sessionRecord.getNsaNrRepNum1() == 0 ? 0 : sessionRecord.getNsaNrRepNum1());

        values.put("nrrepnum_1", sessionRecord.getNrRepNum1() == 0 ? 0 : sessionRecord.getNrRepNum1());
        
        values.put("lterepnum_1", sessionRecord.getLteRepNum1() == 0 ? 0 : sessionRecord.getLteRepNum1());

        values.put("umtsrepnum_1", sessionRecord.getUmtsRepNum1() == 0 ? 0 : sessionRecord.getUmtsRepNum1());

        values.put("gsmrepnum_1", sessionRecord.getGsmRepNum1() == 0 ? 0 : sessionRecord.getGsmRepNum1());

        values.put("cdmarepnum_1", sessionRecord.getCdmaRepNum1() == 0 ? 0 : sessionRecord.getCdmaRepNum1());

        values.put("unknrepnum_1", sessionRecord.getUnknRepNum1() == 0 ? 0 : sessionRecord.getUnknRepNum1());


        // Histogram buckets are stored as the getter gives them. Each key must match the name read
        // in getSessionFromCursor.
        values.put("gsmrssi110_1", sessionRecord.getGsm1Rssi110() == 0 ? 0 : sessionRecord.getGsm1Rssi110());

        values.put("gsmrssi105_1", sessionRecord.getGsm1Rssi105() == 0 ? 0 : sessionRecord.getGsm1Rssi105());

        values.put("gsmrssi100_1", sessionRecord.getGsm1Rssi100() == 0 ? 0 : sessionRecord.getGsm1Rssi100());

        values.put("gsmrssi95_1", sessionRecord.getGsm1Rssi95() == 0 ? 0 : sessionRecord.getGsm1Rssi95());

        values.put("gsmrssi90_1", sessionRecord.getGsm1Rssi90() == 0 ? 0 : sessionRecord.getGsm1Rssi90());

        values.put("gsmrssi85_1", sessionRecord.getGsm1Rssi85() == 0 ? 0 : sessionRecord.getGsm1Rssi85());

        values.put("gsmrssi80_1", sessionRecord.getGsm1Rssi80() == 0 ? 0 : sessionRecord.getGsm1Rssi80());

        values.put("gsmrssi75_1", sessionRecord.getGsm1Rssi75() == 0 ? 0 : sessionRecord.getGsm1Rssi75());

        values.put("gsmrssi70_1", sessionRecord.getGsm1Rssi70() == 0 ? 0 : sessionRecord.getGsm1Rssi70());

        values.put("gsmrssi0_1", sessionRecord.getGsm1Rssi0() == 0 ? 0 : sessionRecord.getGsm1Rssi0());

        values.put("umtsrssi110_1", sessionRecord.getUmts1Rssi110() == 0 ? 0 : sessionRecord.getUmts1Rssi110());

        values.put("umtsrssi105_1", sessionRecord.getUmts1Rssi105() == 0 ? 0 : sessionRecord.getUmts1Rssi105());

        values.put("umtsrssi100_1", sessionRecord.getUmts1Rssi100() == 0 ? 0 : sessionRecord.getUmts1Rssi100());

        values.put("umtsrssi95_1", sessionRecord.getUmts1Rssi95() == 0 ? 0 : sessionRecord.getUmts1Rssi95());

        values.put("umtsrssi90_1", sessionRecord.getUmts1Rssi90() == 0 ? 0 : sessionRecord.getUmts1Rssi90());

        values.put("umtsrssi85_1", sessionRecord.getUmts1Rssi85() == 0 ? 0 : sessionRecord.getUmts1Rssi85());

        values.put("umtsrssi80_1", sessionRecord.getUmts1Rssi80() == 0 ? 0 : sessionRecord.getUmts1Rssi80());

        values.put("umtsrssi75_1", sessionRecord.getUmts1Rssi75() == 0 ? 0 : sessionRecord.getUmts1Rssi75());

        values.put("umtsrssi70_1", sessionRecord.getUmts1Rssi70() == 0 ? 0 : sessionRecord.getUmts1Rssi70());

        values.put("umtsrssi0_1", sessionRecord.getUmts1Rssi0() == 0 ? 0 : sessionRecord.getUmts1Rssi0());


        values.put("ltersrp120_1", sessionRecord.getLte1Rsrp120() == 0 ? 0 : sessionRecord.getLte1Rsrp120());

        values.put("ltersrp115_1", sessionRecord.getLte1Rsrp115() == 0 ? 0 : sessionRecord.getLte1Rsrp115());

        values.put("ltersrp110_1", sessionRecord.getLte1Rsrp110() == 0 ? 0 : sessionRecord.getLte1Rsrp110());

        values.put("ltersrp105_1", sessionRecord.getLte1Rsrp105() == 0 ? 0 : sessionRecord.getLte1Rsrp105());

        values.put("ltersrp100_1", sessionRecord.getLte1Rsrp100() == 0 ? 0 : sessionRecord.getLte1Rsrp100());

        values.put("ltersrp95_1", sessionRecord.getLte1Rsrp95() == 0 ? 0 : sessionRecord.getLte1Rsrp95());

        values.put("ltersrp90_1", sessionRecord.getLte1Rsrp90() == 0 ? 0 : sessionRecord.getLte1Rsrp90());

        values.put("ltersrp85_1", sessionRecord.getLte1Rsrp85() == 0 ? 0 : sessionRecord.getLte1Rsrp85());

        values.put("ltersrp80_1", sessionRecord.getLte1Rsrp80() == 0 ? 0 : sessionRecord.getLte1Rsrp80());

        values.put("ltersrp0_1", sessionRecord.getLte1Rsrp0() == 0 ? 0 : sessionRecord.getLte1Rsrp0());


        values.put("nrrsrp120_1", sessionRecord.getNr1Rsrp120() == 0 ? 0 : sessionRecord.getNr1Rsrp120());

        values.put("nrrsrp115_1", sessionRecord.getNr1Rsrp115() == 0 ? 0 : sessionRecord.getNr1Rsrp115());

        values.put("nrrsrp110_1", sessionRecord.getNr1Rsrp110() == 0 ? 0 : sessionRecord.getNr1Rsrp110());

        values.put("nrrsrp105_1", sessionRecord.getNr1Rsrp105() == 0 ? 0 : sessionRecord.getNr1Rsrp105());

        values.put("nrrsrp100_1", sessionRecord.getNr1Rsrp100() == 0 ? 0 : sessionRecord.getNr1Rsrp100());

        values.put("nrrsrp95_1", sessionRecord.getNr1Rsrp95() == 0 ? 0 : sessionRecord.getNr1Rsrp95());

        values.put("nrrsrp90_1", sessionRecord.getNr1Rsrp90() == 0 ? 0 : sessionRecord.getNr1Rsrp90());

        values.put("nrrsrp85_1", sessionRecord.getNr1Rsrp85() == 0 ? 0 : sessionRecord.getNr1Rsrp85());

        values.put("nrrsrp80_1", sessionRecord.getNr1Rsrp80() == 0 ? 0 : sessionRecord.getNr1Rsrp80());

        values.put("nrrsrp0_1", sessionRecord.getNr1Rsrp0() == 0 ? 0 : sessionRecord.getNr1Rsrp0());


        values.put("cdmarssi110_1", sessionRecord.getCdma1Rssi110() == 0 ? 0 : sessionRecord.getCdma1Rssi110());

        values.put("cdmarssi105_1", sessionRecord.getCdma1Rssi105() == 0 ? 0 : sessionRecord.getCdma1Rssi105());

        values.put("cdmarssi100_1", sessionRecord.getCdma1Rssi100() == 0 ? 0 : sessionRecord.getCdma1Rssi100());

        values.put("cdmarssi95_1", sessionRecord.getCdma1Rssi95() == 0 ? 0 : sessionRecord.getCdma1Rssi95());

        values.put("cdmarssi90_1", sessionRecord.getCdma1Rssi90() == 0 ? 0 : sessionRecord.getCdma1Rssi90());

        values.put("cdmarssi85_1", sessionRecord.getCdma1Rssi85() == 0 ? 0 : sessionRecord.getCdma1Rssi85());

        values.put("cdmarssi80_1", sessionRecord.getCdma1Rssi80() == 0 ? 0 : sessionRecord.getCdma1Rssi80());

        values.put("cdmarssi75_1", sessionRecord.getCdma1Rssi75() == 0 ? 0 : sessionRecord.getCdma1Rssi75());

        values.put("cdmarssi70_1", sessionRecord.getCdma1Rssi70() == 0 ? 0 : sessionRecord.getCdma1Rssi70());

        values.put("cdmarssi0_1", sessionRecord.getCdma1Rssi0() == 0 ? 0 : sessionRecord.getCdma1Rssi0());


        // The second SIM uses the same null-to-"-1" rule with the _2 columns.
        values.put("imei_2", sessionRecord.getImei2() == null ? Integer.toString(ReportsContentProvider.UNDEFINED) : sessionRecord.getImei2());

        values.put("devsw_2", sessionRecord.getDevSw2() == null ? Integer.toString(ReportsContentProvider.UNDEFINED) : sessionRecord.getDevSw2());

        values.put("simopname_2", sessionRecord.getSimOpName2() == null ? Integer.toString(ReportsContentProvider.UNDEFINED) : sessionRecord.getSimOpName2());

        values.put("simopcode_2", sessionRecord.getSimOpCode2() == null ? Integer.toString(ReportsContentProvider.UNDEFINED) : sessionRecord.getSimOpCode2());

        values.put("simserial_2", sessionRecord.getSimSerial2() == null ? Integer.toString(ReportsContentProvider.UNDEFINED) : sessionRecord.getSimSerial2());

        values.put("imsi_2", sessionRecord.getImsi2() == null ? Integer.toString(ReportsContentProvider.UNDEFINED) : sessionRecord.getImsi2());

        values.put("nsanrrepnum_2", sessionRecord.getNsaNrRepNum2() == 0 ? 0 : sessionRecord.getNsaNrRepNum2());

        values.put("nrrepnum_2", sessionRecord.getNrRepNum2() == 0 ? 0 : sessionRecord.getNrRepNum2());

        values.put("lterepnum_2", sessionRecord.getLteRepNum2() == 0 ? 0 : sessionRecord.getLteRepNum2());

        values.put("umtsrepnum_2", sessionRecord.getUmtsRepNum2() == 0 ? 0 : sessionRecord.getUmtsRepNum2());

        values.put("gsmrepnum_2", sessionRecord.getGsmRepNum2() == 0 ? 0 : sessionRecord.getGsmRepNum2());

        values.put("cdmarepnum_2", sessionRecord.getCdmaRepNum2() == 0 ? 0 : sessionRecord.getCdmaRepNum2());

        values.put("unknrepnum_2", sessionRecord.getUnknRepNum2() == 0 ? 0 : sessionRecord.getUnknRepNum2());


        values.put("gsmrssi110_2", sessionRecord.getGsm2Rssi110() == 0 ? 0 : sessionRecord.getGsm2Rssi110());

        values.put("gsmrssi105_2", sessionRecord.getGsm2Rssi105() == 0 ? 0 : sessionRecord.getGsm2Rssi105());

        values.put("gsmrssi100_2", sessionRecord.getGsm2Rssi100() == 0 ? 0 : sessionRecord.getGsm2Rssi100());

        values.put("gsmrssi95_2", sessionRecord.getGsm2Rssi95() == 0 ? 0 : sessionRecord.getGsm2Rssi95());

        values.put("gsmrssi90_2", sessionRecord.getGsm2Rssi90() == 0 ? 0 : sessionRecord.getGsm2Rssi90());

        values.put("gsmrssi85_2", sessionRecord.getGsm2Rssi85() == 0 ? 0 : sessionRecord.getGsm2Rssi85());

        values.put("gsmrssi80_2", sessionRecord.getGsm2Rssi80() == 0 ? 0 : sessionRecord.getGsm2Rssi80());

        values.put("gsmrssi75_2", sessionRecord.getGsm2Rssi75() == 0 ? 0 : sessionRecord.getGsm2Rssi75());

        values.put("gsmrssi70_2", sessionRecord.getGsm2Rssi70() == 0 ? 0 : sessionRecord.getGsm2Rssi70());

        values.put("gsmrssi0_2", sessionRecord.getGsm2Rssi0() == 0 ? 0 : sessionRecord.getGsm2Rssi0());

        values.put("umtsrssi110_2", sessionRecord.getUmts2Rssi110() == 0 ? 0 : sessionRecord.getUmts2Rssi110());

        values.put("umtsrssi105_2", sessionRecord.getUmts2Rssi105() == 0 ? 0 : sessionRecord.getUmts2Rssi105());

        values.put("umtsrssi100_2", sessionRecord.getUmts2Rssi100() == 0 ? 0 : sessionRecord.getUmts2Rssi100());

        values.put("umtsrssi95_2", sessionRecord.getUmts2Rssi95() == 0 ? 0 : sessionRecord.getUmts2Rssi95());

        values.put("umtsrssi90_2", sessionRecord.getUmts2Rssi90() == 0 ? 0 : sessionRecord.getUmts2Rssi90());

        values.put("umtsrssi85_2", sessionRecord.getUmts2Rssi85() == 0 ? 0 : sessionRecord.getUmts2Rssi85());

        values.put("umtsrssi80_2", sessionRecord.getUmts2Rssi80() == 0 ? 0 : sessionRecord.getUmts2Rssi80());

        values.put("umtsrssi75_2", sessionRecord.getUmts2Rssi75() == 0 ? 0 : sessionRecord.getUmts2Rssi75());

        values.put("umtsrssi70_2", sessionRecord.getUmts2Rssi70() == 0 ? 0 : sessionRecord.getUmts2Rssi70());

        values.put("umtsrssi0_2", sessionRecord.getUmts2Rssi0() == 0 ? 0 : sessionRecord.getUmts2Rssi0());


        values.put("ltersrp120_2", sessionRecord.getLte2Rsrp120() == 0 ? 0 : sessionRecord.getLte2Rsrp120());

        values.put("ltersrp115_2", sessionRecord.getLte2Rsrp115() == 0 ? 0 : sessionRecord.getLte2Rsrp115());

        values.put("ltersrp110_2", sessionRecord.getLte2Rsrp110() == 0 ? 0 : sessionRecord.getLte2Rsrp110());

        values.put("ltersrp105_2", sessionRecord.getLte2Rsrp105() == 0 ? 0 : sessionRecord.getLte2Rsrp105());

        values.put("ltersrp100_2", sessionRecord.getLte2Rsrp100() == 0 ? 0 : sessionRecord.getLte2Rsrp100());

        values.put("ltersrp95_2", sessionRecord.getLte2Rsrp95() == 0 ? 0 : sessionRecord.getLte2Rsrp95());

        values.put("ltersrp90_2", sessionRecord.getLte2Rsrp90() == 0 ? 0 : sessionRecord.getLte2Rsrp90());

        values.put("ltersrp85_2", sessionRecord.getLte2Rsrp85() == 0 ? 0 : sessionRecord.getLte2Rsrp85());

        values.put("ltersrp80_2", sessionRecord.getLte2Rsrp80() == 0 ? 0 : sessionRecord.getLte2Rsrp80());

        values.put("ltersrp0_2", sessionRecord.getLte2Rsrp0() == 0 ? 0 : sessionRecord.getLte2Rsrp0());


        values.put("nrrsrp120_2", sessionRecord.getNr2Rsrp120() == 0 ? 0 : sessionRecord.getNr2Rsrp120());

        values.put("nrrsrp115_2", sessionRecord.getNr2Rsrp115() == 0 ? 0 : sessionRecord.getNr2Rsrp115());

        values.put("nrrsrp110_2", sessionRecord.getNr2Rsrp110() == 0 ? 0 : sessionRecord.getNr2Rsrp110());

        values.put("nrrsrp105_2", sessionRecord.getNr2Rsrp105() == 0 ? 0 : sessionRecord.getNr2Rsrp105());

        values.put("nrrsrp100_2", sessionRecord.getNr2Rsrp100() == 0 ? 0 : sessionRecord.getNr2Rsrp100());

        values.put("nrrsrp95_2", sessionRecord.getNr2Rsrp95() == 0 ? 0 : sessionRecord.getNr2Rsrp95());

        values.put("nrrsrp90_2", sessionRecord.getNr2Rsrp90() == 0 ? 0 : sessionRecord.getNr2Rsrp90());

        values.put("nrrsrp85_2", sessionRecord.getNr2Rsrp85() == 0 ? 0 : sessionRecord.getNr2Rsrp85());

        values.put("nrrsrp80_2", sessionRecord.getNr2Rsrp80() == 0 ? 0 : sessionRecord.getNr2Rsrp80());

        values.put("nrrsrp0_2", sessionRecord.getNr2Rsrp0() == 0 ? 0 : sessionRecord.getNr2Rsrp0());


        values.put("cdmarssi110_2", sessionRecord.getCdma2Rssi110() == 0 ? 0 : sessionRecord.getCdma2Rssi110());

        values.put("cdmarssi105_2", sessionRecord.getCdma2Rssi105() == 0 ? 0 : sessionRecord.getCdma2Rssi105());

        values.put("cdmarssi100_2", sessionRecord.getCdma2Rssi100() == 0 ? 0 : sessionRecord.getCdma2Rssi100());

        values.put("cdmarssi95_2", sessionRecord.getCdma2Rssi95() == 0 ? 0 : sessionRecord.getCdma2Rssi95());

        values.put("cdmarssi90_2", sessionRecord.getCdma2Rssi90() == 0 ? 0 : sessionRecord.getCdma2Rssi90());

        values.put("cdmarssi85_2", sessionRecord.getCdma2Rssi85() == 0 ? 0 : sessionRecord.getCdma2Rssi85());

        values.put("cdmarssi80_2", sessionRecord.getCdma2Rssi80() == 0 ? 0 : sessionRecord.getCdma2Rssi80());

        values.put("cdmarssi75_2", sessionRecord.getCdma2Rssi75() == 0 ? 0 : sessionRecord.getCdma2Rssi75());

        values.put("cdmarssi70_2", sessionRecord.getCdma2Rssi70() == 0 ? 0 : sessionRecord.getCdma2Rssi70());

        values.put("cdmarssi0_2", sessionRecord.getCdma2Rssi0() == 0 ? 0 : sessionRecord.getCdma2Rssi0());


        // The map holds one entry per session data column, which is why an update with it rewrites
        // every field of the row.
        return values;

    }

    /**
     * Builds the values for a reports row from a Report, copying every getter with no substitution
     * except the bandwidth arrays, which are joined into text. No _id is included.
     */
    public static synchronized ContentValues getReportContentValues(Report reportRecord) {

        ContentValues values = new ContentValues();

        // The session id is stored as given, so the caller must set it before the row is inserted.
        values.put("sessionid", reportRecord.getSessionId());

        values.put("report", reportRecord.getReport());

        values.put("systime", reportRecord.getSysTime());

        values.put("slots", reportRecord.getSlots());

        values.put("gps", reportRecord.getGps());

        values.put("accur", reportRecord.getAccur());

        values.put("lat", reportRecord.getLat());

        values.put("long", reportRecord.getLong());

        values.put("altitude", reportRecord.getAltitude());

        values.put("speed", reportRecord.getSpeed());

        values.put("bearing", reportRecord.getBearing());


        values.put("simstate_1", reportRecord.getSimState1());

        values.put("servicestate_1", reportRecord.getServiceState1());

        values.put("nrstate_1", reportRecord.getNrState1());

        // String getters are put as they are. A null name is stored as SQL NULL, unlike the "-1"
        // text used for sessions.
        values.put("netopname_1", reportRecord.getNetOpName1());

        values.put("netopcode_1", reportRecord.getNetOpCode1());

        values.put("roaming_1", reportRecord.getRoaming1());

        values.put("nettype_1", reportRecord.getNetType1());

        values.put("callstate_1", reportRecord.getCallState1());

        values.put("datastate_1", reportRecord.getDataState1());

        values.put("dataact_1", reportRecord.getDataAct1());

        values.put("datarx_1", reportRecord.getDataRx1());

        values.put("datatx_1", reportRecord.getDataTx1());

        values.put("ngsm_1", reportRecord.getNgsm1());

        values.put("numts_1", reportRecord.getNumts1());

        values.put("nlte_1", reportRecord.getNlte1());

        values.put("ncdma_1", reportRecord.getNcdma1());

        values.put("nnr_1", reportRecord.getNnr1());

        values.put("nrssi_1", reportRecord.getNrssi1());

        values.put("nstrong_1", reportRecord.getNstrong1());

        values.put("tech_1", reportRecord.getTech1());

        values.put("mcc_1", reportRecord.getMcc1());

        values.put("mnc_1", reportRecord.getMnc1());

        values.put("mncmaster_1", reportRecord.getMncMaster1());

        values.put("lactac_1", reportRecord.getLacTac1());

        values.put("nodeid_1", reportRecord.getNodeId1());

        values.put("cid_1", reportRecord.getCid1());

        values.put("bsicpscpci_1", reportRecord.getBsicPscPci1());

        values.put("nrtac_1", reportRecord.getNrTac1());

        // The NR cell identity is put from the long getter, and getReportFromCursor reads it back
        // with getLong.
        values.put("nrnci_1", reportRecord.getNrNci1());

        values.put("nrpci_1", reportRecord.getNrPci1());

        values.put("nrarfcn_1", reportRecord.getNrArfcn1());

        values.put("rssi_1", reportRecord.getRssi1());

        values.put("rsrq_1", reportRecord.getRsrq1());

        values.put("rssiev_1", reportRecord.getRssiEv1());

        // The column ecio_1 takes getEcIoEv1, the reverse of the pairing in
        // getReportContentValues' reader.
        values.put("ecio_1", reportRecord.getEcIoEv1());

        values.put("rssnr_1", reportRecord.getRssnr1());

        values.put("nrssrsrp_1", reportRecord.getSsRsrp1());

        values.put("nrssrsrq_1", reportRecord.getSsRsrq1());

        values.put("nrsssinr_1", reportRecord.getSsSinr1());

        values.put("nrcsirsrp_1", reportRecord.getCsiRsrp1());

        values.put("nrcsirsrq_1", reportRecord.getCsiRsrq1());

        values.put("nrcsisinr_1", reportRecord.getCsiSinr1());

        values.put("slev_1", reportRecord.getSlev1());

        values.put("ta_1", reportRecord.getTa1());

        values.put("band_1", reportRecord.getBand1());

        values.put("nrband_1", reportRecord.getNrBand1());

        values.put("arfcn_1", reportRecord.getArfcn1());

        values.put("bw_1", reportRecord.getBw1());

        // The bandwidth array becomes one colon-joined string, which decodeBws splits again when
        // the row is read.
        values.put("bwlist_1", encodeBws(reportRecord, 1));

        values.put("neighbors_1", reportRecord.getNeighbors1());


        // The second SIM's columns mirror the first's with the _2 suffix.
        values.put("simstate_2", reportRecord.getSimState2());

        // nrstate_2 is put before servicestate_2. The order has no effect because ContentValues is
        // keyed by name.
        values.put("nrstate_2", reportRecord.getNrState2());

        values.put("servicestate_2", reportRecord.getServiceState2());

        values.put("netopname_2", reportRecord.getNetOpName2());

        values.put("netopcode_2", reportRecord.getNetOpCode2());

        values.put("roaming_2", reportRecord.getRoaming2());

        values.put("nettype_2", reportRecord.getNetType2());

        values.put("callstate_2", reportRecord.getCallState2());

        values.put("datastate_2", reportRecord.getDataState2());

        values.put("dataact_2", reportRecord.getDataAct2());

        values.put("datarx_2", reportRecord.getDataRx2());

        values.put("datatx_2", reportRecord.getDataTx2());

        values.put("ngsm_2", reportRecord.getNgsm2());

        values.put("numts_2", reportRecord.getNumts2());

        values.put("nlte_2", reportRecord.getNlte2());

        values.put("ncdma_2", reportRecord.getNcdma2());

        values.put("nnr_2", reportRecord.getNnr2());

        values.put("nrssi_2", reportRecord.getNrssi2());

        values.put("nstrong_2", reportRecord.getNstrong2());

        values.put("tech_2", reportRecord.getTech2());

        values.put("mcc_2", reportRecord.getMcc2());

        values.put("mnc_2", reportRecord.getMnc2());

        values.put("mncmaster_2", reportRecord.getMncMaster2());

        values.put("lactac_2", reportRecord.getLacTac2());

        values.put("nodeid_2", reportRecord.getNodeId2());

        values.put("cid_2", reportRecord.getCid2());

        values.put("bsicpscpci_2", reportRecord.getBsicPscPci2());

        values.put("nrtac_2", reportRecord.getNrTac2());

        values.put("nrnci_2", reportRecord.getNrNci2());

        values.put("nrpci_2", reportRecord.getNrPci2());

        values.put("nrarfcn_2", reportRecord.getNrArfcn2());

        values.put("rssi_2", reportRecord.getRssi2());

        values.put("rsrq_2", reportRecord.getRsrq2());

        values.put("rssiev_2", reportRecord.getRssiEv2());

        values.put("ecio_2", reportRecord.getEcIoEv2());

        values.put("rssnr_2", reportRecord.getRssnr2());

        values.put("nrssrsrp_2", reportRecord.getSsRsrp2());

        values.put("nrssrsrq_2", reportRecord.getSsRsrq2());

        values.put("nrsssinr_2", reportRecord.getSsSinr2());

        values.put("nrcsirsrp_2", reportRecord.getCsiRsrp2());

        values.put("nrcsirsrq_2", reportRecord.getCsiRsrq2());

        values.put("nrcsisinr_2", reportRecord.getCsiSinr2());

        values.put("slev_2", reportRecord.getSlev2());

        values.put("ta_2", reportRecord.getTa2());

        values.put("band_2", reportRecord.getBand2());

        values.put("nrband_2", reportRecord.getNrBand2());

        values.put("arfcn_2", reportRecord.getArfcn2());

        values.put("bw_2", reportRecord.getBw2());

        // The second SIM's bandwidth list is encoded from the array the report returns for SIM
        // number 2.
        values.put("bwlist_2", encodeBws(reportRecord, 2));

        values.put("neighbors_2", reportRecord.getNeighbors2());

        // Every report data column gets an entry, so an update with these values overwrites the
        // whole row except its _id.
        return values;

    }

    /**
     * Joins the bandwidth array the report returns for the given SIM into text with ":" between
     * values. For example, {20,10,5} becomes "20:10:5", and a null or empty array becomes the
     * empty string.
     */
    public static String encodeBws(Report reportRecord, int simNum) {

        int[] array = reportRecord.getCaChBws(simNum);
        StringBuilder builder = new StringBuilder();

        if (array != null && array.length > 0) {
            // The loop stops one short of the end, so a separator is written only between values
            // and never after the last one.
            for (int i = 0; i < array.length - 1; i++) {
                builder.append(array[i]).append(":");
            }
            // The last value is appended without a trailing colon. A single-element array {15}
            // becomes "15".
            builder.append(array[array.length - 1]);
        }

        // An empty result is stored as empty text. decodeBws reads empty text back as {-1}, not as
        // an empty array.
        return builder.toString();
    }
}

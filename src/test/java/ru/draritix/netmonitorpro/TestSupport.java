/*
 * Resets the app's static singletons by reflection, mounts shared storage and registers the
 * reports provider again, so each test sees the state of a newly started process. grantAll and
 * mediaStore are extras a test calls after newProcess. MediaStoreStandIn maps inserted Download
 * entries to real files under the external storage directory and hands out their streams through
 * ShadowContentResolver.
 */
package ru.draritix.netmonitorpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import ru.draritix.netmonitorpro.model.CellDataProcessor;
import ru.draritix.netmonitorpro.model.ContentDataSource;
import ru.draritix.netmonitorpro.model.DataController;
import ru.draritix.netmonitorpro.model.GraphData;
import ru.draritix.netmonitorpro.model.GraphNeighbors;
import ru.draritix.netmonitorpro.model.GraphRssi;
import ru.draritix.netmonitorpro.model.GraphState;
import ru.draritix.netmonitorpro.model.OnLineDataSource;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.provider.ReportsContentProvider;
import ru.draritix.netmonitorpro.provider.ReportsDatabaseHelper;
import ru.draritix.netmonitorpro.provider.ReportsProFields;
import ru.draritix.netmonitorpro.utils.SiteTools;

/**
 * Robolectric gives each test a new Application, but the app's singletons are static: each test
 * starts by dropping them, as a new process would, on a phone whose shared storage is mounted.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void newProcess() {
        // Each drop nulls one static field. A wrong class or field name throws
        // IllegalStateException right away, so renaming a singleton field fails every test that
        // calls this.
        drop(Settings.class, "mSettings");
        drop(DataController.class, "mDataController");
        drop(CellDataProcessor.class, "mInstance");
        drop(ContentDataSource.class, "mContentDataSource");
        drop(OnLineDataSource.class, "mOnLineDataSource");
        drop(GraphState.class, "mGraphState");
        drop(GraphNeighbors.class, "mNeighborsGraph");
        drop(GraphRssi.class, "mRssiGraph");
        drop(GraphData.class, "mGraphData");
        drop(SiteTools.class, "ourInstance");
        // The helper is closed before its field is cleared, so the SQLite connection from the
        // previous test is released rather than left open behind a new helper.
        ReportsDatabaseHelper helper = ReflectionHelpers.getStaticField(ReportsDatabaseHelper.class, "reportsDatabaseHelper");
        if (helper != null) helper.close();
        drop(ReportsDatabaseHelper.class, "reportsDatabaseHelper");
        // The database lives on shared storage, which Robolectric starts unmounted; the provider
        // then starts again on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The public directory points at the external storage root, so public paths and
        // MediaStoreStandIn.file resolve into the same tree.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the path strategies it has parsed in this static map. Clearing it
        // makes FileProvider read paths against this test's storage instead of reusing entries
        // from an earlier test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Robolectric.setupContentProvider(ReportsContentProvider.class, ReportsProFields.AUTHORITY);
    }

    /** The permission groups that PermissionsActivity asks for, granted as a user would. */
    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartActivityTest.ALL);
    }

    /** Registers the media store stand-in below, which FileTools writes Downloads through. */
    public static void mediaStore() {
        // Each call registers a new instance, so its id counter and file map start empty.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /**
     * Checked reflection errors are rethrown unchecked, so callers need no throws clause.
     * setAccessible lets the field be cleared whatever its visibility.
     */
    private static void drop(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone's media store, as far as FileTools uses it on Android 10+: Download files by
     * folder and name, kept as files on the external storage. Their streams are handed out
     * through the resolver's shadow.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Maps each returned row id to its file. Ids come from mNextId, start at 1 and are never
         * reused, even after a delete.
         */
        private final Map<Long, File> mFiles = new HashMap<>();
        private long mNextId;

        /**
         * Folder and name are joined with no separator, so RELATIVE_PATH must end with a slash:
         * folder "Download/" and name "a.csv" give <external storage>/Download/a.csv.
         */
        private static File file(String folder, String name) {
            return new File(Environment.getExternalStorageDirectory(), folder + name);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File file = file(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH),
                    values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            // Parent folders are created here so that the output supplier can open the file
            // without FileNotFoundException.
            file.getParentFile().mkdirs();
            // Pre-increment: the first insert gets id 1, the second gets 2.
            mFiles.put(++mNextId, file);
            Uri item = ContentUris.withAppendedId(uri, mNextId);
            ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
            // Each request opens a new stream, and opening for output truncates the file. The
            // supplier cannot throw a checked exception, so a missing file surfaces as
            // UncheckedIOException.
            resolver.registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            resolver.registerInputStreamSupplier(item, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return item;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The selection text is ignored. args is read by position, name at 0 and folder at 1,
            // so it must hold at least two entries. Every id mapped to that file becomes a row, so
            // a file inserted twice yields two rows.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            for (Map.Entry<Long, File> entry : mFiles.entrySet())
                if (entry.getValue().equals(file(args[1], args[0]))) cursor.addRow(new Object[]{entry.getKey()});
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Returns 1 if any entry for the file was removed, otherwise 0. Only the map entry
            // goes; the file on disk stays.
            return mFiles.values().removeIf(f -> f.equals(file(args[1], args[0]))) ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Nothing is changed; zero rows are always reported.
            return 0;
        }
    }
}

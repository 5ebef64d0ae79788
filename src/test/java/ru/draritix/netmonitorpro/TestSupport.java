package ru.draritix.netmonitorpro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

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
        ReportsDatabaseHelper helper = ReflectionHelpers.getStaticField(ReportsDatabaseHelper.class, "reportsDatabaseHelper");
        if (helper != null) helper.close();
        drop(ReportsDatabaseHelper.class, "reportsDatabaseHelper");
        // The database lives on shared storage, which Robolectric starts unmounted; the provider
        // then starts again on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(ReportsContentProvider.class, ReportsProFields.AUTHORITY);
    }

    /** The permission groups that PermissionsActivity asks for, granted as a user would. */
    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartActivityTest.ALL);
    }

    private static void drop(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

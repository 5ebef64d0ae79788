/*
 * Tests the site explorer and the search of a site by name over a site database imported with
 * GraphMapTest's helpers. recordingWithSites sets up a phone recording one LTE report close to two
 * imported sites, with a third site about half a degree away. openExplorer reaches the explorer
 * from the Map tab's site button, and explorerMap returns its GoogleMap. hasDot decides whether a
 * site is drawn by matching circles recorded on the explorer's overlay canvas against that site's
 * projected screen point.
 */
package ru.draritix.netmonitorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.draritix.netmonitorpro.GraphMapTest.INOUT;
import static ru.draritix.netmonitorpro.GraphMapTest.click;
import static ru.draritix.netmonitorpro.GraphMapTest.importSites;
import static ru.draritix.netmonitorpro.GraphMapTest.lte;
import static ru.draritix.netmonitorpro.GraphMapTest.mapOf;
import static ru.draritix.netmonitorpro.GraphMapTest.record;
import static ru.draritix.netmonitorpro.GraphMapTest.settle;
import static ru.draritix.netmonitorpro.GraphMapTest.setUpPhone;
import static ru.draritix.netmonitorpro.GraphMapTest.showTab;
import static ru.draritix.netmonitorpro.GraphMapTest.startRecording;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * The site explorer over an imported site database, and the search of a site by name.
 */
@RunWith(RobolectricTestRunner.class)
public class SitesTest {
    /**
     * Coordinates equal to those of the imported rows, so hasDot and the camera checks line up
     * with the sites.
     */
    static final LatLng ALPHA = new LatLng(50.0012, 14.0003);
    static final LatLng BETA = new LatLng(50.002, 13.999);
    static final LatLng ALPINE = new LatLng(50.5, 14.5);

    /** A phone recording one report, and a site database of three sites of its network. */
    static MainActivity recordingWithSites() throws IOException {
        setUpPhone();
        // Alpha and Alpine are tech 3 and Beta is tech 1, all with MCC 250 and MNC 1; the
        // explorer's LTE checkbox hides only the tech 3 sites.
        importSites("3;250;1;7;1000;1;100;3;1300;Alpha;50.0012;14.0003;Alpha-1;90;30;2;4",
                "1;250;1;7;0;21;5;900;60;Beta;50.002;13.999;Beta-1;180;25;1;2",
                "3;250;1;8;1001;1;101;3;1300;Alpine;50.5;14.5;Alpine-1;0;40;0;3");
        MainActivity main = startRecording();
        // The report at 50.0, 14.0 lies next to Alpha and Beta, so the map opens on them.
        record(lte(1000, 1, -80, 10), 50.0, 14.0, INOUT);
        return main;
    }

    /** The Map tab's site button opens the explorer on the region the map shows. */
    static SiteExplorerActivity openExplorer(MainActivity main) {
        MapFragment map = showTab(main, MainActivity.TAB_MAP);
        click(map.mSiteExplorerButton);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SiteExplorerActivity explorer = Robolectric.buildActivity(SiteExplorerActivity.class, intent).setup().get();
        // Settle so the explorer's map and overlay have drawn before callers look at them.
        settle();
        return explorer;
    }

    static GoogleMap explorerMap(SiteExplorerActivity explorer) {
        return mapOf((SupportMapFragment) explorer.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_site_explorer_maps));
    }

    /** Whether the explorer drew a dot where the point is shown. */
    static boolean hasDot(SiteExplorerActivity explorer, GoogleMap map, LatLng at) {
        // Reads the explorer's private overlay canvas by field name; a rename of that field breaks
        // this helper.
        Canvas overlay = ReflectionHelpers.getField(explorer, "mMapOverlayCanvas");
        Point p = map.getProjection().toScreenLocation(at);
        ShadowCanvas canvas = shadowOf(overlay);
        for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent circle = canvas.getDrawnCircle(i);
            // Centres are rounded to whole pixels and must equal the projected point exactly.
            if (Math.round(circle.centerX) == p.x && Math.round(circle.centerY) == p.y) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theExplorerShowsTheSitesInViewOfTheCheckedTechnologies() throws IOException {
        SiteExplorerActivity explorer = openExplorer(recordingWithSites());
        GoogleMap map = explorerMap(explorer);
        // Zoomed out to where sites show as dots.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 12f));
        settle();
        assertTrue(hasDot(explorer, map, ALPHA));
        assertTrue(hasDot(explorer, map, BETA));
        // Alpine is about half a degree away, outside the view at zoom 12.
        assertFalse(hasDot(explorer, map, ALPINE));

        // LTE unchecked: the GSM site only.
        Canvas overlay = ReflectionHelpers.getField(explorer, "mMapOverlayCanvas");
        // Clearing the history leaves only circles drawn after the checkbox change.
        shadowOf(overlay).resetCanvasHistory();
        // The third checkbox is LTE; unchecking it redraws without the tech 3 sites.
        click(explorer.findViewById(R.id.activity_site_explorer_checkBox3));
        assertFalse(hasDot(explorer, map, ALPHA));
        assertTrue(hasDot(explorer, map, BETA));
    }

    @Test
    public void aSiteFoundByNameMovesTheExplorerThereAndCancelGoesBack() throws IOException {
        SiteExplorerActivity explorer = openExplorer(recordingWithSites());
        GoogleMap map = explorerMap(explorer);

        click(explorer.findViewById(R.id.activity_site_explorer_button_search));
        ShadowActivity.IntentForResult request = shadowOf(explorer).getNextStartedActivityForResult();
        SearchSiteActivity search = Robolectric.buildActivity(SearchSiteActivity.class, request.intent).setup().get();
        EditText name = search.findViewById(R.id.activity_search_site_editText_sitename);
        ListView sites = search.findViewById(R.id.activity_search_site_listView_table);
        // Two letters search nothing; three find the sites whose names hold them.
        name.setText("Al");
        settle();
        assertEquals(0, sites.getAdapter().getCount());
        // "lph" occurs only in "Alpha"; "Alp" occurs in both "Alpha" and "Alpine".
        name.setText("lph");
        settle();
        assertEquals(1, sites.getAdapter().getCount());
        name.setText("Alp");
        settle();
        assertEquals(2, sites.getAdapter().getCount());

        // The second row is Alpine; picking it finishes the search with RESULT_OK.
        click(sites.getChildAt(1));
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The search's result intent is handed to the explorer as the reply to its request.
        shadowOf(explorer).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        settle();
        // The camera centres on Alpine, checked to 1e-9 degrees.
        assertEquals(ALPINE.latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(ALPINE.longitude, map.getCameraPosition().target.longitude, 1e-9);

        // Cancel goes back to the explorer without a result; the map stays.
        click(explorer.findViewById(R.id.activity_site_explorer_button_search));
        request = shadowOf(explorer).getNextStartedActivityForResult();
        search = Robolectric.buildActivity(SearchSiteActivity.class, request.intent).setup().get();
        click(search.findViewById(R.id.activity_search_site_button_cancel));
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        // A cancel carries no data; the explorer must leave the camera on Alpine.
        shadowOf(explorer).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(ALPINE.latitude, map.getCameraPosition().target.latitude, 1e-9);
    }
}

/*
 * Checks where StartActivity sends the user. With every permission in ALL granted it starts
 * MainActivity, which builds its container and asks for notification permission. Once background
 * location is denied it starts PermissionsActivity instead. launch builds a new StartActivity on
 * each call, so the test can launch again after changing grants.
 */
package ru.draritix.netmonitorpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * StartActivity goes straight to MainActivity only with all of these granted.
     * TestSupport.grantAll reuses this array, so adding an entry changes what every test grants.
     */
    static final String[] ALL = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    static Intent launch() {
        // setup() runs create, start and resume, so any activity started in those steps is
        // recorded before the shadow is read.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Reading the next started activity consumes it; when nothing was started it is null, and
        // the caller's getComponent then throws.
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void grantedOpensMainAndDeniedAsksFirst() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ALL);
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the exact intent StartActivity produced, so any extras it
        // carried reach MainActivity as they would on a device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.activity_main_container));
        // on Android 13 and later the notifications are asked for at the start
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Grants stay on the shared Application, so only background location is now missing, and
        // that one gap is enough to route to PermissionsActivity.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        assertEquals(PermissionsActivity.class.getName(), launch().getComponent().getClassName());
    }
}

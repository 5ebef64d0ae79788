/*
 * On first creation the launcher checks every permission that PermissionsActivity asks for. When
 * all are granted it opens MainActivity and finishes; otherwise it starts PermissionsActivity for
 * a result. RESULT_OK then opens the main screen, and any other result closes the launcher. The
 * result launcher is a field because registerForActivityResult must run on every creation before
 * the activity starts.
 */
package ru.draritix.netmonitorpro;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher. It opens PermissionsActivity only while a permission group is missing (that
 * screen finishes by itself only after a change), then MainActivity.
 */
public class StartActivity extends AppCompatActivity {

    private final ActivityResultLauncher<Intent> permissionsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Any other result, such as RESULT_CANCELED after Back, finishes the launcher
                // without opening the main screen.
                if (result.getResultCode() == Activity.RESULT_OK) openMain();
                else finish();
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation nothing is launched again; the launcher registered by the field still
        // receives the pending result.
        if (savedInstanceState != null) return;
        if (isPermissionsGranted(this)) openMain();
        else permissionsLauncher.launch(new Intent(this, PermissionsActivity.class));
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing stops Back on the main screen from returning to this empty launcher.
        finish();
    }

    /**
     * The groups PermissionsActivity asks for: telephony, storage before Android R, and location
     * (with background location from Android Q).
     */
    static boolean isPermissionsGranted(Context context) {
        // Phone state and fine location are required on every Android version.
        List<String> needed = new ArrayList<>(Arrays.asList(READ_PHONE_STATE, ACCESS_FINE_LOCATION));
        if (App.isAndroidQ) needed.add(ACCESS_BACKGROUND_LOCATION);
        // Before Android R, coarse location and both storage permissions are also required. A
        // single denied permission makes the whole check false.
        if (!App.isAndroidR)
            needed.addAll(Arrays.asList(ACCESS_COARSE_LOCATION, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE));
        for (String permission : needed)
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }
}

/*
 * Screen that requests telephony, location and, unless App.isAndroidR, storage permissions,
 * showing for each group a pair of icons that cross-fade between a not-granted and a granted look.
 * onCreate marks the result as canceled, shows the current state, finishes with RESULT_OK if every
 * required group is granted, and otherwise asks through requestPermissions. Every launcher
 * callback re-reads state with checkPermissions and passes it to setAnimatedViews, which starts
 * fades and sets isDone. When a fade-in ends, its listener snaps the icons with setChildsToFront
 * and finishes once all groups are granted. The manual button opens the app's system settings
 * page, and returning from it takes the same path.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Map;

public class PermissionsActivity extends AppCompatActivity{
    private static final String TAG = PermissionsActivity.class.getSimpleName();
    private AppCompatActivity mActivity;
    private static final int SETTINGS_PERMISSION_REQUEST_CODE = 1;
    /**
     * Bundle key for the array returned by checkPermissions.
     */
    private static final String SAVED_PERMISSIONS = "Permissions";  //boolean array
    /**
     * Indices into the three-element array from checkPermissions: storage, telephony, location.
     */
    private static final int GRANTED_STORAGE = 0;
    private static final int GRANTED_TELEPHONY = 1;
    private static final int GRANTED_LOCATION = 2;

    /**
     * Icon pairs per group: 1x telephony, 2x storage, 3x location; the x1 icon is shown (alpha 1)
     * while the group is missing, x2 once granted.
     */
    private ImageView mImageView11;
    private ImageView mImageView12;
    private ImageView mImageView21;
    private ImageView mImageView22;
    private ImageView mImageView31;
    private ImageView mImageView32;
    private LinearLayout mStorageLinearLayout;
    private Animation mAnimationIn;
    private Animation mAnimationOut;
    /**
     * Set by setAnimatedViews and consumed by the fade-in end listener, so its completion check
     * runs only after a permission answer.
     */
    private boolean isDone;
    private Context mAppContext;
    private Button mButtonSystem;
    private Button mButtonManual;
    boolean isNotPause = false;

    /**
     * Asked separately after fine location is granted on the Android R path; icons are refreshed
     * whatever the answer.
     */
    private ActivityResultLauncher<String> backgroundLocationPermissionRequest = registerForActivityResult (new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    setAnimatedViews(checkPermissions());
                }
            });

// Register the permissions callback, which handles the user's response to the
// system permissions dialog.
    private ActivityResultLauncher<String[]> permissionRequestR = registerForActivityResult (new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> isGranted) {
                    // getOrDefault needs API 24; when fine location is granted, the icon refresh
                    // is left to the background-location callback.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (isGranted.getOrDefault(ACCESS_FINE_LOCATION, false)) {
                            backgroundLocationPermissionRequest.launch(ACCESS_BACKGROUND_LOCATION);
                        } else {
                            setAnimatedViews(checkPermissions());
                        }
                    };
                }
            });

    /**
     * Used on pre-R devices; every answer just refreshes the icons.
     */
    private ActivityResultLauncher<String[]> permissionRequest = registerForActivityResult (new ActivityResultContracts.RequestMultiplePermissions(),
           new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> isGranted) {
                    setAnimatedViews(checkPermissions());
                }
            });

    /**
     * Return from the app settings page; the result code is only logged and state is re-read,
     * since permissions may have changed there.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d(TAG, "result " + result.getResultCode());
                    setAnimatedViews(checkPermissions());
                }
            });

    /**
     * Saving the live grant state lets a recreated screen start its icons from it.
     */
    protected void onSaveInstanceState (Bundle outState) {
        outState.putBooleanArray(SAVED_PERMISSIONS, checkPermissions());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isNotPause = true;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Default result is canceled, so leaving before all groups are granted reports
        // cancellation.
        setResult(Activity.RESULT_CANCELED, null);
        setContentView (R.layout.activity_permissions);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_permissions_root), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Apply the system bar insets as margins to the view.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // The root view takes the system bar sizes as margins so content is not drawn under
            // the bars.
            mlp.topMargin = insets.top;
            mlp.leftMargin = insets.left;
            mlp.bottomMargin = insets.bottom;
            mlp.rightMargin = insets.right;
            v.setLayoutParams(mlp);

            // Return CONSUMED if you don't want the window insets to keep being
            // passed down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });
        mAppContext = this.getApplicationContext();
        mActivity = this;

        mImageView11 = findViewById (R.id.activity_permissions_imageView11);
        mImageView12 = findViewById (R.id.activity_permissions_imageView12);
        mStorageLinearLayout = findViewById (R.id.activity_permissions_llayout_21);
        mImageView21 = findViewById (R.id.activity_permissions_imageView21);
        mImageView22 = findViewById (R.id.activity_permissions_imageView22);
        mImageView31 = findViewById (R.id.activity_permissions_imageView31);
        mImageView32 = findViewById (R.id.activity_permissions_imageView32);

        mAnimationIn = AnimationUtils.loadAnimation (this, R.anim.fadein);
        mAnimationOut = AnimationUtils.loadAnimation (this, R.anim.fadeout);

        if (App.isAndroidR) {
            // Storage permissions are not requested on Android R
            mStorageLinearLayout.setVisibility (View.GONE);
        }

        // During create these variants should be equal. Restore correct "visible" for allowed
        boolean[] permissions = checkPermissions();
        // Icons start from the saved array after recreation, while the completion test below uses
        // the live state.
        setChildsToFront (savedInstanceState!=null?savedInstanceState.getBooleanArray (SAVED_PERMISSIONS): permissions);
        // On Android R storage counts as satisfied, since it is never requested there.
        if (permissions[GRANTED_TELEPHONY] && (permissions[GRANTED_STORAGE] || App.isAndroidR) && permissions[GRANTED_LOCATION]) {
            setResult (RESULT_OK, null);
            finish();
        }

        mAnimationIn.setAnimationListener (new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {
                // Clearing the flag first means later fade-ins without a new permission answer
                // skip this check.
                if (isDone) {
                    isDone = false;
                    boolean[] permissions = checkPermissions();
                    setChildsToFront (permissions);
                    if (permissions[GRANTED_TELEPHONY] && (permissions[GRANTED_STORAGE] || App.isAndroidR) && permissions[GRANTED_LOCATION]) {
                        // All required permission groups granted: report success and close
                        setResult (RESULT_OK, null);
                        finish();
                    }
                }
            }
        });

        mButtonSystem = findViewById (R.id.button);
        mButtonSystem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestPermissions();
            }
        });

        mButtonManual = findViewById (R.id.button2);
        mButtonManual.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
            try {
                // Opens this app's details page in system settings; any failure to launch is
                // printed and ignored.
                Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                activityResultLauncher.launch(myAppSettings);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }});

        // Requesting any mPermission here will cause the runtime permission dialog to fire
        requestPermissions();
    }

    /**
     * Launches a request only when a required group is missing. The R path asks for fine, coarse
     * and phone state, leaving background location to its own follow-up request. The Q path
     * includes background location in the same batch, and older versions omit it. Storage is asked
     * for only before R.
     */
    private void requestPermissions() {
        boolean[] permissions = checkPermissions();
        if (App.isAndroidR) {
            if (!permissions[GRANTED_LOCATION] || !permissions[GRANTED_TELEPHONY]) {
                permissionRequestR.launch (new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, READ_PHONE_STATE});
            }
        } else if (App.isAndroidQ) {

            if (!permissions[GRANTED_TELEPHONY] || !permissions[GRANTED_STORAGE] || !permissions[GRANTED_LOCATION]) {
                permissionRequest.launch (new String[]{READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE,
                        ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION});
            }
        } else {
            if (!permissions[GRANTED_TELEPHONY] || !permissions[GRANTED_STORAGE] || !permissions[GRANTED_LOCATION]) {
                permissionRequest.launch (new String[]{READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE,
                        ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION});
            }
        }
    }

    /**
     * For each group, if the icon that should now hide is still fully visible, it fades out while
     * its partner fades in, both set to alpha 1 so both show during the fade. Example: telephony
     * just granted, mImageView11 at alpha 1, so 11 fades out and 12 fades in; setChildsToFront
     * later sets 11 to 0 and 12 to 1. An icon pair already in the right state starts nothing.
     */
    private void setAnimatedViews(boolean[] permissions) {
        if (permissions[GRANTED_TELEPHONY]){
            if (mImageView11.getAlpha()==1f) {
                mImageView11.startAnimation (mAnimationOut);
                mImageView12.startAnimation (mAnimationIn);
                mImageView11.setAlpha (1f);
                mImageView12.setAlpha (1f);
            }
        } else {
            if (mImageView12.getAlpha()==1f) {
                mImageView12.startAnimation (mAnimationOut);
                mImageView11.startAnimation (mAnimationIn);
                mImageView11.setAlpha (1f);
                mImageView12.setAlpha (1f);
            }
        }

        if (!App.isAndroidR) {

            if (permissions[GRANTED_STORAGE]) {
                if (mImageView21.getAlpha()==1f) {
                    mImageView21.startAnimation(mAnimationOut);
                    mImageView22.startAnimation(mAnimationIn);
                    mImageView21.setAlpha(1f);
                    mImageView22.setAlpha(1f);
                }

            } else {
                if (mImageView22.getAlpha()==1f) {
                    mImageView22.startAnimation(mAnimationOut);
                    mImageView21.startAnimation(mAnimationIn);
                    mImageView21.setAlpha(1f);
                    mImageView22.setAlpha(1f);
                }
            }
        }

        if (permissions[GRANTED_LOCATION]) {
            if (mImageView31.getAlpha()==1f){
                mImageView31.startAnimation (mAnimationOut);
                mImageView32.startAnimation (mAnimationIn);
                mImageView31.setAlpha (1f);
                mImageView32.setAlpha (1f);
            }
        } else {
            if (mImageView32.getAlpha()==1f){
                mImageView32.startAnimation (mAnimationOut);
                mImageView31.startAnimation (mAnimationIn);
                mImageView31.setAlpha (1f);
                mImageView32.setAlpha (1f);
            }
        }
        // Set even when no fade started; the flag then waits for the next fade-in to end.
        isDone = true;
    }

    /**
     * Sets final alphas directly with no animation, then invalidates the icons so they redraw;
     * storage icons are left untouched on Android R.
     */
    private void setChildsToFront(boolean[] permissions) {
        if (permissions[GRANTED_TELEPHONY]) {
            mImageView11.setAlpha (0f);
            mImageView12.setAlpha (1f);
        } else {
            mImageView11.setAlpha (1f);
            mImageView12.setAlpha (0f);
        }
        if (!App.isAndroidR) {

            if (permissions[GRANTED_STORAGE]) {
                mImageView21.setAlpha (0f);
                mImageView22.setAlpha (1f);
            } else {
                mImageView21.setAlpha (1f);
                mImageView22.setAlpha (0f);
            }
        }

        if (permissions[GRANTED_LOCATION]){
            mImageView31.setAlpha (0f);
            mImageView32.setAlpha (1f);
        } else {
            mImageView31.setAlpha (1f);
            mImageView32.setAlpha (0f);
        }
        mImageView11.invalidate();
        mImageView12.invalidate();
        if (!App.isAndroidR) {
            mImageView21.invalidate();
            mImageView22.invalidate();
        }
        mImageView31.invalidate();
        mImageView32.invalidate();
    }

    /**
     * Returns flags indexed by the GRANTED_ constants. Location needs fine location and background
     * location on R, where phone state is also required; on Q it needs fine, coarse and
     * background; otherwise fine and coarse. Storage needs both write and read and stays false on
     * R. Telephony needs phone state alone.
     */
    private boolean[] checkPermissions(){
        boolean[] permissions = new boolean[3];
        //permissions[GRANTED_STORAGE], permissions[GRANTED_TELEPHONY]; permissions[GRANTED_LOCATION] must be preset to "false" initially
        if (App.isAndroidR) {

            if (ActivityCompat.checkSelfPermission(mAppContext, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mAppContext, READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mAppContext, ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)
                permissions[GRANTED_LOCATION] = true;
        } else if (App.isAndroidQ) {
            if (ActivityCompat.checkSelfPermission(mAppContext, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mAppContext, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mAppContext, ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)
                permissions[GRANTED_LOCATION] = true;

        } else {
            if (ActivityCompat.checkSelfPermission(mAppContext, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mAppContext, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                permissions[GRANTED_LOCATION] = true;
        }

        if (!App.isAndroidR) {
            if (ActivityCompat.checkSelfPermission(mAppContext, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mAppContext, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                permissions[GRANTED_STORAGE] = true;
        }
        if (ActivityCompat.checkSelfPermission(mAppContext, READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            permissions[GRANTED_TELEPHONY] = true;

        return permissions;
    }
}

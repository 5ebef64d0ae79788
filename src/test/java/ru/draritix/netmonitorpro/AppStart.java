/*
 * Builds the launcher activity, then keeps building whichever activity the current one started,
 * with that intent, until no further explicit start is pending. The last screen reached has its
 * visible view tree printed with indentation and text, and is then laid out at a fixed phone size
 * and drawn into a bitmap.
 */
package ru.draritix.netmonitorpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command, not a test: runs the launcher as a phone would, doing the host's
 * part only. -Ddeny=true denies background location. Prints the screen reached, what it shows,
 * and writes target/screen.png where native graphics works.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Permissions are set before any activity is built, so the launcher's first checks already
        // see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartActivityTest.ALL);
        if (Boolean.getBoolean("deny"))
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(StartActivityTest.ALL[3]);
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An intent without a component ends the loop, so the screen printed is the last one
        // started explicitly.
        while (next != null && next.getComponent() != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            next = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Screen reached: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        print(root, "");
        try {
            // The window is never attached to a display, so the tree gets its size here; without
            // measure and layout the views would draw nothing.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote target/screen.png");
        } catch (Throwable e) {
            System.out.println("No PNG on this machine: " + e);
        }
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and other TextView subclasses print their text too.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}

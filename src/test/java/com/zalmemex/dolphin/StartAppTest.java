/*
 * Finds the launcher activity through the package manager, so the test follows whatever the
 * manifest marks as MAIN and LAUNCHER. It then drives that activity to a visible state and checks
 * that the sign-in button is on screen. Native graphics mode makes the drawn bitmap hold real
 * pixels.
 */
package com.zalmemex.dolphin;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the manifest's launcher activity, as a device does, and writes a screenshot of its first screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherShowsSignInScreen() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.zalmemex.dolphin");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // get(0) takes the first match. With no match the list is empty and the test fails with
        // IndexOutOfBoundsException.
        ResolveInfo launcher = pm.queryIntentActivities(main, 0).get(0);
        Class<?> activityClass = Class.forName(launcher.activityInfo.name);
        // setup() runs create, start, post-create, resume and visible, so the window gets laid out
        // and sized.
        ActivityController<?> controller = Robolectric.buildActivity(
                activityClass.asSubclass(android.app.Activity.class), main).setup();

        View root = controller.get().getWindow().getDecorView();
        assertTrue(root.findViewById(R.id.signin_button).isShown());
        // The decor view has a nonzero width and height only after layout, and createBitmap throws
        // on a zero dimension.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist for FileOutputStream to open the file.
        try (FileOutputStream out = new FileOutputStream(new File("target/start-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

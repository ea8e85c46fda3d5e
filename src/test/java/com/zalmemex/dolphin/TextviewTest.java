/*
 * Checks that the Textview activity is declared in the manifest. Once created, it must show a
 * LinearLayout whose first child is a visible TextView holding the app_name string.
 */
package com.zalmemex.dolphin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Textview, declared in the manifest, opens with its layout activity_textview. */
@RunWith(RobolectricTestRunner.class)
public class TextviewTest {

    @Test
    public void opensWithItsLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, Textview.class);
        // Throws NameNotFoundException when the manifest does not declare it.
        app.getPackageManager().getActivityInfo(component, 0);

        // The explicit component makes the intent point at the manifest entry looked up just
        // above.
        Textview activity = Robolectric.buildActivity(Textview.class,
                new Intent().setComponent(component)).setup().get();

        // android.R.id.content is the frame that setContentView fills, so its first child is the
        // layout's root.
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        assertTrue(root instanceof LinearLayout);
        // The cast expects a TextView as the first child, and any other view ends the test with
        // ClassCastException.
        TextView text = (TextView) ((ViewGroup) root).getChildAt(0);
        // getText returns a CharSequence, so it is turned into a String before the comparison.
        assertEquals(app.getString(R.string.app_name), text.getText().toString());
        assertTrue(text.isShown());
    }
}

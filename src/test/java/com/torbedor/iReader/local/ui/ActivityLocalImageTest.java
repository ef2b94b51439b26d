/*
 * Tests the picture picker activity on the tree from LocalTestBase. Opened with an empty
 * "openPath", it first lists every picture it finds, and open() waits until both are there.
 * Applying a row finishes the activity with RESULT_OK and the picture's path under "imagePath";
 * back switches to a list of the folders holding pictures, and tapping a folder lists its pictures
 * again.
 */
package com.torbedor.iReader.local.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.syhzx.txtFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityLocalImageTest extends LocalTestBase {
    private ActivityLocalImage picker;

    /** Opened as the reader opens it for a custom background; it first shows all the pictures it finds. */
    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLocalImage.class).putExtra("openPath", "");
        picker = Robolectric.buildActivity(ActivityLocalImage.class, intent).setup().get();
        // The tree holds exactly two pictures, so a count of 2 means the scan has finished.
        until(() -> picker.adapter.getCount() == 2);
    }

    @Test
    public void applyingAPictureReturnsItsPath() throws Exception {
        open();
        // p2.jpg was written after p1.png, so newest first puts it ahead.
        assertEquals(Arrays.asList("p2.jpg", "p1.png"), names(picker));
        TextView apply = (TextView) row(picker, "p1.png").findViewById(R.id.defualt_compoundButton);
        assertEquals("应用", apply.getText().toString());
        apply.performClick();
        // The activity finishes after posted work has run, so until keeps the looper going until
        // it is finishing.
        until(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(new File(root, "Pictures/p1.png").getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("imagePath"));
    }

    @Test
    public void backShowsTheFoldersWithPicturesAndTheirCounts() throws Exception {
        open();
        picker.findViewById(R.id.local_back).performClick();
        // Books and Empty hold no pictures, so they are left out
        until(() -> names(picker).equals(Arrays.asList("Pictures"))
                && ((TextView) row(picker, "Pictures").findViewById(R.id.image_type)).getText().toString().equals("2个"));
        // The folder row's type line gives the picture count, "2个" for the two files in Pictures;
        // tapping the row lists them again.
        tap(picker, "Pictures");
        until(() -> names(picker).equals(Arrays.asList("p2.jpg", "p1.png")));
        assertTrue(picker.pathText.getText().toString().endsWith("/Pictures"));
    }
}

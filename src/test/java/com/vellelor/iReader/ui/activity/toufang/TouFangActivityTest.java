/*
 * Runs the TouFang start screen under Robolectric and checks three things. While settings load on
 * another thread, its loading fragment animates. Afterwards it opens the book list channel and
 * finishes. A recreate during loading still yields only one start. `nextScreen` polls by sleeping
 * in real time and idling the main looper. `draw` renders the progress bar into a bitmap so two
 * moments of the animation can be compared.
 */
package com.vellelor.iReader.ui.activity.toufang;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.torbedor.iReader.online.ui.booklist.ActivityBookListChannel;
import com.torbedor.iReader.read.Config.ConfigMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouFangActivityTest {

    @Test
    public void startShowsTheLoadingBallsMoving() {
        TouFangActivity activity = Robolectric.buildActivity(TouFangActivity.class).setup().get();
        // The loading fragment is expected at the content root, not in a layout container.
        TouFangLoadingFragment fragment = (TouFangLoadingFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment);
        Bitmap before = draw(fragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Advancing fake time by 300 ms must change the drawn pixels if the animation runs on the
        // main looper.
        assertFalse("the balls keep moving while loading", before.sameAs(draw(fragment)));
    }

    @Test
    public void startOpensTheBookListChannelOnceSettingsAreLoaded() throws InterruptedException {
        TouFangActivity activity = Robolectric.buildActivity(TouFangActivity.class).setup().get();
        Intent next = nextScreen(activity);
        assertEquals(ActivityBookListChannel.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationWhileLoadingOpensTheFirstScreenOnce() throws Exception {
        // Clearing the `sInstance` singleton forces the settings to load again for this test.
        Field config = ConfigMgr.class.getDeclaredField("sInstance");
        config.setAccessible(true);
        config.set(null, null);
        ActivityController<TouFangActivity> controller;
        // the settings load only after the screen has turned
        synchronized (ConfigMgr.class) {
            controller = Robolectric.buildActivity(TouFangActivity.class).setup();
            controller.recreate();
        }
        Intent next = nextScreen(controller.get());
        assertEquals(ActivityBookListChannel.class.getName(), next.getComponent().getClassName());
        // A second pop returning null shows the recreated activity did not start the screen twice.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The screen the start opens once the settings have loaded in their thread. */
    private static Intent nextScreen(TouFangActivity activity) throws InterruptedException {
        Intent next = null;
        // Up to 50 rounds of 20 ms real sleep plus a looper idle, about one second, before giving
        // up with null.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static Bitmap draw(TouFangLoadingFragment fragment) {
        // Sized from `rootLayout`, so the layout must already be measured; the bar alone is drawn
        // onto it.
        Bitmap bitmap = Bitmap.createBitmap(fragment.rootLayout.getWidth(), fragment.rootLayout.getHeight(), Bitmap.Config.ARGB_8888);
        fragment.progressBar.draw(new Canvas(bitmap));
        return bitmap;
    }
}

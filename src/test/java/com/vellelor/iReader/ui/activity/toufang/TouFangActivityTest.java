package com.vellelor.iReader.ui.activity.toufang;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouFangActivityTest {

    @Test
    public void startShowsTheLoadingBallsMoving() {
        TouFangActivity activity = Robolectric.buildActivity(TouFangActivity.class).setup().get();
        TouFangLoadingFragment fragment = (TouFangLoadingFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment);
        Bitmap before = draw(fragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse("the balls keep moving while loading", before.sameAs(draw(fragment)));
    }

    private static Bitmap draw(TouFangLoadingFragment fragment) {
        Bitmap bitmap = Bitmap.createBitmap(fragment.rootLayout.getWidth(), fragment.rootLayout.getHeight(), Bitmap.Config.ARGB_8888);
        fragment.progressBar.draw(new Canvas(bitmap));
        return bitmap;
    }
}

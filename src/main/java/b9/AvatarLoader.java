package b9;

import android.text.TextUtils;

import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;

import bf.UserPhotoDrawable;

/** Loads a user's avatar from its address into the photo drawable; it keeps the default photo meanwhile. */
public class AvatarLoader {
    public static void load(final UserPhotoDrawable drawable, String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return;
        }
        VolleyLoader.getInstance().get(avatar, avatar, new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                drawable.setPhoto(container.mBitmap);
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        });
    }
}

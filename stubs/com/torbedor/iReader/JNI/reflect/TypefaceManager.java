package com.torbedor.iReader.JNI.reflect;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native layout engine's font table: resolves a font family (a system family name or a font
 * file) to a Typeface, and puts reported font names into their plain form.
 */
public class TypefaceManager {
    private static final TypefaceManager sInstance = new TypefaceManager();
    private final Map<String, Typeface> mCache = new HashMap<>();

    public static TypefaceManager getInstance() {
        return sInstance;
    }

    /** The typeface of a family: a font file's path, a system family name, or the default for none. */
    public synchronized Typeface getTypeface(String family) {
        if (TextUtils.isEmpty(family)) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = mCache.get(family);
        if (typeface == null) {
            File file = new File(family);
            try {
                typeface = file.isFile() ? Typeface.createFromFile(file) : Typeface.create(family, Typeface.NORMAL);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            mCache.put(family, typeface);
        }
        return typeface;
    }

    /** Puts each name into its plain form: no folder, no file extension, no surrounding blanks. */
    public void fixZYFontName(String[] names) {
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (name == null) {
                continue;
            }
            name = new File(name.trim()).getName();
            int dot = name.lastIndexOf('.');
            names[i] = dot > 0 ? name.substring(0, dot) : name;
        }
    }
}

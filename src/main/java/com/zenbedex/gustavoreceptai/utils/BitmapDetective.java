/*
 * Keeps a process-wide reference count for each Bitmap in a static map and recycles a bitmap when
 * its last counted reference is released. Every method is synchronized on the class, so the map is
 * only touched under one lock.
 */
package com.zenbedex.gustavoreceptai.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BitmapDetective {
    private static HashMap<Bitmap, Integer> sMap = new HashMap<Bitmap, Integer>();
    private static final String TAG = BitmapDetective.class.getSimpleName();

    public static synchronized void increaseReferenceCount(Bitmap bitmap) {
        if (!sMap.containsKey(bitmap)) {
            sMap.put(bitmap, 1);
        } else {
            int n = sMap.get(bitmap);
            sMap.put(bitmap, n + 1);
        }
    }

    /**
     * Example: two increases store 2. The first decrease stores 1 and returns false; the second
     * removes the entry, recycles the bitmap and returns true. A bitmap that was never counted
     * makes this throw.
     */
    public static synchronized boolean decreaseReferenceCount(Bitmap bitmap) {
        boolean didRecycle = false;

        if (!sMap.containsKey(bitmap)) {
            throw new IllegalArgumentException("Given bitmap has no references. Possible memory leak.");
        }

        int n = sMap.get(bitmap);

        if (n > 1) {
            sMap.put(bitmap, n - 1);
        } else {
            sMap.remove(bitmap);
            bitmap.recycle();
            didRecycle = true;
            Log.d(TAG, "bitmap recycled: " + bitmap.hashCode());
        }

        return didRecycle;
    }

    /**
     * Stops tracking the bitmap without recycling it, which leaves its lifetime to the caller.
     */
    public static synchronized void remove(Bitmap bmp) {
        sMap.remove(bmp);
    }

    /**
     * Recycles only bitmaps the map does not hold, so a counted bitmap survives this call.
     */
    public static synchronized void tryToRecycle(Bitmap bitmap) {
        if (!sMap.containsKey(bitmap) || sMap.get(bitmap) <= 0) {
            bitmap.recycle();
        }
    }

    public static synchronized void showMap() {
        String s = "";
        for (Map.Entry<Bitmap, Integer> entry : sMap.entrySet()) {
            s += entry.getKey().hashCode() + " " + entry.getValue() + "\n";
        }
        Log.i("Mapping", s);
    }
}

/*
 * Turns a drawable resource id into a Bitmap through BitmapFactory, using the resources of the
 * given context.
 */
package com.cocos.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {
    /**
     * Decodes a bitmap resource; null when the resource is not a bitmap.
     */
    public static Bitmap createBitmapFromResourceId(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}

/*
 * One grid image: bundled ones set resourceId, custom files set path and fileName.
 */
package com.selmevia.fakeme.lite.demo;

import android.graphics.drawable.Drawable;

class ImageItem {
    String title;
    String definition;
    int resourceId;
    Drawable drawable;
    boolean custom;
    String path;
    String fileName;
}

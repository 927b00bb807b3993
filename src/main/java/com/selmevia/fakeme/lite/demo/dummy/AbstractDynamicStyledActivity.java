/*
 * Subclasses pass a Toolbar to setupToolbar, which makes it the support action bar and colors it
 * and the status bar. getToolbarStyle is asked once per setupToolbar call, so a subclass may
 * return a different palette each time.
 */
package com.selmevia.fakeme.lite.demo.dummy;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.theme.ColorPalette;

/**
 * Activity whose toolbar takes its colors from the palette the subclass returns. The theme must
 * have no action bar of its own, because the toolbar becomes the support action bar.
 */
public abstract class AbstractDynamicStyledActivity extends AppCompatActivity {

    /**
     * The toolbar gets the primary color and the status bar the dark primary color.
     */
    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ColorPalette palette = getToolbarStyle();
        toolbar.setBackgroundColor(palette.getColorPrimary());
        // Palette values are used as given, so they must be full ARGB colors; an alpha of 0 leaves
        // the bar transparent.
        getWindow().setStatusBarColor(palette.getColorPrimaryDark());
    }

    protected abstract ColorPalette getToolbarStyle();
}

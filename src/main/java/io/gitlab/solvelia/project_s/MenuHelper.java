/*
 * Prepares the menus of the search panel's bars: tints their item icons with the theme's control
 * colour.
 */
package io.gitlab.solvelia.project_s;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Menu;

import app.reader.ui.Logger;

/**
 * Reads the theme's colorControlNormal once, falling back to black, and tints the icon of each
 * item of the given menu with it.
 */
public final class MenuHelper {
    public static final Logger log;

    public static void prepareMenu(Context context, Menu menu) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{android.R.attr.colorControlNormal});
        int color = ta.getColor(0, Color.BLACK);
        // The attribute array is recycled as soon as the colour is read.
        ta.recycle();
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate gives this icon its own state, so the tint does not spread to other users
                // of the drawable.
                icon.mutate().setTint(color);
            }
        }
    }

    static {
        Logger logger = new Logger();
        logger.tag = "menu";
        log = logger;
    }
}

/*
 * Looks up resource ids by name and type in the app's own package, using the Context stored by
 * init. init must run before any getter, because find reads that stored context directly.
 */
package com.daldara.game.common.util;

import android.content.Context;

/**
 * 按名称查找应用自身包内的资源 id
 */
public final class UtilResources {

    private static Context sContext;

    private UtilResources() {
    }

    public static void init(Context context) {
        // Only the application context is stored, so no Activity is held.
        sContext = context.getApplicationContext();
    }

    public static int getId(String name) {
        return find(name, "id");
    }

    public static int getLayoutId(String name) {
        return find(name, "layout");
    }

    public static int getDrawableId(String name) {
        return find(name, "drawable");
    }

    public static int getStyleId(String name) {
        return find(name, "style");
    }

    public static int getStringId(String name) {
        return find(name, "string");
    }

    private static int find(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }
}

/*
 * Small helpers on the application context: the package name as app id, its version name, fastjson
 * parsing and dp-to-pixel conversion.
 */
package com.jaltalor.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.jaltalor.game.App;

public class DisplayUtil {

    public static Context getContext() {
        return App.getInstance();
    }

    public static String getAppId() {
        return getContext().getPackageName();
    }

    public static String getAppVersion() {
        try {
            return getContext().getPackageManager().getPackageInfo(getAppId(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version instead of an exception.
            return "";
        }
    }

    public static <T> T parseObject(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds positive values to nearest: 10 dp at density 2.75 is
        // 27.5, plus 0.5, giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

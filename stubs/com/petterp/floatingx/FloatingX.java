// Stand-in for the FloatingX floating-window library: an installed floating view is inflated once and
// kept over each activity of the app while that activity is resumed, at its gravity and margins, once enabled.
// A tag stays with its first install for the life of the app.
package com.petterp.floatingx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.petterp.floatingx.assist.helper.FxAppHelper;

import java.util.HashMap;
import java.util.Map;

public class FloatingX {
    private static final Map<String, Control> installed = new HashMap<>();

    public static boolean isInstalled(String tag) {
        return installed.containsKey(tag);
    }

    public static Control control(String tag) {
        return installed.get(tag);
    }

    public static Control install(FxAppHelper config) {
        Application app = (Application) config.context.getApplicationContext();
        Control control = installed.get(config.tag);
        if (control == null || control.app != app) {
            control = new Control(app, config);
            installed.put(config.tag, control);
        }
        return control;
    }

    public static class Control implements Application.ActivityLifecycleCallbacks {
        private final Application app;
        private final FxAppHelper config;
        private final View view;

        Control(Application app, FxAppHelper config) {
            this.app = app;
            this.config = config;
            view = LayoutInflater.from(config.context).inflate(config.layoutId, new FrameLayout(config.context), false);
            app.registerActivityLifecycleCallbacks(this);
        }

        public View getView() {
            return view;
        }

        private int edge(int index) {
            return (int) config.edgeOffsets[index];
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (!config.enabled) {
                return;
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, config.gravity.gravity);
            params.setMargins(config.margins[1] + edge(0), config.margins[0] + edge(1),
                    config.margins[2] + edge(2), config.margins[3] + edge(3));
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view, params);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (view.getParent() == activity.getWindow().getDecorView()) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}

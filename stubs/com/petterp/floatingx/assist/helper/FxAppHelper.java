// Part of the stand-in for the FloatingX floating-window library: the settings of one floating view,
// built in a chain: context, tag, touch (dragging), gravity, margins (top, start, end, bottom), layout,
// enabled (shown once installed), edge offsets (start, top, end, bottom).
package com.petterp.floatingx.assist.helper;

import android.content.Context;

import com.petterp.floatingx.assist.FxGravity;

public class FxAppHelper {
    public Context context;
    public String tag;
    public boolean draggable;
    public FxGravity gravity = FxGravity.RIGHT_OR_TOP;
    public int[] margins = new int[4];
    public int layoutId;
    public boolean enabled;
    public float[] edgeOffsets = new float[4];

    public static FxAppHelper builder() {
        return new FxAppHelper();
    }

    public FxAppHelper setContext(Context context) {
        this.context = context;
        return this;
    }

    public FxAppHelper setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public FxAppHelper setEnableTouch(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public FxAppHelper setGravity(FxGravity gravity) {
        this.gravity = gravity;
        return this;
    }

    public FxAppHelper setMargins(int top, int start, int end, int bottom) {
        margins = new int[]{top, start, end, bottom};
        return this;
    }

    public FxAppHelper setLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public FxAppHelper enableFx() {
        enabled = true;
        return this;
    }

    public FxAppHelper setEdgeOffsets(float start, float top, float end, float bottom) {
        edgeOffsets = new float[]{start, top, end, bottom};
        return this;
    }

    public FxAppHelper build() {
        return this;
    }
}

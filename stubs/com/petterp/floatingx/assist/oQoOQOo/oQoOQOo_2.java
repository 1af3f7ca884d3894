// Part of the stand-in for the FloatingX floating-window library: the settings of one floating view,
// built in a chain under the names that the app calls: context, tag, dragging, gravity, margins
// (top, start, end, bottom), layout, edge offsets switched on, edge offsets (start, top, end, bottom).
package com.petterp.floatingx.assist.oQoOQOo;

import android.content.Context;

import com.petterp.floatingx.assist.FxGravity;

public class oQoOQOo_2 {
    public Context context;
    public String tag;
    public boolean draggable;
    public FxGravity gravity = FxGravity.RIGHT_OR_TOP;
    public int[] margins = new int[4];
    public int layoutId;
    public boolean edgeOffsetEnabled;
    public float[] edgeOffsets = new float[4];

    public static oQoOQOo_2 QoO00Q() {
        return new oQoOQOo_2();
    }

    public oQoOQOo_2 oQoOQOo(Context context) {
        this.context = context;
        return this;
    }

    public oQoOQOo_2 oQoOQOo(String tag) {
        this.tag = tag;
        return this;
    }

    public oQoOQOo_2 oQoOQOo(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public oQoOQOo_2 oQoOQOo(FxGravity gravity) {
        this.gravity = gravity;
        return this;
    }

    public oQoOQOo_2 o00QO0O(int top, int start, int end, int bottom) {
        margins = new int[]{top, start, end, bottom};
        return this;
    }

    public oQoOQOo_2 oQoOQOo(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public oQoOQOo_2 Qo0oOO0() {
        edgeOffsetEnabled = true;
        return this;
    }

    public oQoOQOo_2 oQoOQOo(float start, float top, float end, float bottom) {
        edgeOffsets = new float[]{start, top, end, bottom};
        return this;
    }

    public oQoOQOo_2 o00QO0O() {
        return this;
    }
}

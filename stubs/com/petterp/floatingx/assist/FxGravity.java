// Part of the stand-in for the FloatingX floating-window library: where a floating view sits.
package com.petterp.floatingx.assist;

import android.view.Gravity;

public enum FxGravity {
    RIGHT_OR_TOP(Gravity.END | Gravity.TOP),
    LEFT_OR_TOP(Gravity.START | Gravity.TOP);

    public final int gravity;

    FxGravity(int gravity) {
        this.gravity = gravity;
    }
}

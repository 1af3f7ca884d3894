/*
 * Runs the app's start screen outside a device by running its own launch test through JUnitCore.
 * main() exits with 0 on success and 1 otherwise. launch() builds MainActivity, lets 4 s of
 * main-looper time pass, prints the tree of visible views with their sizes, and draws the decor
 * view into a PNG. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.jaltalor.game;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the program in Robolectric: launches MainActivity, runs past the splash, prints the visible views and saves a
 * screenshot. The system property jaltalor.packType picks App.PACK_TYPE (2 when not set).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Integer.getInteger falls back to the current App.PACK_TYPE when the property is missing
        // or not a number.
        App.PACK_TYPE = Integer.getInteger("jaltalor.packType", App.PACK_TYPE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four seconds is past pack 2's 3000 ms splash; under pack 1 the splash is still up at
        // 4500 ms, so the screenshot would show it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // createBitmap throws if the decor view was laid out with zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * Skips any view that is GONE or INVISIBLE, together with its whole subtree; each level of
     * depth adds two spaces of indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + id + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}

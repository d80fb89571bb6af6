/*
 * Launches the app, prints the view tree of the screen on top, and saves a drawing of it as a PNG.
 * main runs this one test through JUnitCore, prints each failure trace, and exits with 1 on
 * failure or 0 on success. Native graphics mode makes drawing produce real pixels. The qualifiers
 * fix a 360 by 640 dp screen at xhdpi.
 */
package com.pridalin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): runs the app in its host, Robolectric, as a user starts it, then
 * prints the screen on top (each visible view's id and text) and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenDump {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ScreenDump.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code tells a calling script whether the run passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        Activity top = new Host().launch();
        System.out.println("Screen on top: " + top.getClass().getName());
        // The decor view is the root of the whole window, so both the dump and the image cover all
        // of it.
        View root = top.getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the decor view's laid-out size, which is 720 by 1280 pixels at xhdpi if
        // the window fills the screen. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so target must already exist in the working directory, or
        // FileOutputStream throws.
        File png = new File("target", "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getResourceEntryName gives only the bare id name, such as button1, without the package
        // or type.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Each line is the indent, the simple class name, then the optional #id and quoted text,
        // for example `  Button #button1 "OK"`.
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}

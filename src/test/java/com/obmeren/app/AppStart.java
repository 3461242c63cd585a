/*
 * Launches the app as a device would, with the default three voices and a successful engine start,
 * then records what the first screen shows. It prints the visible texts of the view tree, the
 * entries and current choice of both spinners, and saves a PNG of the whole window. print walks
 * the decor view depth first and stops at any hidden branch, so views on a GONE panel are never
 * listed. The bitmap takes the root's laid-out width and height, so it depends on the layout that
 * Harness.start has already run.
 */
package com.obmeren.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: Robolectric stands for the device. Creates MainActivity as Android does, plays the
 * speech engine's part (three voices, init success), prints what the screen shows and writes
 * target/main-screen.png. Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Harness.start();
        View root = activity.getWindow().getDecorView();
        print(root);
        // Spinner choices are read from the adapter, because print never descends into a spinner;
        // items are joined with " | ", so three voices print as "[v1 | v2 | v3]".
        for (Spinner spinner : new Spinner[] {activity.voiceSpinner, activity.styleSpinner}) {
            StringBuilder entries = new StringBuilder();
            for (int i = 0; i < spinner.getCount(); i++) {
                entries.append(i == 0 ? "" : " | ").append(spinner.getItemAtPosition(i));
            }
            System.out.println("Spinner " + activity.getResources().getResourceEntryName(spinner.getId()) + ": [" + entries + "] selected: " + spinner.getSelectedItem());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws FileNotFoundException when the target directory does not exist,
        // so the test must run where target/ is present.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/main-screen.png");
    }

    private static void print(View view) {
        // isShown is false if this view or any ancestor is not visible, so returning here prunes a
        // whole hidden subtree in one step.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && !(view.getParent() instanceof Spinner)) {
            TextView text = (TextView) view;
            // A disabled view gets " (disabled)" after its quoted text, so a greyed-out button can
            // be told apart from an active one in the printout.
            System.out.println(view.getClass().getSimpleName() + " \"" + text.getText() + "\"" + (view.isEnabled() ? "" : " (disabled)"));
        }
        // Spinners are left out of the walk; their items are printed from the adapter in start
        // instead.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

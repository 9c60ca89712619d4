/*
 * Runs the whole app once under Robolectric with native graphics and a fixed 411×891 dp screen,
 * against a stub station server on port 8765. It then prints the visible text of MainActivity and
 * writes a PNG screenshot. Output waits until live audio is playing and the news river has more
 * than one row, so both steps see a filled screen. The print helper walks the view tree depth
 * first and skips hidden subtrees.
 */
package com.calravel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calravel.pma.feature.main.view.MainActivity;
import com.calravel.stubs.StationServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host (Robolectric) with the station's server stand-in, prints what
 * MainActivity shows and saves a screenshot. Not a test; run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Unlike the tests, this starts the stub on a fixed port instead of the one read from the
        // app's stations_server_url setting.
        StationServerStub server = StationServerStub.start(8765);
        System.out.println("Station server stand-in at " + server.baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // until the live audio plays and the news river is on screen
        Looping.until(() -> App.getAudioService().isPlaying()
                && ((ListView) activity.findViewById(R.id.river)).getCount() > 1);

        // The decor view is the window's root, so the dump and the screenshot cover everything in
        // the window, not only the content area.
        View root = activity.getWindow().getDecorView();
        System.out.println("MainActivity shows:");
        print(root, "  ");

        // The bitmap takes the root's laid-out size, which exists because setup() and the looper
        // run have already laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the file lands under target in whatever directory the run starts
        // from.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot saved to " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // An INVISIBLE or GONE view is skipped together with all its children, so text under a
        // hidden parent is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, buttons included; empty text prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The same indent is passed down, so the output is a flat list and not nested by
                // depth.
                print(group.getChildAt(i), indent);
            }
        }
    }
}

package com.zenredor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The app's start (README): stubs/server answers for the backends, the app is launched at
 * LauncherMainActivity under Robolectric, and the screen that the launcher opens is printed (its
 * texts) and drawn to target/start.png. Not a test: run it with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the app is made: its server URLs read zenredor.server.
        System.out.println("stub server at " + StubServer.shared().url());
    }

    @Test
    public void start() throws Exception {
        Activity screen = AppRun.start();
        View window = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getName());
        for (String text : AppRun.texts(window)) {
            System.out.println("  " + text);
        }

        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn to target/start.png");
    }
}

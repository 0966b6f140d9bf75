/*
 * Registers a binder for NotificationService, then follows the chain of starts from the launch
 * intent. Each activity is built through setup, and the main looper is drained. The intent that
 * activity started becomes the next step, until one starts nothing. The last activity's decor view
 * is then drawn into a bitmap.
 */
package com.velrobex;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velrobex.services.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as Android would: the activity that the manifest marks
 * MAIN/LAUNCHER, with NotificationService created for its binding, and any activity it starts on
 * top. Saves a PNG of the window that shows to target/screen.png.
 * Run: mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, NotificationService.class);
        // Without this registration a bindService call from the activity would not connect; the
        // service is created first so that onBind can return its binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotificationService.class),
                Robolectric.buildService(NotificationService.class, bind).create().get().onBind(bind));

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Runs posted tasks, so starts made from them are recorded before
            // getNextStartedActivity is read.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }

        View window = activity.getWindow().getDecorView();
        // The qualifiers set a 360 by 640 dp screen at xhdpi density 2, about 720 by 1280 pixels.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Under NATIVE graphics mode this draw produces real pixels.
        window.draw(new Canvas(screen));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " written to " + file.getAbsolutePath());
    }
}

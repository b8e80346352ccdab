/*
 * Starts HummServer on port 8734, stores the email and password system properties in
 * UserPreferences if both are given, and builds HummMainActivity. After the looper has run for a
 * while, it follows at most one activity that the launcher started, builds it from that intent and
 * waits again. It then walks the final screen's view tree, printing every visible text that is not
 * empty, and saves a drawing of the window as a PNG.
 */
package altator.android.humm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import hummserver.HummServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users would, on this machine's Android host (Robolectric): the stand-in Humm
 * server, then the launcher. Prints the texts the screen shows and writes target/start.png.
 * With -Demail=... -Dpassword=... it stores them first, so the launcher signs in and opens HummActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HummServer.start(8734);
        String email = System.getProperty("email"), password = System.getProperty("password");
        // Both properties must be set; if either is missing nothing is stored, and the launcher
        // starts without credentials.
        if (email != null && password != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit()
                    .putString("user_name", email).putString("user_password", password).commit();
        }
        Activity shown = Robolectric.buildActivity(HummMainActivity.class).setup().get();
        // Replies come in on the server's threads, so the main looper is idled many times over two
        // seconds instead of once.
        waitForReplies();
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            // Only one hop is followed, so an activity started in turn by the second screen is
            // never built.
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(c, next).setup().get();
            waitForReplies();
        }

        View decor = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        print(decor);
        // createBitmap throws on a zero width or height, so this needs the window to have been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        OutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** Runs the main looper for two seconds while the server's replies (and images) come in. */
    private static void waitForReplies() throws InterruptedException {
        // 100 rounds of 20 ms make the two seconds.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Prints the text of every TextView (and Button) shown on the screen. */
    private static void print(View v) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!v.isShown()) return;
        // The visible-rect check also drops texts clipped or scrolled out of the window, not just
        // hidden ones.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}

/*
 * The example's runner over the host (Host): it launches GameActivity, then takes the words of the
 * system property "taps" (comma-separated) in order: a word "hintOrId=value" types value into that
 * field (the value SMS: the code of the last SMS sent), the word BACK presses the back key, the
 * word WAIT lets 10 seconds pass, any other word taps the view with that text (or, for a view
 * without text, that id name), scrolled into sight. After the launch and after each word it prints
 * the visible texts of the top window and saves a PNG of it under target/screens/.
 */
package com.belmeza.pigotd;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Toast;

import com.pelsanex.stub.Sms;
import com.pelsanex.stub.server.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    private int mToastsShown;
    private int mShot;

    @Test
    public void run() {
        try {
            Host.startGame();
            show("after the launch", "start");
            for (String word : System.getProperty("taps", "").split(",")) {
                word = word.trim();
                int eq = word.indexOf('=');
                if (word.isEmpty()) {
                    continue;
                } else if (word.equals("BACK")) {
                    Host.back();
                } else if (word.equals("WAIT")) {
                    Host.pass(10000);
                } else if (eq > 0) {
                    String value = word.substring(eq + 1);
                    Host.type(word.substring(0, eq), value.equals("SMS") ? Sms.last() : value);
                } else {
                    Host.tap(word);
                }
                show("after \"" + word + "\"", word);
            }
        } catch (AssertionError e) {
            System.out.println("== " + e.getMessage() + "; the taps end here");
        } finally {
            StubServers.stop();
        }
    }

    /** Prints the visible texts of the top window, and new toasts, and saves a PNG of it. */
    private void show(String step, String name) {
        View root = Host.topWindow();
        String top = Host.topActivity() == null ? "nothing" : Host.topActivity().getClass().getName();
        System.out.println("== " + step + ": " + (root == null ? "no window"
                : Host.topActivity() != null && Host.topActivity().getWindow().peekDecorView() == root
                ? top : "a window over " + top));
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; mToastsShown < toasts.size(); mToastsShown++) {
            System.out.println("  toast: "
                    + ReflectionHelpers.getField(Shadow.extract(toasts.get(mToastsShown)), "text"));
        }
        for (String text : Host.texts()) {
            System.out.println("  " + text.replace("\n", "\n  "));
        }
        if (root != null) {
            String file = String.format("%02d-%s", mShot, name.replace('/', '_'));
            Host.screenshot(file);
            System.out.println("  (target/screens/" + file + ".png)");
        }
        mShot++;
    }
}

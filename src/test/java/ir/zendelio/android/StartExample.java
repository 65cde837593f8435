/*
 * Renders the start screen to a PNG and prints its texts. Once the home screen shows a text, the
 * decor view is drawn into a bitmap of its own size, the bitmap is written under target/screens,
 * and the view tree is walked for visible text.
 */
package ir.zendelio.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.screens.HomeFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: MainActivity against the stand-in server, a screenshot in target/screens/start.png
 * and the texts on screen printed. Run with
 * mvn -B -ntp test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample extends AppTestBase {
    @Test
    public void startAndScreenshot() throws Exception {
        start();
        HomeFragment home = waitFor(HomeFragment.class);
        waitUntil(() -> findText(home.requireView(), "") != null);
        View screen = activity.getWindow().getDecorView();
        // Native graphics mode is what lets draw() produce real pixels under Robolectric, and the
        // fixed qualifiers keep the window size the same on every run.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(screen);
    }

    /**
     * Depth first in child order, so texts print in view tree order; hidden or empty text views
     * are skipped, but their siblings are still visited.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}

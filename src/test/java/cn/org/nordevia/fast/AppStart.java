package cn.org.nordevia.fast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): runs the app as its host runs it here and leaves a PNG of the screen
 * (target/start.png) and the texts on it. -Dstart.phone=NUMBER starts with that user logged in,
 * as the app's own login leaves it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        String phone = System.getProperty("start.phone");
        if (phone != null) logIn(phone);
        Activity activity = launch();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        texts(decor, texts);
        System.out.println("screen: " + png.getAbsolutePath());
        for (String text : texts) System.out.println("text: " + text);
    }
}

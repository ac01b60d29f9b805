/*
 * Drives one run of the app from end to end. HDHost brings up the backend and the channel service
 * and logs in. The main screen is then opened, and its list rows are read back through the
 * adapter. Finally the decor view is laid out by hand and drawn into a bitmap that is written out
 * as PNG. The backend ports can only be read after start() returns, since start() is what sets
 * HDHost.backend.
 */
package fm.dian.hddata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import fm.dian.hddata.activity.MainActivity;

/**
 * Starts the app as it runs here: the stand-in backend, then HDApplication, its channel service
 * and MainActivity under Robolectric. It prints what the main screen shows and saves it as
 * target/hddata-main.png. Run it with: mvn -B test -Dtest=HDStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HDStart {

    @Test
    public void start() throws Exception {
        // This has to come first: it sets HDHost.backend, which the next line reads, and it binds
        // the service that the login goes through.
        HDHost.start();
        System.out.println("Config fetched; agent connected to logic port " + HDHost.backend.logicPort()
                + " and media port " + HDHost.backend.mediaPort() + ".");
        HDHost.login("HDData");

        MainActivity main = HDHost.open(MainActivity.class);
        System.out.println("Title: " + ((TextView) main.findViewById(R.id.title)).getText());
        ListView list = main.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each row fresh, so the titles can be read
            // even though the list was never laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.function_title)).getText());
        }

        View screen = main.getWindow().getDecorView();
        // Nothing has sized the window, so the decor view is measured and laid out at exactly 480
        // by 800 before drawing; the bitmap is made the same size to match.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/hddata-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/hddata-main.png");
        HDHost.stop();
    }
}

/*
 * Reads each activity's source as text and uses regular expressions to find its setContentView
 * layout and every cast findViewById call. It then inflates that layout under Robolectric and
 * checks that each looked-up id is there, as an instance of the android.widget class it is cast
 * to. Layout and id names are turned into numbers by reflection on R.
 */
package fm.dian.hddata.activity;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fm.dian.hddata.R;

/**
 * Each activity's layout, inflated, holds every view that the activity looks up, of the type that
 * it casts the view to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Captures the layout name from setContentView(R.layout.name).
     */
    private static final Pattern LAYOUT = Pattern.compile("setContentView\\(R\\.layout\\.(\\w+)\\)");
    /**
     * Captures the cast type and the id from (Type) findViewById(R.id.name), with or without
     * this.; lookups that have no cast are not checked.
     */
    private static final Pattern VIEW = Pattern.compile("\\((\\w+)\\)\\s*(?:this\\.)?findViewById\\(R\\.id\\.(\\w+)\\)");

    @Test
    public void everyLookedUpViewIsThereWithItsType() throws Exception {
        int checked = 0;
        // The relative path resolves against the working directory. If the folder is missing,
        // listFiles returns null and the loop throws.
        for (File source : new File("src/main/java/fm/dian/hddata/activity").listFiles()) {
            if (source.isDirectory()) {
                continue;
            }
            String code = new String(Files.readAllBytes(source.toPath()), "UTF-8");
            Matcher layout = LAYOUT.matcher(code);
            if (!layout.find()) {
                continue;
            }
            int layoutId = R.layout.class.getField(layout.group(1)).getInt(null);
            View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layoutId, null);

            Matcher view = VIEW.matcher(code);
            while (view.find()) {
                // A missing id gives null, which isInstance rejects. A cast type outside
                // android.widget makes Class.forName throw.
                View found = root.findViewById(R.id.class.getField(view.group(2)).getInt(null));
                assertTrue(source.getName() + " " + view.group(2),
                        Class.forName("android.widget." + view.group(1)).isInstance(found));
                checked++;
            }
        }
        // At least 60 checks must run, so a regex that matches nothing cannot pass quietly.
        assertTrue(String.valueOf(checked), checked >= 60);
    }
}

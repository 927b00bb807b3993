/*
 * Robolectric test that seeds settings, videos and thumbnails through TestSupport, then launches
 * MainActivity. It waits until the feed adapter holds rows, prints each row's category and items,
 * and renders the decor view into a PNG. Seeding happens before buildActivity so the data is
 * already in place when MainActivity signs in and fetches.
 */
package com.selmevia.fakeme.lite.demo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selmevia.fakeme.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start, run the way the app's host runs it: Robolectric launches MainActivity. Before that the
 * example plays the server's part with a small sample community in the Firestore and Storage
 * replacements; afterwards it prints what Home shows and writes target/home.png.
 * Run: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    /** A 1x1 GIF, the thumbnail that the feed shows for each sample video. */
    private static final byte[] GIF = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, (byte) 0x80, 0, 0,
            (byte) 0x33, (byte) 0x66, (byte) 0xcc, 0, 0, 0, 0x21, (byte) 0xf9, 4, 0, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0,
            1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};

    @Test
    public void start() throws Exception {
        // Reset comes first so the seeds below start from TestSupport's initial state.
        TestSupport.reset();
        TestSupport.seedSettings(true, "Funny", "Music", "Sports");
        // Each row holds an id, a category number, a title and a rank, all as strings and parsed
        // at seeding; the id also names the thumbnail object.
        String[][] videos = {{"cat", "0", "Cat jumps", "12"}, {"dog", "0", "Dog sings", "30"},
                {"band", "1", "Street band", "7"}, {"piano", "1", "Piano cover", "21"}, {"goal", "2", "Late goal", "5"}};
        for (String[] video : videos) {
            TestSupport.seedVideo(video[0], Integer.parseInt(video[1]), video[2], Integer.parseInt(video[3]), true);
            // Each video gets its thumbnail at shared/<id>.gif, e.g. shared/cat.gif for the first
            // row.
            TestSupport.putObject("shared/" + video[0] + ".gif", GIF);
        }

        // setup() drives the lifecycle through resume, so onCreate has already started the
        // anonymous sign-in.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = activity.findViewById(R.id.recyclerView);
        // Polls until the feed has an adapter with at least one row; the null checks cover the
        // time before Home has set its adapter.
        TestSupport.waitFor(() -> feed != null && feed.getAdapter() != null
                && !((ParentAdapter) feed.getAdapter()).getLists().isEmpty());
        for (List<VideoItem> row : ((ParentAdapter) feed.getAdapter()).getLists()) {
            // An empty row prints (loading), because there is no first item to read a category
            // from.
            System.out.println(row.isEmpty() ? "(loading)" : row.get(0).getCategory());
            for (VideoItem item : row) {
                System.out.println("  " + item.getTitle() + "  rank " + item.getRank());
            }
        }

        View decorView = activity.getWindow().getDecorView();
        // Measuring and laying out with EXACTLY at 1080x1920 gives the decor view the same size as
        // the bitmap it is drawn into.
        decorView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decorView.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        // Relative path, resolved against the working directory; if target/ does not exist, the
        // stream constructor throws FileNotFoundException.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + png.getAbsolutePath());
    }
}

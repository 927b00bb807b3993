/*
 * Robolectric tests for SpacingItemDecoration and PageIndicatorDecoration. Each test builds a real
 * 300x200 RecyclerView with blank, fixed-size items and calls the decorations directly:
 * getItemOffsets for each laid-out child, and onDrawOver with a Canvas that only records circles.
 * Recording everything as strings lets one assertion compare all positions and fill styles at
 * once. Before each draw, the scroll checks lay the list out again so the first visible position
 * really changes.
 */
package app.media;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmevia.fakeme.lite.demo.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DecorationTest {
    @Before
    public void setUp() throws Exception {
        // Keeps TestSupport state from other tests out of these runs.
        TestSupport.reset();
    }

    /** A 300x200 list of count plain item views, each itemWidth wide, laid out at scroll position. */
    private static RecyclerView list(RecyclerView.LayoutManager manager, int count, int itemWidth) {
        // Items are never bound to data; only their LayoutParams size matters to the decorations.
        RecyclerView recycler = new RecyclerView(RuntimeEnvironment.getApplication());
        recycler.setLayoutManager(manager);
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                // With height 50, a width of 100 fills one column of a 3-column grid, and a width
                // of 300 makes each item a full page in the horizontal list.
                view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, 50));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        // Laid out before returning, so getChildCount already counts the visible items.
        layOut(recycler);
        return recycler;
    }

    private static void layOut(RecyclerView recycler) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 300, 200);
    }

    /** left/top/right/bottom offsets of each laid-out item, in adapter order. */
    private static List<String> offsets(RecyclerView.ItemDecoration decoration, RecyclerView recycler) {
        List<String> result = new ArrayList<>();
        // Only attached children are visited; six grid items in two 50 px rows all fit within 200
        // px, so all six appear.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            Rect rect = new Rect();
            decoration.getItemOffsets(rect, recycler.getChildAt(i), recycler, new RecyclerView.State());
            result.add(rect.left + "/" + rect.top + "/" + rect.right + "/" + rect.bottom);
        }
        return result;
    }

    @Test
    public void spacingSplitsTheGapsOverTheColumns() {
        RecyclerView grid = list(new GridLayoutManager(RuntimeEnvironment.getApplication(), 3), 6, 100);
        // With edges, column c gets left 30 - c*10 and right (c+1)*10, so every gap between and
        // around the columns totals 30; only the first row gets top 30, and every row gets bottom
        // 30.
        assertEquals(Arrays.asList("30/30/10/30", "20/30/20/30", "10/30/30/30", "30/0/10/30", "20/0/20/30", "10/0/30/30"),
                offsets(new SpacingItemDecoration(3, 30, true), grid));
        // Without edges, the outer sides get 0: left is c*10, right is 20 - c*10, and only rows
        // after the first get top 30.
        assertEquals(Arrays.asList("0/0/20/0", "10/0/10/0", "20/0/0/0", "0/30/20/0", "10/30/10/0", "20/30/0/0"),
                offsets(new SpacingItemDecoration(3, 30, false), grid));
    }

    @Test
    public void pageIndicatorOutlinesThreeDotsAndFillsTheFirstVisiblePage() {
        LinearLayoutManager manager = new LinearLayoutManager(RuntimeEnvironment.getApplication(), RecyclerView.HORIZONTAL, false);
        RecyclerView pages = list(manager, 10, 300);
        PageIndicatorDecoration decoration = new PageIndicatorDecoration(4, 8, 20, 0xFF000000, 0xFFFFFFFF);
        // Only the bottom gets space, equal to the third argument, 20, which leaves room for the
        // dots under each page.
        assertEquals("0/0/0/20", offsets(decoration, pages).get(0));

        // 3 dots of radius 4, 8 apart: 40 px wide, centred in 300, 10 px above the bottom. The
        // filled dot moves half a pitch per page; page 6 is stored and drawn first, later pages
        // count from it.
        assertEquals(Arrays.asList("S134/190", "S150/190", "S166/190", "F134/190"), draw(decoration, pages));
        // Page 7 sits half of the 16 px pitch (8 px) right of page 6 at 134, which gives 142.
        int[] positions = {6, 7, 5};
        String[] filled = {"F134/190", "F142/190", "F174/190"};
        for (int i = 0; i < positions.length; i++) {
            // scrollToPosition alone only requests a layout; layOut applies it, so the first
            // visible item changes before drawing.
            manager.scrollToPosition(positions[i]);
            layOut(pages);
            // Index 3 is the filled dot, recorded after the three outlines.
            assertEquals(filled[i], draw(decoration, pages).get(3));
        }

        // Fewer than three pages: one centred dot.
        assertEquals(Arrays.asList("S150/190", "F150/190"), draw(decoration,
                list(new LinearLayoutManager(RuntimeEnvironment.getApplication(), RecyclerView.HORIZONTAL, false), 2, 300)));
    }

    /** Circles drawn over the list: S for outline, F for filled, then the centre. */
    private static List<String> draw(RecyclerView.ItemDecoration decoration, RecyclerView recycler) {
        List<String> circles = new ArrayList<>();
        decoration.onDrawOver(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // Every circle, outline or filled, must use radius 4, the first constructor
                // argument.
                assertEquals(4f, radius, 0f);
                // Centres are truncated to int, so 134.0 and 134.9 both record as 134.
                circles.add((paint.getStyle() == Paint.Style.FILL ? "F" : "S") + (int) cx + "/" + (int) cy);
            }
        }, recycler, new RecyclerView.State());
        return circles;
    }
}

/*
 * Draws page-indicator dots under a RecyclerView: one outlined dot for fewer than three items,
 * otherwise three, plus a filled dot for the first visible item. getItemOffsets reserves
 * verticalOffset pixels under each item, and onDrawOver centers the row in that strip.
 * drawActiveDot keeps lastPosition between draws, so the filled dot's slot depends on earlier
 * draws.
 */
package app.media;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public class PageIndicatorDecoration extends RecyclerView.ItemDecoration {
    private final Paint strokePaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final int verticalOffset;
    private final int dotSpacing;
    private final int dotRadius;
    /**
     * Most recent positive multiple of six seen as the first visible position; it stays zero until
     * one is seen.
     */
    private int lastPosition;

    public PageIndicatorDecoration(int dotRadius, int dotSpacing, int verticalOffset,
                                    int strokeColor, int fillColor) {
        // The outline is one density-independent pixel wide, for example 3 px at density 3.
        float strokeWidth = Resources.getSystem().getDisplayMetrics().density * 1;

        this.dotRadius = dotRadius;

        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);

        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        this.dotSpacing = dotSpacing;
        this.verticalOffset = verticalOffset;
    }

    private void drawActiveDot(Canvas c, float left, float top, int position) {
        int drawPosition;
        // A positive multiple of six starts a new group: it is remembered and drawn in slot 0. Any
        // other position uses its distance from the remembered one, with six added when that
        // distance is negative; after 12, position 10 gives -2 and then slot 4.
        if (position % 6 == 0 && position > 0) {
            lastPosition = position;
            drawPosition = position - position;
        } else {
            drawPosition = position - lastPosition;

            if (drawPosition < 0) {
                drawPosition += 6;
            }
        }

        // Slots advance by half a dot pitch, so slots 0, 2 and 4 land on the three outlined dots.
        // With radius 4 and spacing 8, slot 2 sits at left + 20, the middle dot's center.
        c.drawCircle(left + dotRadius + (dotRadius * 2 + dotSpacing) * drawPosition / 2f
                , top, dotRadius, fillPaint);
    }

    private void drawDots(Canvas c, float left, float top, int dots) {
        float dotLeft = left + dotRadius;
        for (int i = 0; i < dots; i++) {
            c.drawCircle(dotLeft, top, dotRadius, strokePaint);

            dotLeft += dotRadius * 2 + dotSpacing;
        }
    }

    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = verticalOffset;
    }

    @Override
    public void onDrawOver(@NotNull Canvas c, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null)
            return;

        int itemCount = adapter.getItemCount();

        // center horizontally, calculate width and subtract half from center
        int dotsCount = itemCount < 3 ? 1 : 3;
        // With three dots of radius 4 and spacing 8, the row is 24 + 16 = 40 px wide.
        float totalDotsWidth = dotRadius * 2f * dotsCount +
                Math.max(0, dotsCount - 1) * dotSpacing;
        float dotsLeft = (parent.getWidth() - totalDotsWidth) / 2F;

        float dotsTop = parent.getHeight() - (verticalOffset / 2f);

        drawDots(c, dotsLeft, dotsTop, dotsCount);

        int activePosition;
        // Only linear and grid layout managers report a first visible item; with any other
        // manager, only the outlined dots are drawn.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            activePosition = ((GridLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            activePosition = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        } else {
            return;
        }

        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        // skip drawing while the active item has no laid-out view
        View activeChild = parent.getLayoutManager().findViewByPosition(activePosition);
        if (activeChild == null) {
            return;
        }

        drawActiveDot(c, dotsLeft, dotsTop, activePosition);
    }
}

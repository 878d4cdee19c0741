/*
 * Draws a sticky section header over the top of a RecyclerView. On each draw pass onDrawOver takes
 * the first laid-out child, asks the SectionCallback which header covers it, inflates and binds a
 * header view, and measures it to the list's width. If the item at the header's bottom edge is
 * itself a header, the drawn header is shifted up by the overlap. Otherwise it is drawn pinned at
 * the top padding. The callback's positions and layout ids decide both what is drawn and when the
 * push starts.
 */
package com.renmerix.android.cakeday.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerViewDecoration extends RecyclerView.ItemDecoration {
    private final SectionCallback sectionCallBack;
    /**
     * Top-left corner of the drawing area, set from the list's padding on each draw pass before
     * any helper reads it.
     */
    private int minX;
    private int minY;

    public CustomRecyclerViewDecoration(@NonNull SectionCallback sectionCallBack) {
        super();
        this.sectionCallBack = sectionCallBack;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // No space is added around items, so the header draws over list content rather than moving
        // it.
        super.getItemOffsets(outRect, view, parent, state);

    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        minX = parent.getPaddingLeft();
        minY = parent.getPaddingTop();

        View topChild = parent.getChildAt(0);
        if (null == topChild) {
            return;
        }

        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        View currentHeader = getHeaderViewForItem(topChildPosition, parent);
        fixLayoutSize(parent, currentHeader);
        // Finds the item straddling the header's bottom edge, drawn below the top padding.
        View childInContact = getChildInContact(parent, currentHeader.getBottom() + minY);

        if (null == childInContact) {
            return;
        }

        // The next header pushes the sticky header up instead of overlapping it
        if (sectionCallBack.isHeader(parent.getChildAdapterPosition(childInContact))) {
            moveHeader(canvas, currentHeader, childInContact);
            return;
        }

        drawHeader(canvas, currentHeader);
    }

    private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
        int headerPosition = sectionCallBack.getHeaderPositionForItem(itemPosition);
        int layoutResId = sectionCallBack.getHeaderLayout(headerPosition);
        // Inflated with the list as parent but not attached, so the list supplies its layout
        // params while the header is only ever drawn onto the canvas by hand.
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        sectionCallBack.bindHeaderData(header, headerPosition);
        return header;
    }

    private void drawHeader(Canvas canvas, View header) {
        canvas.save();
        canvas.translate(minX, minY);
        header.draw(canvas);
        canvas.restore();
    }

    private void fixLayoutSize(ViewGroup parent, View header) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // A match_parent header gets exactly the list's width minus its horizontal padding, and a
        // wrap_content height is left unconstrained so the header takes its natural height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

        header.measure(childWidthSpec, childHeightSpec);
        // An unattached view has no size until laid out here, and getBottom and getHeight then
        // equal the measured height used by onDrawOver and moveHeader.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    private void moveHeader(Canvas canvas, View currentHeader, View nextHeader) {
        canvas.save();
        // Example: next header top 80, current height 100 gives y = -20, so the header is drawn
        // 20px above the top. The list's top padding is already in the next header's top.
        canvas.translate(minX, nextHeader.getTop() - currentHeader.getHeight());
        currentHeader.draw(canvas);
        canvas.restore();
    }

    @Nullable
    private View getChildInContact(RecyclerView parent, int contactPoint) {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A child contains the point when its top is at or above it and its bottom is strictly
            // below it. The first match in child order wins, and null means no child spans the
            // point.
            if (((child.getBottom() > contactPoint) && (child.getTop() <= contactPoint))) {
                childInContact = child;
                break;
            }
        }
        return childInContact;
    }

    public interface SectionCallback {
        boolean isHeader(int position);

        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);
    }
}

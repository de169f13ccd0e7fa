/*
 * Reads one spacing dimension once and gives every cell that inset on all four sides.
 */
package com.mivorio.dev703525.app757664;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the cells of the thumbnail grid.
 */
public final class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridItemDecoration(Context context) {
        spacing = context.getResources().getDimensionPixelSize(R.dimen.grid_spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each of two neighbouring cells adds its own inset, so the gap between them is twice the
        // spacing, while the grid's outer edges get it once.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}

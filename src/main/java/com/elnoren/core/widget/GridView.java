/*
 * Measures every child first and takes the widest as the cell width, then fits as many whole cells
 * as the width allows. onLayout reads the columns count kept in the field from the last measure.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

/**
 * Lays its adapter's children out in rows, as many to a row as fit the width (one to a row for
 * children as wide as the view), each centred in an equal share of the row.
 */
public class GridView extends AbsAdapterView<Adapter> {

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int columns = 1;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int n = getChildCount();
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int cellWidth = 0;
		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Match-parent children get the full width exactly, fixed widths get exactly that, and
			// the rest get at most the full width.
			int ws = (lp.width == LayoutParams.MATCH_PARENT) ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: (lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : childWidthSpec);
			int hs = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : childHeightSpec;
			child.measure(ws, hs);
			cellWidth = Math.max(cellWidth, child.getMeasuredWidth());
		}
		// Columns are the width divided by the widest child: width 720 and widest 200 give 3; no
		// children, or only zero-width ones, give 1.
		columns = (cellWidth <= 0) ? 1 : Math.max(1, width / cellWidth);
		int height = getPaddingTop() + getPaddingBottom();
		// Height adds each row's tallest child: 7 children in 3 columns make rows 0 to 2, the last
		// holding one child.
		for (int row = 0; row * columns < n; row++)
			height += rowHeight(row);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	private int rowHeight(int row) {
		int h = 0;
		for (int i = row * columns; i < Math.min(getChildCount(), (row + 1) * columns); i++)
			h = Math.max(h, getChildAt(i).getMeasuredHeight());
		return h;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout splits the full width evenly: 720 over 3 gives 240-wide cells, so a 200-wide
		// child starts 20 into its cell.
		int cell = (r - l) / columns;
		int y = getPaddingTop();
		int n = getChildCount();
		for (int row = 0; row * columns < n; row++) {
			int h = rowHeight(row);
			for (int i = row * columns; i < Math.min(n, (row + 1) * columns); i++) {
				View child = getChildAt(i);
				int x = (i - row * columns) * cell + (cell - child.getMeasuredWidth()) / 2;
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			}
			y += h;
		}
	}
}

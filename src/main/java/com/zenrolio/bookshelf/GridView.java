/*
 * Draws a tiled shelf image behind a grid's children. On each dispatchDraw the image is rescaled
 * to the view width when that width has changed. It is then tiled downward from the first child's
 * top, so the shelves scroll with the content, and the children are drawn over it last.
 */
package com.zenrolio.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zenrolio.R;
import com.zenrolio.bookshelf.util.BitmapUtil;

/**
 * 支持背景图图
 */

public class GridView extends com.elnoren.core.widget.GridView {
	
	// 背景图
	private Bitmap background = BitmapFactory.decodeResource(getResources(),R.drawable.shelf_background);

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		// Starting at the first child's top keeps the shelves aligned with scrolled rows; with no
		// children the tiling starts at 0.
		int top = 0;
		
		int childCount = getChildCount();
		if ( childCount > 0) {
			View firstChild = getChildAt(0);
			top = firstChild.getTop();
		}
		
		int width = getWidth();
		int height = getHeight();
		
		// get a scaled bitmap
		if (background.getWidth() != width) {
			// The target width is the view width and the height is fixed at 175, so later draws
			// skip rescaling until the width changes again.
			Bitmap tmpBm = BitmapUtil.scaleBitmap(background, width,175);
			if (tmpBm != null) {
				// The old bitmap is recycled only after a scaled one exists; if scaling returns
				// null the unscaled image is kept.
				background.recycle();
				background = tmpBm;
			}
		}
		
		int bmWidth = background.getWidth();
		int bmHeight = background.getHeight();
		
		for(int y = top; y < height; y += bmHeight) {
			for(int x = 0; x < width; x += bmWidth) {
				// tile the shelf background
				canvas.drawBitmap(background, x, y, null);
			}
		}
		
		// Called after the background so the children are painted on top of it.
		super.dispatchDraw(canvas);
	}

	
}

package com.elnoren.reader;

import android.graphics.Bitmap;

/** What the note views ask of the reader screen: its picture and its page mode. */
public interface ScreenProvider {
	Bitmap getScreenBitmap();

	int getPageMode();
}

/*
 * Evicts and recycles bitmaps from a cache keyed by page position. clearCache keeps the current
 * position and its two neighbours, and clearAllCache drops everything. Both iterate over a copy of
 * the keys while holding the map's monitor.
 */
package com.zenrolio.reader.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ReaderViewUtil {

	private static  final String TAG="ReaderViewUtil";
	
	public static void clearCache(ConcurrentHashMap<Integer, Bitmap> imgCache,int pos){
		
		synchronized(imgCache){
		int size=imgCache.keySet().size();
		  Log.v(TAG, "clearCache size "+size);

		// Copying the keys first lets entries be removed from the map while iterating.
		Set<Integer> keys=new HashSet<Integer>();

		  keys.addAll(imgCache.keySet());
			
		  Iterator<Integer> it=keys.iterator();
		   while (it.hasNext()) {
		    Integer key = it.next();
		    Log.d(TAG, "clearCache key :"+key);
		    // With pos 5, keys 4, 5 and 6 are kept if their bitmap is non-null; every other key is
		    // passed to clearImgCache2.
		    if(key==pos||key==(pos-1)||key==(pos+1)){
		    	 Bitmap bmp = imgCache.get(key);
		    	 if(bmp!=null){
		    		 Log.d(TAG, "clearCache keep key :"+key);
		    		 continue; 
		    	 }
		    }
		    clearImgCache2(key,imgCache);
		   }
		}
	}
	
	private static void clearImgCache2(int i,ConcurrentHashMap<Integer, Bitmap> imgCache){
		synchronized(imgCache){
			Bitmap bmp=imgCache.get(i);
			// A bitmap that is already recycled is left in the map; only live bitmaps are removed
			// and then recycled.
			if(bmp!=null&&!bmp.isRecycled()){
				imgCache.remove(Integer.valueOf(i));
				bmp.recycle();
			}
		}
	}
	
	public static void clearAllCache(ConcurrentHashMap<Integer, Bitmap> imgCache){
		
		synchronized(imgCache){
		int size=imgCache.keySet().size();
		  Log.v(TAG, "clearCache size "+size);

		Set<Integer> keys=new HashSet<Integer>();

		  keys.addAll(imgCache.keySet());
			
		  Iterator<Integer> it=keys.iterator();
		   while (it.hasNext()) {
		    Integer key = it.next();
		    Log.d(TAG, "clearCache key :"+key);
		    
		    clearImgCache2(key,imgCache);
		   }
		}
	}
	
	
}

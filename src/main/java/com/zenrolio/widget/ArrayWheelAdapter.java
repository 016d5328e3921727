package com.zenrolio.widget;

import com.zenrolio.document.JourCatalogInfo;

import java.util.ArrayList;

/**
 * Wheel adapter backed by a list of catalog entries.
 */
public class ArrayWheelAdapter implements WheelAdapter {
	
	/** The default length */
    public static final int DEFAULT_LENGTH = -1;
    
    // items
    private ArrayList<JourCatalogInfo> items;
    // length
    private int length;
    
    /**
     * Constructor
	 * @param items wheel value
	 * @param length maximum item length
     */
    public ArrayWheelAdapter(ArrayList<JourCatalogInfo> items, int length) {
        this.items = items;
        // A negative length such as DEFAULT_LENGTH (-1) is stored as given; no cap is applied
        // here.
        this.length = length;
    }
    
    /**
     * Constructor
	 * @param items wheel value
     */
    public ArrayWheelAdapter(ArrayList<JourCatalogInfo> items) {
        this(items, DEFAULT_LENGTH);
    }

    /*
     * (non-Javadoc)
     * @see com.zenrolio.widget.WheelAdapter#getItem(int)
     */
    public String getItem(int index) {
        // Indices outside the list give null rather than throwing, so a wheel can ask past either
        // end safely.
        if (index >= 0 && index < items.size()) {
            return items.get(index).getName().toString();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.zenrolio.widget.WheelAdapter#getItemsCount()
     */
    public int getItemsCount() {
        // A null list throws here, as the constructors accept any list reference without checking.
        return items.size();
    }
    
    /*
     * (non-Javadoc)
     * @see com.zenrolio.widget.WheelAdapter#getMaximumLength()
     */
    public int getMaximumLength() {
        return length;
    }
}

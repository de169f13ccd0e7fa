/*
 * A ViewPager with a package-private activeView slot for the current page; the two-argument
 * constructor lets layouts inflate it.
 */
package com.mivorio.dev703525.app757664;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewer's pager of photo pages.
 */
public class PhotoViewPager extends ViewPager {

    /** The view being worked on in the current page; cleared when another page is selected. */
    View activeView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * A ViewPager with a flag that gates both touch callbacks: when the flag is false, they return
 * false without reaching ViewPager, so swipes neither change the page nor are intercepted from
 * child views.
 */
package com.mibetec.itamsmobile.ofunction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off: with paging disabled, touches do not change the page.
 */
public class ViewPagerManager extends ViewPager {
    /**
     * Defaults to true, so it behaves like a plain ViewPager until setPagingEnabled(false).
     */
    private boolean pagingEnabled = true;

    public ViewPagerManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}

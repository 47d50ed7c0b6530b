/*
 * Gates touch handling on pagingEnabled. When it is false, both touch methods return false without
 * calling ViewPager, so drags neither turn pages nor get taken from the child views.
 */
package com.jalrera.travelizeultrastd.customwidgits;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

//A ViewPager whose swiping can be turned off; setCurrentItem still changes the page
public class NoSwipePager extends ViewPager {
    public boolean pagingEnabled = true;

    public NoSwipePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so ViewPager's handler is not called at all while paging is off.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}

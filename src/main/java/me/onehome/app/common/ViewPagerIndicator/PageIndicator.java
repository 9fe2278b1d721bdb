package me.onehome.app.common.ViewPagerIndicator;

import android.support.v4.view.ViewPager;

/**
 * This class defines the interaction interface between {@code ViewPager} and
 * its indicator. To use indicator you must call
 * {@link #setViewPager(ViewPager)} method to bind them.
 * <p>
 * {@code ViewPager} calls its {@code setOnPageChangeListener(OnPageChangeListener} method and give you its listener as
 * callback for changing events, you must provide this events to the indicator
 * by some simple way. {@link #setOnPageChangeListener (OnPageChangeListener)} method is provided for that purpose, you must notify to its
 * registered {@code OnPageChangeListener} listener for seamless attach.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     **/
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     * @param initialPosition
     **/
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current page of both the ViewPager and indicator.
     * <p>
     * This must be used if you need to set the page before the views are drawn on screen (e.g., default start page).
     *
     * @param item
     **/
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener
     **/
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * <p>Notify the indicator that the fragment list has changed.<p/>
     */
    void notifyDataSetChanged();
}

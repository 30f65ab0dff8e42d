/*
 * Tells the pager whether the newly selected page is the last one in the activity's itemViews;
 * scroll callbacks are ignored.
 */
package cn.peldarel.baobao.sdk;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final MatcherActivity activity;

    PageChangeListener(MatcherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int pixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With five items, only position 4 sets the flag and every other selection clears it.
        if (position == (this.activity.itemViews.size() - 1))
            this.activity.viewPager.setLastFlag(true);
        else
            this.activity.viewPager.setLastFlag(false);
    }
}

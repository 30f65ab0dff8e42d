/*
 * Pager adapter whose pages are the activity's itemViews themselves, so the view list is the
 * single source of both count and content. Each page fills 80% of the pager width, and creating a
 * page also starts its image load.
 */
package cn.peldarel.baobao.sdk;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import cn.peldarel.baobao.sdk.widget.CenterViewPager;
import cn.peldarel.baobao.sdk.widget.SubmitMultiSelectImgView;

class PhotoPagerAdapter extends PagerAdapter {
    final MatcherActivity activity;

    PhotoPagerAdapter(MatcherActivity activity) {
        this.activity = activity;
    }

    /**
     * Removes the view at this position; it assumes itemViews has not been reordered since the
     * page was created.
     */
    public void destroyItem(View view, int position, Object object) {
        ((CenterViewPager) view).removeView((View) this.activity.itemViews.get(position));
    }

    public int getCount() {
        return this.activity.itemViews.size();
    }

    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 0.8 of the pager width, so part of the next page shows beside the
        // current one.
        return 0.8f;
    }

    public Object instantiateItem(View view, int position) {
        ((CenterViewPager) view).addView((View) this.activity.itemViews.get(position));
        SubmitMultiSelectImgView imageView = (SubmitMultiSelectImgView) this.activity.itemViews.get(position);
        // Called every time a page is created, including when a page is recreated after being
        // scrolled away.
        imageView.loadImage();
        return imageView;
    }

    /**
     * Identity comparison works because instantiateItem returns the page view itself as the key
     * object.
     */
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

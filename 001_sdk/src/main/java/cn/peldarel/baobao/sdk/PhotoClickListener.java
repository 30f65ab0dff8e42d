/*
 * Handles a tap on the photo pager by choosing the current page's image. If that image has not
 * finished loading, it only shows a toast. Otherwise it copies the image into the selection view,
 * preferring a cached bitmap and falling back to the image loader, whose listener continues the
 * flow. It then hides the pager and enables the finish button.
 */
package cn.peldarel.baobao.sdk;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.peldarel.baobao.sdk.widget.BBImageView;
import cn.peldarel.baobao.sdk.widget.SubmitMultiSelectImgView;

import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

class PhotoClickListener implements View.OnClickListener {
	final MatcherActivity activity;

	PhotoClickListener(MatcherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The index is stored on the activity before the range check, so it stays updated even
		// when the tap is then ignored.
		this.activity.currentItemIndex = this.activity.viewPager
				.getCurrentItem();

		if (this.activity.currentItemIndex < 0 ||

		this.activity.currentItemIndex >= this.activity.itemViews.size())
			return;

		// Clears any previous image path so that a later step sees a pager pick rather than an
		// older selection.
		this.activity.imagePath = null;

		SubmitMultiSelectImgView multiSelectimageView = ((SubmitMultiSelectImgView) this.activity.itemViews
				.get(this.activity.currentItemIndex));

		BBImageView imageView = multiSelectimageView.getImageView();

		if (!imageView.getIsLoaded()) {
			// Toast text telling the user the image is still loading.
			String msg = "图片加载中，请稍后...";
			UiUtils.showToast(this.activity.getApplicationContext(), msg);
		} else {
			imageView.buildDrawingCache();

			Drawable drawable = imageView.getDrawable();

			// The page's current drawable is shown at once as a placeholder until the full bitmap
			// arrives.
			this.activity.imageSelectView.setImageDrawable(drawable);
			String url = multiSelectimageView.getPicUrl();

			if (url != null) {
				// The key must match the one the loader used for THUMB_SIZE, or the lookup always
				// misses and the image is fetched again.
				String key = MemoryCacheUtils.generateKey(url,
						ImageConfig.THUMB_SIZE);

				Bitmap bitmap = BitmapCache.getInstance().getMemoryCache().get(key);

				if (bitmap != null)
					this.activity.imageSelectView.setImageBitmap(bitmap);
				else
					this.activity.imageLoader.displayImage(url,
							this.activity.imageSelectView,
							ImageConfig.DISPLAY_OPTIONS,
							this.activity.imageLoadingListener);
			}

			// Runs even when the URL is null, in which case only the placeholder drawable is
			// shown.
			this.activity.viewPager.setVisibility(View.GONE);
			this.activity.finishButton.setEnabled(true);
		}
	}
}

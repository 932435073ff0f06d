/*
 * Sets up the Universal Image Loader singleton and builds its display options.
 */
package cn.bradalio.tonglian.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ToolImage {
	public static ImageLoader initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is initialised only once, with the default configuration; later calls return
		// the same loader unchanged.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		return imageLoader;
	}

	public static DisplayImageOptions getFadeOptions(int loadingRes, int emptyRes, int failRes) {
		// The three arguments are drawable ids shown while loading, for an empty URI, and after a
		// failure. Loaded images fade in over 300 ms.
		return new DisplayImageOptions.Builder().showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyRes).showImageOnFail(failRes)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}
}

/*
 * Base for screens with an avatar. A tap on the avatar view opens the system image picker, and the
 * chosen image is cropped to a centred square, shrunk and saved. The results are left in bitmap
 * and mClipImagePath for subclasses.
 */
package cn.bradalio.tonglian.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import cn.bradalio.tonglian.R;
import cn.bradalio.tonglian.utils.ExceptionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 从相册选取头像并剪切的activity基类
 */
public class BasePhotoActivity extends BaseActivity {
	protected String mClipImagePath; // 剪切后的图片文件
	protected Bitmap bitmap; // 剪切后的图片

	public void onClick(View v) {
		if (v.getId() == R.id.avatar) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, 3);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 3, the one onClick uses, is handled, and only when the result carries
		// data. Any failure while clipping is logged and leaves the previous bitmap and path in
		// place.
		if (3 == requestCode && data != null) {
			try {
				clip(data.getData());
			} catch (Exception e) {
				ExceptionUtil.handleException(e);
			}
		}
	}

	// 剪成正方形并缩小，存到文件
	private void clip(Uri uri) throws IOException {
		// decodeStream gives null for data it cannot decode, so getWidth then throws and
		// onActivityResult logs it.
		Bitmap picture = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		int width = picture.getWidth(), height = picture.getHeight();
		int side = Math.min(width, height);
		// Example: a 1200x800 picture gives side 800 and a crop starting at x 200, y 0, scaled to
		// 300x300. A 200x500 picture is cropped at y 150 and stays 200x200, since it is never
		// enlarged.
		bitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(picture, (width - side) / 2,
				(height - side) / 2, side, side), Math.min(side, 300), Math.min(side, 300), true);
		// Every pick overwrites the same cache file.
		File file = new File(getCacheDir(), "clip.jpg");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		mClipImagePath = file.getPath();
	}
}

/*
 * Overrides only onDraw. When the drawable is a BitmapDrawable whose bitmap has been recycled, the
 * frame is left without the image, because drawing a recycled bitmap throws on Android. Other
 * drawables, and a null bitmap, are drawn as usual.
 */
package galronor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that skips drawing its image once the bitmap behind it was recycled (the adapters
 * recycle page images while the views may still hold them).
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && bitmap.isRecycled()) {
				// The whole of super.onDraw is skipped, so nothing of the image is drawn this
				// frame.
				return;
			}
		}
		super.onDraw(canvas);
	}
}

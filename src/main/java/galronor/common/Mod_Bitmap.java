/*
 * Loads named image files into two buffers keyed by name and size. LoadBMP hands out mutable
 * bitmaps for drawing, while MyBitmap reads through its own buffer and loads again on any get
 * whose entry is gone. Both go through load, which decodes via Mod_Common.LoadBMP and scales when
 * a size is given. The remove and clear calls only drop map entries, so a holder keeps a usable
 * bitmap; only Clear recycles. Buffer access is synchronized on the class, and the shared image
 * loader is set up once here.
 */
package galronor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Bitmaps loaded by name (resolved with Mod_Common.getFileName) and kept in a buffer keyed by
 * name and size, plus the shared Universal Image Loader used by the list adapters.
 */
public class Mod_Bitmap {

	/**
	 * Set only by initImageLoader and null until then, so code that displays through it needs that
	 * call first.
	 */
	public static ImageLoader imageLoader = null;
	public static DisplayImageOptions options = null;

	// Bitmaps handed out by LoadBMP. They are mutable and callers draw on them or show them in
	// views, so the buffer only drops them; only Clear recycles one.
	private static HashMap<String, Bitmap> mBuffer = new HashMap<String, Bitmap>();
	// Bitmaps drawn through MyBitmap. A MyBitmap looks its bitmap up here on every get, so a
	// dropped or recycled entry is loaded again by name.
	private static HashMap<String, Bitmap> mMyBuffer = new HashMap<String, Bitmap>();

	/**
	 * Initialises the shared loader on the first call; later calls keep it. Images are cached in
	 * memory and on disk.
	 */
	public static void initImageLoader(Context context) {
		// A loader that exists but is not inited falls through and is initialised here.
		if (imageLoader != null && imageLoader.isInited()) {
			return;
		}
		// The disk cache is capped at 50 MB (50 * 1024 * 1024 bytes). The application context is
		// used so the singleton holds no Activity.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.diskCacheSize(50 * 1024 * 1024)
				.build();
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Sizes of 0 or less (WRAP_CONTENT, MATCH_PARENT) mean the file's own size and share the plain
	 * name as key; a real size is buffered separately as "name|wxh".
	 */
	private static String getKey(String name, int w, int h) {
		// Example: "a.png" at 100 x 50 gives "a.png|100x50", and at WRAP_CONTENT (-2) it gives
		// "a.png". A 0 x 50 request also gives the plain key, since one side alone is not a size.
		if (w > 0 && h > 0) {
			return name + "|" + w + "x" + h;
		}
		return name;
	}

	/**
	 * Decodes the file through Mod_Common.LoadBMP and stretches it to w x h when both are given.
	 */
	private static Bitmap load(String name, int w, int h, boolean filter) {
		Bitmap bitmap = Mod_Common.LoadBMP(name);
		if (bitmap != null && w > 0 && h > 0
				&& (bitmap.getWidth() != w || bitmap.getHeight() != h)) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, filter);
			// The unscaled original is recycled at once, because it was never buffered or handed
			// out.
			bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}

	public static Bitmap LoadBMP(String name) {
		return LoadBMP(name, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Returns the buffered bitmap for the name and size, loading it when it is missing or was
	 * recycled. The result is mutable, so callers can draw on it with a Canvas; drawings stay on
	 * the buffered bitmap until the name is removed from the buffer. null when the file is not
	 * found or cannot be decoded.
	 */
	public static synchronized Bitmap LoadBMP(String name, int w, int h) {
		if (name == null || name.equals("")) {
			return null;
		}
		String key = getKey(name, w, h);
		Bitmap bitmap = mBuffer.get(key);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		// Drops a recycled entry so the key is free for the fresh load.
		mBuffer.remove(key);

		bitmap = load(name, w, h, true);
		// A decoded bitmap may be immutable. The mutable ARGB_8888 copy is what lets callers wrap
		// the result in a Canvas, and the immutable one is recycled because only the copy is kept.
		if (bitmap != null && !bitmap.isMutable()) {
			Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			bitmap.recycle();
			bitmap = copy;
		}
		// Failures are not buffered, so the next call tries the file again.
		if (bitmap == null) {
			Mod_File.WriteLog("Mod_Bitmap.LoadBMP:未能加载图片->" + name);
			return null;
		}
		mBuffer.put(key, bitmap);
		return bitmap;
	}

	/**
	 * The MyBitmap side of the buffer: same keys as LoadBMP, but bitmaps are not copied to mutable
	 * ones and are never handed to callers that draw on them.
	 */
	private static synchronized Bitmap getMyBitmap(String name, int w, int h, boolean filter) {
		String key = getKey(name, w, h);
		Bitmap bitmap = mMyBuffer.get(key);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		// Drops a recycled entry; if the reload then fails, the key stays absent.
		mMyBuffer.remove(key);

		bitmap = load(name, w, h, filter);
		if (bitmap != null) {
			mMyBuffer.put(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * A size x size copy of the centre square of src, cut to a circle with a transparent outside.
	 * null when src is null or recycled or size is not positive. src is left as it is.
	 */
	public static Bitmap createCircleImage(Bitmap src, int size) {
		if (!chkBitmap(src) || size <= 0) {
			return null;
		}
		// Example: a 200 x 120 source gives side 120, left 40 and top 0, so the middle 120 x 120
		// square is scaled into size x size.
		int side = Math.min(src.getWidth(), src.getHeight());
		int left = (src.getWidth() - side) / 2;
		int top = (src.getHeight() - side) / 2;

		Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// The circle is drawn first as a mask; SRC_IN then lets the picture through only where its
		// pixels are opaque.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// Keeps the picture only where the circle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
		return target;
	}

	/**
	 * Same as Bitmap.createScaledBitmap; the result is src itself when the size is unchanged.
	 */
	public static Bitmap getScaledBitmap(Bitmap src, int w, int h, boolean filter) {
		return Bitmap.createScaledBitmap(src, w, h, filter);
	}

	/**
	 * true when the bitmap can be drawn: not null and not recycled.
	 */
	public static boolean chkBitmap(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	public static Rect getSize(Bitmap bitmap) {
		if (bitmap == null) {
			return new Rect();
		}
		return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * Pixel size of the image the name resolves to, read from the file header without decoding
	 * it. An empty Rect when the name does not resolve or the file is not an image; never null.
	 */
	public static Rect getSize(String name) {
		Rect rect = new Rect();
		String fileName = Mod_Common.getFileName(name);
		if (fileName == null) {
			return rect;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled; decodeFile returns
		// null and allocates no pixels.
		BitmapFactory.decodeFile(fileName, opts);
		if (opts.outWidth > 0 && opts.outHeight > 0) {
			rect.set(0, 0, opts.outWidth, opts.outHeight);
		}
		return rect;
	}

	/**
	 * Drops every buffered size of the name, so the next load reads the file again. The bitmaps
	 * are not recycled, since a view may still show them.
	 */
	public static synchronized void removeFileFromBuffer(String name) {
		if (name == null) {
			return;
		}
		// false means exact-name matching: "a.png" drops "a.png" and "a.png|100x50" but not
		// "a.png.bak".
		removeKeys(mBuffer, name, false);
		removeKeys(mMyBuffer, name, false);
	}

	/**
	 * Drops the menu page images ("menuview…") from the buffer.
	 */
	public static synchronized void removeAllMenuImageFromBuffer() {
		// true means substring matching, so every key holding "menuview" anywhere is dropped, at
		// every size.
		removeKeys(mBuffer, "menuview", true);
		removeKeys(mMyBuffer, "menuview", true);
	}

	private static void removeKeys(HashMap<String, Bitmap> buffer, String name, boolean contains) {
		// Keys are collected first and removed afterwards, since removing while iterating keySet
		// would throw ConcurrentModificationException.
		List<String> keys = new ArrayList<String>();
		for (String key : buffer.keySet()) {
			if (contains ? key.contains(name) : (key.equals(name) || key.startsWith(name + "|"))) {
				keys.add(key);
			}
		}
		for (int i = 0; i < keys.size(); i++) {
			buffer.remove(keys.get(i));
		}
	}

	/**
	 * Drops every buffered bitmap; MyBitmaps load theirs again on the next draw.
	 */
	public static synchronized void removeAllImageFromBuffer() {
		mBuffer.clear();
		mMyBuffer.clear();
	}

	/**
	 * Called after the data files were replaced: drops every buffered bitmap and the image
	 * loader's disk copies, so images are read again from the new files. Bitmaps are not recycled
	 * here, because this runs on the download thread while views may still draw them; MyBitmaps
	 * reload by name.
	 */
	public static synchronized void RecycleAll() {
		mBuffer.clear();
		mMyBuffer.clear();
		if (imageLoader != null && imageLoader.isInited()) {
			imageLoader.clearDiskCache();
		}
	}

	/**
	 * Recycles a bitmap obtained from LoadBMP and drops it from the buffer, so the next LoadBMP of
	 * that name loads a fresh one.
	 */
	public static synchronized void Clear(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// Compared by identity, so only entries holding this very bitmap leave mBuffer. mMyBuffer
		// is not searched. A bitmap that was never buffered is still recycled.
		Iterator<Bitmap> i = mBuffer.values().iterator();
		while (i.hasNext()) {
			if (i.next() == bitmap) {
				i.remove();
			}
		}
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * A bitmap named by file name and loaded on first use, since names are set before SDCardRoot
	 * is known (Mod_Init's statics). Nothing is held between calls: every get looks the name up
	 * in the buffer, so a bitmap dropped from the buffer or recycled is loaded again.
	 */
	public static class MyBitmap {
		private String m_Image = null;
		// Size given to setBitmap; WRAP_CONTENT keeps the file's own size.
		private int m_Width = ViewGroup.LayoutParams.WRAP_CONTENT;
		private int m_Height = ViewGroup.LayoutParams.WRAP_CONTENT;

		public MyBitmap() {
		}

		public MyBitmap(String image) {
			m_Image = image;
		}

		public void setBitmap(String image) {
			setBitmap(image, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		/**
		 * Sets the name and the pixel size it is drawn at (stretched to w x h; 0 or less keeps the
		 * file's size). null or "" means no bitmap. Nothing is loaded here.
		 */
		public void setBitmap(String image, int w, int h) {
			// Example: setBitmap("x.png", 80, 0) stores WRAP_CONTENT for both sides, so the file
			// is drawn at its own size.
			if (w <= 0 || h <= 0) {
				w = ViewGroup.LayoutParams.WRAP_CONTENT;
				h = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			m_Image = image;
			m_Width = w;
			m_Height = h;
		}

		public String getImage() {
			return m_Image;
		}

		/**
		 * The bitmap at the size given to setBitmap, or null when there is no name or the file
		 * cannot be loaded.
		 */
		public Bitmap getBitmap() {
			return getBitmap(m_Width, m_Height, true);
		}

		/**
		 * The bitmap stretched to w x h, buffered per size.
		 */
		public Bitmap getBitmap(int w, int h) {
			return getBitmap(w, h, true);
		}

		/**
		 * MATCH_PARENT (-1) takes the size given to setBitmap, other values of 0 or less the
		 * file's own size. filter is the scaling filter, as in Bitmap.createScaledBitmap.
		 */
		public Bitmap getBitmap(int w, int h, boolean filter) {
			if (m_Image == null || m_Image.equals("")) {
				return null;
			}
			// Example: after setBitmap("x.png", 80, 60), getBitmap(-1, -1) uses key "x.png|80x60",
			// getBitmap(-2, -2) uses "x.png", and getBitmap(40, 30) uses "x.png|40x30".
			if (w == ViewGroup.LayoutParams.MATCH_PARENT) {
				w = m_Width;
			}
			if (h == ViewGroup.LayoutParams.MATCH_PARENT) {
				h = m_Height;
			}
			return getMyBitmap(m_Image, w, h, filter);
		}

		public boolean chkBitmap() {
			// Goes through getBitmap, so this check can read and decode the file when it is not
			// buffered.
			return Mod_Bitmap.chkBitmap(getBitmap());
		}
	}
}

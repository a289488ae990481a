/*
 * Builds a QR code image in one static call. ZXing encodes the text into a module matrix, each
 * cell is copied into an int array as black or white, and the array fills a new ARGB_8888 bitmap.
 */
package galronor.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * QR code images (ZXing), black modules on white.
 */
public class QrFunc {

	/**
	 * Encodes content (UTF-8) as a width x height QR code bitmap. Throws WriterException when the
	 * content cannot be encoded.
	 */
	public static Bitmap Create2DCode(String content, int width, int height) throws WriterException {
		HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

		// The size is read back from the matrix instead of reusing width and height, so the pixel
		// array always matches what ZXing returned.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixels are stored row by row. With w = 200, cell (3, 2) goes to index 2 × 200 +
				// 3 = 403.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}

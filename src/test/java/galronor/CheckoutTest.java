/*
 * Runs with isSushiCheck and self_credit_flg on. It first sends a staff call through both confirm
 * boxes, then opens the pay dialog and decodes its QR image with ZXing to check the amount and the
 * URL ends. Paying cash must close the ticket on the server and send the checkout call. It must
 * then show the checkout message, and a tap on that message must lead back to the table-wait page
 * with TicketID empty.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import galronor.common.Mod_Common;
import galronor.semoor.FormMain;
import galronor.semoor.FormMessageBox1;
import galronor.semoor.FormMessageBox2;
import galronor.semoor.FormView2;
import galronor.semoor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 12 in the free layout with ini isSushiCheck and self_credit_flg (and job 11's confirm-box
 * call of that mode): the pay dialog's QR code, then E6, the checkout call and the table wait.
 */
public class CheckoutTest extends BillCase {
	@Test
	public void payDialogShowsTheQrCodeAndCheckoutClosesTheTicket() throws Exception {
		openMenu("isSushiCheck", "1", "self_credit_flg", "1");
		orderSalmonTwiceAndTuna();
		host.tapButton("staffCall");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox2, 3000));
		host.tapButton("dialog.ok");
		// The server logs the staff call as opmode 3 with item 1.
		assertTrue(serverSaw("ticket 1001 opmode 3: 1 Call staff x1;", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox1, 3000));
		host.tapButton("dialog.ok");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMain, 3000));

		host.tapButton("sushicheck");
		assertTrue(serverSaw("-> E7 00", 5000));
		assertTrue(host.pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000));
		// A short pump lets the dialog fill its views before they are read.
		host.pump(300);
		assertEquals("Amount: $1000", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_amount)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		// getPixels fills an ARGB array row by row, the form RGBLuminanceSource takes.
		// HybridBinarizer then thresholds it for QRCodeReader, and a failed decode throws.
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		assertTrue(url, url.startsWith("http://pay.example.com/webctrl/sonet/self_qr/confirmPayment.php?"));
		// Only the URL's start and its table and price tail are fixed; the part between is not
		// checked.
		assertTrue(url, url.endsWith("&table_cd=1&price=1000"));

		host.click(R.id.btn_cash);
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox2, 3000));
		host.tapButton("dialog.ok");
		assertTrue(serverSaw("ticket 1001 closed, table 1 free, total 1000", 5000));
		// The checkout call is logged with an empty ticket id, after the ticket was closed.
		assertTrue(serverSaw("ticket  opmode 3: 90 Checkout x1;", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormView2, 3000));
		look("checkout-message");
		// A tap at the centre of the 1024x600 screen closes the checkout message.
		host.tap(512, 300);
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMain, 3000));
		assertTrue(((FormMain) host.top()).LayoutMain.getNowXmlFile().endsWith("viewCustomerModeTableWait.xml"));
		assertEquals("", Mod_Common.TicketID);
	}
}

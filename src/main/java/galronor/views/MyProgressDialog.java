/*
 * A progress dialog that cannot be cancelled and writes a log line, labelled with a tag, on each
 * show and dismiss. show also starts a 25-second timer that closes the dialog. showWithoutTimeout
 * shows it with no timer. dismiss removes any pending timer, so a dialog that is closed early is
 * not closed again later.
 */
package galronor.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

import galronor.common.Mod_File;

public class MyProgressDialog extends ProgressDialog
{
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that builds the
	 * dialog.
	 */
	Handler mHandler = new Handler();

	/**
	 * Runs 25 * 1000 = 25000 ms after show and calls the overridden dismiss. Any exception it
	 * throws is ignored.
	 */
	Runnable mDefaultCloseRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				MyProgressDialog.this.dismiss();
			}
			catch (Exception ex)
			{
			}
		}
	};

	private String m_tag;

	public MyProgressDialog(Context context, String _tag)
	{
		super(context);
		m_tag = _tag;
	}

	/**
	 * Works like show but posts no close timer, so the dialog stays open until dismiss is called.
	 * Any failure is logged instead of being thrown.
	 */
	public void showWithoutTimeout()
	{

		Mod_File.WriteLog("ProgressDialog", m_tag + "->show");
		try
		{
			this.setCancelable(false);
			super.show();
			// The window exists only after super.show(), so its type is set after the show call.
			super.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		}
		catch (Exception ex)
		{
			Mod_File.WriteLog("ProgressDialog excep:", ex.toString());
		}
	}

	@Override
	public void show()
	{
		Mod_File.WriteLog("ProgressDialog", m_tag + "->show");
		this.setCancelable(false);
		super.show();
		mHandler.postDelayed(mDefaultCloseRunnable, 25 * 1000);
		super.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
	}

	/**
	 * Returns true for every key, Back included, so no key press reaches the default handling. The
	 * Home key is only logged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_HOME == keyCode)
		{
			Mod_File.WriteLog("ProgressDialog", m_tag + "->catch home key");
		}

		return true;
	}

	@Override
	public void dismiss()
	{
		try
		{
			// Only a dialog that is showing is logged, un-timed and dismissed, so calling dismiss
			// again does nothing.
			if (super.isShowing())
			{
				Mod_File.WriteLog("ProgressDialog", m_tag + "->dismiss");
				mHandler.removeCallbacks(mDefaultCloseRunnable);
				super.dismiss();
			}
		}
		catch (Exception ex)
		{
			Mod_File.WriteLog("ProgressDialog", " MyProcessDialog.dismiss error:" + ex.getMessage());
		}
	}
}

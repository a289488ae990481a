/*
 * Closes progress dialogs, by default the shared mpDialog, and after dismissing clears the
 * DialogShow busy flag in Mod_Init.isLaneBusy; any exception is printed rather than thrown.
 */
package galronor.common;

import android.app.ProgressDialog;

import galronor.views.MyProgressDialog;

public class Mod_ProgressDialog {
	public static MyProgressDialog   mpDialog = null;

	public static void closeProgress()
	{
		closeProgress(mpDialog);
	}
	public static void closeProgress(ProgressDialog mProgress)
	{
		if(mProgress != null)
		{
			try {
				mProgress.dismiss();
				if(Mod_Init.isLaneBusy.containsKey("DialogShow"))
					Mod_Init.isLaneBusy.remove("DialogShow");
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}
}

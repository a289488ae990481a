/*
 * Keeps one Typeface loaded from a font file and rebuilds it only when a different font name whose
 * file exists is set; getTypeface returns null until the first successful load.
 */
package galronor.common;

import android.graphics.Typeface;

public class Mod_Typeface {
	//设置视图字体，当fontName变更后才重新设置
	private static String fontName = "";
	private static Typeface typeface = null;
	public static void setFontName(String value)
	{
		try {
			if(value != null && !value.equals(fontName))
			{
				String path = Mod_Common.getFileName(value);
				if(path != null &&  Mod_File.isFileExist(path))
				{
					// fontName changes only after the file is found, so a name whose file is
					// missing is tried again on the next call.
					fontName = value;
					typeface = Typeface.createFromFile(path);
					Mod_File.WriteLog("设置字体："+fontName+"->"+value);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public static Typeface getTypeface(){
		return typeface;
	}
}

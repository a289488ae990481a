/*
 * Static helpers and shared state for the whole app. Public static fields hold the current table,
 * meal, party counts and similar settings, and any screen can read or write them. The methods
 * convert strings to numbers, prices and colours, resolve resource file names against the SD-card
 * folders named in Mod_Init, scale bitmaps, format dates, and wrap Android calls for activities,
 * toasts, brightness, Wi-Fi and locale. The sizing helpers NewRate and get7InchRate read screen
 * values that GetDisplayMetrics writes into Mod_Init, so that method must run first. Table names
 * come from Mod_Master, and the current table's name is cached until a table setter clears it.
 */
package galronor.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galronor.master.t_group;
import galronor.master.t_meal;
import galronor.master.t_sharetable;
import galronor.master.t_staffCall;
import galronor.master.t_table;
import galronor.semoor.FormMain;

import org.dom4j.Document;
import org.dom4j.Element;

public class Mod_Common {

	public static String nowCustomersType = "1";
	public static byte iniAccount = 1;
	public static int nowTableType = 0;
	public static String iniMealServe = "1";
	public static Boolean Online = true;
	public static Boolean bAllFreeTable = false;

	public static int iniIman = 2;

	/**
	 * Default party counts for a new seating: one man, no women, no children.
	 */
	public static int nowMan = 1;
	public static int nowWoman = 0;
	public static int nowChild = 0;
	public static String nowShopID = "001";
	public static String TicketID = "";

	public static int g_GameTimes = 0;
	public static int g_GameTotalCount = 0;
	public static String g_GameResultStr = "";
	public static String nowTicketID = "";

	/**
	 * One list shared by every caller; nothing in this class adds to it or clears it.
	 */
	public static ArrayList<t_sharetable> registerd_List = new ArrayList<t_sharetable>();

	public static String ScreenSaverBackup = null;

	public static byte iniMergeTableFlg = 0;

	public static String nowTable = null;

	/**
	 * Cache for getNowTableName. It is filled on the first lookup and reset to null by each
	 * table-id setter, so the next read asks Mod_Master again.
	 */
	private static String nowTableName = null;

	/**
	 * Read by get7InchRate when iXml is 1; its prefix decides whether the 7-inch resize applies.
	 */
	public static String nowXmlName = null;

	public static String nowRightTable = "";
	public static String nowLeftTable = "";
	public static String nowManager = "1";

	public static byte iniLoginMode = 0;
	public static byte iniFuncLogin = 0;
	public static Boolean udtTableFlg = false;
	public static int opMode = 3;
	public static byte iniBcast = 0;
	public static String udtTableAll = "";
	public static int SoundLevel = 2;
	public static String iniMeal = "";
	public static String iniMealName = "";
	public static String localmacaddr = "";
	public static byte iniAllPattern = 0;
	/**
	 * Holds the SSID last seen by WifiScan or getLocalMacAddress. WifiScan also uses it to skip
	 * reconnecting to the network already in use.
	 */
	public static String gSSID = "";

	/**
	 * Formats the current local time as year-month-day and 24-hour time, e.g. "2000-01-31
	 * 13:05:09" in that layout.
	 */
	public static String getCurTime() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return sDateFormat.format(new java.util.Date());
	}

	/**
	 * Builds the screensaver XML name from the active meal. A meal id of "1" gives
	 * "screensaver1.xml".
	 */
	public static String ScreenSaverFile() {
		return "screensaver" + Mod_Common.getIniMeal() + ".xml";
	}

	/**
	 * Changing the table invalidates the cached name, so getNowTableName looks it up again.
	 */
	public static void setNowTableId(String id) {
		nowTable = id;
		nowTableName = null;

	}

	/**
	 * Also clears the main table's cached name, although the right-side name itself is never
	 * cached.
	 */
	public static void setNowRightTableId(String id) {
		nowRightTable = id;
		nowTableName = null;
		Mod_File.WriteLog("setNowRightTableId :" + id);
	}

	public static void setNowLeftTableId(String id) {
		nowLeftTable = id;
		nowTableName = null;
		Mod_File.WriteLog("setNowLeftTableId :" + id);
	}

	public static String getNowRightTable() {
		return nowRightTable;
	}

	public static String getNowLeftTable() {
		return nowLeftTable;
	}

	/**
	 * Looked up fresh on every call. Returns an empty string when Mod_Master has no table with the
	 * stored id.
	 */
	public static String getNowRightTableName() {
		String strRet = "";
		t_table table = Mod_Master.getTable(nowRightTable);

		if (table == null) {
			strRet = "";
		} else {
			strRet = table.getName();
		}
		return strRet;

	}

	public static String getNowLeftTableName() {
		String strRet = "";
		t_table table = Mod_Master.getTable(nowLeftTable);

		if (table == null) {
			strRet = "";
		} else {
			strRet = table.getName();
		}
		return strRet;
	}

	public static String getNowTable() {
		return nowTable;
	}

	/**
	 * Returns the cached name when there is one. Otherwise it asks Mod_Master and caches the
	 * result only when a table is found, so a missing table is looked up again on every call.
	 */
	public static String getNowTableName() {
		String strRet = "";
		if (nowTableName != null) {
			strRet = nowTableName;
		} else {
			t_table table = Mod_Master.getTable(nowTable);

			if (table == null) {
				strRet = "";
			} else {
				nowTableName = table.getName();
				strRet = nowTableName;
			}
		}

		return strRet;
	}

	public static void setlocalmacaddr(String val) {
		localmacaddr = val;
	}

	public static String getlocalmacaddr() {
		return localmacaddr;
	}

	/**
	 * If the bitmap is smaller than the target in both width and height, it is returned unchanged.
	 * Otherwise it is scaled uniformly by the smaller of the two ratios, so it fits inside w by h.
	 * For example, 1600x1200 into 800x800 gives ratios 0.5 and 0.667, uses 0.5, and yields
	 * 800x600.
	 */
	public static Bitmap scaleImage(Bitmap bitmap, int w, int h) {
		Bitmap BitmapOrg = bitmap;

		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();

		if (width < w && height < h) {
			return bitmap;
		}

		float scaleWidth = w / (float) width;
		float scaleHeight = h / (float) height;
		if (scaleWidth > scaleHeight) {
			scaleWidth = scaleHeight;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);

		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
				height, matrix, true);

		// The source bitmap is recycled once a new one exists, so callers must use only the
		// returned bitmap afterwards.
		if (resizedBitmap != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return resizedBitmap;
	}

	/**
	 * Resolves the name through getFileName first, so theme placeholders and the fallback folders
	 * apply. A name that cannot be found, a directory, or a failed decode all give null.
	 */
	public static Bitmap LoadBMP(String pathName) {
		String fileName = getFileName(pathName);
		if (fileName == null) {
			return null;
		}

		Bitmap bitmap = null;
		if (0 == 0) {
			File file = new File(fileName);
			if (file.isDirectory()) {
				return null;
			}
			try {
				FileInputStream is = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Mod_File.WriteLog("LoadBMP 1:" + e.getLocalizedMessage());
			} catch (Exception ex) {
				Mod_File.WriteLog("LoadBMP 2:" + ex.getLocalizedMessage());
			}
		}
		return bitmap;

	}

	/**
	 * Returns true at once if the meal is already active. Otherwise iniMeal and iniMealName are
	 * copied from the Mod_Master record before the ids are compared, so even a false return can
	 * leave the fields changed.
	 */
	public static boolean setIniMeal(String id) {
		if (iniMeal.equals(id)) {
			return true;
		}
		t_meal meal = Mod_Master.getMeal(id);
		if (meal != null) {
			iniMeal = meal.getId();
			iniMealName = meal.getName();

			if (!iniMeal.equals(id)) {
				Mod_File.WriteLog(
						"",
						"设置餐别错误，餐别不存在：" + id);
				return false;
			}
			return true;
		} else {
			Mod_File.WriteLog("",
					"设置餐别错误，餐别不存在：" + id);
			return false;
		}
	}

	/**
	 * Until a meal is set (iniMeal still null or at its initial empty value), it falls back to the
	 * id of master meal "1". If that meal is also missing, it returns the unset value.
	 */
	public static String getIniMeal() {
		String strRet = iniMeal;
		if (iniMeal == null || iniMeal == "") {
			t_meal meal = Mod_Master.getMeal("1");
			if (meal != null) {
				strRet = meal.getId();
			}
		}
		return strRet;
	}

	/**
	 * Builds the file name from the base name plus the active meal, e.g. "" with meal "1" becomes
	 * "top1.xml". It returns an empty string when the file cannot be found and null when parsing
	 * fails. Otherwise it walks view, then page, then ajax elements for a bookmark.
	 */
	public static String getTopXMLName(String name) {

		if (name.equals("")) {
			name = "top";
		}
		String xmlname = name + Mod_Common.getIniMeal() + ".xml";
		if (getFileName(xmlname) == null) {
			return "";
		}
		Document document = Mod_Xml.parse(getFileName(xmlname));
		if (document == null) {
			return null;
		}

		Element root = document.getRootElement();

		String m = "";
		if (root.getName().equals("view")) {
			Iterator i = root.elementIterator();
			while (i.hasNext()) {
				Element element = (Element) i.next();
				if (element.getName().equals("page")) {
					Iterator iterator = element.elementIterator();
					while (iterator.hasNext()) {
						Element m_element = (Element) iterator.next();
						if (m_element.getName().equals("ajax")) {
							m = m_element.attributeValue("bookmark");
							// the first non-empty "reverse" bookmark wins, otherwise the last one read
							if (m_element.attributeValue("tag").equals(
									"reverse") && !m.equals("")) {
								return m;
							}
						}
					}
				}
			}
		}
		return m;
	}

	/**
	 * Runs the id through ToInt and back, so "007" becomes "7" and the path ends in "7.jpg".
	 * Returns null if that file does not exist.
	 */
	public static String getMemoImg(String memoID) {
		String tmproot = Mod_Init.SDCardRoot;
		String tmpfile = tmproot + Mod_Init.g_PathMemoImg
				+ ToString(ToInt(memoID)) + ".jpg";
		if (!Mod_File.isFileExist(tmpfile)) {
			tmpfile = null;
		}
		return tmpfile;
	}

	/**
	 * Returns the first existing path from a fixed search order, or null. Null or empty input also
	 * gives null.
	 */
	public static String getFileName(String fileName) {
		if (fileName == null) {
			return null;
		}

		if (fileName.equals("")) {
			return null;
		}

		// jpg replacements for some bitmaps in l1/
		if (fileName.endsWith("bmp") && fileName.contains("FormMemoGroup_Confirm")
				&& Mod_File.isFileExist(Mod_Init.SDCardRoot + "l1/FormMemoGroup_Confirm.jpg")) {
			return Mod_Init.SDCardRoot + "l1/FormMemoGroup_Confirm.jpg";
		}
		if (fileName.endsWith("bmp") && fileName.contains("FormMemoGroup")
				&& Mod_File.isFileExist(Mod_Init.SDCardRoot + "l1/FormMemoGroup.jpg")) {
			return Mod_Init.SDCardRoot + "l1/FormMemoGroup.jpg";
		}
		if (fileName.endsWith("bmp") && fileName.contains("FormOrder")
				&& Mod_File.isFileExist(Mod_Init.SDCardRoot + "l1/FormOrder.jpg")) {
			return Mod_Init.SDCardRoot + "l1/FormOrder.jpg";
		}
		if (fileName.contains("understock.bmp")
				&& Mod_File.isFileExist(Mod_Init.SDCardRoot + "l1/understock_1.jpg")) {
			return Mod_Init.SDCardRoot + "l1/understock_1.jpg";
		}
		if (fileName.contains("understock1.bmp")
				&& Mod_File.isFileExist(Mod_Init.SDCardRoot + "l1/understock_2.jpg")) {
			return Mod_Init.SDCardRoot + "l1/understock_2.jpg";
		}
		if (fileName.contains("understock2.bmp")
				&& Mod_File.isFileExist(Mod_Init.SDCardRoot + "l1/understock_3.jpg")) {
			return Mod_Init.SDCardRoot + "l1/understock_3.jpg";
		}
		if (fileName.contains("understock3.bmp")
				&& Mod_File.isFileExist(Mod_Init.SDCardRoot + "l1/understock_4.jpg")) {
			return Mod_Init.SDCardRoot + "l1/understock_4.jpg";
		}

		String tmpfile = "";
		// Backslash paths from the XML definitions are turned into the platform separator before
		// any existence check.
		fileName = fileName.replace("\\", File.separator);
		if (Mod_File.isFileExist(fileName)) {
			return fileName;
		} else {
			String tmproot = Mod_Init.SDCardRoot;
			// Placeholders are filled in only when the name as given does not exist: the theme
			// becomes theme1, the language placeholder is removed, the menu language becomes
			// Mod_Init.Language, and temp stays temp.
			if (fileName.indexOf("{") >= 0) {
				fileName = fileName.replace("{theme}", "theme1")
						.replace("{language}", "")
						.replace("{languagemenu}", Mod_Init.Language)
						.replace("{temp}", "temp");
			}
			// Bitmap names get extra candidates, mostly jpg variants built with changeFileExt.
			// These are tried before the general folder search below, which uses the original
			// extension.
			if (fileName.endsWith("bmp")) {
				if (fileName.endsWith("fvSplash.bmp")) {
					tmpfile = tmproot + "l1/cover.jpg";
					if (Mod_File.isFileExist(tmpfile)) {
						return tmpfile;
					}
				}
				if (fileName.endsWith("viewClearTableWait.bmp")) {
					tmpfile = tmproot + "l1/viewClearTableWait.jpg";
					if (Mod_File.isFileExist(tmpfile)) {
						return tmpfile;
					}
				}
				tmpfile = tmproot + fileName;
				if (Mod_File.isFileExist(tmpfile)) {
					return tmpfile;
				}
				tmpfile = changeFileExt(tmproot + fileName, "jpg");
				if (Mod_File.isFileExist(tmpfile)) {
					return tmpfile;
				}
				tmpfile = tmproot + "theme1/" + fileName;
				if (Mod_File.isFileExist(tmpfile)) {
					return tmpfile;
				}
				tmpfile = tmproot + Mod_Init.Language + "/" + fileName;
				if (Mod_File.isFileExist(tmpfile)) {
					return tmpfile;
				}
				tmpfile = changeFileExt(tmproot + Mod_Init.Language + "/"
						+ fileName, "jpg");
				if (Mod_File.isFileExist(tmpfile)) {
					return tmpfile;
				}

				tmpfile = changeFileExt(tmproot + Mod_Init.g_PathImage + fileName, "jpg");
				if (Mod_File.isFileExist(tmpfile)) {
					return tmpfile;
				}
				tmpfile = changeFileExt(tmproot + Mod_Init.g_PathImageL2 + fileName, "jpg");
				if (Mod_File.isFileExist(tmpfile)) {
					return tmpfile;
				}
				tmpfile = changeFileExt(tmproot + Mod_Init.g_PathImageL3 + fileName, "jpg");
				if (Mod_File.isFileExist(tmpfile)) {
					return tmpfile;
				}
				tmpfile = changeFileExt(tmproot + Mod_Init.g_PathImageL4 + fileName, "jpg");
				if (Mod_File.isFileExist(tmpfile)) {
					return tmpfile;
				}
				tmpfile = changeFileExt(tmproot + Mod_Init.g_PathArtimg
						+ fileName, "jpg");
				if (Mod_File.isFileExist(tmpfile)) {
					return tmpfile;
				}
			}

			// General fallback for any file type: image folders first, then the root, system, view
			// and menu folders, then art, icon, sound, font and animation folders.
			tmpfile = tmproot + Mod_Init.g_PathImage + fileName;
			if (Mod_File.isFileExist(tmpfile)) {
				return tmpfile;
			}
			tmpfile = tmproot + Mod_Init.g_PathImageL2 + fileName;
			if (Mod_File.isFileExist(tmpfile)) {
				return tmpfile;
			}
			tmpfile = tmproot + Mod_Init.g_PathImageL3 + fileName;
			if (Mod_File.isFileExist(tmpfile)) {
				return tmpfile;
			}
			tmpfile = tmproot + Mod_Init.g_PathImageL4 + fileName;
			if (Mod_File.isFileExist(tmpfile)) {
				return tmpfile;
			}
			tmpfile = tmproot + fileName;
			if (Mod_File.isFileExist(tmpfile)) {
				return tmpfile;
			}
			tmpfile = tmproot + Mod_Init.SYS_PATH + fileName;
			if (Mod_File.isFileExist(tmpfile)) {
				return tmpfile;
			}
			tmpfile = tmproot + Mod_Init.g_PathView + fileName;
			if (Mod_File.isFileExist(tmpfile)) {
				return tmpfile;
			}
			tmpfile = tmproot + Mod_Init.g_PathMenu + fileName;
			if (Mod_File.isFileExist(tmpfile)) {
				return tmpfile;
			}
			tmpfile = tmproot + Mod_Init.g_PathArtimg + fileName;
			if (Mod_File.isFileExist(tmpfile)) {
				return tmpfile;
			}
			tmpfile = tmproot + Mod_Init.g_PathIconimg + fileName;
			if (Mod_File.isFileExist(tmpfile)) {
				return tmpfile;
			}
			tmpfile = tmproot + Mod_Init.g_PathSound + fileName;
			if (Mod_File.isFileExist(tmpfile)) {
				return tmpfile;
			}
			tmpfile = tmproot + Mod_Init.g_PathFonts + fileName;
			if (Mod_File.isFileExist(tmpfile)) {
				return tmpfile;
			}
			tmpfile = tmproot + Mod_Init.g_PathAnimation + fileName;
			if (Mod_File.isFileExist(tmpfile)) {
				return tmpfile;
			}
		}

		return null;
	}

	/**
	 * Scales a layout value from an 800x600 design to the real screen using integer arithmetic.
	 * With a screen width of 1024, Num 100 gives 1024*100/800 = 128. Before GetDisplayMetrics has
	 * set both screen sizes, Num comes back unchanged.
	 */
	public static int NewRate(int Num, boolean IsWith) {
		int newNum = Num;
		if (Mod_Init.ScreenWidth != 0 && Mod_Init.ScreenHeight != 0) {
			if (IsWith) {
				newNum = Integer.valueOf(ToString(Mod_Init.ScreenWidth * Num
						/ 800));
			} else {
				newNum = Integer.valueOf(ToString(Mod_Init.ScreenHeight * Num
						/ 600));
			}
		}
		return newNum;
	}

	public static String addZeroForNumL(int str, int strLength) {
		return addZeroForNumL(Mod_Common.ToString(str), strLength);
	}

	/**
	 * Trims the input, then left-pads it with zeros to strLength, e.g. " 42" with length 5 gives
	 * "00042". Longer input is returned trimmed but not cut. Each added zero costs a 1 ms sleep,
	 * and an interrupt stops the padding early.
	 */
	public static String addZeroForNumL(String str, int strLength) {
		String tempStr = str.trim();
		int strLen = tempStr.length();
		if (strLen < strLength) {
			while (strLen < strLength) {
				StringBuffer sb = new StringBuffer();
				sb.append("0").append(tempStr);
				tempStr = sb.toString();
				strLen = tempStr.length();
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		return tempStr;
	}

	/**
	 * Same as addZeroForNumL but appends the zeros on the right, e.g. "42" with length 5 gives
	 * "42000".
	 */
	public static String addZeroForNumR(String str, int strLength) {
		String tempStr = str.trim();
		int strLen = tempStr.length();
		if (strLen < strLength) {
			while (strLen < strLength) {
				StringBuffer sb = new StringBuffer();
				sb.append(tempStr).append("0");
				tempStr = sb.toString();
				strLen = tempStr.length();
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		return tempStr;
	}

	/**
	 * Returns 0.0 for null or unparsable text instead of throwing. Empty text also ends at 0.0,
	 * through the caught NumberFormatException.
	 */
	public static double ToDouble(String value) {
		double d = 0.0;
		try {
			if (value != null && value != "") {
				d = Double.valueOf(value);
			}
		} catch (NumberFormatException e) {
			d = 0.0;
		}
		return d;
	}

	public static float Tofloat(String value) {
		return Tofloat(value, 0.0f);
	}

	/**
	 * Returns def when the text is null or cannot be parsed as a float.
	 */
	public static float Tofloat(String value, float def) {
		try {
			if (value != null && value != "") {
				def = Float.valueOf(value);
			}
		} catch (NumberFormatException e) {

		}
		return def;
	}

	public static float Tofloat(int value) {
		float i = 0;
		try {
			i = Float.valueOf(value);
		} catch (NumberFormatException e) {
			i = 0;
		}
		return i;
	}

	/**
	 * The cast truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2.
	 */
	public static int ToInt(float value) {
		return (int) value;
	}

	public static int ToInt(double value) {
		return (int) value;
	}

	public static int ToInt(String value) {
		return ToInt(value, 0);
	}

	/**
	 * Returns def on null or unparsable input. Decimals such as "12.5" also count as unparsable
	 * here, because Integer.valueOf accepts only whole numbers.
	 */
	public static int ToInt(String value, int def) {
		try {

			if (value != null && value != "") {
				def = Integer.valueOf(value);
			}

		} catch (NumberFormatException e) {

		}

		return def;
	}

	public static String ToPrice(double value) {
		return ToPrice(value, true);
	}

	/**
	 * A zero amount with showzero false gives an empty string. Otherwise the amount is formatted
	 * with Mod_Init.PriceFormat. If Mod_Init.PriceUnit is set, its "{money}" token is replaced by
	 * that formatted number.
	 */
	public static String ToPrice(double value, Boolean showzero) {
		if (value == 0 && !showzero) {
			return "";
		} else {
			DecimalFormat df = new DecimalFormat(Mod_Init.PriceFormat);
			String money = df.format(value);
			if (!Mod_Init.PriceUnit.isEmpty()) {
				return Mod_Init.PriceUnit.replace("{money}", money);
			}
			return money;
		}

	}

	public static String ToQuantity(String value) {
		return ToQuantity(ToDouble(value));
	}

	/**
	 * The "###" pattern prints whole numbers only. DecimalFormat rounds half-even by default, so
	 * 2.5 gives "2" and 3.5 gives "4".
	 */
	public static String ToQuantity(double value) {

		DecimalFormat df = new DecimalFormat("###");
		return df.format(value);
	}

	public static String ToString(int value) {
		return String.valueOf(value);
	}

	public static String ToString(double value) {
		return String.valueOf(value);
	}

	public static String ToString(float value) {
		return String.valueOf(value);
	}

	/**
	 * Left-pads with zeros to len digits, e.g. (7, 3) gives "007". Values already len digits or
	 * longer are returned as they are.
	 */
	public static String ToString(int value, int len) {
		String val = String.valueOf(value);
		int cutLength = len - val.length();
		String newString = "";
		for (int i = 0; i < cutLength; i++) {
			newString += "0";
		}
		newString += val;
		return newString;
	}

	/**
	 * Wraps the two-argument version with a default of 0. A six-character value that is not valid
	 * hex throws NumberFormatException there, and this method catches it and returns 0.
	 */
	public static int ToColor(String value) {
		int i = 0;
		try {
			if (value != null && value != "") {
				i = ToColor(value, 0);
			}

		} catch (NumberFormatException e) {

		}

		return i;
	}

	/**
	 * "0" means black, and exactly six hex digits are read as RRGGBB, e.g. "FF8000" gives rgb(255,
	 * 128, 0). Any other length keeps def.
	 */
	public static int ToColor(String value, int def) {
		if (!(value == null || value.equals(""))) {

			if (value.equals("0")) {
				def = Color.BLACK;
			} else if (value.length() == 6) {
				String str1 = value.substring(0, 2);
				String str2 = value.substring(2, 4);
				String str3 = value.substring(4, 6);

				int red = Integer.parseInt(str1, 16);
				int green = Integer.parseInt(str2, 16);
				int blue = Integer.parseInt(str3, 16);

				def = Color.rgb(red, green, blue);
			}
		}
		return def;
	}

	/**
	 * Replaces every occurrence, and the search restarts just after the inserted text, so new text
	 * is never scanned again. For example, ("a-b-c", "-", "+") gives "a+b+c". Each replacement
	 * costs a 1 ms sleep, and an interrupt stops early.
	 */
	public static String replace(String strOriginal, String strOld,
			String strNew) {
		int i = 0;
		StringBuffer strBuffer = new StringBuffer(strOriginal);
		while ((i = strOriginal.indexOf(strOld, i)) >= 0) {
			strBuffer.delete(i, i + strOld.length());
			strBuffer.insert(i, strNew);
			i += strNew.length();
			strOriginal = strBuffer.toString();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		return strOriginal;
	}

	/**
	 * Looks up the text under a key of Mod_Init.Language, a slash, and the text, and falls back to
	 * the text itself. Null gives an empty string. A literal backslash followed by n in the result
	 * becomes a real line break.
	 */
	public static String NLSTR(String text) {
		String lanstr = "";
		if (text != null) {
			if (Mod_Init.LanArr.containsKey(Mod_Init.Language + "/" + text)) {
				lanstr = Mod_Init.LanArr
						.get(Mod_Init.Language + "/" + text);
			} else {
				lanstr = text;
			}
		}
		return lanstr.replace("\\n", "\n");

	}

	/**
	 * Only the staff-call view is translated. Ids are compared as integers, so "01" matches "1".
	 * Any other XML name, or no match, gives an empty string.
	 */
	public static String MASTERNLSTR(String id, String xmlname) {
		String lanstr = "";
		if (id != null && xmlname != null && id != "" && xmlname != "") {
			if (xmlname.equals("viewStaffCall1.xml")) {
				for (t_staffCall staffcall : Mod_Master.Staffcall) {
					if (ToInt(staffcall.getId()) == ToInt(id)) {
						lanstr = staffcall.getName(Mod_Init.Language);
						break;
					}
				}
			}
		}
		return lanstr;
	}

	/**
	 * Ids are compared as integers, so "05" finds group "5". Returns null when no group matches.
	 */
	public static t_group getGroup(String id) {
		t_group group = null;
		for (t_group item : Mod_Master.Group) {
			if (ToInt(item.getId()) == ToInt(id)) {
				group = item;
				break;
			}
		}
		return group;
	}


	/**
	 * Counts display width: code points 0 to 255 count 1 and all others count 2. For example, "a"
	 * plus one CJK character gives 3.
	 */
	public static int getWordCount(String s) {
		int length = 0;
		for (int i = 0; i < s.length(); i++) {
			int ascii = Character.codePointAt(s, i);
			if (ascii >= 0 && ascii <= 255)
				length++;
			else
				length += 2;

		}
		return length;

	}

	/**
	 * Only four DateTime codes have a pattern: full date-time, time, date and seconds. The other
	 * codes return an empty string.
	 */
	public static String getcurrentime(int datetime) {

		String pattern = "";
		if (datetime == DateTime.YYYY_MM_DD_HH_MM_SS)
			pattern = "yyyy-MM-dd HH:mm:ss";
		else if (datetime == DateTime.HH_MM_SS)
			pattern = "HH:mm:ss";
		else if (datetime == DateTime.YYYY_MM_DD)
			pattern = "yyyy-MM-dd";
		else if (datetime == DateTime.SS)
			pattern = "ss";
		else
			return "";

		SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
		return sDateFormat.format(new java.util.Date());
	}

	/**
	 * Returns the day of the month, offset by the given number of days and padded to two digits.
	 * On the 31st with an offset of 1, this rolls over to "01".
	 */
	public static String getcurrenday(int day) {
		Calendar calendar = Calendar.getInstance();
		if (day != 0) {
			calendar.add(Calendar.DATE, day);
		}
		String mDay = ToString(calendar.get(Calendar.DATE));
		if (mDay.length() == 1) {
			mDay = "0" + mDay;
		}
		return mDay;
	}

	/**
	 * Despite the name, the result is in seconds: a time 90 seconds ago gives 90. Future times
	 * give negative values, and unparsable text gives 0.
	 */
	@SuppressLint("SimpleDateFormat")
	public static int getDiffMinuteOfSomeTimeSeconds(String somedate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int i = 0;
		try {
			Date d1 = (Date) sdf.parse(somedate);
			Calendar preTime = Calendar.getInstance();
			preTime.setTime(d1);
			Date d2 = new Date();
			i = (int) ((d2.getTime() - d1.getTime()) / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Whole minutes between the given time and now, truncated, so 90 seconds ago gives 1.
	 * Unparsable text gives 0.
	 */
	@SuppressLint("SimpleDateFormat")
	public static int getDiffMinuteOfSomeTime(String somedate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int i = 0;
		try {
			Date d1 = (Date) sdf.parse(somedate);
			Calendar preTime = Calendar.getInstance();
			preTime.setTime(d1);
			Date d2 = new Date();
			i = (int) ((d2.getTime() - d1.getTime()) / (60 * 1000));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Packs hex text two characters per output char, high nibble first. For example, "1aF0" fills
	 * 0x1A and 0xF0 and returns 2. Odd-length input returns 0 and writes nothing. A non-hex
	 * character counts as nibble 0, and lpDigit must hold at least half the input length.
	 */
	public static int String2DigitHexBuf(String pStr, char[] lpDigit) {
		int i;
		char tmpCh;
		char tmpChar;
		int nLen = 0;
		long len = pStr.length();
		if (len % 2 == 1){
			return 0;
		}

		tmpCh = 0;
		for (i = 0; i < len; i++) {
			tmpChar = pStr.charAt(i);
			if (tmpChar >= '0' && tmpChar <= '9'){
				tmpChar -= 0x30;
			}else if (tmpChar >= 'a' && tmpChar <= 'f')
			{
				tmpChar = (char) (tmpChar - 'a' + 10);
			}else if (tmpChar >= 'A' && tmpChar <= 'F')
			{
				tmpChar = (char) (tmpChar - 'A' + 10);
			}else{
				tmpChar = 0;	
			}

			if (i % 2 == 1)
			{
				tmpChar &= 0xf;
				tmpCh += tmpChar;
				lpDigit[i / 2] = tmpCh;
				tmpCh = 0;
				nLen++;
			}
			else
			{
				tmpChar &= 0xf;
				tmpChar <<= 4;
				tmpCh = tmpChar;
			}
		}
		return nLen;
	}

	/**
	 * Copies the first i elements; both arrays must hold at least i.
	 */
	private static void memcpy(char[] outtmpadd, char[] tmp, int i) {
		int j = 0;

		for (j = 0; j < i; j++) {
			outtmpadd[j] = tmp[j];
		}

	}

	/**
	 * Hex-decodes the input into tmp and acts only when that gives exactly 8 or 16 bytes. Any
	 * other count, including odd-length input, returns an empty result.
	 */
	public static String JWCypher_GO(String inbuf) {
		int i = 0;
		int j = 0;
		char[] tmp = new char[16];
		char[] outtmp = new char[16];
		char[] outtmpadd = new char[16];
		String retStr = "";
		int retlen = 0;
		String key = "";
		retlen = String2DigitHexBuf(inbuf, tmp);  
		switch (retlen)
		{
		case 8:
			// The decoded bytes are first copied to outtmpadd. The position swaps below then read
			// from that unchanged copy, so no byte is read after it has been overwritten.
			memcpy(outtmpadd, tmp, 16);

			tmp[3] = outtmpadd[0];
			tmp[4] = outtmpadd[1];
			tmp[6] = outtmpadd[2];
			tmp[2] = outtmpadd[3];
			tmp[5] = outtmpadd[4];
			tmp[1] = outtmpadd[5];
			tmp[7] = outtmpadd[6];
			tmp[0] = outtmpadd[7];

			for (i = 0; i < 16; i++)
			{
				for (j = 0; j < 10; j++){
					outtmp[i] = (char) (key.charAt(j) ^ tmp[i]);
				}
			}

			for (i = 0; i < 8; i++)
			{
				retStr += String.format("", (int) (outtmp[i]) & 0xff);
			}
			break;
		case 16:
			memcpy(outtmpadd, tmp, 16);

			tmp[10] = outtmpadd[1];
			tmp[13] = outtmpadd[2];
			tmp[9] = outtmpadd[3];
			tmp[12] = outtmpadd[4];
			tmp[8] = outtmpadd[5];
			tmp[7] = outtmpadd[6];
			tmp[0] = outtmpadd[7];
			tmp[3] = outtmpadd[8];
			tmp[4] = outtmpadd[9];
			tmp[6] = outtmpadd[10];
			tmp[2] = outtmpadd[11];
			tmp[5] = outtmpadd[12];
			tmp[1] = outtmpadd[13];
			tmp[11] = outtmpadd[15];

			for (i = 0; i < 16; i++)
			{
				for (j = 0; j < 10; j++){
					outtmp[i] = (char) (key.charAt(j) ^ tmp[i]);
				}
			}

			for (i = 0; i < 16; i++)
			{
				retStr += String.format("", (int) (outtmp[i]) & 0xff);
			}
			break;
		}

		return retStr;
	}

	/**
	 * A duration argument of 0 equals Toast.LENGTH_SHORT.
	 */
	public static void ToastmakeText(android.content.Context con, String text) {
		Toast.makeText(con, text, 0).show();
	}

	/**
	 * Static fields shared by all callers, so only one set of message-box values exists at a time.
	 */
	public static class MessageBox {
		public static String flag = null;
		public static String title = null;
		public static String message = null;
		public static String btn1 = null;
		public static String btn2 = null;
	}

	/**
	 * Ceiling division: 25 items with a page size of 10 give 3 pages. A page size of 0 throws
	 * ArithmeticException.
	 */
	public static int getPageCount(int count, int pagesize) {
		int pagecount = count / pagesize;
		if (count % pagesize > 0) {
			pagecount++;
		}
		return pagecount;
	}

	/**
	 * Cuts the text into pieces of len characters, e.g. ("abcdef", 2) gives ab, cd, ef. The length
	 * must be a whole multiple of len, or the last substring call runs past the end.
	 */
	public static String[] split(String val, int len) {
		int index = 0;
		String[] sdata = new String[val.length() / len];
		for (int i = 0; i < val.length(); i += len) {
			sdata[index] = val.substring(i, i + len);
			index++;
		}
		return sdata;
	}

	/**
	 * Starts FormMain again from the given context whenever Mod_Init holds no reference to it.
	 */
	public static void CheckMainActivity(Context con) {
		if (Mod_Init.g_FormMain == null) {
			Mod_File.WriteLog("");
			Intent intent = new Intent();
			intent.setClass(con, FormMain.class);
			con.startActivity(intent);
		}
	}
	
	/**
	 * Does nothing for a null activity or one already finishing, so finish is never requested
	 * twice through this path.
	 */
	public static void finish(Activity activity) {
		if (chkActivity(activity)) {
			Mod_File.WriteLog("finish->"+activity.toString());
			activity.finish();
		}
	}

	/**
	 * Line height from the top of the font to its descent, rounded up, plus 2 pixels.
	 */
	public static float getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (float) (Math.ceil(fm.descent - fm.top) + 2);
	}

	public static Boolean chkActivity(Activity activity) {
		if (activity == null) {
			return false;
		}
		if (activity.isFinishing()) {
			return false;
		}
		return true;
	}

	public static void CatchLog(String str) {
		System.out.println(str);
		Mod_File.WriteLog(str);
	}

	/**
	 * Uses Mod_Init.g_FormMain as the launching context, so it must already be set.
	 */
	public static void startActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(Mod_Init.g_FormMain, cls);
		Mod_Init.g_FormMain.startActivity(intent);
	}

	public static Boolean startActivity(Class<?> cls, Intent intent) {
		intent.setClass(Mod_Init.g_FormMain, cls);
		Mod_Init.g_FormMain.startActivity(intent);
		return true;
	}

	/**
	 * Same as startActivity but launches from Mod_Init.g_Start, which must already be set.
	 */
	public static Boolean startStartActivity(Class<?> cls, Intent intent) {
		intent.setClass(Mod_Init.g_Start, cls);
		Mod_Init.g_Start.startActivity(intent);
		return true;
	}

	/**
	 * Reports 1 for AC or USB power and 0 otherwise. A missing "plugged" extra defaults to AC and
	 * therefore counts as charging.
	 */
	public static int getPlugged(Intent intent) {
		int status = intent.getIntExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC);
		boolean isCharging = status == BatteryManager.BATTERY_PLUGGED_AC
				|| status == BatteryManager.BATTERY_PLUGGED_USB;

		return isCharging ? 1 : 0;
	}

	/**
	 * Maps 0 to 255 onto the window's 0.0 to 1.0 brightness, e.g. 128 gives about 0.502. Only this
	 * activity's window is affected.
	 */
	public static void setScreenBrightness(Activity activity, int value) {
		final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.screenBrightness = value / 255.0f;
		activity.getWindow().setAttributes(params);
	}

	/**
	 * With m equal to 1 the device restarts; any other value sends the power-off form of the
	 * command. The command is written to the standard input of a su process, and the method then
	 * waits for that process. It returns true when no exception occurred, whatever the exit value.
	 */
	public static boolean rebootSU(int m) {
		boolean result = false;
		try {
			String msg = "";
			Mod_File.WriteLog("执行rebootSU->" + m);
			Runtime runtime = Runtime.getRuntime();
			Process proc = null;
			OutputStreamWriter osw = null;

			StringBuilder sbstdOut = new StringBuilder();
			StringBuilder sbstdErr = new StringBuilder();

			msg = "/system/bin/reboot -p";
			if (m == 1) {
				msg = "/system/bin/reboot";
			}

			try {
				proc = runtime.exec("su");
				osw = new OutputStreamWriter(proc.getOutputStream());
				osw.write(msg);
				osw.flush();
				osw.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				if (osw != null) {
					try {
						osw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (proc != null) {
				try {
					proc.waitFor();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			sbstdOut.append(ReadBufferedReader(new InputStreamReader(
					proc.getInputStream())));
			sbstdErr.append(ReadBufferedReader(new InputStreamReader(
					proc.getErrorStream())));

			proc.exitValue();
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	private static Object ReadBufferedReader(InputStreamReader inputStreamReader) {
		return null;
	}

	public static String getTodayDateStr() {
		String pattern = "yyyy-MM-dd";
		SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
		String dateStr = sDateFormat.format(new java.util.Date());
		return dateStr;
	}

	public static String getDateStr(Date date) {
		String pattern = "yyyy-MM-dd";
		SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
		String dateStr = sDateFormat.format(date);
		return dateStr;
	}

	public static String getcurrentimeSec() {
		String pattern = "";
		SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
		String date = sDateFormat.format(new java.util.Date());
		return date;
	}

	/**
	 * Converts the runtime heap figures from bytes to megabytes as floats before logging.
	 */
	public static void LogMemoryInfo() {
		long total = Runtime.getRuntime().totalMemory();
		long free = Runtime.getRuntime().freeMemory();
		long used = total - free;
		Mod_File.WriteLog("***LogMemoryInfo: total:<"
				+ ToString(total / (1024.0f * 1024.0f)) + "M> free:<"
				+ ToString(free / (1024.0f * 1024.0f)) + "M> used:<"
				+ ToString(used / (1024.0f * 1024.0f)) + "");
	}

	/**
	 * Order matters: other activities are finished first, then the main form, then the process
	 * exits.
	 */
	public static void Exit() {
		Mod_File.WriteLog("Mod_Common：Exit");
		Mod_CommonSpe.finishAll();
		Mod_Common.finish(Mod_Init.g_FormMain);
		System.exit(0);
	}

	/**
	 * Keeps only the text before the first dot, so "a/b.c/x.bmp" becomes "a/b.jpg" and "x.bmp"
	 * becomes "x.jpg". A name with no dot simply gets the extension appended.
	 */
	public static String changeFileExt(String fileName, String fileExt) {
		String[] fileArr = fileName.split("\\.");
		fileName = fileArr[0] + "." + fileExt;
		return fileName;
	}

	/**
	 * flg 0 selects the width rate and flg 1 the height rate. Only on terminals whose
	 * TerminalType2 is "7" may the rate be enlarged.
	 */
	public static float get7InchRate(int flg, int iXml, String path) {
		float newRate = Mod_Init.RateWidth;
		if (flg == 1) {
			newRate = Mod_Init.RateHeight;
		}

		if (Mod_Init.TerminalType2.equals("7")) {
			boolean bResize = false;

			// iXml 1 checks the current XML name. It must be longer than one of the prefixes menu,
			// top, left, main or fast and start with it, ignoring case.
			if (iXml == 1) {
				if (nowXmlName != null) {
					if ((nowXmlName.length() > 4
							&& nowXmlName.substring(0, 4).equalsIgnoreCase(
									"menu"))
							|| (nowXmlName.length() > 3
									&& nowXmlName.substring(0, 3)
											.equalsIgnoreCase("top"))
							|| (nowXmlName.length() > 4
									&& nowXmlName.substring(0, 4)
											.equalsIgnoreCase("left"))
							|| (nowXmlName.length() > 4
									&& nowXmlName.substring(0, 4)
											.equalsIgnoreCase("main"))
							|| (nowXmlName.length() > 4
									&& nowXmlName.substring(0, 4)
											.equalsIgnoreCase("fast"))) {
						bResize = true;
					}
				}
			}

			// iXml 0 checks instead whether the resource path lies inside the fixed l1 folder on
			// the SD card.
			if (iXml == 0) {
				if (path != null) {
					if (path.length() > 20
							&& path.substring(0, 20).equalsIgnoreCase(
									"/sdcard/SemoorII/l1/")) {
						bResize = true;
					}
				}
			}

			// Width grows by 1024/800 (1.28) and height by 600/480 (1.25). A width rate of 1.0
			// therefore becomes 1.28.
			if (bResize) {
				if (flg == 0) {
					newRate = 1024 * newRate / 800;
				} else {
					newRate = 600 * newRate / 480;
				}
			}
		}

		return newRate;
	}

	/**
	 * Copies in 100 KB chunks with a 1 ms pause after each. An interrupt stops the copy after the
	 * current chunk. Errors are only printed, so the caller gets no failure signal.
	 */
	public static void copyFile(String srcFileName, String dstFileName) {
		try {
			OutputStream myOutput = new FileOutputStream(dstFileName);
			InputStream myInput = new FileInputStream(srcFileName);
			byte[] buffer = new byte[1024 * 100];
			int length;

			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			myOutput.flush();
			myInput.close();
			myOutput.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same chunked copy as copyFile, but the source is read from the app's assets.
	 */
	public static void copyAssetFile(Context con, String assetFileName,
			String dstFileName) {
		try {
			OutputStream myOutput = new FileOutputStream(dstFileName);
			InputStream myInput = con.getAssets().open(assetFileName);
			byte[] buffer = new byte[1024 * 100];
			int length;

			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			myOutput.flush();
			myInput.close();
			myOutput.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void closeStatusBar() {

	}

	@SuppressWarnings("deprecation")
	public static void switchLanguage(String language, Context context) {

		Locale aLocale = null;

		if (language.equals("")) {
			aLocale = Locale.TAIWAN;
		} else {
			if (language.equals("")) {
				aLocale = Locale.ENGLISH;
			} else if (language.equals("")) {
				aLocale = Locale.JAPANESE;
			} else {
				aLocale = new Locale(language);
			}
		}

		// Writing the locale into the resources configuration makes later resource lookups through
		// this context use it.
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();

		config.locale = aLocale;
		resources.updateConfiguration(config, dm);
	}

	public static void openStatusBar() {
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
	 */
	public static void launchAndroidSettings(Context con) {
		Intent intent = new Intent()
				.setAction(Settings.ACTION_SETTINGS)
				.setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		con.startActivity(intent);
	}

	/**
	 * Commas are removed first, so "1,234.5" counts as numeric. Empty text, ".", and "-." are
	 * rejected before the pattern is tried. The pattern allows an optional minus sign, then
	 * digits, an optional dot, and more digits.
	 */
	public static boolean isNumberic(String s) {
		boolean isVal = false;
		String strvalue = s.trim().replace(",", "");
		if (strvalue.equals("")) {
			return false;
		}

		if (strvalue == null || strvalue.equals(".")|| strvalue.equals("-.")) {
			return false;
		} else {
			Pattern pattern = Pattern.compile("-?[0-9]*\\.?[0-9]*");
			Matcher isNum = pattern.matcher(strvalue);
			if (isNum.matches()) {
				isVal = true;
			}
		}
		return isVal;
	}

	/**
	 * Strips commas and spaces, then parses. "1,234" gives 1234. "12.5" passes isNumberic but
	 * fails integer parsing, so it gives 0, as do null and non-numeric text.
	 */
	public static int StringToInt(Object s) {
		int RetInt = 0;
		if (s != null) {
			String strvalue = ((String) s.toString()).trim().replace(",", "");
			if (isNumberic(strvalue)) {
				RetInt = Mod_Common.ToInt(strvalue);
			}
		}
		return RetInt;
	}

	/**
	 * Null becomes an empty string rather than "null".
	 */
	public static String ObjectToString(Object obj) {
		String str = "";

		if (obj == null) {
			str = "";
		} else {
			str = String.valueOf(obj);
		}
		return str;
	}

	public static void showToast(Context context, int id) {
		Mod_File.WriteLog("TOAST:"+context.getString(id));
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
	}
	public static void showToast(Context context, String strMsg) {
		Mod_File.WriteLog(strMsg);
		Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Filled by WifiScan with the configured networks and the scan results sorted strongest first.
	 */
	private static List<WifiConfiguration> mWifiConfigurations;
	private static ArrayList<ScanResult> mWifiList;
	public static int LinkSpeed;
	
	/**
	 * Turns Wi-Fi on if it is off. It then polls every 100 ms, at most about 50 times (roughly 5
	 * seconds), while the state is still enabling. Returns the enable call's result, or true if
	 * Wi-Fi was already on.
	 */
	public static boolean openWifi(Context con) {
		boolean bRet = true;
		int retryCount = 50;
		WifiManager mWifiManager = (WifiManager) con
				.getSystemService(Context.WIFI_SERVICE);
		if (!mWifiManager.isWifiEnabled()) {
			bRet = mWifiManager.setWifiEnabled(true);
		}
		while (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING
				&& (--retryCount >= 0)) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
			}
		}
		return bRet;
	}

	public static void closeWifi(WifiManager mWifiManager) {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * In-place exchange sort that puts the strongest signal first. A larger level value means a
	 * stronger signal.
	 */
	private static void sortByLevel(ArrayList<ScanResult> list) {
		for (int i = 0; i < list.size(); i++)
			for (int j = i + 1; j < list.size(); j++) {
				if (list.get(i).level < list.get(j).level) {
					ScanResult temp = null;
					temp = list.get(i);
					list.set(i, list.get(j));
					list.set(j, temp);
				}
			}
	}

	/**
	 * Records the current SSID, scans, and sorts the results. If the scan lists no networks, every
	 * configured network is enabled. Otherwise the strongest scanned network that matches a
	 * configured one is enabled, unless it is already the current SSID. The method stops after the
	 * first match.
	 */
	public static void WifiScan(Context con) {
		try {
			WifiManager wifi = (WifiManager) con
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			gSSID = info.getSSID();
			if (gSSID == null)
				gSSID = "";
			boolean ret = wifi.startScan();
			if (ret) {
				mWifiList = (ArrayList<ScanResult>) wifi.getScanResults();
				if (mWifiList == null) {
					return;
				}

				sortByLevel(mWifiList);

				mWifiConfigurations = wifi.getConfiguredNetworks();
				if (mWifiConfigurations == null) {
					return;
				}

				int maxRssiIndex = -1;
				if (mWifiList.size() == 0) {
					for (int j = 0; j < mWifiConfigurations.size(); j++) {
						wifi.enableNetwork(mWifiConfigurations.get(j).networkId,
								true);
					}
				} else {
					// connect to the strongest scanned network that is configured
					for (int i = 0; i < mWifiList.size(); i++) {
						for (int j = 0; j < mWifiConfigurations.size(); j++) {

							ScanResult temp = mWifiList.get(i);
							WifiConfiguration wfc = mWifiConfigurations.get(j);
							// Configured SSIDs are stored in quotes, so the quotes are stripped
							// before comparing with the scan result.
							if (temp.SSID.toString().equals(wfc.SSID.toString().replace("\"", ""))) {
								if (!gSSID.equals(temp.SSID.toString())) {
									wifi.enableNetwork(
											mWifiConfigurations
													.get(j).networkId, true);
									gSSID = temp.SSID;
									Mod_File.WriteLog("WIFI", "Connect to ssid:"
											+ temp.SSID + " Rsi level:"
											+ temp.level);
								} else {
									Mod_File.WriteLog("WIFI",
											"ssid is same as old one:"
													+ temp.SSID + " Rsi level:"
													+ temp.level);
								}
								maxRssiIndex = i;
								break;
							}
						}
						if (maxRssiIndex >= 0) {
							return;
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e("WIFI",
					"WifiScan Exception:" + ex.getLocalizedMessage().toString());
		}

	}

	/**
	 * Reads the command's output line by line until a line contains filter, and returns that line.
	 * If the output ends without a match, readLine has returned null, so the result is null. An
	 * exception before that leaves the empty string.
	 */
	public static String callCmd(String cmd, String filter) {
		String result = "";
		String line = "";
		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader(is);
			while ((line = br.readLine()) != null && line.contains(filter) == false) {
				Log.i("test", "line: " + line);
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}

			result = line;
			Log.i("test", "result: " + result);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}


	/**
	 * Tries several sources in turn: WifiInfo, the wlan0 network interface, the wlan0 and eth0
	 * sysfs address files, busybox ifconfig, and finally two sendCommand requests. A later source
	 * is tried only while the value is still null or empty. Separators are stripped, and the value
	 * is logged before it is returned.
	 */
	public static String getLocalMacAddress(Context con) {
		String str = "";
		String macSerial = "";
		try {
			WifiManager wifi = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			Mod_File.WriteLog("Get Mac Address: Method 1.");
			gSSID = info.getSSID();
			macSerial = info.getMacAddress();
			if (macSerial != null) {
				if (macSerial.equals("")) {
					macSerial = "";
				} else {
					macSerial = macSerial.replace(":", "").replace("-", "")
							.replace(" ", "");
				}
			}
		} 
		catch (Exception ex) {
			Mod_File.WriteLog("getLocalMacAddress："+ex.toString());
		}

		// An all-zero value counts as not found, so the next method gets a chance. The same check
		// repeats after each method.
		if (macSerial != null && macSerial.equals("00000000000000000000000000000000")) {
			macSerial = null;
		}

		if (macSerial == null || macSerial.equals("")) {
			try {
				Mod_File.WriteLog("Get Mac Address: Method 2.");
				List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface nif : all) {
					if (nif.getName().equalsIgnoreCase("wlan0")) {
						byte[] macBytes = nif.getHardwareAddress();
						// Returns an empty string at once, skipping every later method, when wlan0
						// reports no hardware address.
						if (macBytes == null) {
							return "";
						}

						StringBuilder res1 = new StringBuilder();
						for (byte b : macBytes) {
							res1.append(String.format("", b));
						}

						// The last character is dropped before the separators are removed.
						if (res1.length() > 0) {
							res1.deleteCharAt(res1.length() - 1);
							macSerial = res1.toString().replace(":", "")
									.replace("-", "").replace(" ", "");
						}
					}
				}
			} 
			catch (Exception e) {
			}
		}

		if (macSerial != null && macSerial.equals("00000000000000000000000000000000")) {
			macSerial = null;
		}

		if (macSerial == null || macSerial.equals("")) {
			try  {
				Mod_File.WriteLog("Get Mac Address: Method 3.");
				Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
				InputStreamReader ir = new InputStreamReader(pp.getInputStream());
				LineNumberReader input = new LineNumberReader(ir);
				while (str != null) {
					str = input.readLine();
					Log.i("test", "Method 3:Mac:" + str);

					if (str != null) {
						if (str.equals("") || str.equals("")) {
							macSerial = "";
						} else {
							macSerial = str.trim().replace(":", "").replace("-", "");
						}
						break;
					}
				}

				input.close();
				ir.close();
			}  
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (macSerial != null && macSerial.equals("00000000000000000000000000000000")) {
			macSerial = null;
		}

		if (macSerial == null || macSerial.equals("")) {
			Mod_File.WriteLog("Get Mac Address: Method 4.");
			try  {
				Process pp = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address");
				InputStreamReader ir = new InputStreamReader(pp.getInputStream());
				LineNumberReader input = new LineNumberReader(ir);
				while (str != null) {
					str = input.readLine();
					Log.i("test", "Method 4:Mac:" + str);

					if (str != null) {
						if (str.equals("") || str.equals("")) {
							macSerial = "";
						} else {
							macSerial = str.trim().replace(":", "").replace("-", "");
						}
						break;
					}
				}
			}  
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		if (macSerial != null&& macSerial.equals("00000000000000000000000000000000")) {
			macSerial = null;
		}

		if (macSerial == null || macSerial.equals("")) {
			Mod_File.WriteLog("Get Mac Address: Method 5.");
			String result = callCmd("busybox ifconfig", "HWaddr");
			// A null from callCmd means no output line contained HWaddr; the method then returns
			// an empty string and skips the socket requests.
			if (result == null) {
				return "";
			}
			
			if (result.length() > 0 && result.contains("HWaddr")) {
				// Takes the text after the HWaddr marker, drops its last character, and later
				// removes spaces and separators.
				String Mac = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
				Log.i("test", "Mac:" + Mac + " Mac.length: " + Mac.length());
				if (Mac.length() > 1) {
					if (Mac.equals("") || Mac.equals("")) {
						macSerial = "";
					} else {
						macSerial = Mac.replace(":", "").replace("-", "").replace(" ", "");
					}
				}
				
				Log.i("test", result + " result.length: " + result.length());
			}
		}

		if (macSerial != null&& macSerial.equals("00000000000000000000000000000000")) {
			macSerial = null;
		}
		
        if (macSerial == null || macSerial.equals("")) {
            Mod_File.WriteLog("Get Mac Address: Method 6.");

			String cmd = "cmd::get_mac::";
			macSerial = sendCommand(cmd);
			// The second command is sent only when the first returns null or an empty string.
			if (macSerial == null || macSerial.equals("")) {
				macSerial = sendCommand("cmd::get_mac_2::");
	        }
	          
	        if (macSerial != null) {
	        	  macSerial = macSerial.trim().replace(":", "").replace("-", "");
	              if (macSerial.equals("")) {
	                  macSerial = "";
	              }
	        	
	              Mod_File.WriteLog("getLocalMacNo:" + macSerial);
	        }
		}
			
		Mod_File.WriteLog("Get Mac Address:" + macSerial);
		return macSerial;
	}

    /**
     * Sends the command over a local socket in the reserved namespace under the name serialnumber.
     * It then reads the reply one char at a time until a NUL or end of stream, where read's -1
     * cast to char is 0xFFFF, and removes CRLF pairs. Null or empty commands, and any failure,
     * give null.
     */
    public static String sendCommand(String command) {
        LocalSocket socket = null;
        String Result = null;
        OutputStream os = null;
        InputStream in = null;
        PrintStream ps = null;
        BufferedReader br = null;
        
        if (command == null || command.length() == 0) {
            return null;
        }

        Mod_File.WriteLog("getmacaddress","send command, command is:["+command+"]");
        try{
        	socket = new LocalSocket();	
            LocalSocketAddress localsocketaddr = new LocalSocketAddress("serialnumber", LocalSocketAddress.Namespace.RESERVED);
            socket.connect(localsocketaddr );
            os = socket.getOutputStream();
            ps = new PrintStream(os);
            byte[] msg = command.getBytes();
            ps.write(msg);
            
            in = socket.getInputStream();
            br = new BufferedReader(new InputStreamReader(in) );
            StringBuffer strBuffer = new StringBuffer();

            // read until a NUL character or end of stream
            char c = (char)br.read();
            while(c != 0x00  && c!=0xFFFF){ 
                strBuffer.append(c);
                c = (char)br.read();                                           
            }
         
            Result = strBuffer.toString();            
            Result=Result.replace("\r\n", "");    
            
        	Mod_File.WriteLog("getmacaddress","Result=["+Result+"]");
        }
        catch(Exception e)
        {
        	Mod_File.WriteLog("getmacaddress",e.getMessage());
        }
        finally{
            try {
                if (br != null)br.close();
                if (in != null)in.close();				
                if (ps != null)ps.close();
                if (os != null)os.close();
                if (socket != null)socket.close();

            } catch (Exception e) {				
            }

        }
        return Result;
    }
	
	/**
	 * Must run before the sizing helpers: it stores the display metrics, screen size and density
	 * in Mod_Init. Outside debug mode the status bar height is taken off the screen height. It
	 * then derives the scale rates as screen size divided by resource size, e.g. 1280 divided by
	 * 1024 gives 1.25, and the pixel heights of the top, main and bottom areas from those rates.
	 */
	public static void GetDisplayMetrics(Activity act) {
		Mod_Init.mDisplayMetrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay()
		.getMetrics(Mod_Init.mDisplayMetrics);
		Mod_Init.mDensity = Mod_Init.mDisplayMetrics.density;

		Mod_Init.ScreenWidth = Mod_Init.mDisplayMetrics.widthPixels;
		Mod_Init.ScreenHeight = Mod_Init.mDisplayMetrics.heightPixels;
		Mod_File.WriteLog("DiplaySize："
				+ Mod_Common.ToString(Mod_Init.ScreenWidth) + ""
				+ Mod_Common.ToString(Mod_Init.ScreenHeight));
		if (!Mod_Init.debug) {
			Mod_Init.ScreenHeight -= Mod_Init.statusbar;
		}

		Mod_Init.RateWidth = ((float) Mod_Init.ScreenWidth)
				/ ((float) Mod_Init.ResourceWidth);
		Mod_Init.RateHeight = ((float) Mod_Init.ScreenHeight)
				/ ((float) Mod_Init.ResourceHeight);

		Mod_Init.SizeScreenTop = Mod_Common
				.ToInt(Mod_Init.SizeImageTop * Mod_Init.RateHeight);

		Mod_Init.SizeScreenMain = Mod_Common
				.ToInt(Mod_Init.SizeImageMain * Mod_Init.RateHeight);

		Mod_Init.SizeScreenBottom = Mod_Common
				.ToInt(Mod_Init.SizeImageBottom * Mod_Init.RateHeight);
	}
	/**
	 * Codes passed to getcurrentime; only YYYY_MM_DD, YYYY_MM_DD_HH_MM_SS, HH_MM_SS and SS give a
	 * pattern there.
	 */
	public static final class DateTime {
		
		public static final int YYYY = 0;
		public static final int YYYY_MM = 1;
		public static final int YYYY_MM_DD = 2;
		public static final int YYYY_MM_DD_HH = 3;
		public static final int YYYY_MM_DD_HH_MM = 4;
		public static final int YYYY_MM_DD_HH_MM_SS = 5;
		public static final int HH_MM_SS = 6;
		public static final int SS = 7;
	}


	/**
	 * Kills the background packages of every running process whose importance value is above
	 * IMPORTANCE_VISIBLE, which means it is less important than visible. The two named app
	 * processes are skipped, and free memory in megabytes is logged before and after.
	 */
	public static void clean(Context co) {     

		ActivityManager am = (ActivityManager)co.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infoList
		= am.getRunningAppProcesses();
		am.getRunningServices(100);


		long beforeMem = getAvailMemory(co);
		Mod_File.WriteLog("clean", "-----------before memory info : " + beforeMem);

		int count = 0;

		PackageManager pm = co.getPackageManager();

		if (infoList != null) {

			for (int i = 0; i < infoList.size(); ++i) {
				ActivityManager.RunningAppProcessInfo appProcessInfo = infoList.get(i);

				if(appProcessInfo.processName.equals("galronor.semoor") || 
		           appProcessInfo.processName.equals("tabletpos.base")	)
					continue;

				Mod_File.WriteLog("clean", "process name : " + appProcessInfo.processName);
				Mod_File.WriteLog("clean", "importance : " + appProcessInfo.importance);
				// only kill processes that are not visible to the user
				if(appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					String[] pkgList = appProcessInfo.pkgList;
					for(int j = 0; j < pkgList.length; ++j) {
						String appName = null;
						try {
							// A package without a label leaves appName null, and the package is
							// still killed.
							appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(pkgList[j], 0));
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						
						Mod_File.WriteLog("clean", "It will be killed, package name : " + pkgList[j] + " -- " + appName); 
						am.killBackgroundProcesses(pkgList[j]);
						count ++;
					}
				}

			}
		}

		long afterMem = getAvailMemory(co);
		Mod_File.WriteLog("", "----------- after memory info : " + afterMem);   
	}

	/**
	 * Available system memory in whole megabytes, truncated.
	 */
	private static long getAvailMemory(Context co) {
		ActivityManager am = (ActivityManager)co.getSystemService(Context.ACTIVITY_SERVICE);

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		Mod_File.WriteLog("clean", "" + (mi.availMem / (1024 * 1024)));
		return mi.availMem / (1024 * 1024);

	}


	/**
	 * Button callbacks that pass the dialog's flag string to the listener.
	 */
	public interface MsnDialogListener {
		public void onDialogOkClick(String flag);

		public void onDialogCancelClick(String flag);
	}
	

}

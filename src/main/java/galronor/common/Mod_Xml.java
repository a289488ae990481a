/*
 * Reads the app's XML files through dom4j. parse resolves a name with Mod_Common.getFileName and
 * keeps parsed documents in xmlBuffer. LoadNLS and LoadMASTER bypass that cache while rebuilding
 * state in Mod_Init and Mod_Master; the semoor.xml readers use it. A caller that replaces a file
 * must call RecycleAll or ReleaseXml before reading it again. processBackgroundImageNameFromXml
 * takes a caller's trash map and removes the files a screen still uses.
 */
package galronor.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import galronor.master.t_dish;
import galronor.master.t_group;
import galronor.master.t_guest;
import galronor.master.t_meal;
import galronor.master.t_memo;
import galronor.master.t_memogroup;
import galronor.master.t_report;
import galronor.master.t_shop;
import galronor.master.t_staff;
import galronor.master.t_staffCall;
import galronor.master.t_subgroup;
import galronor.master.t_table;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads the app's XML files with dom4j: parse (with a cache), language.xml, master.xml and the
 * semoor.xml settings read outside FormMain.
 */
public class Mod_Xml {

	/**
	 * Screen file names, resolved through getFileName like any other name.
	 */
	public static String xml_menuStart = "menuStart.xml";
	public static String xml_ItemSearch = "viewItemSearch.xml";
	public static String xml_viewCustomerModeTableWait = "viewCustomerModeTableWait.xml";
	public static String xml_viewCustomerModeTable = "viewCustomerModeTable.xml";
	public static String xml_fvManagerLogin = "fvSettingLogin.xml";

	/**
	 * Parsed documents keyed by the resolved file path. Emptied by RecycleAll, one file dropped by
	 * ReleaseXml. Reached from the UI thread and the download thread.
	 */
	private static final Map<String, Document> xmlBuffer = new HashMap<String, Document>();

	public static Document parse(String fileName) {
		return parse(fileName, true);
	}

	/**
	 * The name is resolved with Mod_Common.getFileName. Null when it is not found or does not
	 * parse; failures are not kept. LOCAL.XML and its backup local.xml.1 are changed and written
	 * back by Xml_Local, so they are always read from the file.
	 */
	public static Document parse(String fileName, boolean useCache) {
		String path = Mod_Common.getFileName(fileName);
		if (path == null) {
			return null;
		}
		// Example: "LOCAL.XML" and "local.xml.1" both lower-case to names starting with
		// "local.xml", so neither is read from or put into the cache.
		if (new File(path).getName().toLowerCase(Locale.US).startsWith("local.xml")) {
			useCache = false;
		}
		if (useCache) {
			// The lock is released while the file is read, so two threads may parse the same file
			// at once; the later put replaces the earlier document.
			synchronized (xmlBuffer) {
				Document document = xmlBuffer.get(path);
				if (document != null) {
					return document;
				}
			}
		}

		Document document = null;
		InputStream input = null;
		try {
			input = new FileInputStream(path);
			// A new SAXReader is made per call. A failure to open or parse lands in the catch and
			// leaves document null.
			document = new SAXReader().read(input);
		} catch (Exception e) {
			Mod_File.WriteLog("parse " + path + ":" + e.toString());
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}

		if (document != null && useCache) {
			synchronized (xmlBuffer) {
				xmlBuffer.put(path, document);
			}
		}
		return document;
	}

	public static void RecycleAll() {
		synchronized (xmlBuffer) {
			xmlBuffer.clear();
		}
	}

	public static void ReleaseXml(String fileName) {
		if (fileName == null || fileName.equals("")) {
			return;
		}
		String path = Mod_Common.getFileName(fileName);
		synchronized (xmlBuffer) {
			// Both the name as given and its resolved path are removed, because parse keys by the
			// resolved path.
			xmlBuffer.remove(fileName);
			if (path != null) {
				xmlBuffer.remove(path);
			}
		}
	}

	/**
	 * language.xml: <language><text key="common/ok" l1="…" l2="…" l3="…" l4="…"/>…</language>.
	 * Every language is loaded, as LanArr "lN/" + key. A missing or broken file keeps LanArr.
	 */
	public static void LoadNLS(String fileName) {
		Document document = parse(fileName, false);
		if (document == null) {
			Mod_File.WriteLog("LoadNLS failed:" + fileName);
			return;
		}
		HashMap<String, String> lanArr = new HashMap<String, String>();
		// Only direct <text> children of the root are read, and a text without a key is skipped.
		for (Iterator i = document.getRootElement().elementIterator("text"); i.hasNext();) {
			Element element = (Element) i.next();
			String key = element.attributeValue("key");
			if (key == null) {
				continue;
			}
			// Example: key "common/ok" with l1 and l3 set gives "l1/common/ok" and "l3/common/ok";
			// l2 and l4 get no entry.
			for (int n = 1; n <= 4; n++) {
				String value = element.attributeValue("l" + n);
				if (value != null) {
					lanArr.put("l" + n + "/" + key, value);
				}
			}
		}
		// Swapped in whole, so a screen reading NLSTR meanwhile sees the old or the new texts.
		Mod_Init.LanArr = lanArr;
	}

	/**
	 * master.xml: any root; every element anywhere below it named like a Mod_Init.MasterCode tag
	 * becomes one row of the matching Mod_Master list. A missing or broken file keeps the lists.
	 */
	public static void LoadMASTER(String fileName) {
		Document document = parse(fileName, false);
		if (document == null) {
			Mod_File.WriteLog("mst", "LoadMASTER failed:" + fileName);
			return;
		}
		// Cleared only once the file has parsed, so a broken file leaves the old lists in place.
		Mod_Master.Clear();
		LoadMasterElement(document.getRootElement());
		Mod_File.WriteLog("mst", "LoadMASTER dish:" + Mod_Master.Dish.size() + " group:" + Mod_Master.Group.size()
				+ " meal:" + Mod_Master.Meal.size() + " table:" + Mod_Master.Table.size());
	}

	/**
	 * Checks the name against each MasterCode tag in turn, and the first match wins. The children
	 * are walked whether or not the element matched, so rows nested inside other rows are found
	 * too.
	 */
	private static void LoadMasterElement(Element item) {
		String name = item.getName();
		if (name.equals(Mod_Init.MasterCode.SHOPTAGNAME)) {
			Mod_Master.Shop.add(new t_shop(item));
		} else if (name.equals(Mod_Init.MasterCode.GROUPTAGNAME)) {
			Mod_Master.Group.add(new t_group(item));
		} else if (name.equals(Mod_Init.MasterCode.MEMOTAGNAME)) {
			Mod_Master.Memo.add(new t_memo(item));
		} else if (name.equals(Mod_Init.MasterCode.DISHTAGNAME)) {
			Mod_Master.Dish.add(new t_dish(item));
		} else if (name.equals(Mod_Init.MasterCode.MEALTAGNAME)) {
			Mod_Master.Meal.add(new t_meal(item));
		} else if (name.equals(Mod_Init.MasterCode.REPORTTAGNAME)) {
			Mod_Master.Report.add(new t_report(item));
		} else if (name.equals(Mod_Init.MasterCode.STAFFTAGNAME)) {
			Mod_Master.Staff.add(new t_staff(item));
		} else if (name.equals(Mod_Init.MasterCode.STAFFCALLTAGNAME)) {
			Mod_Master.Staffcall.add(new t_staffCall(item));
		} else if (name.equals(Mod_Init.MasterCode.TABLETAGNAME)) {
			Mod_Master.Table.add(new t_table(item));
		} else if (name.equals(Mod_Init.MasterCode.SUBGROUPTAGNAME)) {
			Mod_Master.Subgroup.add(new t_subgroup(item));
		} else if (name.equals(Mod_Init.MasterCode.MEMOGROUPTAGNAME)) {
			Mod_Master.Memogroup.add(new t_memogroup(item));
		} else if (name.equals(Mod_Init.MasterCode.GUESTLEVEL)) {
			Mod_Master.GuestLevel.add(new t_guest(item));
		}
		for (Iterator i = item.elementIterator(); i.hasNext();) {
			LoadMasterElement((Element) i.next());
		}
	}

	/**
	 * First child of the <semoor> root of semoor.xml with this name, or null.
	 */
	private static Element getSemoorElement(String name) {
		// Goes through the cache, so a changed semoor.xml is seen only after RecycleAll or
		// ReleaseXml.
		Document document = parse("semoor.xml");
		if (document == null) {
			return null;
		}
		Element root = document.getRootElement();
		// A file with another root is treated like a missing one.
		if (!root.getName().equals("semoor")) {
			return null;
		}
		return root.element(name);
	}

	/**
	 * semoor.xml <price format="…"/>: the DecimalFormat pattern of prices. Without it the current
	 * Mod_Init.PriceFormat is kept.
	 */
	public static String GetSemoorXmlSymbolFormat() {
		Element element = getSemoorElement("price");
		if (element != null) {
			String format = element.attributeValue("format");
			if (format != null && !format.equals("")) {
				return format;
			}
		}
		return Mod_Init.PriceFormat;
	}

	/**
	 * Heartbeat period from semoor.xml <network netInterval="ms">; 0 or missing gives 30000, as in
	 * FormMain.ReLoadAll. The first SocketService is made during Mod_Init's class initialisation,
	 * before Start sets SDCardRoot: semoor.xml cannot be found then, so that one gets 30000.
	 */
	public static void LoadFFTime() {
		int sec = 0;
		// Checked first, so getFileName is not asked for a path before the root folder is known.
		if (!Mod_Init.SDCardRoot.equals("")) {
			Element element = getSemoorElement("network");
			if (element != null) {
				// Example: netInterval="15000" gives 15000. A missing attribute, or a value ToInt
				// returns as 0, gives the default of 30000 ms.
				sec = Mod_Common.ToInt(element.attributeValue("netInterval"));
			}
		}
		if (sec == 0) {
			sec = 30 * 1000;
		}
		Mod_Init.maxsec = sec;
	}

	/**
	 * Takes a screen file and its background images (root and page attributes image, image1 to
	 * image5) out of the trash list, in every language folder. A missing file does nothing.
	 */
	public static void processBackgroundImageNameFromXml(String fileName, Map<String, Object> trash) {
		Document document = parse(fileName, false);
		if (document == null) {
			return;
		}
		// The screen file is removed under the name it was given, while the images below are
		// removed by full path.
		trash.remove(fileName);
		Element root = document.getRootElement();
		keepBackgroundImage(root, trash);
		for (Iterator i = root.elementIterator("page"); i.hasNext();) {
			keepBackgroundImage((Element) i.next(), trash);
		}
	}

	private static void keepBackgroundImage(Element element, Map<String, Object> trash) {
		String[] attributes = {"image", "image1", "image2", "image3", "image4", "image5"};
		// The four per-language image folders, each joined to SDCardRoot below.
		String[] folders = {Mod_Init.g_PathImage, Mod_Init.g_PathImageL2, Mod_Init.g_PathImageL3, Mod_Init.g_PathImageL4};
		for (int i = 0; i < attributes.length; i++) {
			String image = element.attributeValue(attributes[i]);
			if (image == null || image.equals("")) {
				continue;
			}
			String path = Mod_Common.getFileName(image);
			if (path != null) {
				trash.remove(path);
			}
			// bmp names are shown from lN/<name>.jpg of the current language
			for (int j = 0; j < folders.length; j++) {
				// Example: image "bg.bmp" removes SDCardRoot+F+"bg.bmp" and SDCardRoot+F+"bg.jpg"
				// for each folder F, so whichever form a language folder holds is kept.
				trash.remove(Mod_Init.SDCardRoot + folders[j] + image);
				trash.remove(Mod_Init.SDCardRoot + folders[j] + Mod_Common.changeFileExt(image, "jpg"));
			}
		}
	}
}

/*
 * Holds the program's settings as public static fields with built-in defaults, and overwrites them
 * from an "ini.xml" document when LoadIni runs. LoadIni parses the file through Mod_Xml, checks
 * that the root element is named "ini", then walks each child element and matches its name against
 * the known keys, reading the element's "value" attribute. Most keys set a field of this class,
 * but a few are written into Mod_Init instead. Until LoadIni has run, readers of these fields see
 * the defaults declared here.
 */
package galronor.common;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;

public class Xml_Ini {
	/**
	 * Numeric switch taken straight from Mod_Common.ToInt, so it holds whatever integer the file
	 * gives, not just 0 or 1.
	 */
	public static int show_live_video_flg          = 0    ;
	/**
	 * Read from the "show_live_video_url" element; dom4j returns null for an absent attribute, so
	 * this can become null rather than staying "".
	 */
	public static String live_video_url            = ""   ;
	public static int show_price_flg               = 0    ;
	public static int iniDetail_Image_Show         = 0    ;
	public static int iniSushi						=0		;
	public static boolean iniSetImgFlg              =false       ;
	public static int iniSushiCheck					=0      ;
	public static int iniOrderlimit					=0      ;
	/**
	 * One of only two int settings that default to something other than 0; the other is
	 * tw_dinner_adv_sec.
	 */
	public static int inialcoholNotice				=1      ;
	public static int ininoHistoryMoney				=0      ;
	public static int inishowOrderAgain				=0;
	public static int inishowDrinkNotice			=0;
	/**
	 * LoadIni does not assign this field or g_iDrinkRestMinute, so they keep these initial values
	 * unless other code sets them.
	 */
	public static String g_strDrinkTime				="";
	public static int g_iDrinkRestMinute			=0;
	public static int inishowStaffcall				=0;
	public static int hotpot_flg                    =0      ;
	public static boolean dingshi8_flg              =false;
	public static int dingshi8_alert_minute         =0;
	public static int dingshi8_dinner_minute        =0;
	/**
	 * Defaults to 15, and LoadIni restores 15 whenever the file gives "0", "" or no value, so 0
	 * can never be loaded from the file.
	 */
	public static int tw_dinner_adv_sec             =15;
	public static int tw_mt_show_0_flg              =0;
	public static boolean dingshi8_self_show        =false;
	public static boolean tw_mt_showmoney_flg       =false;
	public static boolean tw_mt_showtime_flg        =false;
	public static boolean tw_mt_checkout_staffcall_flg     =false;
	public static int tw_mt_menu_dsp_flg            =0;
	public static boolean tw_mt_show_order_confirm_flg=false;
	/**
	 * Defaults to true and has an inverted mapping in LoadIni: any non-zero text in the file sets
	 * it to false.
	 */
	public static boolean tw_mt_show_pagebtn_flg    =true;
	public static boolean tw_mt_self_staffcall_flg  =false;
	public static boolean tw_mt_flg                 =false;
	public static boolean self_dish_loop_flg        =false ;
	public static boolean onetimeselforder_flg      =false ;
	public static boolean watami_flg                =false ;
	public static boolean tw_game_flg               =false ;
	public static boolean multi_category_flg        =false ;
	public static boolean tw_mt_show_lang_btn       =false;
	public static boolean self_tap2open_flg         =false;
	public static boolean self_credit_flg           =false;
	/**
	 * Like live_video_url, this becomes null if the "cloud_url" element has no value attribute.
	 */
	public static String cloud_url           		="";

/**
 * Can be called again to reload, but keys that are absent from the file keep whatever value they
 * already hold rather than going back to their defaults.
 */
public static void LoadIni()
{
	Document doc = null;
	Element root = null;
	Element m_ele = null;
	Iterator m_it = null;
	String name = "";
	String tmpValue = "";
	
	// A null document means nothing is loaded, so every field keeps its current value.
	doc = Mod_Xml.parse("ini.xml");
	if (doc == null) return;

	root = doc.getRootElement();
	// A document whose root element is not "ini" is ignored as a whole, with no partial load.
	if (!root.getName().equals("ini")) return;

	// Children are visited in document order, so if a key appears twice, the later element's value
	// wins. Element names that match no branch are skipped silently.
	m_it = root.elementIterator();
	while (m_it.hasNext()) {
		m_ele = (Element) m_it.next();
		name = m_ele.getName();
		
		if (name.equals("isSushi")) {
			iniSushi = Mod_Common.ToInt(m_ele.attributeValue("value"));
		}else if (name.equals("isSushiCheck")) {
			iniSushiCheck = Mod_Common.ToInt(m_ele.attributeValue("value"));
			// In debug mode the file's value for this key is discarded and 0 is always used.
			if(Mod_Init.debug)
			{
				iniSushiCheck =0;
			}
        }else if (name.equals("orderlimit")) {
        	iniOrderlimit = Mod_Common.ToInt(m_ele.attributeValue("value"));
        }else if (name.equals("alcoholNotice")) {
        	inialcoholNotice = Mod_Common.ToInt(m_ele.attributeValue("value"));
        }else if (name.equals("noHistoryMoney")) {
        	ininoHistoryMoney = Mod_Common.ToInt(m_ele.attributeValue("value"));
        }else if (name.equals("showOrderAgain")) {
        	inishowOrderAgain = Mod_Common.ToInt(m_ele.attributeValue("value"));
        }else if (name.equals("showOrderAgain")) {
        	inishowOrderAgain = Mod_Common.ToInt(m_ele.attributeValue("value"));
        }else if (name.equals("selfNumPopup")) {
        	// Stored in Mod_Init rather than in this class, like the next two keys.
        	Mod_Init.bNumPopup = Mod_Common.ToInt(m_ele.attributeValue("value"));
        }else if (name.equals("goto_order_confirm_flg")) {
        	// Any non-zero number turns this on, while transferLog and onetimeselforder_flg below
        	// need exactly 1. For example, a value of 2 sets goto_order_confirm_flg to true but
        	// bUploadLog to false.
        	Mod_Init.goto_order_confirm_flg = (Mod_Common.ToInt(m_ele.attributeValue("value")) != 0);
        }else if (name.equals("transferLog")) {
        	Mod_Init.bUploadLog = (Mod_Common.ToInt(m_ele.attributeValue("value")) == 1);
        }else if (name.equals("onetimeselforder_flg")) {
        	onetimeselforder_flg = (Mod_Common.ToInt(m_ele.attributeValue("value")) == 1);
        }else if (name.equals("showDrinkNotice")) {
        	inishowDrinkNotice = Mod_Common.ToInt(m_ele.attributeValue("value"));
        }else if (name.equals("staffCall")) {
        	inishowStaffcall = Mod_Common.ToInt(m_ele.attributeValue("value"));
        }else if (name.equals("cloud_url")) {
        	cloud_url =m_ele.attributeValue("value");
        }else if (name.equals("dingshi8_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	// The test is textual: only a missing value, "" or exactly "0" count as off. Any other
        	// text turns the flag on, so "00", "false" or "no" all set dingshi8_flg to true.
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		dingshi8_flg= true;
        	}else
        	{
        		dingshi8_flg =false;
        	}
        }else if (name.equals("hotpot_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		// The off cases set 0 without calling ToInt, and any other text is converted with
        		// ToInt. For example, "3" gives 3.
        		hotpot_flg= Mod_Common.ToInt(tmpValue);
        	}else
        	{
        		hotpot_flg =0;
        	}
        }else if (name.equals("dingshi8_self_show_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		dingshi8_self_show= true;
        	}else
        	{
        		dingshi8_self_show =false;
        	}
        }else if (name.equals("dingshi8_alert_minute")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		// Stored as a number of minutes. "0", "" and a missing value all give 0 directly.
        		dingshi8_alert_minute= Mod_Common.ToInt(tmpValue);
        	}else
        	{
        		dingshi8_alert_minute =0;
        	}
        }else if (name.equals("dingshi8_dinner_minute")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		dingshi8_dinner_minute= Mod_Common.ToInt(tmpValue);
        	}else
        	{
        		dingshi8_dinner_minute =0;
        	}
        }else if (name.equals("tw_dinner_adv_sec")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		// For example, "30" gives 30, while "0" gives the default of 15 rather than 0.
        		tw_dinner_adv_sec= Mod_Common.ToInt(tmpValue);
        	}else
        	{
        		tw_dinner_adv_sec =15;
        	}
        }else if (name.equals("tw_mt_show_0_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		// Collapsed to 1 for any non-off text, unlike hotpot_flg, so "5" gives 1 here, not
        		// 5.
        		tw_mt_show_0_flg= 1;
        	}else
        	{
        		tw_mt_show_0_flg =0;
        	}
        }else if (name.equals("tw_mt_showmoney_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		// Uses the same off rule as dingshi8_flg: only a missing value, "" or exactly "0"
        		// leave it false.
        		tw_mt_showmoney_flg= true;
        	}else
        	{
        		tw_mt_showmoney_flg =false;
        	}
        }else if (name.equals("tw_mt_show_order_confirm_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		tw_mt_show_order_confirm_flg= true;
        	}else
        	{
        		tw_mt_show_order_confirm_flg =false;
        	}
        }else if (name.equals("tw_mt_showtime_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		tw_mt_showtime_flg= true;
        	}else
        	{
        		tw_mt_showtime_flg =false;
        	}
        }else if (name.equals("tw_mt_checkout_staffcall_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		tw_mt_checkout_staffcall_flg= true;
        	}else
        	{
        		tw_mt_checkout_staffcall_flg =false;
        	}
        }else if (name.equals("tw_mt_menu_dsp_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		// Keeps the numeric value like hotpot_flg, so this switch can carry more than two
        		// states.
        		tw_mt_menu_dsp_flg= Mod_Common.ToInt(tmpValue);
        	}else
        	{
        		tw_mt_menu_dsp_flg =0;
        	}
        }else if (name.equals("tw_mt_show_pagebtn_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	// a set value hides the page buttons
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		tw_mt_show_pagebtn_flg= false;
        	}else
        	{
        		// Reached both when the value is "0" and when it is empty or missing, so page
        		// buttons show unless the file gives some other text.
        		tw_mt_show_pagebtn_flg =true;
        	}
        }else if (name.equals("tw_mt_self_staffcall_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		tw_mt_self_staffcall_flg= true;
        	}else
        	{
        		tw_mt_self_staffcall_flg =false;
        	}
        }else if (name.equals("self_tap2open_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		self_tap2open_flg= true;
        	}else
        	{
        		self_tap2open_flg =false;
        	}
        }else if (name.equals("set_img_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		// The file key is "set_img_flg", while the field is iniSetImgFlg.
        		iniSetImgFlg= true;
        	}else
        	{
        		iniSetImgFlg =false;
        	}
        }else if (name.equals("tw_mt_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		// This key and the ones that follow use the same textual off test of null, "" or
        		// "0".
        		tw_mt_flg= true;
        	}else
        	{
        		tw_mt_flg =false;
        	}
        }else if (name.equals("self_dish_loop_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		self_dish_loop_flg= true;
        	}else
        	{
        		self_dish_loop_flg =false;
        	}
        }else if (name.equals("watami_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		watami_flg= true;
        	}else
        	{
        		watami_flg =false;
        	}
        }else if (name.equals("tw_game_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		tw_game_flg= true;
        	}else
        	{
        		tw_game_flg =false;
        	}
        }else if (name.equals("multi_category_flg")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		multi_category_flg= true;
        	}else
        	{
        		multi_category_flg =false;
        	}
        }else if (name.equals("tw_mt_show_lang_btn")) {
        	tmpValue =m_ele.attributeValue("value");
        	if(tmpValue !=null && tmpValue.equals("0") == false && tmpValue.equals("") == false)
        	{
        		tw_mt_show_lang_btn= true;
        	}else
        	{
        		tw_mt_show_lang_btn =false;
        	}
        }else if (name.equals("detail_image_show")) {
        	// Plain ToInt conversion with no off check, unlike the blocks above. This key and the
        	// next two pass the attribute to ToInt even when it is missing.
        	iniDetail_Image_Show = Mod_Common.ToInt(m_ele.attributeValue("value"));
        }else if (name.equals("show_price_flg")) {
        	show_price_flg = Mod_Common.ToInt(m_ele.attributeValue("value"));
        }else if (name.equals("show_live_video_flg")) {
        	// Numeric switch. The matching URL comes from the separate "show_live_video_url"
        	// element handled next.
        	show_live_video_flg = Mod_Common.ToInt(m_ele.attributeValue("value"));
        }else if (name.equals("show_live_video_url")) {
        	live_video_url =m_ele.attributeValue("value");
        }else if (name.equals("self_credit_flg")) {
        	// Only exactly 1 enables credit. A value such as 2 leaves the flag false, the same as
        	// 0.
        	self_credit_flg = (Mod_Common.ToInt(m_ele.attributeValue("value")) == 1);
        }
	}
}
}

/*
 * Holds process-wide static state shared by the app's screens and helpers: settings, screen
 * metrics, directory fragments, server hosts, socket buffers and references to live activities,
 * all read and written directly as public fields. The helper methods build file paths by prefixing
 * SDCardRoot and build HTTP URLs against the update host or the data host, and the bDebugServer
 * switch redirects both hosts at once. Some helpers need state set beforehand: VersionTo must be
 * non-null before getUpdateUrl, and SDCardRoot should be set before the first getPathLog call,
 * because that call caches the log path. Nested classes group constant codes for XML tag names,
 * ports, value types and sound kinds.
 */
package galronor.common;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import galronor.master.t_dish;
import galronor.model.Btn;
import galronor.model.Order;
import galronor.model.SocketData;
import galronor.semoor.FormAccount;
import galronor.semoor.FormAccountAA;
import galronor.semoor.FormAdvertise;
import galronor.semoor.FormAlcoholType;
import galronor.semoor.FormCardReadDialog;
import galronor.semoor.FormClose;
import galronor.semoor.FormCommunication;
import galronor.semoor.FormDishAddo;
import galronor.semoor.FormDishSelect;
import galronor.semoor.FormDoubleTableWaitActivity;
import galronor.semoor.FormExitLogin;
import galronor.semoor.FormHistory;
import galronor.semoor.FormIPManage;
import galronor.semoor.FormLaneTimer;
import galronor.semoor.FormMain;
import galronor.semoor.FormMaintenanceVer;
import galronor.semoor.FormManagePatternSetting;
import galronor.semoor.FormManagerLogin;
import galronor.semoor.FormMediaPlayActivity;
import galronor.semoor.FormMemoGroup;
import galronor.semoor.FormMenu;
import galronor.semoor.FormMenuMain;
import galronor.semoor.FormMessageBox1;
import galronor.semoor.FormMessageBox2;
import galronor.semoor.FormOrder;
import galronor.semoor.FormOrderOk;
import galronor.semoor.FormSound;
import galronor.semoor.FormStaffCall;
import galronor.semoor.FormSubGroup;
import galronor.semoor.FormTableSelect;
import galronor.semoor.FormTableSelectChangeMode;
import galronor.semoor.FormTableSelectConfirm;
import galronor.semoor.FormTextSearch;
import galronor.semoor.FormTextSearch_TableActivity;
import galronor.semoor.FormView;
import galronor.semoor.FormView2;
import galronor.semoor.Start;
import galronor.semoor.VerifyCardActivity;
import galronor.util.SocketClient;
import galronor.util.SocketService;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class Mod_Init {

    public static boolean debug = false;
    /**
     * When true, both getUpdateIp and getServerIp return strDebugServerIP and ignore the stored
     * hosts, so one flag switches every URL builder below.
     */
    public static boolean bDebugServer = false;
    public static String strDebugServerIP = "192.168.100.100";
    public static String Version = null;
    public static String VersionTo = null;
    public static int int_ClearTableWait = 0;
    public static Btn btnTemp = null;
    public static float mDensity = 8;
    public static boolean bUpdateAPK = false;
    public static List<Btn> listBtnDish = new ArrayList<Btn>();
    public static Boolean bolLoadData;

    public static final int DefColor = Color.BLACK;
    public static String PriceUnit = "円";
    public static String PriceSymbol = "$";
    public static String PriceFormat = "#,###,###";

    public static String TerminalType = "10inch";
    public static String TerminalType2 = "10";

    /**
     * Evaluated once when the class is initialised, from TerminalType's initial value; assigning
     * TerminalType later does not change this string.
     */
    public static String T_DISH_IMG = "img_"+TerminalType;

    public static String strLicense = "";

    // LOCAL.XML managerPassword and exitPassword: the settings login and the exit screen's codes
    public static String strManagerPassword = "1";
    public static String strExitPassword = "1111";

    public static FormTextSearch_TableActivity g_FormTextSearch_TableActivity;

    /*
    设定值定义
     */
    public  static  final  String  separator            = "\\|";
    public  static  final  String  separator$            = "\\$";

    /**
     * Every path getter appends directly to this prefix without inserting a separator. The value
     * must therefore end with one, for example "/sdcard/x/" giving "/sdcard/x/update.xml". An
     * empty value yields relative paths.
     */
    public static String SDCardRoot = "";
    public static boolean bViewFromWeb = false;
    public static boolean bWIFIScanCanceled = false;

    public static JSONObject gColorDefinationJson = null;
    public static int gArriveTimes = 0;
    public static String gArriveMsg = "";
    public static int int_FormOrderTick = -1;
    public static List<String> g_RecommendedDishs = new ArrayList<String>();//推荐商品
    public static final int SocketTimerOut = 10;
    public static String Thread_result = null;//主体结果
    public static int menuMain_nowTableName = 0;//每张台信息
    private static String strMacAddr1 = "";//获取的Mac地址1
    private static String strMacAddr2 = "";//获取的Mac地址2

    /**
     * Searches the tree depth first, in listFiles order. A child whose full path ends with
     * RootPath is returned at once; otherwise the search recurses into that child before trying
     * the next sibling. A plain file or unreadable directory gives null from listFiles, so that
     * branch returns "". The match is a suffix test on the whole path string, so it can also match
     * a name that merely ends in RootPath.
     */
    public static String getAppPath(String PathName) {
        File path = new File(PathName);
        File[] files = path.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String p = files[i].getPath();
                if (  p.endsWith(Mod_Init.RootPath)) {
                    return p;
                }
                String res = getAppPath(p);
                if (!res.equals("")) {
                    return res;
                }
            }
        }
        return "";
    }

    /**
     * A null value is ignored and the previous addresses are kept. Otherwise both forms are
     * derived from the same input: colons become dashes for getMacAddr1 and are removed for
     * getMacAddr2.
     */
    public static void setMacAddr(String val) {
        if (val != null) {
            strMacAddr1 = Mod_Common.replace(val, ":", "-");
            strMacAddr2 = Mod_Common.replace(val, ":", "");
        }
    }

    public static String getMacAddr1() {
        return strMacAddr1;
    }

    public static String getMacAddr2() {
        return strMacAddr2;
    }

    public static String getPathUpdate() {
        // The result ends with a separator so callers can append a file name directly.
        return SDCardRoot + "update" + File.separator;
    }

    public static String getUpdateApkFile() {
        return Mod_Init.SDCardRoot + "updateapk.xml";
    }

    public static String getApkUrl() {
        // The query carries AppFlowVersion, not the longer AppVersion string. The URL is logged
        // before it is returned.
        String url = "http://" + getUpdateIp() + "/semoor/update.php?apk=" + AppFlowVersion + "&tertype=aself";
        Mod_File.WriteLog("getApkUrl：" + url);
        return url;
    }

    public static String getGroupDownLoadUrl(String group_id) {
        // Uses getServerIp, so the debug override applies here too. The group id becomes the image
        // file name with ".jpg" appended.
        String urlString = "http://" + getServerIp()+ "/output/1/10inch/catimg/"+group_id+".jpg";
        return urlString;
    }

    public static String getDishDownLoadUrl(String dish_id) {
        String urlString = "http://" + getServerIp()+ "/output/1/10inch/artimg/"+dish_id+".jpg";
        return urlString;
    }


    public static String getLocalApkFile() {
        // Resolves to SDCardRoot followed by "SemoorII.apk", because RootPath doubles as the APK
        // base name.
        return Mod_Init.SDCardRoot + Mod_Init.RootPath+".apk";
    }

    public static String getUpdateApkUrl(String url) {
        // No slash is inserted after the host, so url is expected to carry its own leading slash.
        // An empty url returns "" rather than a bare host address.
        return (url.length()>0)?"http://" + getUpdateIp() + url:"";
    }

    private static String ClientID;
    public static void setClientID(String val){
        ClientID = val;
    }
    public static String getClientID(){
        // The stored string is converted with Mod_Common.ToInt and rendered as uppercase
        // hexadecimal; for example, a value of 255 returns "FF".
        return (Integer.toHexString(Mod_Common.ToInt(ClientID))).toUpperCase();
    }

    private static String UpdateIp = "192.168.3.131";
    /**
     * Null is ignored, so the host keeps its default or its last non-null value.
     */
    public static void setUpdateIp(String value){
        if (value != null) {
            UpdateIp = value;
        }
    }
    public static String getUpdateIp(){
        return bDebugServer?strDebugServerIP:UpdateIp;
    }


    private static String ServerIp = "192.168.3.131";
    public static void setServerIp(String val){
        if  (val != null) {
            ServerIp = val;
        }
    }
    public static String getServerIp(){
        return bDebugServer?strDebugServerIP:ServerIp;
    }

    //id不在Arrdish中时返回true
    public static Boolean chkArrdish(String id) {
        // Both the entries and id go through Mod_Common.ToInt, so the match is on the converted
        // numbers rather than on the text. Because Arrdish starts as an empty array, every id
        // returns true until the array is replaced.
        Boolean b = true;
        for (int i = 0; i < Arrdish.length; i++) {
            if (Mod_Common.ToInt(Arrdish[i]) == Mod_Common.ToInt(id)) {
                return false;
            }
        }
        return b;
    }
    public static String getUpdateUrl() {
        // Besides building the URL, this has a side effect when VersionTo is "0". For each meal in
        // Mod_Master.Meal it deletes the cached top, fast and screensaver view XML files under
        // g_PathView. VersionTo must be non-null, since equals is called on it.
        String url = "http://" + getUpdateIp() + "/semoor/update.php?version=" + Mod_Init.VersionTo + "&terminal=" + Mod_Init.TerminalType + "&datetime" + Mod_Common.getcurrentime(5);
        Mod_File.WriteLog("getUpdateUrl："+url);
        if(VersionTo.equals("0")){
            for(int ppi = 0;ppi<Mod_Master.Meal.size();ppi++){
                Mod_File.DeleteSDFile(SDCardRoot+g_PathView+"top"+Mod_Master.Meal.get(ppi).getId()+".xml");
                Mod_File.DeleteSDFile(SDCardRoot+g_PathView+"fast"+Mod_Master.Meal.get(ppi).getId()+".xml");
                Mod_File.DeleteSDFile(SDCardRoot+g_PathView+"screensaver"+Mod_Master.Meal.get(ppi).getId()+".xml");
            }
        }
        return url;
    }
    public static String getAllUpdateUrl() {
        // Always requests version 0, i.e. the full resource set. All spaces are then stripped from
        // the URL, so any space in the timestamp text does not end up in the request.
        String url = "http://" + getUpdateIp() + "/semoor/update.php?version=" + 0 + "&terminal=" + Mod_Init.TerminalType + "&datetime=" + Mod_Common.getcurrentime(5);
        url = url.replace(" ", "");
        Mod_File.WriteLog("getUpdateUrl："+url);
        return url;
    }
    public static String getUpdateFile() {
        return Mod_Init.SDCardRoot + "update.xml";
    }

    public static String getAllResFile() {
        return Mod_Init.SDCardRoot + "updateall.xml";
    }
    /**
     * XML element names for each kind of master data. GUESTLEVEL reuses the same tag string as
     * CUSTOMERTAGNAME.
     */
    public class MasterCode {
        public static final String CUSTOMERTAGNAME = "t_customer";
        public static final String GROUPTAGNAME = "t_group";
        public static final String DISHTAGNAME = "t_dish";
        public static final String CATEGORYTAGNAME = "t_category";
        public static final String TABLETAGNAME = "t_table";
        public static final String MEMOTAGNAME = "t_memo";
        public static final String STAFFTAGNAME = "t_staff";

        public static final String SHOPTAGNAME = "t_shop";
        public static final String REASONSTAGNAME = "t_reasons";//返品、让会理由
        public static final String REPORTTAGNAME = "t_report";//自动报表缓冲
        public static final String PRINTTAGNAME = "t_print";//打印缓冲
        public static final String MEMOGROUPTAGNAME = "t_memogroup";
        public static final String STAFFCALLTAGNAME = "t_staffCall";
        public static final String SUBGROUPTAGNAME = "t_subgroup";
        public static final String MEALTAGNAME = "t_meal";
        public static final String TABLEGROUPTAGNAME = "t_tablegroup";

        public static final String GUESTLEVEL = "t_customer";
    }

    /**
     * Port numbers are kept as strings, so callers that need a number must convert them.
     */
    public class SocketCode {
        public static final String LOCAL_PORT1 = "10001";
        public static final String LOCAL_PORT2 = "20000";
        public static final String LOCAL_PORT3 = "20001";
    }

    /**
     * Value-type codes used when reading local ini entries: 1 for text, 2 for integers.
     */
    public class TypeLocalIniCode {
        public static final int STRING = 1;
        public static final int INT = 2;
    }

    /**
     * Codes selecting which sound category a volume setting applies to.
     */
    public class VolumnCode {
        public static final int CLICK = 1;
        public static final int SLIDE = 2;//滑动音
        public static final int STAFFCALL = 3;//呼叫的声音
        public static final int SEMOOR = 4;//semoor内部所有的声音提示音
    }

    public static final String LAN_PATH = "language.xml";
    public static final String RootPath = "SemoorII";//项目名称
    public static final String AppVersion = "TW3.13.33 2022012702";
    public static final String AppFlowVersion = "2022012702";

    public static final double ThresholdOf8inch = 7.4;


    public static boolean goto_order_confirm_flg = false;


 
    public static int statusbar = 0;
    public static int bNumPopup = 0;
    public static boolean bItemSearch = false;
    public static boolean bLoadBitmapURL = false;
    public static int IsUpdate = 0;
    private static String strIpAddr = "";

    public static int maxsec = 1000;

    //自动获取的宽高
    public static int ResourceWidth = -1;
    /**
     * Both stay -1 until assigned, so -1 means the size has not been detected yet.
     */
    public static int ResourceHeight = -1;

    public static boolean OrderByMale = true;
    public static boolean bAiseki = false;
    public static boolean bSingleMode = false;
    public static boolean bUploadLog = true;
    public static boolean bCheckwifi = true;
    //是一张台双屏幕，还是缩小型的两张台
    public static boolean bDoubleTable = false;
    public static boolean bItemPriceLeftUp = false;
    //当前选择的桌子
    //-1表示没有选择。
    //2表示双屏幕模式
    public static int iSelectedTable = -1;//2表示双屏模式 0 1 为第几张桌子
    public static int iFixLayout = 0;
    public static String g_StrTerID = "";

    public static String g_strOrderCardno = "";
    public static int SizeImageTop = -1;
    public static int SizeImageMain = -1;
    public static int SizeImageBottom = -1;

    public static int SizeScreenTop = -1;
    public static int SizeScreenMain = -1;
    public static int SizeScreenBottom = -1;

    public static int SizeWidthDistance = 0;

    public static int ScreenWidth = 0;
    public static int ScreenHeight = 0;
    public static float RateWidth = 0;
    public static float RateHeight = 0;


    public static double SizeOfDevice = 0;
    public static final String SYS_PATH = "sys" + File.separator;
    public static String g_PathImage = "l1" + File.separator;//图片存放目录
    public static String g_PathImageL2 = "l2" + File.separator;//图片存放目录
    public static String g_PathImageL3 = "l3" + File.separator;//图片存放目录
    public static String g_PathImageL4 = "l4" + File.separator;//图片存放目录
    public static String g_PathView = "view" + File.separator;//布局xml存放目录
    public static String g_PathTheme = "theme1" + File.separator;//皮肤存放目录
    public static String g_PathMenu = "menu" + File.separator;//菜单存放目录
    public static String g_PathTemp = "temp" + File.separator;//临时文件目录
    public static String g_PathSound = "sound" + File.separator;//声音存放目录
    public static String g_PathFonts = "fonts" + File.separator;//字体存放目录
    public static String g_PathArtimg = "artimg" + File.separator;//菜谱存放目录
    public static String g_PathIconimg = "icon" + File.separator;//图标目录
    public static String g_PathMemoImg = "memoimg" + File.separator;//备注图片目录
    public static String g_PathCatImg = "catimg" + File.separator;//图片目录
    public static String g_PathLog = null;//日志目录
    public static String g_PathAnimation = "animation" + File.separator;//动画目录
    /**
     * 取得首页的布局xml文件名
     *
     * @param def
     * @return
     */
    public static String getFirstXml(String def) {
        if ((Mod_Common.TicketID).startsWith("T")==false) {
            if (def == null || def.equals("") || def.length() == 0) {
                def = "top" + Mod_Common.getIniMeal() + ".xml";
            }
        } else {
            String fileName = "fast" + Mod_Common.getIniMeal() + ".xml";
            String fileName2 = Mod_Common.getFileName(fileName);
            if (fileName2 != null) {
                Mod_File.WriteLog("找到fast文件->" + fileName);
                def = fileName;
            } else {
                Mod_File.WriteLog("没有找到fast文件->" + fileName);
                if (def == null || def.equals("") || def.length() == 0) {
                    def = "top" + Mod_Common.getIniMeal() + ".xml";
                }
            }
        }
        return def;
    }

    //取得本机非回环的IPv4地址
    public static String getLocalIpAddress() {
        // Walks interfaces and their addresses in enumeration order and returns the first one that
        // is not loopback and whose text form is IPv4. Returns null when none qualifies or when
        // enumeration throws SocketException, which is logged.
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("WifiPreference IpAddress", e.toString());
        }
        return null;
    }

    public static void setIpAddr(String val) {
        // Null is ignored, keeping the previous address.
        if (val != null) {
            strIpAddr = val;
        }
    }

    public static String getIpAddr() {
        return strIpAddr;
    }
    
    public static String getPathLog() {
        //"SemoorII/log/"
        if (g_PathLog == null) {
            g_PathLog = Mod_Init.SDCardRoot + "log" + File.separator;
            File f = new File(g_PathLog);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return g_PathLog;
    }
    
    public static Document updateXml = null;//更新文件
    public static Document doc_semoorXml = null;

    public static String Language = "l1";//语言
    /**
     * Each bitmap holder is created at class initialisation from the given file name.
     */
    public static Mod_Bitmap.MyBitmap bmp_TextBox = new Mod_Bitmap.MyBitmap("white.bmp");
    public static Mod_Bitmap.MyBitmap bmp_Enabled = new Mod_Bitmap.MyBitmap("gray.bmp");
    public static Mod_Bitmap.MyBitmap bmp_Checked = new Mod_Bitmap.MyBitmap("white.bmp");
    public static Mod_Bitmap.MyBitmap bmp_Minus = new Mod_Bitmap.MyBitmap("minus.png");
    public static Mod_Bitmap.MyBitmap bmp_underdrink = new Mod_Bitmap.MyBitmap("underdrink.bmp");

    public static String StaffCall_STATUS = "";

    public static String nowStaff = "999";//现在执行操作的员工
    public static int TrainingMode = 2;

    public static HashMap<String, String> LanArr = new HashMap<String, String>();

    public static int location = -1;
    public static int vblocation = -1;

    public static String ViewXmlNow = "";
    public static String ViewXmllink = "";
    public static String modeTmpStr = "";

    /**
     * Starts empty, which makes chkArrdish report every id as absent.
     */
    public static String[] Arrdish = new String[0];
    public static SocketService socketreceive = new SocketService();
    public static boolean Messagebox_Flg = false;
    /**
     * Socket payloads keyed by string, with a separate list of keys kept alongside the map.
     */
    public static HashMap<String, SocketData> socketdatahas = new HashMap<String, SocketData>();
    public static List<String> socketdatahasList = new ArrayList<String>();
    public static int SocketNo = 1;
    public static int SocketNo41 = 1;
    public static String sLastServerOprator = "";
    public static SocketClient socketclient;
    public static String TypeMachine = "7";
    public static String VerMachine = "V65A";
    public static String SplitChar = ",";

    //直接获取指定Activity
    public static Start g_Start = null;
    public static Boolean b_local_bak_ok = false;
    /**
     * Each screen reference starts null and stays null until assigned, so every reader has to
     * handle a missing screen.
     */
    public static FormMain g_FormMain = null;
    public static FormMenuMain g_FormMenuMain = null;
    public static FormMenu g_FormMenu = null;
    public static FormAccount g_FormAccount = null;
    public static FormStaffCall g_FormStaffCall = null;
    public static FormExitLogin g_FormExitLogin=null;
    public static FormManagePatternSetting g_FormManagePatternSetting=null;
    public static FormMaintenanceVer g_FormMaintenanceVer = null;
    public static FormOrder g_FormOrder = null;
    public static FormAccountAA g_FormAccountAA = null;
    public static FormCommunication g_FormCommunication = null;
    public static FormDishAddo g_FormDishAddo = null;
    public static FormMemoGroup g_FormMemoGroup = null;
    public static FormMessageBox1 g_FormMessageBox1 = null;
    public static FormMessageBox2 g_FormMessageBox2 = null;
    public static FormSound g_FormSound = null;
    public static FormSubGroup g_FormSubGroup = null;
    public static FormTableSelect g_FormTableSelect = null;
    public static FormIPManage g_FormIPManage = null;
    public static FormAlcoholType g_FormAlcoholType = null;
    public static FormOrderOk g_FormOrderOk = null;
    public static FormManagerLogin g_FormManagerLogin = null;
    public static FormDishSelect g_FormDishSelect = null;
    public static FormHistory g_FormHistory = null;
    public static FormView g_FormView = null;
    public static FormMediaPlayActivity g_FormMediaPlayActivity = null;
    public static FormTextSearch g_FormTextSearch = null;
    /**
     * File name, layout listener and input object paired with the FormView screen; the same trio
     * exists for FormView2 below.
     */
    public static String g_FormViewFileName = null;
    public static Mod_Interface.OnLayoutListener g_FormViewListener = null;
    public static Object g_FormViewInput = null;
    public static FormDoubleTableWaitActivity g_FormDoubleTableWaitActivity = null;
    public static FormAdvertise g_FormAdvertise = null;
    public static FormView2 g_FormView2 = null;
    public static String g_FormView2FileName = null;
    public static Mod_Interface.OnLayoutListener g_FormView2Listener = null;
    public static Object g_FormView2Input = null;
    public static FormTableSelectConfirm g_FormTableSelectConfirm = null;
    public static FormTableSelectChangeMode g_FormTableSelectChangeMode = null;
    public static FormLaneTimer g_FormLaneTimer = null;
    public static FormClose g_FormClose = null;
    public static VerifyCardActivity g_VerifyCardActivity = null;
    public static FormCardReadDialog m_FormCardRead = null;

    public static Order g_order;




    public static List<Mod_Struct.UNDERSTOCK> understock = new ArrayList<Mod_Struct.UNDERSTOCK>();
    public static t_dish t_dish_ActivityGroup;
    public static HashMap<String, String> isLaneBusy = new HashMap<String, String>();
    public static List<String> receiveAsyncCallbackList = new ArrayList<String>();
    public static Btn OnMouseDownBtn = null;
    public static Btn btnTop = null;

    public static DisplayMetrics mDisplayMetrics;


    /**
     * A single shared LayoutParams instance with wrap-content width and height. Every view given
     * this object shares it, so changing its fields affects all of them.
     */
    public static LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
}

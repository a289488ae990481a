/*
 * Loads a flat settings file, where each child of the root carries its setting in a "value"
 * attribute, into static fields on Mod_Init, Mod_Common and this class, and writes single settings
 * back. LoadLOCAL makes one pass over the children and applies each recognised name; unknown names
 * are skipped. WriteLocalXml first calls BackupLocalXml, then updates or appends one element and
 * rewrites the whole document. When LOCAL.XML cannot be parsed, BackupLocalXml calls FixLocalXml,
 * which restores from the ".1" backup. If the backup cannot be parsed either, FixLocalXml2 writes
 * a built-in default document.
 */
package galronor.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;

/**
 * Every member is static, so all callers share one lanewaittime. It starts at 5000 and changes
 * only when LoadLOCAL reads a lanewaittime element.
 */
public class Xml_Local {

    //局域网等待时间
    public static int lanewaittime = 5000;


    /**
     * Returns false only when the parse yields null, and then no setting is touched. Otherwise it
     * returns true after a single pass, so if a name appears twice the later element's value wins.
     * Only the value attribute of each child is read.
     */
    public static Boolean LoadLOCAL()
    {

        Document LocalXml = Mod_Xml.parse("LOCAL.XML");
        if(LocalXml == null) return false;

        //获取XML跟节点，变量
        Element root = LocalXml.getRootElement();
        Iterator i = root.elementIterator();

        Element element = null;
        while(i.hasNext()) {
            element = (Element) i.next();
            String name = element.getName();

            // Any value above zero turns single mode on; zero or a negative value turns it off.
            if (name.equals("singleMode")) {
                if (Mod_Common.ToInt(element.attributeValue("value")) > 0) {
                    Mod_Init.bSingleMode = true;
                } else {
                    Mod_Init.bSingleMode = false;
                }
            } else if (name.equals("uploadLog")) {
                // A value above zero sets bUploadLog to false, and zero or below sets it to true.
                if (Mod_Common.ToInt(element.attributeValue("value")) > 0) {
                    Mod_Init.bUploadLog = false;
                } else {
                    Mod_Init.bUploadLog = true;
                }
            } else if (name.equals("ServerIp")) {//服务器IP
                // The raw attribute string goes to the setter, so a missing attribute passes null,
                // which is what the UpdateIp check after the loop relies on.
                Mod_Init.setServerIp(element.attributeValue("value"));
            } else if (name.equals("UpdateIp")) {
                Mod_Init.setUpdateIp(element.attributeValue("value"));

            } else if (name.equals("license")) {
                Mod_Init.strLicense = element.attributeValue("value");
            } else if (name.equals("managerPassword")) {
                Mod_Init.strManagerPassword = element.attributeValue("value");
            } else if (name.equals("exitPassword")) {
                Mod_Init.strExitPassword = element.attributeValue("value");
            } else if (name.equals("formWidth")) {
                // The defaults in FixLocalXml2 are 1024 by 600, with the top, view and bottom
                // sections at 75, 450 and 75, which sum to the 600 form height.
                Mod_Init.ResourceWidth = Mod_Common.ToInt(element.attributeValue("value"));
            } else if (name.equals("formHeight")) {
                Mod_Init.ResourceHeight = Mod_Common.ToInt(element.attributeValue("value"));
            } else if (name.equals("topHeight")) {
                Mod_Init.SizeImageTop = Mod_Common.ToInt(element.attributeValue("value"));
            } else if (name.equals("viewHeight")) {
                Mod_Init.SizeImageMain = Mod_Common.ToInt(element.attributeValue("value"));
            } else if (name.equals("bottomHeight")) {
                Mod_Init.SizeImageBottom = Mod_Common.ToInt(element.attributeValue("value"));
            } else if (name.equals("nowTable")) {
                Mod_Common.setNowTableId(element.attributeValue("value"));
            } else if (name.equals("nowRightTable")) {
                Mod_Common.setNowRightTableId(element.attributeValue("value"));
            } else if (name.equals("nowLeftTable")) {
                Mod_Common.setNowLeftTableId(element.attributeValue("value"));
            } else if (name.equals("SoundLevel")) {
                Mod_Common.SoundLevel = Mod_Common.ToInt(element.attributeValue("value"));
            } else if (name.equals("version")) {
                Mod_Init.Version = element.attributeValue("value");
            } else if (name.equals("lanewaittime")) {
                lanewaittime = Mod_Common.ToInt(element.attributeValue("value"));
            } else if (name.equals("isAiseki")) {
                int tmpInt = Mod_Common.ToInt(element.attributeValue("value"));
                // Only exactly 1, as FormCommunication writes it, turns shared-table mode on.
                Mod_Init.bAiseki = tmpInt == 1;
            } else if (name.equals("isItemSearch")) {
                int tmpInt = Mod_Common.ToInt(element.attributeValue("value"));
                // Only exactly 1 enables item search; 0, 2 or -1 all leave it off.
                if (tmpInt == 1) {
                    Mod_Init.bItemSearch = true;
                } else {
                    Mod_Init.bItemSearch = false;
                }
            } else if (name.equals("ischeckwifi")) {//ischeckwifi
                int tmpInt = Mod_Common.ToInt(element.attributeValue("value"));
                // Here only 0 turns the flag off, so any other value, such as 2 or -1, turns Wi-Fi
                // checking on.
                if (tmpInt == 0) {
                    Mod_Init.bCheckwifi = false;
                } else {
                    Mod_Init.bCheckwifi = true;
                }
            } else if (name.equals("fixLayout")) {
                int tmpInt = Mod_Common.ToInt(element.attributeValue("value"));
                // The number is stored as read, with no range check.
                Mod_Init.iFixLayout = tmpInt;
            } else if (name.equals("isDoubleTable")) {
                int tmpInt = Mod_Common.ToInt(element.attributeValue("value"));
                // As with item search, only 1 turns double-table mode on.
                if (tmpInt == 1) {
                    Mod_Init.bDoubleTable = true;
                } else {
                    Mod_Init.bDoubleTable = false;
                }
            } else if (name.equals("TerID")) {
                Mod_Init.g_StrTerID = element.attributeValue("value");
            } else if (name.equals("statusbar")) {
                Mod_Init.statusbar = Mod_Common.ToInt(element.attributeValue("value"));
            } else if (name.equals("terminalsize")) {//屏幕
                String tmpStr = element.attributeValue("value");
                // An absent or empty value leaves all three terminal fields as they were. For a
                // value of "10", TerminalType becomes "10inch", TerminalType2 becomes "10", and
                // T_DISH_IMG becomes "img_10inch".
                if (tmpStr != null && tmpStr.length() > 0) {
                    Mod_Init.TerminalType = element.attributeValue("value") + "inch";
                    Mod_Init.TerminalType2 = element.attributeValue("value");
                    Mod_Init.T_DISH_IMG = "img_" + Mod_Init.TerminalType;
                }
            } else if (name.equals("isItemPriceLeftUp")) {
                int tmpInt = Mod_Common.ToInt(element.attributeValue("value"));
                if (tmpInt == 1) {
                    Mod_Init.bItemPriceLeftUp = true;
                } else {
                    Mod_Init.bItemPriceLeftUp = false;
                }
            }

        }

        // Version falls back to "0" only if it is still null after the loop, so a value set before
        // the call survives a file that has no version element.
        if (Mod_Init.Version == null) {
            Mod_Init.Version = "0";
        }

        // When no UpdateIp value was stored, a fixed default address is set.
        if (Mod_Init.getUpdateIp() == null) {
            Mod_Init.setUpdateIp("192.168.3.131");
        }

        return true;
    }

    ///<summary>
    /// 保存local.xml文件中的某一项内容
    ///</summary>
    public static void WriteLocalXml(String key, int value) {
        // Converts the integer with Mod_Common.ToString and delegates, so numeric writes follow
        // the same backup, update and rewrite path as string writes.
        WriteLocalXml(key, Mod_Common.ToString(value));
    }
    ///<summary>
    /// 保存local.xml文件中的某一项内容
    ///</summary>
    public static void WriteLocalXml(String key, String value)
    {
        //由于要修改LOCAL.XML，所以，要在修改前备份原始文件
        BackupLocalXml();

        // The backup step runs first, and it may rebuild LOCAL.XML from the backup or from
        // defaults when the file cannot be parsed, so this parse sees the repaired file. If it
        // still fails, the change is logged as failed and dropped.
        Document LocalXml = Mod_Xml.parse("LOCAL.XML");
        if(LocalXml == null) {
            Mod_File.WriteLog("WriteLocalXml：" + key + "->" + value + "失败");
            return;
        }

        Mod_File.WriteLog("WriteLocalXml：" + key + "->" + value + "开始");


        boolean bFound = false;
        Element root = LocalXml.getRootElement();
        Iterator i = root.elementIterator();

        Element element = null;
        while(i.hasNext()) {
            element = (Element) i.next();
            String name = element.getName();

            // The first child whose name equals key is taken and the loop stops, so with duplicate
            // elements only the first one is updated. If nothing matches, element still points at
            // the last child, which is why bFound, not element, decides between updating and
            // appending.
            if(name.equals(key)) {
                bFound = true;
                break;
            }
        }

        if (bFound)
        {
            if(element != null) {
                // In dom4j, addAttribute replaces an existing value attribute and leaves other
                // attributes, such as remark, in place.
                element.addAttribute("value",value);
            }
        }
        else
        {
            // A missing key becomes a new last child of the root; for example, writing
            // "SoundLevel" with 3 adds <SoundLevel value="3"/>.
            root.addElement(key).addAttribute("value", value);
        }
        try {
            // If getFileName returns null, nothing is saved, yet the closing log line is still
            // written. An IOException is only printed and logged, so the change stays in memory
            // only.
            String fileName = Mod_Common.getFileName("LOCAL.XML");
            if(fileName != null) {
                FileWriter fw = new FileWriter(fileName);
                XMLWriter output = new XMLWriter( fw );
                output.write(LocalXml);
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Mod_File.WriteLog("WriteLocalXml Exception->" + e.getLocalizedMessage());
        }

        Mod_File.WriteLog("WriteLocalXml：" + key + "->" + value + "结束。");
    }


    ///<summary>
    /// 修复Local.xml文件
    ///</summary>
    public static void FixLocalXml()
    {

        //Local.xml备份路径
        String LocalXmlPath_backup = "/sdcard/SemoorII" + File.separator + "local.xml.1";
        // An empty backup stops recovery and leaves LOCAL.XML untouched; only a non-empty backup
        // that fails to parse falls through to the built-in defaults.
        if(Mod_File.isFileEmpty(LocalXmlPath_backup)) {
            //如果备份文件也是空的，那么什么都不做。
            Mod_File.WriteLog("Local.xml.1 is empty. Stop Recover.");
            return;
        }

        Document LocalXml;

        LocalXml = Mod_Xml.parse("local.xml.1");
        if(LocalXml == null) {
            Mod_File.WriteLog("FixLocalXml failed");
            //如果备份文件也坏了，只恢复重要项
            FixLocalXml2();
            return;
        }

        // The existing LOCAL.XML is deleted before the parsed backup is written out under that
        // name.
        String LocalXmlPath = "/sdcard/SemoorII" + File.separator + "LOCAL.XML";
        if(Mod_File.isFileExist(LocalXmlPath)) {
            Mod_File.WriteLog("Local.xml exists. Delete.");
            Mod_File.DeleteSDFile("/sdcard/SemoorII" + File.separator + "LOCAL.XML");
        }
        try {
            String fileName = "/sdcard/SemoorII" + File.separator + "LOCAL.XML";
            FileWriter fw = new FileWriter(fileName);
            XMLWriter output = new XMLWriter( fw );
            output.write(LocalXml);
            output.close();
        } catch (IOException e) {
            // The exception is only printed, so the caller cannot tell whether the restore
            // succeeded.
            e.printStackTrace();
        }

    }

    ///<summary>
    /// 以默认内容重建Local.xml文件
    ///</summary>
    public static void FixLocalXml2() {
        // The text is written as is, replacing LOCAL.XML whole. LoadLOCAL reads only some of these
        // names, such as the layout sizes, singleMode and version, and skips the rest.
        String all = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                "<ini>\r\n" +
                "<language value=\"l1\" remark=\"本机默认的系统语言\"/>\r\n" +
                "<menuLanguage value=\"l1\" remark=\"本机默认的菜单语言\"/>\r\n" +
                "<combinationSeat value=\"0\" remark=\"是否有合席（一桌多单）功能,0 没有/ 1 有\"/>\r\n" +
                "<tableMemoMenu value=\"aaaaa\" remark=\"整桌备注的菜品号，要确保master.xml文件里有这个菜\"/>\r\n" +
                "<showAllMemo value=\"1\" remark=\"在Order确认画面的memo按钮，按下后，是否显示所有的Memo信息功能,0否/1是\"/>\r\n" +
                "<accountOnlyClose value=\"0\" remark=\"会计确认画面，是否只显示关闭按钮功能,0否/1是\"/>\r\n" +
                "<allFreeTable value=\"1\" remark=\"所有桌都是自由桌,0否/1是\"/>\r\n" +
                "<maskServerAddress value=\"0.0.0.0\" remark=\"第二服务器\"/>\r\n" +
                "<mask value=\"A40,A41,A42,AB2,ABC,ABD,ABE,AD8,AE3,AE4,AE7\" remark=\"第二服务器，处理内容\"/>\r\n" +
                "<useNetWork value=\"1\" remark=\"是否使用网络通讯：0不使用（使用433通讯）/1使用\"/>\r\n" +
                "<is433OnLine value=\"0\" remark=\"使用433通讯时，是否与服务器通讯：0不通讯（用于脱机演示）/1正常通讯\"/>\r\n" +
                "<is433PtoP value=\"0\" remark=\"使用433通讯时，是否是点对点（通过底座）通讯：0不是（默认）/1是\"/>\r\n" +
                "<clientID value=\"0\" remark=\"机器号：1-254 \"/>\r\n" +
                "<frequencyID value=\"12\" remark=\"频点：0-15\"/>\r\n" +
                "<SetWiMiPassword value=\"12345\" remark=\"设置WiMi属性的的密码\"/>\r\n" +
                "<timeOutOpCodes value=\"40,41,42,B2,BC,BD,BE,D8,E3,E4,E7\" remark=\"timeOut后要求出提示信息的操作\"/>\r\n" +
                "<signReadCard value=\"0\" remark=\"登录是否读取卡中权限：0不读卡/1读卡\"/>\r\n" +
                "<isUseWirelessTCP value=\"1\" remark=\"是否使用自己的无线接收服务：0不使用自己的（对接版）/1使用\"/>\r\n" +
                "<showEssentialMemo value=\"1\" remark=\"是否在点菜的时候显示必选Memo：0不显示/1显示\"/>\r\n" +
                "<showAllTableInfo value=\"1\" remark=\"是否要取得全部桌状态信息（用于桌态画面的刷新功能）：0不取得/1取得\"/>\r\n" +
                "<showReceivedOKDataOpCodes value=\"40,41\" remark=\"需要显示收到的成功信息的操作\"/>\r\n" +
                "<orderShowMemoWithCustomer value=\"1\" remark=\"客户模式下，Order确认画面是否强制显示Memo按钮,0不显示/1显示\"/>\r\n" +
                "<menuStartFile1 value=\"menuTop{mealType}.xml\" remark=\"第一次进入点菜画面时显示的画面名称（默认画面）。{mealType}是餐别\"/>\r\n" +
                "<menuStartFile2 value=\"menuMain{mealType}.xml\" remark=\"第一次进入点菜画面时，若menuStartFile1设定的画面文件不存在，则显示本画面。{mealType}是餐别\"/>\r\n" +
                "<clientType value=\"1\" remark=\"终端类型：0---4个物理按钮-QWX/1--8个物理按钮\"/>\r\n" +
                "<formWidth value=\"1024\" remark=\"默认的画面宽度\"/>\r\n" +
                "<formHeight value=\"600\" remark=\"默认的画面高度\"/>\r\n" +
                "<topHeight value=\"75\" remark=\"老版TOP部分的高\"/>\r\n" +
                "<viewHeight value=\"450\" remark=\"老版view中间部分的高\"/>\r\n" +
                "<bottomHeight value=\"75\" remark=\"老版Bottom画面部分的高\"/>\r\n" +
                "<statusbar value=\"0\" remark=\"statusbar高度\"/>\r\n" +
                "<license value=\"\"/>\r\n" +
                "<ServerIp value=\"0.0.0.0\"/>\r\n" +
                "<UpdateIp value=\"0.0.0.0\"/>\r\n" +
                "<singleMode value=\"0\"/>\r\n" +
                "<nowTable value=\"1\"/>\r\n" +
                "<SoundLevel value=\"1\"/>\r\n" +
                "<version value=\"0\"/>\r\n" +
                "</ini>";

        FileWriter fw = null;
        try {

            String fileName = "LOCAL.XML";
            // This goes straight through FileWriter rather than dom4j, overwriting any existing
            // file at that path.
            fw = new FileWriter("/sdcard/SemoorII" + File.separator + fileName);
            fw.write(all);
            fw.close();
        } catch (IOException e) {
            Mod_File.WriteLog("Error in FixLocalXml2" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    ///<summary>
    /// 备份local.xml文件
    ///</summary>
    public static void BackupLocalXml() {
        Mod_File.WriteLog("BackupLocalXml local.xml start");

        //Local.xml路径
        String LocalXmlPath = "/sdcard/SemoorII" + File.separator + "LOCAL.XML";
        // An empty LOCAL.XML is neither backed up nor repaired, so the previous backup is kept.
        if(Mod_File.isFileEmpty(LocalXmlPath)) {
            //如果Local.xml是空的，那么什么都不做。
            Mod_File.WriteLog("Local.xml is empty. Stop Backup.");
            return;
        }

        // A file that cannot be parsed is never copied over the backup; instead, FixLocalXml
        // restores LOCAL.XML from the existing backup and no new backup is made.
        Document LocalXml = Mod_Xml.parse("LOCAL.XML");
        if(LocalXml == null) {
            Mod_File.WriteLog("Load LocalXml failed");
            FixLocalXml();
            return;
        }

        String LocalXmlPath_backup = "/sdcard/SemoorII" + File.separator + "local.xml.1";
        // The old backup is removed first; the new copy is then written from the parsed document
        // rather than by copying the file's bytes.
        Mod_File.DeleteSDFile(LocalXmlPath_backup);
        try {
            String fileName = "/sdcard/SemoorII" + File.separator + "local.xml.1";
            FileWriter fw = new FileWriter(fileName);
            XMLWriter output = new XMLWriter( fw );
            output.write(LocalXml);
            output.close();
        } catch (IOException e) {
            Mod_File.WriteLog("Error in Backup Local.xml" + e.getLocalizedMessage());
        }

        Mod_File.WriteLog("BackupLocalXml local.xml end");
    }
}

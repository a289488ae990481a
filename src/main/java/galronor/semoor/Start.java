/*
 * Runs start-up for the app: finds the SemoorII data folder on storage, installs it from a bundled
 * zip when none is found, refreshes and checks its configuration files, then opens FormMain. In
 * onCreate a worker thread searches for the folder and waits for a landscape display, then sends
 * message -2 to the handler. The handler, on the thread that built the activity, turns -2 into
 * message 99. Case 99 either starts the zip install on another thread or runs the synchronous
 * setup that ends in message 1. Worker threads and the handler share the static fields bInstall,
 * mpDialog and str_Message and the field semoorpath; workers report back only through handler
 * messages.
 */
package galronor.semoor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_ProgressDialog;
import galronor.common.Mod_Xml;
import galronor.common.Xml_Local;
import galronor.views.MyProgressDialog;

/**
 * Launch activity; every path out of it either opens FormMain with finish() or shows an error
 * dialog whose OK button calls finish().
 */
public class Start extends Activity {
	/**
	 * Chunk size for copying each zip entry: 10 * 1024 = 10240 bytes per read.
	 */
	private static final int BUFF_SIZE = 1024 * 10; // 10KB

	/**
	 * Start-up spinner, created in onCreate; cases 0 and 2 dismiss it and set it to null, and case
	 * 11 updates it only while it is non-null.
	 */
	public static MyProgressDialog mpDialog = null;
	/**
	 * Set to true when case 99 begins the zip install, so that a later -2 message does not run
	 * case 99 a second time and onCreate skips the folder search.
	 */
	public static boolean bInstall = false;
	/**
	 * Written by worker threads just before sendMsg(0) and by case 11 for each progress line, so
	 * case 0 shows whatever text was stored last.
	 */
	public static String str_Message;

	/**
	 * Evaluated once when the class loads and ends in "/", so DB_PATH + DB_NAME is the full path
	 * of the copied zip in the storage root.
	 */
	private static String DB_PATH =   Environment.getExternalStorageDirectory().getAbsolutePath() + "/"  ;

	private static String DB_NAME = "SemoorII.zip"; //zip

	/**
	 * Empty until the search thread in onCreate sets it; case 99 reads it on the handler thread
	 * and treats "" as "folder not found".
	 */
	private String semoorpath = "";

	/**
	 * Counts failed Wi-Fi attempts, incremented both on timeout and on Cancel in
	 * showProgressDialog.
	 */
	private int checkwifiTimes = 0;

	/**
	 * Polls the Wi-Fi state on a new thread up to 10 times, one second apart: state 2 stops the
	 * loop, state 0 starts a scan first, and state 1 only waits; an interrupted sleep skips i--
	 * and so repeats that round.
	 */
	Runnable checkwifi = new Runnable() {
		@Override
		public void run() {
			new Thread() {
				@Override
				public void run() {
					Mod_Common.openWifi(Start.this);
					int i = 10;
					while (i > 0) {
						try {
							int netinfo = checkNetworkInfo();
							if (netinfo == 2) break;
							else if (netinfo == 0) {
								Mod_Common.WifiScan(Start.this);
							}
							Thread.sleep(1000);
							i--;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The loop leaves i above zero only by the break on state 2, so i <= 0 means
					// ten polls passed without a connection.
					if (i <= 0) {
						checkwifiTimes++;
						handler.sendEmptyMessage(-1);
					} else
						handler.sendEmptyMessage(99);


				}
			}.start();
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread running the field initializer,
	 * which is the activity's UI thread, so every case below may touch dialogs and start
	 * activities.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Any exception in a case is only written to the log and stops that case; nothing is
			// rethrown, so the handler keeps receiving messages.
			try {
				switch (msg.what) {
				case -1:

					break;
				case -2:
					// Sent by the search thread in onCreate once the folder search and the
					// landscape wait end; an install already running suppresses it.
					if (!bInstall) handler.sendEmptyMessage(99);


					break;
				// Error path: close the spinner first so the alert for str_Message is not hidden
				// behind it.
				case 0://show error
					try {
						if (mpDialog != null) {
							mpDialog.dismiss();
							mpDialog = null;
						}

					} catch (Exception ex) {
						Mod_File.WriteLog("mpDialog.dismiss error:" + ex.getMessage());
					}

					if (str_Message != null) {
						Mod_CommonSpe.AlertDialog(Start.this, str_Message);
					}

					break;
				// Sent at the end of a successful case 99; it closes the Wi-Fi dialog held by
				// Mod_ProgressDialog, not mpDialog, before finishing.
				case 1: //success
					Intent mainIntent = new Intent();
					mainIntent.setClass(Start.this, FormMain.class);
					startActivity(mainIntent);
					CloseProgressDialog();
					finish();

					break;
				// Like case 1, but it dismisses this class's mpDialog instead of the Wi-Fi dialog
				// and writes a log line.
				case 2: //success
					try {
						if (mpDialog != null) {
							mpDialog.dismiss();
							mpDialog = null;
						}

					} catch (Exception ex) {
						Mod_File.WriteLog("mpDialog.dismiss error:" + ex.getMessage());
					}

					Intent mainIntent2 = new Intent();
					mainIntent2.setClass(Start.this, FormMain.class);
					Mod_File.WriteLog("start formmain... ");
					startActivity(mainIntent2);
					finish();

					break;
				// Progress text from sendMsg(11, text); msg.obj must be a String, or the cast
				// throws and the catch below logs it.
				case 11:
					if (mpDialog != null) {
						str_Message = (String) msg.obj;
						mpDialog.setMessage(str_Message);
					}
					break;
				// Main set-up, run on the UI thread with semoorpath as the search thread left it.
				case 99:


					// Publishes this activity and resets the local-backup flag; the LOCAL.XML
					// steps below set the flag to true again when they repair or restore that
					// file.
					Mod_Init.g_Start = Start.this;
					Mod_Init.b_local_bak_ok = false;

					Mod_Init.SDCardRoot = semoorpath + File.separator;

					// mkdir creates only the last directory level, so these folders appear only
					// when their parent already exists.
					File fImg1 = new File(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL2);
					if (!fImg1.exists()) {
						fImg1.mkdir();
					}

					fImg1 = new File(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL3);
					if (!fImg1.exists()) {
						fImg1.mkdir();
					}
					// No data folder was found: copy and unzip the bundled archive on a worker
					// thread, because the file I/O would block the UI thread.
					if (semoorpath.equals("")) {
						bInstall = true;
						mpDialog.showWithoutTimeout();
						new Thread() {

							@Override
							public void run() {
								Start param = Start.this;
								try {
									// Copies the asset zip to the storage root, then unzips it
									// into a SemoorII folder beside it.
									copyBigDataBase(param);
									String outFileName = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + "SemoorII";
									String inFileName = (Environment.getExternalStorageDirectory()).getAbsolutePath() + "/SemoorII.zip";
									boolean tes = unzipFile(outFileName, inFileName);
									// unzipFile returns false only when opening or walking the
									// archive fails; a failed single entry produces only a
									// "Decompression failed" progress line.
									if (!tes) {
										str_Message = "Directory 'SemoorII' was not found. Press OK to exit.\r\n重要フォルダ「Semoor_320_240」を見つけませんでした。「OK」をクリックして終了します。";
										sendMsg(0);
									} else {
										semoorpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sdcard/SemoorII";
										Mod_Init.SDCardRoot = semoorpath + File.separator;
										bInstall = false;

									}
								} catch (IOException e) {
									e.printStackTrace();
									str_Message = "Copying 'SemoorII.zip' failed: " + e.getMessage() + "\r\nPress OK to exit.";
									sendMsg(0);
								}
							}
						}.start();
						// Leaves case 99; the checks below do not run on the install pass.
						break;
					}
					if (!bInstall) {
						Mod_File.WriteLog("*********Programme Starting...... Version: TW3.13.33 2022012702************");

						Mod_File.DeleteSDFile(Mod_Init.SDCardRoot + "cm/cover.mp4");

						// Files handled by delete-then-copy are replaced from the assets on every
						// start, so edits to them on storage do not survive a restart.
						String refreshSaleFile = semoorpath + "/sys/fvOrderOk.xml";
						if (Mod_File.isFileExist(refreshSaleFile)) {
							Mod_File.delete(new File(refreshSaleFile));
						}
						Mod_Common.copyAssetFile(Start.this, "fvOrderOk.xml", refreshSaleFile);


						String MainBottomxml = semoorpath + "/sys/frame_BOTTOM1.XML";
						if (Mod_File.isFileExist(MainBottomxml)) {
							Mod_File.delete(new File(MainBottomxml));
						}
						Mod_Common.copyAssetFile(Start.this, "frame_BOTTOM1.XML", MainBottomxml);

						MainBottomxml = semoorpath + "/sys/frame_BOTTOM2.XML";
						if (Mod_File.isFileExist(MainBottomxml)) {
							Mod_File.delete(new File(MainBottomxml));
						}
						Mod_Common.copyAssetFile(Start.this, "frame_bottom2.xml", MainBottomxml);

						MainBottomxml = semoorpath + "/sys/frame_BOTTOM3.XML";
						if (Mod_File.isFileExist(MainBottomxml)) {
							Mod_File.delete(new File(MainBottomxml));
						}
						Mod_Common.copyAssetFile(Start.this, "frame_bottom3.xml", MainBottomxml);

						MainBottomxml = semoorpath + "/sys/frame_BOTTOM4.XML";
						if (Mod_File.isFileExist(MainBottomxml)) {
							Mod_File.delete(new File(MainBottomxml));
						}
						Mod_Common.copyAssetFile(Start.this, "frame_BOTTOM4.XML", MainBottomxml);

						// Files handled by copy-only-if-missing keep any existing copy on storage;
						// the asset is only a first-time default.
						String ImagePath = semoorpath + "/l1/sushicheck.bmp";
						if (!Mod_File.isFileExist(ImagePath)) {
							Mod_Common.copyAssetFile(Start.this, "sushicheck.bmp", ImagePath);
						}
						ImagePath = semoorpath + "/l1/as_sushicheck.bmp";
						if (!Mod_File.isFileExist(ImagePath)) {
							Mod_Common.copyAssetFile(Start.this, "as_sushicheck.bmp", ImagePath);
						}
						// These three images are copied without an existence check, on every
						// start.
						ImagePath = semoorpath + "/theme1/understock_en.bmp";
						Mod_Common.copyAssetFile(Start.this, "understock_en.bmp", ImagePath);
						ImagePath = semoorpath + "/theme1/understock_cn.bmp";
						Mod_Common.copyAssetFile(Start.this, "understock_cn.bmp", ImagePath);
						ImagePath = semoorpath + "/theme1/understock_ja.bmp";
						Mod_Common.copyAssetFile(Start.this, "understock_ja.bmp", ImagePath);
						ImagePath = semoorpath + "/theme1/leftbar1.bmp";
						if (!Mod_File.isFileExist(ImagePath)) {
							Mod_Common.copyAssetFile(Start.this, "leftbar1.bmp", ImagePath);
						}
						ImagePath = semoorpath + "/theme1/leftbar2.bmp";
						if (!Mod_File.isFileExist(ImagePath)) {
							Mod_Common.copyAssetFile(Start.this, "leftbar2.bmp", ImagePath);
						}
						ImagePath = semoorpath + "/theme1/understock_tensin.bmp";
						Mod_Common.copyAssetFile(Start.this, "tensin-understock.png", ImagePath);
						ImagePath = semoorpath + "/l1/minus.png";
						if (!Mod_File.isFileExist(ImagePath)) {
							Mod_Common.copyAssetFile(Start.this, "minus.png", ImagePath);
						}

						// orderok.bmp is removed on each start and nothing in this method writes
						// it back.
						Mod_File.DeleteSDFile(semoorpath + "/theme1/orderok.bmp");

						ImagePath = semoorpath + "/sys/f12.xml";
						if (!Mod_File.isFileExist(ImagePath)) {
							Mod_Common.copyAssetFile(Start.this, "f12.xml", ImagePath);
						}

						ImagePath = semoorpath + "/theme1/f12.bmp";
						if (!Mod_File.isFileExist(ImagePath)) {
							Mod_Common.copyAssetFile(Start.this, "f12.bmp", ImagePath);
						}
						ImagePath = semoorpath + "/sys/fvTableSelectConfirm.xml";
						if (Mod_File.isFileExist(ImagePath)) {
							Mod_File.delete(new File(ImagePath));
						}
						Mod_Common.copyAssetFile(Start.this, "fvTableSelectConfirm.xml", ImagePath);

						ImagePath = semoorpath + "/sys/viewCustomerModeTableWait.xml";
						if (Mod_File.isFileExist(ImagePath)) {
							Mod_File.delete(new File(ImagePath));
						}
						Mod_Common.copyAssetFile(Start.this, "viewCustomerModeTableWait.xml", ImagePath);

						ImagePath = semoorpath + "/sys/viewItemSearch.xml";
						if (Mod_File.isFileExist(ImagePath)) {
							Mod_File.delete(new File(ImagePath));
						}
						Mod_Common.copyAssetFile(Start.this, "viewItemSearchJp.xml", ImagePath);

						ImagePath = semoorpath + "/theme1/jp_item_search.bmp";
						if (Mod_File.isFileExist(ImagePath)) {
							Mod_File.delete(new File(ImagePath));
						}
						Mod_Common.copyAssetFile(Start.this, "jp_item_search.jpg", ImagePath);

						ImagePath = semoorpath + "/theme1/as_jp_item_search.bmp";
						if (Mod_File.isFileExist(ImagePath)) {
							Mod_File.delete(new File(ImagePath));
						}
						Mod_Common.copyAssetFile(Start.this, "as_jp_item_search.jpg", ImagePath);

						ImagePath = semoorpath + "/sys/FormMemoGroup_Confirm.xml";
						if (Mod_File.isFileExist(ImagePath)) {
							Mod_File.delete(new File(ImagePath));
						}
						Mod_Common.copyAssetFile(Start.this, "FormMemoGroup_Confirm.xml", ImagePath);

						ImagePath = semoorpath + "/theme1/FormMemoGroup_Confirm.bmp";
						if (Mod_File.isFileExist(ImagePath)) {
							Mod_File.delete(new File(ImagePath));
						}
						Mod_Common.copyAssetFile(Start.this, "FormMemoGroup_Confirm.bmp", ImagePath);

						ImagePath = semoorpath + "/sys/FormOrderAiseki.xml";
						if (Mod_File.isFileExist(ImagePath)) {
							Mod_File.delete(new File(ImagePath));
						}
						Mod_Common.copyAssetFile(Start.this, "FormOrderAiseki.xml", ImagePath);

						ImagePath = semoorpath + "/theme1/FormOrderAiseki.bmp";
						if (Mod_File.isFileExist(ImagePath)) {
							Mod_File.delete(new File(ImagePath));
						}
						Mod_Common.copyAssetFile(Start.this, "FormOrderAiseki.bmp", ImagePath);

						ImagePath = semoorpath + "/sys/fvMessageBox1_aiseki.xml";
						if (Mod_File.isFileExist(ImagePath)) {
							Mod_File.delete(new File(ImagePath));
						}
						Mod_Common.copyAssetFile(Start.this, "fvMessageBox1_aiseki.xml", ImagePath);

						ImagePath = semoorpath + "/theme1/fvMessageBox1_aiseki.bmp";
						if (Mod_File.isFileExist(ImagePath)) {
							Mod_File.delete(new File(ImagePath));
						}
						Mod_Common.copyAssetFile(Start.this, "fvMessageBox1_aiseki.bmp", ImagePath);

						ImagePath = semoorpath + "/sys/viewSetGamen.xml";
						if (Mod_File.isFileExist(ImagePath)) {
							Mod_File.delete(new File(ImagePath));
						}
						Mod_Common.copyAssetFile(Start.this, "viewSetGamen.xml", ImagePath);

						ImagePath = semoorpath + "/sys/FormAccountrireki0.xml";
						if (Mod_File.isFileExist(ImagePath)) {
							Mod_File.delete(new File(ImagePath));
						}
						Mod_Common.copyAssetFile(Start.this, "FormAccountrireki0.xml", ImagePath);

						ImagePath = semoorpath + "/sys/fvSettingLogin.xml";
						if (Mod_File.isFileExist(ImagePath)) {
							Mod_File.delete(new File(ImagePath));
						}
						Mod_Common.copyAssetFile(Start.this, "fvSettingLogin.xml", ImagePath);

						ImagePath = semoorpath + "/theme1/fvSettingLogin.bmp";
						if (Mod_File.isFileExist(ImagePath)) {
							Mod_File.delete(new File(ImagePath));
						}
						Mod_Common.copyAssetFile(Start.this, "fvSettingLogin.bmp", ImagePath);

						//check semoor.xml
						if (!Mod_File.isFileExist("semoor.xml", semoorpath)) {
							// semoor.xml is missing: continue only if a semoor.xml.1 exists, in
							// which case MovefromSDFile is passed the semoor.xml path; with
							// neither file the error dialog appears and set-up stops here.
							Mod_File.WriteLog("Semoor.xml not found.");
							if (!Mod_File.isFileExist("semoor.xml.1", semoorpath)) {
								Mod_File.WriteLog("Semoor.xml.1 not found.");
								AlertDialog("File 'semoor.xml' was not found. Press OK to exit.\r\n重要ファイル「semoor.xml」を見つけませんでした。「OK」をクリックして終了します。");
								return;
							} else {

								Mod_File.WriteLog("Semoor.xml.1 found.");
								Mod_File.MovefromSDFile(semoorpath + File.separator + "semoor.xml");
							}
						} else {
							Mod_File.WriteLog("Semoor.xml found.");

							// A null from Mod_Xml.parse counts as an unreadable file and takes the
							// same fallback path as a missing one.
							if (Mod_Xml.parse("semoor.xml") == null) {
								Mod_File.WriteLog("Semoor.xml not currect.");
								if (!Mod_File.isFileExist("semoor.xml.1", semoorpath)) {
									Mod_File.WriteLog("Semoor.xml.1 not found.");
									AlertDialog("File 'semoor.xml' was not found. Press OK to exit.\r\n重要フォルダ「semoor.xml」を見つけませんでした。「OK」をクリックして終了します。");
									return;
								} else {
									Mod_File.WriteLog("Semoor.xml.1 found.");

									Mod_File.MovefromSDFile(semoorpath + File.separator + "semoor.xml");
								}
							}


							// A backup is made only when none exists, so the first good copy stays
							// the backup; a failed copy is logged and start-up goes on.
							if (!Mod_File.isFileExist("semoor.xml.1", semoorpath)) {

								try {
									Mod_File.WriteLog("back up Semoor.xml.1 ");
									File file = new File(semoorpath + File.separator + "semoor.xml");
									File newfile = new File(semoorpath + File.separator + "semoor.xml" + ".1");

									Mod_File.copyFile(file,newfile);
								} catch (Exception e) {
									e.printStackTrace();
									Mod_File.WriteLog("back up Semoor.xml.1 err:" + e.toString());
								}

							}
						}

						//check local.xml.
						if (!Mod_File.isFileExist("LOCAL.XML", semoorpath)) {
							// A missing LOCAL.XML comes from LOCAL.XML.1 when present, or else
							// from FixLocalXml2; either way the local-backup flag is set.
							if (Mod_File.isFileExist("LOCAL.XML.1", semoorpath)) {
								Mod_File.MovefromSDFile(semoorpath + File.separator + "LOCAL.XML");
								Mod_Init.b_local_bak_ok = true;
							}
							else
							{
								Xml_Local.FixLocalXml2();
								Mod_Init.b_local_bak_ok = true;
							}
						}


						// The symbol format from semoor.xml has each "#,#" widened, for example
						// "#,#" becomes "#,###,###".
						Mod_Init.PriceFormat = Mod_Xml.GetSemoorXmlSymbolFormat();
						Mod_Init.PriceFormat = Mod_Init.PriceFormat.replace("#,#", "#,###,###");

						// A failed load gets one repair through FixLocalXml and one retry; a
						// second failure shows the error and stops set-up.
						Boolean bol = Xml_Local.LoadLOCAL();
						if (!bol)
						{
							Xml_Local.FixLocalXml();

							if (!Xml_Local.LoadLOCAL())	{
								AlertDialog("Load file 'LOCAL.XML' failed. Please press OK to exit.\r\nロード「local.xml」失敗しました。「OK」をクリックして終了します。");
								return;						
							}
							Mod_Init.b_local_bak_ok = true;
						}


						if (!Mod_File.isFileExist("ini.xml", semoorpath)) {
							if (!Mod_File.isFileExist("ini.xml.1", semoorpath)) {
								AlertDialog("File 'ini.xml' was not found. Press OK to exit.\r\n重要フォルダ「ini.xml」を見つけませんでした。「OK」をクリックして終了します。");
								return;
							} else {
								Mod_File.MovefromSDFile(semoorpath + File.separator + "ini.xml");
							}
						}

						if (!Mod_File.isFileExist("language.xml", semoorpath)) {
							if (!Mod_File.isFileExist("language.xml.1", semoorpath)) {
								AlertDialog("File 'language.xml' was not found. Press OK to exit.\r\n重要フォルダ「language.xml」を見つけませんでした。「OK」をクリックして終了します。");
								return;
							} else {
								Mod_File.MovefromSDFile(semoorpath + File.separator + "language.xml");
							}
						}

						// Runs only after the search thread waited for width > height, so the
						// metrics recorded below are landscape values.
						GetDisplayMetrics();

						// Runs the whole MAC address fallback chain, including shell commands and
						// a socket call, on the UI thread before FormMain opens.
						Mod_Init.setMacAddr(getLocalMacAddress());// local mac address

						Mod_Common.setlocalmacaddr(Mod_Init.getMacAddr1());

						handler.sendEmptyMessage(1);


					}


					break;

				}
				super.handleMessage(msg);
			} catch (Exception e) {
				Mod_File.WriteLogDirect("Error", e.getLocalizedMessage());
			}
		}
	};

	/**
	 * File.exists() is true for files as well as directories, so any existing path passes.
	 */
	private boolean isDirExist(String fileName) {
		File dirFile = new File(fileName);
		return (dirFile.exists());
	}

	/**
	 * Depth-first search under PathName: each child's path is tested for the SemoorII ending
	 * before descending into it, the first match found is returned, and "" means no match;
	 * listFiles returns null for files and unreadable folders, which are skipped.
	 */
	private String getAppPath(String PathName){
		File path = new File(PathName);
		File[]files = path.listFiles();
		if (files != null){
			for(int i = 0; i < files.length; i++){
				String p = files[i].getPath();
				if(p.endsWith("SemoorII")) {
					return p;
				}
				String res = getAppPath(p);
				if(!res.equals("")){
					p = res;
					return p;
				}
			}
		}
		return "";
	}
	// 复制大的数据库文件
	public void copyBigDataBase(Context con) throws IOException {
		// Reads the asset named DB_NAME and writes it to DB_PATH + DB_NAME, 1 MiB (1048576 bytes)
		// per read.
		String databaseFilenames = DB_PATH + DB_NAME  ;
		String outFileName = DB_PATH + DB_NAME ;

		// 获得输出文件
		OutputStream myOutput = new FileOutputStream(outFileName);
		// 分多次读取assets内的文件写入到输出文件中
		InputStream myInput = con.getAssets().open(DB_NAME);
		if(myInput != null)    {
			byte[] buffer = new byte[1048576];  //连续读取1M
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myInput.close();
			myOutput.close(); //关闭流
		}
	}

	//解压zip
	public boolean unzipFile(String targetPath, String zipFilePath) {
		// Walks the archive entry by entry, creating folders and writing files under targetPath
		// and posting each step as a message 11; after the last entry it opens the Android
		// settings screen and ends the process with System.exit(0).
		try {
			File zipFile = new File(zipFilePath);
			//创建输入流
			InputStream is = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(is);
			//循环文件列表
			for (ZipEntry entry = null; (entry = zis.getNextEntry()) != null; ) {
				String zipPath = entry.getName();
				try {
					sendMsg(11, "Start decompression:" + zipPath);
					if (!entry.isDirectory()) {
						//在targetPath目录下创建子文件
						File file = new File(targetPath + File.separator + zipPath);
						//不允许解压到目标目录之外
						if (!file.getCanonicalPath().startsWith(new File(targetPath).getCanonicalPath() + File.separator)) {
							throw new IOException("Invalid zip entry:" + zipPath);
						}
						//文件不存在
						if (!file.exists()) {
							// File entries can come before any entry for their folder, so the
							// parent chain is created here.
							File pathDir = file.getParentFile();
							//创建目录
							pathDir.mkdirs();
							//创建文件
							file.createNewFile();
						}
						//将文件写入到创建的文件中
						FileOutputStream fos = new FileOutputStream(file);
						// Bytes written so far for this entry; it is reported before the current
						// chunk is added, so the first progress line shows 0.
						int iCount = 0;
						byte[] buffer = new byte[BUFF_SIZE];
						//实际读取的长度
						int realLength = 0;
						// ZipInputStream.read returns -1 at the end of the current entry, which
						// ends this loop and lets getNextEntry move on.
						while ((realLength = zis.read(buffer)) > 0) {
							sendMsg(11, "Decompressing:" + zipPath + "....." + iCount);
							iCount += realLength;
							fos.write(buffer, 0, realLength);
						}
						fos.close();
						//提议GC
						System.gc();
					} else {
						File zipFolder = new File(targetPath + File.separator + zipPath);
						//文件不存在
						if (!zipFolder.exists()) {
							zipFolder.mkdirs();
						}
					}
					sendMsg(11, "Decompression succeeded:" + zipPath);
				} catch (Exception ex) {
					// A failure in one entry is reported and the loop continues with the next
					// entry.
					sendMsg(11, "Decompression failed:" + zipPath);
				}
			}
			//关闭流
			zis.close();
			is.close();
			Mod_Common.launchAndroidSettings(this);
			System.exit(0);
			return true;
		} catch (Exception ex) {
			try {
				ex.printStackTrace();
				return false;
			} catch (Exception e) {
			}
		}
		return false;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, so the window is set up
        // before the layout is set below.
        Mod_Common.closeStatusBar();//隐藏信息状态条
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		mpDialog = new MyProgressDialog(this, "Start");
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		mpDialog.setMessage("Initializing．．．");
		mpDialog.setTitle("Please Wait");
		
		super.onCreate(savedInstanceState);

		// When this activity is not the root of its task, start-up is already owned by another
		// instance, so this one closes at once.
		if (!isTaskRoot()) {

			finish();

		} else {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

			if (!bInstall)
			{

				// Seeds backup and language files from the assets under the SDCardRoot value at
				// this moment, before case 99 sets SDCardRoot.
				if (!Mod_File.isFileExist(Mod_Init.SDCardRoot +"LOCAL.XML.1"))
				{
					Mod_Common.copyAssetFile(this,"LOCAL.XML",Mod_Init.SDCardRoot + "LOCAL.XML.1");
				}

				if (!Mod_File.isFileExist(Mod_Init.SDCardRoot +"semoor.xml.1"))
				{
					Mod_Common.copyAssetFile(this,"semoor.xml",Mod_Init.SDCardRoot + "semoor.xml.1");
				}

				if (!Mod_File.isFileExist(Mod_Init.SDCardRoot +"language.xml"))
				{
					Mod_Common.copyAssetFile(this,"language.xml",Mod_Init.SDCardRoot + "language.xml");
				}

				// Search thread: try /sdcard/SemoorII, then scan /mnt recursively up to 250 times,
				// 300 ms apart (about 75 s); the loop also stops as soon as /sdcard/Download
				// exists, which can leave semoorpath empty and send case 99 into the install.
				new Thread()
				{
					public void run() {
						semoorpath = "/sdcard/SemoorII";
						String downloadPath = "/sdcard/Download";
						if(!isDirExist(semoorpath))
						{
							semoorpath = getAppPath("/mnt");
						}
						int i = 250;
						while (!isDirExist(semoorpath))
						{
							semoorpath = getAppPath("/mnt");
							if(isDirExist(downloadPath))
							{
								break;
							}
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							i--;
							if (i <= 0) break;
						}

						// wait until the display reports landscape orientation
						DisplayMetrics dm = new DisplayMetrics();
						// The do-while sleeps at least once and re-reads the display until width
						// exceeds height or 250 reads (about 75 s) have passed.
						int j = 250;
						do {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							getWindowManager().getDefaultDisplay().getMetrics(dm);
							Log.e("DM", "DiplaySize：" + dm.widthPixels + " X " + dm.heightPixels);
							j--;
							if (j <= 0) break;
						} while (dm.widthPixels <= dm.heightPixels);
						// -2 moves control to the UI thread, where case 99 uses semoorpath.
						handler.sendEmptyMessage(-2);
					}

				}.start();

			}



			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.startactivity);



		}
	}


	/**
	 * 网络检测
	 */
	private int checkNetworkInfo() {

		// Maps the Wi-Fi network state to 2 for connected, 1 for connecting and 0 for any other
		// state.
		int state = 1;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// wifi
		State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();

		if (wifi == State.CONNECTED) {
			state = 2;
		} else if (wifi == State.CONNECTING) {
			state = 1;
		} else {
			state = 0;
		}


		return state;

	}

	/**
	 * Physical diagonal in inches: 1280 x 800 px gives sqrt(1638400 + 640000) ≈ 1509.4 px, which
	 * at 213 dpi is about 7.09.
	 */
	private void getScreenSizeOfDevice() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		double x = Math.pow(dm.widthPixels, 2);
		double y = Math.pow(dm.heightPixels, 2);

		// get display diagonal

		double diagonalPixels = Math.sqrt(x + y);

		// Get the screen density expressed as dots-per-inch
		int screenDensity = dm.densityDpi;

		// Calculate the physical size of the device

		Mod_Init.SizeOfDevice = diagonalPixels / screenDensity;
	}



	/**
	 * During an install this goes straight to message 99; otherwise the shared Wi-Fi dialog is
	 * created and shown only when none exists, and Cancel closes it, counts a failure and sends
	 * -1.
	 */
	private void showProgressDialog(Context con)
	{

		if (bInstall)
			handler.sendEmptyMessage(99);
		else
		{


			if (Mod_ProgressDialog.mpDialog == null)
			{

				Log.e("Life", "showProgressDialog start");

				Mod_ProgressDialog.mpDialog = new MyProgressDialog(con, "Connecting WIFI...");
				Mod_ProgressDialog.mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				Mod_ProgressDialog.mpDialog.setTitle("Semoor");

				Mod_ProgressDialog.mpDialog.setMessage("Connecting to WIFI...     ");
				Mod_ProgressDialog.mpDialog.setIcon(R.drawable.icon);
				Mod_ProgressDialog.mpDialog.setCancelable(true);
				Mod_ProgressDialog.mpDialog.setButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Mod_ProgressDialog.closeProgress();
						checkwifiTimes++;
						handler.sendEmptyMessage(-1);
					}
				});
				Mod_ProgressDialog.mpDialog.showWithoutTimeout();
				// The window type is changed after the dialog is shown, using the window that
				// show() created.
				Mod_ProgressDialog.mpDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);

			}
		}
	}


	/**
	 * Closes only the dialog held by Mod_ProgressDialog and clears that reference; any error while
	 * closing is ignored.
	 */
	private void CloseProgressDialog()
	{
		try {
			if (Mod_ProgressDialog.mpDialog != null)
			{

				Log.e("Life", "showProgressDialog Close");

				Mod_ProgressDialog.closeProgress(Mod_ProgressDialog.mpDialog);
				Mod_ProgressDialog.mpDialog = null;
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * Records screen size and scale factors in Mod_Init: the height loses the status bar size
	 * unless in debug mode, then RateWidth and RateHeight are the screen size divided by the
	 * resource size, so a screen twice the resource height gives RateHeight 2.0, which then scales
	 * each SizeImage value.
	 */
	public void GetDisplayMetrics() {

		Mod_Init.mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(Mod_Init.mDisplayMetrics);


		Mod_Init.ScreenWidth = Mod_Init.mDisplayMetrics.widthPixels; // 屏幕宽度（像素）
		Mod_Init.ScreenHeight = Mod_Init.mDisplayMetrics.heightPixels; // 屏幕高度（像素）

		Mod_File.WriteLog("DiplaySize：" + Mod_Common.ToString(Mod_Init.ScreenWidth)
				+ " X " + Mod_Common.ToString(Mod_Init.ScreenHeight));

		if(!Mod_Init.debug)
		{
			Mod_Init.ScreenHeight-=Mod_Init.statusbar;
		}

		Mod_Init.RateWidth = (float) Mod_Init.ScreenWidth /Mod_Init.ResourceWidth;
		Mod_Init.RateHeight = (float) Mod_Init.ScreenHeight
				/Mod_Init.ResourceHeight;
		

		Mod_Init.SizeScreenTop = Mod_Common.ToInt(Mod_Init.SizeImageTop
				*Mod_Init.RateHeight);
		Mod_Init.SizeScreenMain = Mod_Common.ToInt(Mod_Init.SizeImageMain
				*Mod_Init.RateHeight);
		Mod_Init.SizeScreenBottom = Mod_Common.ToInt(Mod_Init.SizeImageBottom
				*Mod_Init.RateHeight);



		getScreenSizeOfDevice();



		Mod_File.WriteLog("SizeOfDevice：" + Mod_Common.ToString(Mod_Init.SizeOfDevice));






	}


	/**
	 * Runs cmd and returns the first output line containing filter, null when the output ends
	 * without such a line, or "" when starting the process throws.
	 */
	public static String callCmd(String cmd,String filter) {
		String result = "";
		String line = "";
		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader (is);
		    while ((line = br.readLine ()) != null && line.contains(filter) == false) {	    	 
		    	Log.i("test","line: "+line);
		    	 try {
		             Thread.sleep(1);
		         } catch (InterruptedException e) {
		             e.printStackTrace();
		             break;
		         }
		     }
	            result = line;
	            Log.i("test","result: "+result);

		}
		catch (Exception e) {
		    e.printStackTrace();
		}
		return result;
	}
	// Gets the local MAC address, trying several methods in turn
	public String getLocalMacAddress() {
		String str = "";
		String macSerial = "";



		try {
			WifiManager wifi = (WifiManager)getSystemService( Context.WIFI_SERVICE );
			WifiInfo info = wifi.getConnectionInfo();

			{
				Mod_File.WriteLog("Get Mac Address: Method 1.");
				// The current Wi-Fi SSID is stored in Mod_Common as a side effect of the first
				// method.
				Mod_Common.gSSID = info.getSSID();
				macSerial = info.getMacAddress();
				if (macSerial != null) {
					// This exact fixed value is treated as no result, so the next method runs.
					if (macSerial.equals("02:00:00:00:00:00")) {
						macSerial = "";
					} else {
						macSerial = macSerial.replace(":", "").replace("-", "");
						macSerial = macSerial.replace(" ","");
					}
				}

			}

		}catch(Exception ex){
			Mod_File.WriteLog("getLocalMacAddress："+ex.toString());
		}


		// A result of 32 zero digits is discarded before each later method is tried.
		if(macSerial != null && macSerial.equals("00000000000000000000000000000000"))
		{
			macSerial = null;
		}
		if (macSerial == null || macSerial.equals("")) {
            try {
				Mod_File.WriteLog("Get Mac Address: Method 2.");
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());            
                for (NetworkInterface nif : all) {
                    if (nif.getName().equalsIgnoreCase("wlan0"))
                    {
                    	// When wlan0 has no hardware address the method returns "" at once and no
                    	// later method runs.
                    	byte[] macBytes = nif.getHardwareAddress();
                    	   if (macBytes == null) {
                               return "";
                           }
                    	   
                           StringBuilder res1 = new StringBuilder();           
                           for (byte b : macBytes) {
                              // Each byte becomes two upper-case hex digits and a colon; the
                              // trailing colon is removed and the colons are then stripped, so
                              // bytes 0x0A,0x1B give "0A1B".
                              res1.append(String.format("%02X:",b));
                           }       
           		   
                           if (res1.length() > 0) {
                              res1.deleteCharAt(res1.length()-1);
                              macSerial = res1.toString();
                              macSerial = macSerial.replace(":", "").replace("-", "");
                              macSerial = macSerial.replace(" ","");
                           }        
                    }
                    
                }
            } catch (Exception e) {
                
            }
        }

		if(macSerial != null && macSerial.equals("00000000000000000000000000000000"))
		{
			macSerial = null;
		}
		if( macSerial == null || macSerial.equals("")){
			try {
				Mod_File.WriteLog("Get Mac Address: Method 3.");
	           // Methods 3 and 4 read the first line of the interface's sysfs address file through
	           // cat and stop after it.
	           Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
	           InputStreamReader ir = new InputStreamReader(pp.getInputStream());
	           LineNumberReader input = new LineNumberReader (ir);
	           while (str!=null) {
					str = input.readLine();
					Log.i("test","Method 3:Mac:"+str);
					if (str != null){
						if (str.equals("02:00:00:00:00:00") || str.equals("02-00-00-00-00-00")) {
							macSerial = "";
						} else {
							macSerial = str.trim().replace(":", "").replace("-", "");
						}
						break;
					}
				}
	    	    input.close ();
	    	    ir.close ();
	    	    }
	    	    catch (IOException ex) {
	    	        ex.printStackTrace();
	    	    }
		}


		if(macSerial != null && macSerial.equals("00000000000000000000000000000000"))
		{
			macSerial = null;
		}
		if( macSerial == null || macSerial.equals("")){
			Mod_File.WriteLog("Get Mac Address: Method 4.");
			try {
				Process pp = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address");
				InputStreamReader ir = new InputStreamReader(pp.getInputStream());
				LineNumberReader input = new LineNumberReader (ir);
				while (str!=null) {
					str = input.readLine();
					Log.i("test","Method 4:Mac:"+str);
					if (str != null){
						if (str.equals("02:00:00:00:00:00") || str.equals("02-00-00-00-00-00")) {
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

		if(macSerial != null && macSerial.equals("00000000000000000000000000000000"))
		{
			macSerial = null;
		}
		if(macSerial == null || macSerial.equals(""))
		{
			Mod_File.WriteLog("Get Mac Address: Method 5.");

				String result = callCmd("busybox ifconfig","HWaddr");
				// callCmd returns null when no output line contains "HWaddr", which ends the whole
				// lookup with "".
				if (result == null) return "";
				if (result != null && result.length() > 0 && result.contains("HWaddr") == true){
					// The text after "HWaddr" without its final character is kept, so "HWaddr
					// 00:11:22:33:44:55 " gives " 00:11:22:33:44:55" and, once colons and spaces
					// are removed, "001122334455".
					String Mac = result.substring(result.indexOf("HWaddr")+6, result.length()-1);
					Log.i("test","Mac:"+Mac+" Mac.length: "+Mac.length());
					if(Mac.length()>1){
						if (Mac.equals("02:00:00:00:00:00") || Mac.equals("02-00-00-00-00-00")) {
							macSerial = "";
						} else {
							macSerial = Mac.replace(":", "").replace("-", "");
							macSerial = macSerial.replace(" ","");
						}
					}
					Log.i("test",result+" result.length: "+result.length());
			              
				}
		}

		if(macSerial != null && macSerial.equals("00000000000000000000000000000000"))
		{
			macSerial = null;
		}
		if (macSerial == null || macSerial.equals(""))
		{
			Mod_File.WriteLog("Get Mac Address: Method 6.");

			// Last resort: ask the local socket service with get_mac, then get_mac_2; the compact
			// form "020000000000" is treated as empty.
			String cmd = "cmd::get_mac::";
				macSerial =sendCommand(cmd);
				if (macSerial == null || macSerial.equals("")) {
					macSerial = sendCommand("cmd::get_mac_2::");
				}
				if (macSerial != null) {
					macSerial = macSerial.trim().replace(":", "").replace("-", "");
					if (macSerial.equals("020000000000")) macSerial = "";
					Mod_File.WriteLog("getLocalMacNo:" + macSerial);

				}

		}

		Mod_File.WriteLog("Get Mac Address:" + macSerial);

        return macSerial;
    }


	/**
	 * Sends cmd with no terminator over the reserved-namespace local socket "serialnumber" and
	 * reads characters until a NUL or end of stream (read's -1 cast to char is 0xffff), then
	 * removes CRLF pairs; returns null for an empty command or any failure.
	 */
	public static String sendCommand(String cmd)
	{
		String result = null;
		if((cmd == null)||(cmd.length()==0))
		{
			return result;
		}
		Mod_File.WriteLog("getmacaddress", "send command, command is:[" + cmd +"]");
		
		LocalSocket socket = null;
		OutputStream os = null;
		PrintStream ps = null;
		InputStream in = null;
		BufferedReader br = null;
		try 
		{
			socket = new LocalSocket();
			LocalSocketAddress localsocketaddr = 
					new LocalSocketAddress("serialnumber", LocalSocketAddress.Namespace.RESERVED);    		    		
			socket.connect(localsocketaddr);
			os = socket.getOutputStream();
			ps = new PrintStream(os);

			byte[] msg = cmd.getBytes();    	    
			ps.write(msg);    	    

			in = socket.getInputStream();
			br = new BufferedReader( new InputStreamReader(in));
			char ch;
			StringBuffer strBuffer = new StringBuffer();
			ch = (char)br.read();
			while((ch != 0) && (ch != 0xffff))
			{
				strBuffer.append(ch);
				ch = (char)br.read();
			}
			result = strBuffer.toString().replace("\r\n", "");
			Mod_File.WriteLog("getmacaddress", "Result=[" + result +"]");
	
    	  }catch (Exception ex){
    		  Mod_File.WriteLog("getmacaddress", ex.getMessage());
    	  }finally{
      		// Readers and streams are closed from outermost to innermost, then the socket; errors
      		// while closing are ignored.
      		try{
    		  if (br != null) br.close();
    		  if (in != null) in.close();
      		  if (ps != null) ps.close();
      		  if (os != null) os.close(); 
              if (socket != null) socket.close();
    		  }catch (Exception e){}
    	  }

		return result;
    }

 	
	/**
	 * Shows a blocking error with one OK button that finishes the activity; callers return right
	 * after, so nothing else happens until OK is pressed.
	 */
	private void AlertDialog( String msg) {
		new AlertDialog.Builder(Start.this)
		.setTitle("Error").setMessage(msg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();

						}
					})
					.show();
	}
	
	/**
	 * Message.obtain takes a message from the system pool; it may be called from any thread,
	 * because delivery happens on the handler's thread.
	 */
	private void sendMsg(int flag, String msgStr) {
		try {
			Message msg = Message.obtain();
			msg.what = flag;
			msg.obj = msgStr;
			handler.sendMessage(msg);
		} catch (Exception e) {
			Mod_File.WriteLog("sendMsg error:" + e.getMessage());
		}
	}
	
	private void sendMsg(int flag) {
		try {
			Message msg = Message.obtain();
			msg.what = flag;
			handler.sendMessage(msg);
		} catch (Exception e) {
			Mod_File.WriteLog("sendMsg error:" + e.getMessage());
		}
	}
	
}

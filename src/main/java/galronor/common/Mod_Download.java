/*
 * Runs a content update in the background: a worker thread waits for the network and downloads an
 * update list XML. It turns each list entry into a download URL, a staging path and a final path,
 * and downloads only the files whose local SHA-1 differs from the listed one. Downloads are staged
 * under the update folder and then renamed into place. Afterwards it deletes local images the list
 * no longer names, prunes files that no screen or master data references, and reads a second XML
 * that may trigger downloading and installing a newer APK. The worker never touches the dialog
 * directly: it sets str_Message or counters and posts numeric codes to a Handler, which updates
 * the shared Mod_ProgressDialog.mpDialog. All state is static and reused between runs. The
 * "UpdateUrl" key in Mod_Init.isLaneBusy, together with a liveness check on the worker, keeps only
 * one run active at a time.
 */
package galronor.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import galronor.master.t_group;
import galronor.semoor.R;
import galronor.views.MyProgressDialog;

import org.dom4j.Document;
import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据更新
 */
public class Mod_Download {
	/**
	 * Text for handler codes 0 and 3. The worker writes it before posting, so the handler shows
	 * whatever value is current when it processes the message, not the value at posting time.
	 */
	public static String str_Message;
	
	/************************************************************************/
	/*				外部参数声明		                                    */
	/************************************************************************/
	static List<UpdateInfo> ListUpdateInfo = new ArrayList<UpdateInfo>();
	/**
	 * Every list entry that passed the path check, whether or not it needs downloading.
	 * deleteFTPDonotExistOldFile uses it as the keep-list. ListUpdateInfo above holds only the
	 * entries whose SHA-1 did not match.
	 */
	static List<UpdateInfo> ListAllFileInfo = new ArrayList<UpdateInfo>();

	/**
	 * Number of files queued for download, used as the divisor of the percentage shown for handler
	 * code 1.
	 */
	static int int_ContentLength;
	/**
	 * Files downloaded so far in this run. With 3 of 12 done, code 1 shows 3*100/12 = 25%.
	 */
	static int int_downLoadFileSize;

	/**
	 * Set to true only by the dialog's cancel button and reset to false at the start of each
	 * UpdateUrl. The worker checks it between steps and stops early.
	 */
	static Boolean dialogcancel;
	/**
	 * Worker of the latest run. UpdateUrl refuses to start while it is alive, even if the busy key
	 * has been removed.
	 */
	private static Thread mWorker;
	/**
	 * One entry of the update list, carrying its paths, its expected hash and its download state
	 * through parsing, hashing, downloading and renaming.
	 */
	static class UpdateInfo{
		/**
		 * Full download URL: the list's basePath attribute followed by the entry's file attribute.
		 */
		String urlStr;
		/**
		 * Staging path under Mod_Init.getPathUpdate() where the download is written before being
		 * moved.
		 */
		String fileStr;
		/**
		 * Final path under Mod_Init.SDCardRoot. It is compared with the local SHA-1, used as the
		 * rename target, and may be redirected by downloadList.
		 */
		String basestr;
		/**
		 * 0 until downloadList succeeds, then 1. renameList and EctractList act only on entries
		 * set to 1.
		 */
		int download;
		/**
		 * Expected SHA-1 from the list's sha1 attribute, compared verbatim with the lowercase hex
		 * produced by Sha1Sum.
		 */
		String sha1sum;
		boolean bCheckOK;
		/**
		 * Set by downloadList for redirected images to the original final path. renameList copies
		 * the staged file there before moving it to basestr.
		 */
		String copyPath;
	}

	/************************************************************************/
	/*				相关函数定义		                                    */
	/************************************************************************/
	static void sendMsg(int flag) {
		// Posts a bare code. Handler.sendMessage queues it for the handler's thread, so the caller
		// does not block on UI work.
		Message msg = Message.obtain();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	/**
	 * Same as the bare-code version, but carries text in msg.obj; handler code 5 appends it to the
	 * decompress label.
	 */
	private static void sendMsg(int flag,String strMsg) {
		Message msg = Message.obtain();
		msg.what = flag;
		msg.obj = strMsg;
		handler.sendMessage(msg);
	}

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that first initializes
	 * this class, so all dialog updates run there. The codes mean: 0 and 3 show str_Message, 1
	 * shows download percent, 2 sends a week of logs through Mod_Ftp, 4 logs a network failure, 5
	 * shows decompress progress, 6 shows a loading label, 7 refreshes the maintenance screen and 8
	 * notifies the double-table wait activity. Any exception is swallowed so that a bad message
	 * cannot stop the loop.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
						case 0:// 信息
							if ((Mod_Download.str_Message != null)&&(Mod_ProgressDialog.mpDialog != null)) {
								Mod_ProgressDialog.mpDialog.setMessage(str_Message);
							}
							break;
						case 1:// 网络传输
							// Multiplying before dividing keeps integer precision: 7*100/8 gives
							// 87, where 7/8*100 would give 0.
							int result = int_downLoadFileSize*100/int_ContentLength;
							if (Mod_ProgressDialog.mpDialog != null) {
								Mod_ProgressDialog.mpDialog.setMessage(Mod_Common.NLSTR("FormUpdate/ConfirmTitle") + result + "%");
							}
							break;
						case 2:
							Mod_Ftp.transferOneWeekLogToServer();
							break;
						case 3: // 连接总部
							if (str_Message != null) {
								if (Mod_ProgressDialog.mpDialog != null) {
									Mod_ProgressDialog.mpDialog.setMessage(str_Message);
								}
							}
							break;
						case 4:// 连不上网络
							Mod_File.WriteLog("连不上网络...");
							break;
						case 5:// 自動解凍
							if ((Mod_ProgressDialog.mpDialog != null)) {
								Mod_ProgressDialog.mpDialog.setMessage(Mod_Common.NLSTR("FormUpdate/Decompress") + msg.obj);
							}
							break;

						case 6:
							if ((Mod_ProgressDialog.mpDialog != null)) {
								Mod_ProgressDialog.mpDialog.setMessage(Mod_Common.NLSTR("FormUpdate/Loading"));
							}
							break;
						case 7:
							if (Mod_Common.chkActivity(Mod_Init.g_FormMaintenanceVer)) {
								Mod_Init.g_FormMaintenanceVer.myInvalidate();
							}
							break;
						case 8:
							if (Mod_Common.chkActivity(Mod_Init.g_FormDoubleTableWaitActivity)) {
								Mod_Init.g_FormDoubleTableWaitActivity.sendMsg(0);
							}
							break;
						default:
							break;
					}
				}
				super.handleMessage(msg);
			}catch (Exception e){
			}
		}
	};

	//#region 数据下载开始
	static Mod_Interface.OnClickOkListener MyListener= null;
	/**
	 * Returns false without doing anything when a run is already marked busy or its worker is
	 * still alive. Otherwise it resets the shared lists, builds the progress dialog, starts the
	 * worker and returns true right away. The listener is called only on the paths that reach the
	 * APK step; timeout, list-download failure and unparsable-list exits do not call it.
	 */
	public static Boolean UpdateUrl(Context context, Mod_Interface.OnClickOkListener listener) {
		if(Mod_Init.isLaneBusy.containsKey("UpdateUrl") || (mWorker != null && mWorker.isAlive())){
			Mod_File.WriteLog("上次的UpdateUrl操作还没有执行完，跳出函数");
			return false;
		}else if(!Mod_Init.isLaneBusy.containsKey("UpdateUrl")){
			// The busy key holds no value; only its presence matters. Every worker exit and the
			// cancel button remove it, so the next call can run.
			Mod_Init.isLaneBusy.put("UpdateUrl", null);
		}
	 	// Clear the previous run's cancel flag and lists before the new worker reads them.
	 	dialogcancel = false;
	 	ListUpdateInfo.clear();
		ListAllFileInfo.clear();
		Mod_ProgressDialog.mpDialog = new MyProgressDialog(context,"download");
		Mod_ProgressDialog.mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//設定要顯示的樣式
		Mod_ProgressDialog.mpDialog.setTitle(Mod_Common.NLSTR("SetGamen/mstUpdata"));
		// The back key cannot dismiss the dialog; the only way out is the cancel button added
		// after the worker starts.
		Mod_ProgressDialog.mpDialog.setCancelable(false);
		Mod_ProgressDialog.mpDialog.setIcon(R.drawable.icon);

		MyListener = listener;

		// Steps, in order: wait for the network, fetch and parse the list, hash-check entries,
		// prune old files, download and rename, reload the UI, then handle the APK descriptor.
		mWorker = new Thread() {
			@Override
			public void run() {
				str_Message = Mod_Common.NLSTR("fn/netBusy");
				sendMsg(3);

				// Up to 60 polls one second apart, so roughly a minute of waiting before giving
				// up.
				int timeoutcount = 60;
				while(timeoutcount > 0 && !Mod_CommonSpe.isConnect(Mod_Init.g_FormMain)) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// A cancel during the wait exits silently; the cancel button has already
					// cleared the busy key and closed the dialog.
					if (dialogcancel) {
						return;
					}

					Mod_File.WriteLog("Life", "Waiting for network connection...");
					timeoutcount--;
				}

				// The counter reaches 0 only when every poll failed. The worker then closes the
				// dialog, frees the busy key, shows a message box whose OK posts code 4, and posts
				// code 8.
				if (timeoutcount == 0) {
					Mod_ProgressDialog.closeProgress();
					Mod_Init.isLaneBusy.remove("UpdateUrl");
					Mod_CommonSpe.MessageBox1Show1("common/messageBoxTitle", "ネットワーク接続失敗しました。アプリは終了したら、WIFI設定を確認してください。",new Mod_Interface.OnClickOkListener() {
						@Override
						public void onClickOk() {
							sendMsg(4);
						}
					});

					sendMsg(8);
					Mod_File.WriteLog("Life", "Waiting for network connection...failed. Abort downlod.");
					return;
				}

				// Init also deletes the previously downloaded update file before the new fetch.
				Init();

					str_Message = Mod_Common.NLSTR("FormUpdate/lab");
					sendMsg(0);

					// hd is reused for the list and all content files; hdapkurl fetches only the
					// APK descriptor.
					Cls_Download hd = new Cls_Download();
					Cls_Download hdapkurl = new Cls_Download();
					String fileName = Mod_Init.getAllResFile();
					// Remove any old list first so a failed download cannot leave a stale file to
					// be parsed.
					Mod_File.DeleteSDFile(fileName);

					// Cls_Download signals failure with -1; any other value is treated as success.
					int result = hd.downloadFile(Mod_Init.getAllUpdateUrl(),Mod_Init.getAllResFile());
					if (result != -1){
						Document document = Mod_Xml.parse(fileName,false);
						// An unparsable list only posts code 8; the update, reload and APK steps
						// are all skipped.
						if(document == null){
							sendMsg(8);
						}else{
							Element root = document.getRootElement();
							Boolean isReLoadAll; // 是否需要重新加载
							// The root must be named "update"; its version attribute is stored
							// locally only after a completed download.
							if(root.getName().equals("update")){
								String version = root.attributeValue("version");
								String time = root.attributeValue("time");
								String basePath = root.attributeValue("basePath");
								String file;

								for (Iterator it = root.elementIterator(); it.hasNext();){
									Element element = (Element) it.next();
									file = element.attributeValue("file");
		 							UpdateInfo updateinfo = new UpdateInfo();
		 							updateinfo.urlStr = basePath+file;
									updateinfo.sha1sum = element.attributeValue("sha1");

									// Mod_Init.TerminalType is removed only from the local
									// relative path; urlStr keeps it, so a terminal-specific
									// server path maps to a shared local path.
									file = file.replace(Mod_Init.TerminalType, "");
		 							updateinfo.fileStr = Mod_Init.getPathUpdate()+file;
									// The "//" collapse prevents doubled separators when
									// SDCardRoot ends with a slash and the file starts with one.
									updateinfo.basestr = (Mod_Init.SDCardRoot+file).replace("//", "/");
									// Both paths must resolve inside their base folders. An entry
									// that escapes them, for example one using "..", is logged and
									// left out of ListAllFileInfo, so it is neither downloaded nor
									// protected from pruning.
									if (isInsideFolder(Mod_Init.getPathUpdate(), updateinfo.fileStr)
											&& isInsideFolder(Mod_Init.SDCardRoot, updateinfo.basestr)) {
		 								ListAllFileInfo.add(updateinfo);
									} else {
										Mod_File.WriteLog("Invalid file path:" + updateinfo.urlStr);
									}

									// Cancel only stops reading entries; the steps after this loop
									// still run with whatever was collected.
									if (dialogcancel) {
										break;
									}
		 						}

								//在更新開始前，先刪除舊的fast.xml和screensaver.xml
								for(int i=0;i<Mod_Master.Meal.size();i++)
								{
									//删除快餐按钮文件
									String fastFileName = Mod_Init.SDCardRoot+ Mod_Init.g_PathView + "fast"+Mod_Master.Meal.get(i).getId()+".xml";
									// The per-meal fast and screensaver XMLs are deleted before
									// the hash check, so afterwards only copies listed by the
									// server exist. A listed copy hashes as missing and is
									// downloaded again.
									if(Mod_File.isFileExist(fastFileName))
									{
										Mod_File.delete(new File(fastFileName));
									}
									//删除屏保按钮文件
									fastFileName = Mod_Init.SDCardRoot+ Mod_Init.g_PathView + "screensaver"+Mod_Master.Meal.get(i).getId()+".xml";
									if(Mod_File.isFileExist(fastFileName))
									{
										Mod_File.delete(new File(fastFileName));
									}
								}

								// Rebuilt from scratch: only entries whose current file does not
								// match their listed hash go here.
								ListUpdateInfo.clear();

 	 							for (int i = 0; i < ListAllFileInfo.size(); i++){
 	 								UpdateInfo upI = ListAllFileInfo.get(i);
 	 								// A missing file yields "File not exist" and a read problem
 	 								// yields "". Neither can equal a hex digest, so such entries
 	 								// are queued.
 	 								String fileSha1Value = Mod_Download.Sha1Sum(upI.basestr);
 	 								if (!fileSha1Value.equals(upI.sha1sum)){
 	 									upI.bCheckOK = false;
 	 									ListUpdateInfo.add(upI);
 	 									Mod_File.WriteLog("Sha1sum error:" + upI.urlStr);
 	 								}else{
 	 									upI.bCheckOK = true;
 	 								}
 	 							}

 	 							//服务器文件已经不存在的旧文件清除
 	 							deleteFTPDonotExistOldFile(Mod_Init.SDCardRoot + Mod_Init.g_PathImage);
 	 							// Runs before any download, so it judges existence only by the
 	 							// list. Files in these folders that are not named by some entry's
 	 							// basestr are deleted.
 	 							deleteFTPDonotExistOldFile(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL2);
 	 							deleteFTPDonotExistOldFile(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL3);
								// cover.mp4 is removed on every run, whether or not the list names
								// it.
								Mod_File.DeleteSDFile(Mod_Init.SDCardRoot + "cm/cover.mp4");
								// When nothing mismatched, the download, version write and rename
								// are skipped, but the reload below still runs.
								if (ListUpdateInfo.size() >0)
								{
	 								int_ContentLength = ListUpdateInfo.size();
	 								int_downLoadFileSize = 0;
									Mod_File.WriteLog("下载列表");
	 								downloadList(hd);

	 								// chkList always returns true, so only cancel blocks the
	 								// version write and the rename.
	 								if (chkList() && !dialogcancel){
										if (!Mod_Init.Version.equals(version)) {
											Mod_Init.Version = version;
											Xml_Local.WriteLocalXml("version", Mod_Init.Version);
										}

										renameList();

										String tmpStr = Mod_Common.NLSTR("FormUpdate/lab1");
										// The message is replaced only when the lookup returns
										// something other than the key itself.
										if(!tmpStr.equals("FormUpdate/lab1")) {
											str_Message = tmpStr;
										}
	 								}
 	 							}
 	 							str_Message = Mod_Common.NLSTR("FormUpdate/downloadSuc");
 	 							sendMsg(0);
								// A valid list always leads to a reload, even when nothing was
								// downloaded.
								isReLoadAll = true;
		 					}else{// 如果根节点不是update则返回错误提示
		 						// A list with a different root deletes any staged files from the
		 						// current queue and marks the run as failed, so no reload follows.
		 						deleteList();
		 						str_Message = Mod_Common.NLSTR("FormUpdate/downloadErr1");
								isReLoadAll = false;
		 					}

							Mod_File.DeleteSDFile(fileName);
							// The reload runs only when the main activity is alive. When not
							// viewing from the web, it is followed by pruning unreferenced files
							// and fetching initial info from the server.
							if (Mod_Common.chkActivity(Mod_Init.g_FormMain) && isReLoadAll == true){
								Mod_Init.g_FormMain.ReLoadAll();
								if (!Mod_Init.bViewFromWeb){
									deleteTrashFiles();
									if (Mod_Init.g_FormMain != null) {
										Mod_Init.g_FormMain.getInitialInfoFromServer();
									}
								}
							}

							sendMsg(0);


							// One-second pause after the message is posted, before the APK step.
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// Delete the old descriptor so a failed download cannot be read as a
							// fresh one.
							Mod_File.DeleteSDFile(Mod_Init.getUpdateApkFile());
							int result_apk = hdapkurl.downloadFile(Mod_Init.getApkUrl(),Mod_Init.getUpdateApkFile());
							Mod_File.WriteLog(result_apk);
							// A missing or empty descriptor ends the run: the dialog closes, the
							// listener fires, the busy key is freed and an error box appears whose
							// OK posts codes 2 and 8.
							if ((result == -1) || Mod_File.isFileEmpty(Mod_Init.getUpdateApkFile())){
								if (Mod_File.isFileEmpty(Mod_Init.getUpdateFile())){
									Mod_File.WriteLog("Update.xml is empty or too small.");
								}

								Mod_ProgressDialog.closeProgress();
								if(MyListener != null)
									MyListener.onClickOk();

								Mod_Init.isLaneBusy.remove("UpdateUrl");

								Mod_CommonSpe.MessageBox1Show1("common/messageBoxTitle", "FormUpdate/downloadErr1", new Mod_Interface.OnClickOkListener() {
									@Override
									public void onClickOk() {
										sendMsg(2);
										sendMsg(8);
									}
								});

							}else{
								fileName = Mod_Init.getUpdateApkFile();
								Document document_apk = Mod_Xml.parse(fileName,false);
								Element root_apk = document_apk == null ? null : document_apk.getRootElement();
								// The descriptor's root must also be named "update"; any other
								// root, or an unparsable file, just finishes the run without an
								// install.
								if(root_apk != null && root_apk.getName().equals("update")){
									String tertype = root_apk.attributeValue("tertype");
									String pathfile = root_apk.attributeValue("pathfile");
									String flownumber = root_apk.attributeValue("flownumber");
									String updatemsg = root_apk.attributeValue("msg");

									//判断terminalType是否为自动更新
									if(tertype == null || !tertype.equals("aself") ||pathfile == null || flownumber == null){
										//不更新apk

										Mod_ProgressDialog.closeProgress();
										if(MyListener != null)
											MyListener.onClickOk();

										Mod_Init.isLaneBusy.remove("UpdateUrl");

									}else if (Mod_Common.ToInt("2022012702") >=  Mod_Common.ToInt(flownumber)){
										//apk不需要更新

										Mod_ProgressDialog.closeProgress();
										if(MyListener != null)
											MyListener.onClickOk();

										Mod_Init.isLaneBusy.remove("UpdateUrl");

									}else{
										// Refreshes the percentage display from the counters
										// before the APK download starts.
										sendMsg(1);

										Cls_Download hdapk = new Cls_Download();

										String urlStr = Mod_Init.getUpdateApkUrl(pathfile);
										// The server-side path prefix in pathfile is replaced so
										// the URL points at the served location.
										urlStr = urlStr.replace("/home/galronor/www/output","/semoor");
										String fileStr = Mod_Init.getLocalApkFile();

										// 若存在则删除
										if(Mod_File.isFileExist(fileStr)) {
											Mod_File.DeleteSDFile(fileStr);
										}
										result = hdapk.downloadFile(urlStr,fileStr);
										if (result == -1){
											Mod_File.WriteLog("Download apk failed");
										}else{
											Mod_File.WriteLog("Download apk success");

											File installfile = new File(fileStr);
											if (installfile.exists()){
												// Mod_Init.bUpdateAPK is set as soon as the file
												// exists, before the installer is launched.
												Mod_Init.bUpdateAPK = true;
												Intent intent = new Intent();
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.setAction(Intent.ACTION_VIEW);

												if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && Mod_Init.g_FormMain != null) {
													try {
														String authority = Mod_Init.g_FormMain.getPackageName() + ".android.fileprovider";
														Uri apkUri = FileProvider.getUriForFile(Mod_Init.g_FormMain, authority, installfile);
														intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
														intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
														intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
													} catch (Exception e) {
														Mod_File.WriteLog("install APK Exception:" + e.getLocalizedMessage());
													}
												} else {
													intent.setDataAndType(Uri.fromFile(installfile), "application/vnd.android.package-archive");
												}
												// The installer starts only when the main activity
												// is still referenced; otherwise the APK stays on
												// disk.
												if(Mod_Init.g_FormMain != null) {
													Mod_Init.g_FormMain.startActivity(intent);
												}
											}
										}

										// fileName holds the descriptor path here, so it is the
										// descriptor that gets deleted, not the APK.
										Mod_File.DeleteSDFile(fileName);

										Mod_ProgressDialog.closeProgress();
										if(MyListener != null)
											MyListener.onClickOk();

										Mod_Init.isLaneBusy.remove("UpdateUrl");
									}
								}else{
									Mod_ProgressDialog.closeProgress();
									if(MyListener != null)
										MyListener.onClickOk();

									Mod_Init.isLaneBusy.remove("UpdateUrl");
								}
							}
			 				// These codes are posted after every branch of the APK step: send the
			 				// logs, refresh the maintenance screen, then notify the wait activity.
			 				sendMsg(2);

				        	sendMsg(7);
							sendMsg(8);
						}
					}else{
						// A failed list download frees the busy key, shows a timed error box,
						// closes the dialog and posts code 8, without calling the listener or
						// running the APK step.
						Mod_Init.isLaneBusy.remove("UpdateUrl");
						str_Message = Mod_Common.NLSTR("FormUpdate/downloadErr1");
						Mod_CommonSpe.MessageBox1Show(null, "FormUpdate/downloadErr1",3000);

						Mod_ProgressDialog.closeProgress();

						sendMsg(8);
					}
			}
		};
		mWorker.start();

		// Cancel only sets the flag. The worker stops at its next check, while the busy key and
		// the dialog are released here at once.
		Mod_ProgressDialog.mpDialog.setButton(Mod_Common.NLSTR("common/cancel"),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
            	dialogcancel = true;
            	Mod_File.WriteLog("下载取消。");

            	Mod_Init.isLaneBusy.remove("UpdateUrl");

				Mod_ProgressDialog.closeProgress();
				sendMsg(8);
            }
        });

		Mod_ProgressDialog.mpDialog.setCancelable(false);
		Mod_ProgressDialog.mpDialog.showWithoutTimeout();

		// The window type is changed after show() has created the window.
		Mod_ProgressDialog.mpDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		return true;
	}

	public static Map<String, Object> mNeccessaryFiles = new HashMap<String, Object>();
	/**
	 * Builds the map of files to delete, keyed by full path. It starts with every file in the
	 * image and view folders and then removes protected names. Protected are fixed base images,
	 * mt_ images, backgrounds referenced by fixed and per-meal screen XMLs, and the menugroup XML
	 * and menuview image for each linked group. Values are not used.
	 */
	public static Map<String, Object> getTrashFileList() {
		Map<String, Object> allFileArr = new HashMap<String,Object>();
		// 缓存文件夹所有数据
		allFileArr.putAll(Mod_File.getFileList(Mod_Init.SDCardRoot + Mod_Init.g_PathImage));
		allFileArr.putAll(Mod_File.getFileList(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL2));
		allFileArr.putAll(Mod_File.getFileList(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL3));
		allFileArr.putAll(Mod_File.getFileList(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL4));
		allFileArr.putAll(Mod_File.getFileList(Mod_Init.SDCardRoot + Mod_Init.g_PathView));
		
		String[] bmpSys;
		String[] mtImgs;
		String[] fileSys;
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//底图，不删除
		bmpSys = new String[]{"understock_1.jpg", "understock_2.jpg", "understock_3.jpg", "understock_4.jpg",
				"FormMemoGroup.jpg", "FormMemoGroup_Confirm.jpg", "viewClearTableWait.jpg", "minus.png",
				"sushicheck.bmp", "as_sushicheck.bmp", "cover.jpg", "Alcohol.jpg",
				"as_dishAddo.jpg", "as_history.jpg", "as_next.jpg", "as_order.jpg",
				"as_OrderAdd.jpg", "as_OrderSub.jpg", "as_previous.jpg", "as_staffCall.jpg",
				"dishAddo.jpg", "history.jpg", "next.jpg", "order.jpg",
				"OrderAdd.jpg", "orderok.jpg", "OrderSub.jpg", "previous.jpg",
				"staffCall.jpg", "FormOrder.jpg"};
		// Each protected name is tried in all four image folders, since the same name can exist at
		// any level.
		for (int ppi = 0; ppi < bmpSys.length; ppi++) {
			if (allFileArr.containsKey(Mod_Init.SDCardRoot + Mod_Init.g_PathImage + bmpSys[ppi])) {
				allFileArr.remove(Mod_Init.SDCardRoot + Mod_Init.g_PathImage + bmpSys[ppi]);
			}
			
			if (allFileArr.containsKey(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL2 + bmpSys[ppi])) {
				allFileArr.remove(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL2 + bmpSys[ppi]);
			}
			
			if (allFileArr.containsKey(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL3 + bmpSys[ppi])) {
				allFileArr.remove(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL3 + bmpSys[ppi]);
			}
			
			if (allFileArr.containsKey(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL4 + bmpSys[ppi])) {
				allFileArr.remove(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL4 + bmpSys[ppi]);
			}
		}
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//底图，不删除
		mtImgs = new String[]{"mt_logo.jpg", "mt_staffCall.jpg", "mt_history.jpg", "mt_checkout.jpg",
				"mt_item_bg.jpg","mt_order.jpg",
				"mt_top.jpg","mt_previous.jpg",
				"mt_next.jpg","mt_msg_bg.jpg","mt_msg_bg2.jpg","mt_item_detail_bg.jpg"};
		for (int ppi = 0; ppi < mtImgs.length; ppi++) {
			if (allFileArr.containsKey(Mod_Init.SDCardRoot + Mod_Init.g_PathImage + mtImgs[ppi])) {
				allFileArr.remove(Mod_Init.SDCardRoot + Mod_Init.g_PathImage + mtImgs[ppi]);
			}
			
			if (allFileArr.containsKey(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL2 + mtImgs[ppi])) {
				allFileArr.remove(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL2 + mtImgs[ppi]);
			}
			
			if (allFileArr.containsKey(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL3 + mtImgs[ppi])) {
				allFileArr.remove(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL3 + mtImgs[ppi]);
			}
			
			if (allFileArr.containsKey(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL4 + mtImgs[ppi])) {
				allFileArr.remove(Mod_Init.SDCardRoot + Mod_Init.g_PathImageL4 + mtImgs[ppi]);
			}
		}
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//这些画面文件中使用的背景图像，不删除
		fileSys = new String[] {"bottom1.xml", "funcManage.xml", "funcManageDigits.xml", "funcManageMoney.xml",
				"funcManagePatternSetting.xml", "funcManageSetting.xml", "lefttop.xml", "main.xml",
				"menuStart.xml", "sysOpModeSelect.xml", "sysStaffModeSelect.xml",
				"sysTableSelect.xml", "sysTableSelect1.xml", "sysTableSelect_1.xml",
				"top.xml", "viewCustomerModeTable.xml", "viewSplash.xml", "viewStaffCall1.xml",
                "viewStaffCall2.xml", "viewStaffCall3.xml"};
		for (int ppi = 0; ppi < fileSys.length; ppi++) {
			// Each screen XML is passed together with the map to
			// Mod_Xml.processBackgroundImageNameFromXml, which receives the map so it can take the
			// images that XML references off it.
			Mod_Xml.processBackgroundImageNameFromXml(Mod_Init.SDCardRoot + Mod_Init.g_PathView + fileSys[ppi], allFileArr);
		}
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// 不删除
		for (int ppi = 0; ppi < Mod_Master.Meal.size(); ppi++) {
			// The per-meal screen XMLs are named by prefix plus meal id, for example top3.xml for
			// a meal with id 3.
			Mod_Xml.processBackgroundImageNameFromXml(Mod_Init.SDCardRoot + Mod_Init.g_PathView + "top" + Mod_Master.Meal.get(ppi).getId() + ".xml", allFileArr);
			Mod_Xml.processBackgroundImageNameFromXml(Mod_Init.SDCardRoot + Mod_Init.g_PathView + "fast" + Mod_Master.Meal.get(ppi).getId() + ".xml", allFileArr);
			Mod_Xml.processBackgroundImageNameFromXml(Mod_Init.SDCardRoot + Mod_Init.g_PathView + "screensaver" + Mod_Master.Meal.get(ppi).getId() + ".xml", allFileArr);
			Mod_Xml.processBackgroundImageNameFromXml(Mod_Init.SDCardRoot + Mod_Init.g_PathView + "left" + Mod_Master.Meal.get(ppi).getId() + ".xml", allFileArr);
			Mod_Xml.processBackgroundImageNameFromXml(Mod_Init.SDCardRoot + Mod_Init.g_PathView + "menuMain" + Mod_Master.Meal.get(ppi).getId() + ".xml", allFileArr);
			Mod_Xml.processBackgroundImageNameFromXml(Mod_Init.SDCardRoot + Mod_Init.g_PathView + "leftbar" + Mod_Master.Meal.get(ppi).getId() + ".xml", allFileArr);
			Mod_Xml.processBackgroundImageNameFromXml(Mod_Init.SDCardRoot + Mod_Init.g_PathView + "lefttop" + Mod_Master.Meal.get(ppi).getId() + ".xml", allFileArr);
		}
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// 如果不存在对应的l1,l2,l3组，则删除对应的menugroupXXX.xml
		for (int ppi = 0; ppi < Mod_Master.Group.size(); ppi++) {
			// Each group lists linked ids per level as comma-separated text. Links "5,7" under l2
			// keep menugroup_5.xml, l2/menuview5-1.jpg, menugroup_7.xml and l2/menuview7-1.jpg.
			// These image paths use a literal level folder under SDCardRoot, not the g_PathImage
			// variables.
			t_group tg = Mod_Master.Group.get(ppi);
			String linksStr = tg.getLinksString("l1");
			if (linksStr != null) {
				String[] linkArr = linksStr.split(",");
				if (linkArr != null) {
					for (int ppj = 0; ppj < linkArr.length; ppj++) {
						String xmlFileName = Mod_Init.SDCardRoot + Mod_Init.g_PathView + "menugroup_" + linkArr[ppj] + ".xml";
						if (allFileArr.containsKey(xmlFileName)) {
							allFileArr.remove(xmlFileName);
						}
						
						String jpgFileName = Mod_Init.SDCardRoot + "l1/menuview" + linkArr[ppj] + "-1.jpg";
						if (allFileArr.containsKey(jpgFileName)) {
							allFileArr.remove(jpgFileName);
						}
					}
				}
			}
			
			linksStr = tg.getLinksString("l2");
			if (linksStr != null) {
				String[] linkArr = linksStr.split(",");
				if (linkArr != null) {
					for (int ppj = 0; ppj < linkArr.length; ppj++) {
						String xmlFileName = Mod_Init.SDCardRoot + Mod_Init.g_PathView + "menugroup_" + linkArr[ppj] + ".xml";
						if (allFileArr.containsKey(xmlFileName)) {
							allFileArr.remove(xmlFileName);
						}
						
						String jpgFileName = Mod_Init.SDCardRoot + "l2/menuview" + linkArr[ppj] + "-1.jpg";
						if (allFileArr.containsKey(jpgFileName)) {
							allFileArr.remove(jpgFileName);
						}
					}
				}
			}
			
			linksStr = tg.getLinksString("l3");
			if (linksStr != null) {
				String[] linkArr = linksStr.split(",");
				if (linkArr != null) {
					for (int ppj = 0; ppj < linkArr.length; ppj++) {
						String xmlFileName = Mod_Init.SDCardRoot + Mod_Init.g_PathView + "menugroup_" + linkArr[ppj] + ".xml";
						if (allFileArr.containsKey(xmlFileName)) {
							allFileArr.remove(xmlFileName);
						}
						
						String jpgFileName = Mod_Init.SDCardRoot + "l3/menuview" + linkArr[ppj] + "-1.jpg";
						if (allFileArr.containsKey(jpgFileName)) {
							allFileArr.remove(jpgFileName);
						}
					}
				}
			}
		}
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		return allFileArr;
	}

	/**
	 * Deletes every path left in the map, then the whole staging folder, which removes any
	 * leftover partial downloads.
	 */
	public static void deleteTrashFiles() {
		mNeccessaryFiles.clear();

		Map<String, Object> allFileArr = getTrashFileList();
		Set<String> setFile = allFileArr.keySet();
	    Iterator it = setFile.iterator();
	    
	    while(it.hasNext()){
	    	Mod_File.delete(new File((String) it.next()));
	    }

		File UpdateFl = new File(Mod_Init.getPathUpdate());
		Mod_File.delete(UpdateFl);
	}
	
	/**
	 * Removes the staged files of the queued entries only; final files under basestr are left
	 * untouched.
	 */
	public static void deleteList() {

		for (int i = 0; i < ListUpdateInfo.size();i++)
		{
			UpdateInfo updateinfo = ListUpdateInfo.get(i);
			if (Mod_File.isFileExist(updateinfo.fileStr)){
				Mod_File.DeleteSDFile(updateinfo.fileStr);
			}
		}
	}
	
	/**
	 * Moves staged files to their final paths, creating each parent folder first. When copyPath is
	 * set, a copy is made before the rename, because the rename moves the staged file away and
	 * nothing would be left to copy.
	 */
	public static void renameList() {
		for (int i = 0; i < ListUpdateInfo.size();i++)
		{
			UpdateInfo updateinfo = ListUpdateInfo.get(i);
			if (updateinfo.download  == 1){
				String sddir = Mod_File.getSDDir(updateinfo.basestr);
				if (!Mod_File.isDirExist(sddir)){
					Mod_File.createSDDir(sddir);
				}
				if(updateinfo.copyPath != null  && !updateinfo.copyPath.equals("")) {
					//如果copyPath不为空，则将原文件拷贝到copy位置，即原先的地址
					try {
						Mod_File.copyFile(new File(updateinfo.fileStr),new File(updateinfo.copyPath));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Mod_File.renameTo(updateinfo.fileStr,updateinfo.basestr);
			}
		}
	}
	
	/**
	 * For zip entries it posts a percent based on position, then unpacks downloaded archives and
	 * deletes the zip. For example, the second of four entries shows 2*100/4 = 50%.
	 */
	public static void EctractList() {
		for (int i = 0; i < ListUpdateInfo.size();i++)
		{
			UpdateInfo updateinfo = ListUpdateInfo.get(i);
			if (updateinfo.basestr.endsWith("zip")){
				sendMsg(5,Mod_Common.ToString(Mod_Common.ToInt((i+ 1)*100/ListUpdateInfo.size()))+"%");
				if (updateinfo.download  == 1){
					Mod_File.Ectract(updateinfo.basestr);
					Mod_File.DeleteSDFile(updateinfo.basestr);
					sendMsg(1);
				}
			}
		}
	}

	/**
	 * Certain l1 images are first redirected to theme1 names, keeping the original path in
	 * copyPath so that renameList writes both. The as_live_btn.jpg entry also ends with
	 * live_btn.jpg and so matches the third check. That check's replace finds no "l1/live_btn.jpg"
	 * in ".../l1/as_live_btn.jpg" and leaves the path unchanged, after which the fourth check
	 * redirects it to theme1/as_live_btn.bmp.
	 */
	public static void downloadList(Cls_Download hd) {
		for (int i = 0; i < ListUpdateInfo.size(); i++)
		{
			UpdateInfo updateinfo = ListUpdateInfo.get(i);
			//如果服务器下载下来的文件是livebtn等，则copyPath为原地址，basestr改为theme1下的对应文件
			if(updateinfo.fileStr.endsWith("bg_history.jpg") && updateinfo.basestr.endsWith("bg_history.jpg")){
				updateinfo.copyPath = updateinfo.basestr;
				updateinfo.basestr = updateinfo.basestr.replace("l1/bg_history.jpg","theme1/FormAccount1noprint1.bmp");
			}
			if(updateinfo.fileStr.endsWith("bg_history_wanrikan.jpg") && updateinfo.basestr.endsWith("bg_history_wanrikan.jpg")){
				updateinfo.copyPath = updateinfo.basestr;
				updateinfo.basestr = updateinfo.basestr.replace("l1/bg_history_wanrikan.jpg","theme1/FormAccount1noprint.bmp");
			}
			if(updateinfo.fileStr.endsWith("live_btn.jpg") && updateinfo.basestr.endsWith("live_btn.jpg")){
				updateinfo.copyPath = updateinfo.basestr;
				updateinfo.basestr = updateinfo.basestr.replace("l1/live_btn.jpg","theme1/live_btn.bmp");
			}
			if(updateinfo.fileStr.endsWith("as_live_btn.jpg") && updateinfo.basestr.endsWith("as_live_btn.jpg")){
				updateinfo.copyPath = updateinfo.basestr;
				updateinfo.basestr = updateinfo.basestr.replace("l1/as_live_btn.jpg","theme1/as_live_btn.bmp");
			}

			// Only entries still at 0 are fetched. A failed download stays at 0, so renameList
			// leaves its old final file in place.
			if (updateinfo.download  == 0 ){
				if (hd.downloadFileOverWrite(updateinfo.urlStr,updateinfo.fileStr) != -1 ){
					updateinfo.download = 1;
						int_downLoadFileSize++;
					sendMsg(1);
				}
			}
			if (dialogcancel) {
				break;
			}
		}
	}

	/**
	 * Deletes files in the folder whose path string does not exactly equal some entry's basestr.
	 * It goes one level deep, plus one level into any entry whose path ends with "icon". The
	 * comparison is textual, so a path that is spelled differently but means the same file counts
	 * as absent.
	 */
	static void deleteFTPDonotExistOldFile(String filePath){
		boolean exist = false;
		File folder = new File(filePath);
		if (folder.exists())
		{
			File[] local_file = folder.listFiles();
			for(int i=0;i<local_file.length;i++)
			{
				exist = false;
				filePath = local_file[i].getPath();

				// An entry ending in "icon" is treated as a folder: only its files are checked and
				// possibly deleted, never the entry itself.
				if(filePath.endsWith("icon"))
				{
					File[] icon_fileFiles = local_file[i].listFiles();
					for(int k=0;k<icon_fileFiles.length;k++) {
						filePath = icon_fileFiles[k].getPath();
						exist = false;
						for (int j = 0; j < ListAllFileInfo.size(); j++) {
							if (filePath.equals(ListAllFileInfo.get(j).basestr)) {
								exist = true;
								break;
							}
						}
						if(exist == false){
							icon_fileFiles[k].delete();
							Mod_File.WriteLog("deleteFTPDonotExistOldFile ---- 删除服务器上不存在的本地旧文件： " + filePath);
						}
					}
				}
				else
				{
					for (int j = 0; j < ListAllFileInfo.size(); j++) {
						if (filePath.equals(ListAllFileInfo.get(j).basestr)) {
							exist = true;
							break;
						}
					}
					if(exist == false){
						local_file[i].delete();
						Mod_File.WriteLog("deleteFTPDonotExistOldFile ---- 删除服务器上不存在的本地旧文件： " + filePath);
					}
				}
			}
		}
	}

	/**
	 * Same loop as downloadList but without the theme1 redirection. Downloads go through
	 * Cls_Download's threaded call, with its setup run before the loop and a wait for completion
	 * after it.
	 */
	public static void downloadListUsingThread(Cls_Download hd) {
		Cls_Download.initParaBeforeDownload();
		for (int i = 0; i < ListUpdateInfo.size(); i++)
		{
			UpdateInfo updateinfo = ListUpdateInfo.get(i);
			if (updateinfo.download  == 0 ){
				if (hd.downloadFileThread(updateinfo.urlStr,updateinfo.fileStr) != -1 ){
					updateinfo.download = 1;
						int_downLoadFileSize++;
					sendMsg(1);
				}
			}
			if (dialogcancel) {
				break;
			}
		}
		Cls_Download.waitForDownloadFinish();
	}

	public static boolean chkList() {
		return true;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. Adding the separator
	 * stops "/sd/update2/a" from counting as inside "/sd/update"; the base folder itself also
	 * counts as inside. An IOException returns false, so the entry is rejected.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs at the start of each worker, after the network is up; it removes staged files of the
	 * queued entries and the old update file.
	 */
	static void Init() {
		Mod_File.WriteLog("下载前初始化开始");
		deleteList();
		Mod_File.DeleteSDFile(Mod_Init.getUpdateFile());
		Mod_File.WriteLog("下载前初始化结束");
	}

	/**
	 * Returns the file's SHA-1 as lowercase hex built from the whole file read into one buffer
	 * sized by File.length(). It returns "File not exist" for a missing path and "" for stream or
	 * read problems. Callers compare the result directly with the listed hash, so these markers
	 * always count as a mismatch.
	 */
	public static String Sha1Sum(String str) {
        if (str.trim() == null)
                return "";
        else {
        	try {
	            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
	            File file = new File(str);
	            if (!file.exists())
	            	return "File not exist";
	            InputStream in = null;
	            try {
	                in = new FileInputStream(file);
	            } catch (FileNotFoundException e) {
	                e.printStackTrace();
	            }
	
	            if(in == null) {
	            	return "";
	            }
	            int totalByte = (int)file.length();
	            byte[] totalBytesBuf = new byte[totalByte];
	
	            try {
	            	if(in.read(totalBytesBuf) != -1 ) {
			            messageDigest.update(totalBytesBuf);
			            str = getFormattedText(messageDigest.digest());
			            in.close();
			            return str;
	            	}else {
			            in.close();
	            		return "";
	            	}
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	
	            return "";
        	}catch(NoSuchAlgorithmException e) {
        		e.printStackTrace();
        		return "";
        	}
        }
    }

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Writes two hex characters per byte, high nibble first. For byte -91 (0xA5), -91 >> 4 is -6,
	 * and & 0x0f gives 10, so the first character is 'a'; -91 & 0x0f is 5, so the second is '5'.
	 * The mask removes the sign bits that the shift carries in.
	 */
	private static String getFormattedText(byte[] bytes) {
        int len = bytes.length;
        StringBuilder buf = new StringBuilder(len * 2);

        for (int j = 0; j < len; j++) {
                buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
                buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
        }
        return buf.toString();
    }

	/**
	 * Fetches the color JSON from the configured server. The current time is appended as the query
	 * string, so each request URL differs. If parsing fails, the exception is printed and
	 * Mod_Init.gColorDefinationJson keeps its previous value.
	 */
	public static void getColorDefination(){
		Cls_Download clsd = new Cls_Download();

		String urlStr = "http://" + Mod_Init.getServerIp()+"/semoor/1/10inch/selfColorDefine.json?"+ Mod_Common.getcurrentime(6);
		String jsonString = clsd.download(urlStr);
		try {
			Mod_Init.gColorDefinationJson = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

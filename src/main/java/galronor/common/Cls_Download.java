/*
 * Fetches HTTP content either as a page body string or into files placed through Mod_File,
 * synchronously or on background threads. Threaded downloads share three static counters:
 * downloadFileThread bumps the sent count and starts a FileDownloadThread, which bumps the
 * received count on success or the error count on failure. The expected order is
 * initParaBeforeDownload, then downloadFileThread once per file, then waitForDownloadFinish. Every
 * file download ends in the four-argument downloadFile, which opens its stream through
 * getInputStreamFromUrl.
 */
package galronor.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Cls_Download {
	/**
	 * Limit on downloads started but not yet counted as received; downloadFileThread blocks while
	 * the gap reaches it.
	 */
	private final int MAX_DOWNLOAD_FILES = 10;
	/**
	 * Shared by all instances and threads; volatile for the polling reads, while increments happen
	 * under the class lock.
	 */
	private static volatile int fdSendCounter = 0;
	private static volatile int fdReceiveCounter = 0;
	private static volatile int fdReceiveErrorCounter = 0; 
	
	public Cls_Download() {
	}

	/**
	 * Lines are joined with no separator, so "a\nb" yields "ab"; on a malformed URL or I/O error
	 * it returns whatever was read so far, possibly "".
	 */
	public String download(String urlStr) {//gets the body of a webpage 
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		InputStream is = null;
		try {
			is = getInputStreamFromUrl(urlStr);
			buffer = new BufferedReader(new InputStreamReader(is));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (buffer != null)
					buffer.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Run before each batch, since a leftover error count makes downloadFileThread refuse every
	 * request and waitForDownloadFinish return at once.
	 */
	public static void initParaBeforeDownload() {
		fdSendCounter = 0;
		fdReceiveCounter = 0;		
		fdReceiveErrorCounter = 0;
	}
	/**
	 * Polls every 500 ms until received catches up with sent, leaving early once any thread has
	 * recorded an error or when interrupted.
	 */
	public static void waitForDownloadFinish() {
		while (fdSendCounter > fdReceiveCounter) {
			if (fdReceiveErrorCounter > 0) {
				break;
			}			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	public int downloadFileThread(String UrlStr,String FileName) {
		// Once any threaded download has failed, later requests return -1 without starting a
		// thread.
		if (fdReceiveErrorCounter > 0) {
			return -1;
		}
		// With 10 sent and 0 received, 10 >= 0+10, so the caller sleeps in 500 ms steps until one
		// succeeds; an interrupt ends the wait and the download starts anyway.
		while (fdSendCounter >= fdReceiveCounter+MAX_DOWNLOAD_FILES) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		Log.e("FDT","Downlad num:"+fdSendCounter+"  Received Num:"+fdReceiveCounter);		
		synchronized (Cls_Download.class) {
			// Counted before the thread starts, so a concurrent waitForDownloadFinish already sees
			// this download as pending.
			fdSendCounter++;
		}
		new FileDownloadThread(UrlStr, FileName).start();
		return 0;
	}
	private class FileDownloadThread extends Thread {
		private String UrlStr;
		private String FileName;

		public FileDownloadThread(String UrlStr,String FileName) {
			this.UrlStr = UrlStr;
			this.FileName = FileName;
			this.setName("FileDownloadThread");
		}

		@Override
		public void run() {
			// Splits the full name into the getSDDir directory and the remaining text, then always
			// overwrites an existing file.
			String Path = Mod_File.getSDDir( FileName);
			String File = FileName.replace(Path, "");
			if (downloadFile(UrlStr, Path,File,true) ==0){
				synchronized (Cls_Download.class) {
					fdReceiveCounter++;
				}
			} else {
				//发生了错误 All the async downloads will not be executed
				synchronized (Cls_Download.class) {
					fdReceiveErrorCounter++;
				}
			}
		}
	}	
	
	public int downloadFile(String UrlStr,String FileName) {
		String Path = Mod_File.getSDDir( FileName);
		String File = FileName.replace(Path, "");
		// Returns 1 without any network access when the file already exists.
		return downloadFile(UrlStr, Path,File,false);
	}	
	public int downloadFileOverWrite(String UrlStr,String FileName) {
		String Path = Mod_File.getSDDir( FileName);
		String File = FileName.replace(Path, "");
		return downloadFile(UrlStr, Path,File,true);
	}	
	/**
	 * Returns 0 on success, 1 if the file exists and bOverWrite is false, and -1 on failure.
	 */
	public int downloadFile(String UrlStr, String Path,String FileName,boolean bOverWrite) {
		InputStream is = null;
		try {
				if (Mod_File.isFileExist(FileName, Path)) {
					if(!bOverWrite)
					{
						Mod_File.WriteLog("文件已经存在："+ Path+FileName);
						return 1;
					}
					Mod_File.DeleteSDFile( Path+FileName );
				}
				// Adds getCurTime as an extra query part: "a.txt" becomes "a.txt?" plus the time,
				// "a?x=1" becomes "a?x=1&" plus the time.
				if (UrlStr.contains("?")){
					UrlStr += "&"+Mod_Common.getCurTime();
				} else {
					UrlStr += "?"+Mod_Common.getCurTime() ;
				}
				// Strips spaces from the whole URL, the appended time included.
				UrlStr = UrlStr.replace(" ", "");
				is = getInputStreamFromUrl(UrlStr);				
				// A null result from the writer counts as failure, like any thrown exception.
				File res = Mod_File.write2SDFromInput(Path, FileName, is);
				if (res != null)
					return 0;
				else{
					Mod_File.WriteLog("文件下载出错："+ UrlStr);
					return -1;
				}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Mod_File.WriteLog("文件下载出错 MalformedURLException："+ UrlStr+"  MalformedURLException:"+e.getLocalizedMessage());
			return -1;
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
			Mod_File.WriteLog("文件下载出错 FileNotFoundException："+ UrlStr+"  FileNotFoundException:"+e.getLocalizedMessage());
			return -1;
		} catch (IOException e) {			
			e.printStackTrace();
			Mod_File.WriteLog("文件下载出错 IOException："+ UrlStr+"  IOException:"+e.getLocalizedMessage());
			return -1;
		} catch (Exception e) {			
			e.printStackTrace();
			Mod_File.WriteLog("文件下载出错 Exception："+ UrlStr+"  Exception:"+e.getLocalizedMessage());
			return -1;
		}finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}	
	public InputStream getInputStreamFromUrl(String urlStr)
			throws MalformedURLException, IOException {
		InputStream is = null;
		URL url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		// Only the connect timeout is set, at 5 seconds.
		urlConn.setConnectTimeout(5 * 1000);
		is = urlConn.getInputStream();
		return is;
	}


}

/*
 * Holds the storage-card file helpers and the day log. Every WriteLog variant ends in writeLine,
 * which builds one line and takes a single lock. While SDCardRoot is empty the line is parked in
 * pendingLog; once the root is set, the parked lines and the new one are appended to today's file,
 * opened and closed per call. The other helpers wrap java.io for copies, moves, deletes, stream
 * writes and zip extraction, and log failures instead of throwing.
 */
package galronor.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers on the storage card, and the day log: yyyy-MM-dd.log under Mod_Init.getPathLog(),
 * one line "time [tag] message" per call.
 */
public class Mod_File {

	/**
	 * Serialises writers, so lines from different threads do not interleave and pendingLog is
	 * touched by one thread at a time.
	 */
	private static final Object logLock = new Object();
	/**
	 * Lines logged while Mod_Init.SDCardRoot is still "" (before Start knows the folder). Asking
	 * getPathLog then would fix the log folder to the relative "log/", so they wait here and are
	 * written with the first line logged once the root is set.
	 */
	private static List<String> pendingLog = new ArrayList<String>();
	/**
	 * Lines beyond 500 while the root is unknown are dropped, which bounds memory if the root is
	 * never set.
	 */
	private static final int PENDING_MAX = 500;

	public static void WriteLog(String msg) {
		WriteLog("", msg);
	}

	public static void WriteLog(int value) {
		WriteLog("", String.valueOf(value));
	}

	public static void WriteLog(String tag, String msg) {
		writeLine(tag, msg);
	}

	/**
	 * Used by the crash handler just before the process ends. WriteLog already writes before it
	 * returns, so this is the same write.
	 */
	public static void WriteLogDirect(String tag, String msg) {
		writeLine(tag, msg);
	}

	/**
	 * Full path of the day log of the given date.
	 */
	static String getLogFile(Date date) {
		return Mod_Init.getPathLog() + Mod_Common.getDateStr(date) + ".log";
	}

	private static void writeLine(String tag, String msg) {
		try {
			// Example: tag "mst" and msg "ok" give "<time> [mst] ok\r\n". An empty or null tag
			// gives "<time> ok\r\n", and a null msg prints "null".
			String line = Mod_Common.getCurTime() + " "
					+ ((tag == null || tag.equals("")) ? "" : "[" + tag + "] ")
					+ String.valueOf(msg) + "\r\n";
			// Read once before the lock, so each line is judged against a single value of the
			// root.
			String root = Mod_Init.SDCardRoot;
			synchronized (logLock) {
				if (root == null || root.equals("")) {
					if (pendingLog.size() < PENDING_MAX) {
						pendingLog.add(line);
					}
					return;
				}
				// Opened in append mode for every line and closed in finally, so a line is on disk
				// when WriteLog returns. The name is taken from the current date, so lines written
				// after midnight go to the next day's file.
				Writer writer = new OutputStreamWriter(new FileOutputStream(getLogFile(new Date()), true), "UTF-8");
				try {
					for (String s : pendingLog) {
						writer.write(s);
					}
					// Cleared only after every pending line was written. If a write throws, they
					// stay and are tried again ahead of the next line.
					pendingLog.clear();
					writer.write(line);
				} finally {
					writer.close();
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing folder, only prints the stack trace, so logging never
			// throws to callers.
			e.printStackTrace();
		}
	}

	public static boolean isFileExist(String fileName) {
		if (fileName == null) {
			return false;
		}
		return new File(fileName).exists();
	}

	public static boolean isFileExist(String fileName, String dir) {
		return new File(dir, fileName).exists();
	}

	/**
	 * A missing file counts as empty.
	 */
	public static boolean isFileEmpty(String fileName) {
		File file = new File(fileName);
		return !file.exists() || file.length() == 0;
	}

	public static boolean isDirExist(String dir) {
		File dirFile = new File(dir);
		return (dirFile.exists());
	}

	public static File createSDDir(String dir) {
		File dirFile = new File(dir);
		dirFile.mkdirs();
		return dirFile;
	}

	/**
	 * The folder part of a path with its trailing separator: "/a/b/c.xml" gives "/a/b/", a bare
	 * name gives "".
	 */
	public static String getSDDir(String filePath) {
		// With no separator, lastIndexOf gives -1 and substring(0, 0) gives "".
		return filePath.substring(0, filePath.lastIndexOf(File.separator) + 1);
	}

	/**
	 * Deletes a file, or a folder with everything below it.
	 */
	public static void delete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are deleted first, because File.delete fails on a folder that is not empty.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null on an I/O error; the folder delete below then fails and is
			// logged.
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					delete(files[i]);
				}
			}
		}
		if (!file.delete()) {
			WriteLog("delete failed:" + file.getPath());
		}
	}

	public static boolean DeleteSDFile(String fileName) {
		File file = new File(fileName);
		return file.exists() && file.delete();
	}

	/**
	 * The files (not folders) directly in dir, keyed by dir + name. Empty when dir is missing.
	 */
	public static Map<String, Object> getFileList(String dir) {
		Map<String, Object> list = new HashMap<String, Object>();
		// Example: dir "/a/b" gives keys such as "/a/b/x.xml". The separator is added only when
		// missing, so "/a/b/" gives the same keys.
		String path = dir.endsWith(File.separator) ? dir : dir + File.separator;
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					list.put(path + files[i].getName(), files[i]);
				}
			}
		}
		return list;
	}

	/**
	 * Restores a file from its backup: fileName + ".1" is moved onto fileName.
	 */
	public static void MovefromSDFile(String fileName) {
		WriteLog("MovefromSDFile:" + fileName + ".1 -> " + fileName);
		// Goes through renameTo, so an existing fileName is replaced and a failed move is only
		// logged.
		renameTo(fileName + ".1", fileName);
	}

	public static void copyFile(File src, File dst) {
		Mod_Common.copyFile(src.getPath(), dst.getPath());
	}

	/**
	 * Writes the stream to dir + fileName, creating the folder. Returns null when the file
	 * cannot be written; a partly written file is removed.
	 */
	public static File write2SDFromInput(String dir, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(dir);
			file = new File(dir + fileName);
			output = new FileOutputStream(file);
			// Copies in 100 KB chunks.
			byte[] buffer = new byte[1024 * 100];
			int length;
			// Stops at the first read that returns 0 or less; -1 marks the end of the stream.
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
			// Closed before returning on success. The input stream is left for the caller to
			// close.
			output.close();
			return file;
		} catch (Exception e) {
			WriteLog("write2SDFromInput " + dir + fileName + ":" + e.toString());
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException ex) {
			}
			// Removes the partial file, so a later existence check does not see half a write.
			if (file != null) {
				file.delete();
			}
			return null;
		}
	}

	/**
	 * Moves from onto to; an existing target is replaced.
	 */
	public static void renameTo(String from, String to) {
		File fileTo = new File(to);
		// The target is removed first, because File.renameTo does not promise to replace an
		// existing file.
		if (fileTo.exists()) {
			fileTo.delete();
		}
		if (!new File(from).renameTo(fileTo)) {
			WriteLog("renameTo failed:" + from + " -> " + to);
		}
	}

	/**
	 * Unpacks the zip into its own folder. Entries that would land outside that folder, and
	 * entries that fail, are logged and skipped.
	 */
	public static void Ectract(String zipPath) {
		String targetPath = getSDDir(zipPath);
		try {
			// The canonical form resolves ".." and links, so the prefix test compares real
			// locations. The trailing separator keeps "/a/bc" from passing as inside "/a/b".
			String targetCanonical = new File(targetPath).getCanonicalPath() + File.separator;
			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
			try {
				for (ZipEntry entry = null; (entry = zis.getNextEntry()) != null; ) {
					String entryName = entry.getName();
					try {
						File file = new File(targetPath + entryName);
						//不允许解压到目标目录之外
						if (!file.getCanonicalPath().startsWith(targetCanonical)) {
							throw new IOException("Invalid zip entry:" + entryName);
						}
						if (entry.isDirectory()) {
							file.mkdirs();
						} else {
							// Entries may arrive without their folder entries, so parent folders
							// are made for every file.
							file.getParentFile().mkdirs();
							FileOutputStream fos = new FileOutputStream(file);
							try {
								byte[] buffer = new byte[1024 * 100];
								int length;
								// zis.read returns data of the current entry only and reports the
								// end when that entry ends.
								while ((length = zis.read(buffer)) > 0) {
									fos.write(buffer, 0, length);
								}
							} finally {
								fos.close();
							}
						}
					} catch (Exception ex) {
						// One failing entry is logged, and the loop goes on with the next.
						WriteLog("Ectract failed:" + entryName + " " + ex.toString());
					}
				}
			} finally {
				zis.close();
			}
		} catch (Exception e) {
			WriteLog("Ectract " + zipPath + ":" + e.toString());
		}
	}
}

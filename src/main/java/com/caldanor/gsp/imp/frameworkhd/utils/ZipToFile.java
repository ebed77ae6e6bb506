/*
 * Extracts a zip file into a target directory while keeping its folder layout. unzip first opens
 * the archive with ZipFile purely to confirm it is a valid zip, then streams entries with
 * ZipInputStream, creating folders for directory entries and copying file entries through a 20 KB
 * buffer. Every entry path goes through resolveEntry, which rejects names whose canonical location
 * falls outside the target directory. A missing or empty archive yields false; any I/O or zip
 * error is logged and rethrown as a RuntimeException, so true means every entry was written.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Zip文件解压操作
 */
public final class ZipToFile {

	private final static String TAG = "ZipToFile";
	private final static int FILE_BUFFER_SIZE = 20 * 1024;

	/**
	 * 解压任意Zip文件（保留文件夹结构）
	 * 
	 * @param filePath
	 *            Zip文件路径
	 * @param zipFileName
	 *            Zip文件名
	 * @param targetFileDir
	 *            解压目标文件夹路径
	 */
	public static boolean unzip(String filePath, String zipFileName,
			String targetFileDir) {
		boolean result = false;
		File zipFile = new File(filePath + "/" + zipFileName);
		// A zero-length file cannot be a valid archive, so it returns false without throwing.
		if (!zipFile.exists() || (0 == zipFile.length())) {
			return result;
		}

		byte[] buf = new byte[FILE_BUFFER_SIZE];
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try {
			// 验证是否是一个zip文件
			ZipFile zf = new ZipFile(zipFile);
			// Opening is the only check; the entries are read again through the stream below.
			zf.close();

			File newdir = new File(targetFileDir);
			if (!newdir.exists()) {
				newdir.mkdirs();
			}

			// 解压Zip文件
			ZipEntry zipEntry;
			String zipEntryName;
			zis = new ZipInputStream(new FileInputStream(zipFile));
			zipEntry = zis.getNextEntry();
			while (zipEntry != null) {
				zipEntryName = zipEntry.getName();
				// Normalises Windows-style separators so the slash handling below works.
				zipEntryName = zipEntryName.replace('\\', '/');
				if (zipEntry.isDirectory()) {
					// For "a/b/" the last slash is the trailing one, so the folder created is
					// "a/b".
					int index = zipEntryName.lastIndexOf('/');
					File entryDir = resolveEntry(targetFileDir,
							zipEntryName.substring(0, index));
					entryDir.mkdirs();
					zipEntry = zis.getNextEntry();
					continue;
				}

				try {
					File entryFile = resolveEntry(targetFileDir, zipEntryName);
					// 压缩包常不含单独的文件夹条目，先建好上级文件夹
					entryFile.getParentFile().mkdirs();
					fos = new FileOutputStream(entryFile);

					int readSize;
					while ((readSize = zis.read(buf, 0, FILE_BUFFER_SIZE)) != -1) {
						fos.write(buf, 0, readSize);
					}
				} catch (Exception e) {
					LogConfig.exceptionDebug(TAG, e.toString());
					// Wraps the failure as unchecked, which also turns a rejected entry path into
					// a RuntimeException.
					throw new RuntimeException(e.getCause());
				} finally {
					if (null != fos) {
						try {
							fos.close();
						} catch (IOException e) {
							LogConfig.exceptionDebug(TAG, e.toString());
							throw new RuntimeException(e.getCause());
						}
					}
				}
				zipEntry = zis.getNextEntry();
			}

			result = true;
		} catch (ZipException ze) {
			LogConfig.exceptionDebug(TAG, ze.toString());
			throw new RuntimeException(ze.getCause());
		} catch (IOException e) {
			LogConfig.exceptionDebug(TAG, e.toString());
			throw new RuntimeException(e.getCause());
		} finally {
			// Closes the stream even when an entry fails; fos may already be closed by the inner
			// finally.
			try {
				if (zis != null) {
					zis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ioe) {
				LogConfig.exceptionDebug(TAG, ioe.toString());
				throw new RuntimeException(ioe.getCause());
			}
		}

		return result;
	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved first; with target
	 * "/sdcard/x", entry "../y" resolves to "/sdcard/y" and throws.
	 */
	private static File resolveEntry(String targetFileDir, String entryName)
			throws IOException {
		String base = new File(targetFileDir + "/").getCanonicalPath();
		File entryFile = new File(targetFileDir + "/" + entryName);
		String path = entryFile.getCanonicalPath();
		// The added separator stops a sibling such as "/sdcard/xy" from matching the prefix
		// "/sdcard/x".
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new ZipException("Zip entry outside target directory: "
					+ entryName);
		}
		return entryFile;
	}
}

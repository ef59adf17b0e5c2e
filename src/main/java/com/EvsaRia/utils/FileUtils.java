/*
 * File helpers rooted at SDCardRoot, which is read once at class load and can be reassigned. Paths
 * are built by joining it with File.separator and the parts the caller gives.
 */
package com.EvsaRia.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 存储卡文件操作
 */
public class FileUtils {
	public static String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

	public FileUtils() {
	}

	public static String getSDPATH() {
		return SDCardRoot + File.separator;
	}

	/** 解压 zip 到 folder，成功返回 0 */
	public static int unZipFile(String zip, String folder) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Each entry is written at its stored path under folder, with its parent
				// directories created first.
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
		} finally {
			zipFile.close();
		}
		// 0 is reached only when every entry was extracted; any failure is thrown as an
		// IOException instead.
		return 0;
	}

	public static boolean deleteFile(File file) {
		return file.delete();
	}

	/** 存储卡上 folder 目录下是否有 name 文件 */
	public static boolean isFileExist(String name, String folder) {
		// folder must end with a separator: "Image/" and "a.png" give root/Image/a.png.
		return new File(SDCardRoot + File.separator + folder + name).exists();
	}
}

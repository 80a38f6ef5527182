/*
 * Extracts every entry of a zip file into a directory, keeping the paths stored in the archive.
 */
package com.tormetra.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//解压
public class XZip {

	/**
	 * 把zip包解压到指定目录
	 * 
	 * @param zipFileString zip包路径
	 * @param outPathString 解压后放置的目录
	 * @return 成功返回true,包损坏或不存在返回false
	 */
	public static Boolean UnZipFolder(String zipFileString, String outPathString) {
		try {
			ZipFile zipFile = new ZipFile(zipFileString);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(outPathString, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Needed because archives can list a file before, or without, an entry for its
				// directory.
				file.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				// An existing file at that path is overwritten.
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
			zipFile.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}

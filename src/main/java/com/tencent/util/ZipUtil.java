/*
 * Extracts ZIP archives into a directory, reading either from a file path or from an open input
 * stream. Both extracting overloads walk the entries in order. They create a directory for each
 * directory entry and copy each file entry's bytes to disk. Every entry name is resolved through
 * entryFile, so a name whose canonical path leaves the save directory stops extraction. All
 * overloads report the outcome as a boolean instead of throwing.
 */
package com.tencent.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/**
	 * Resolves an entry name against the save directory and compares canonical paths. The base
	 * gets a trailing separator so that a sibling such as out2 cannot pass as a prefix of out.
	 * Example: with base /tmp/out, entry a/b.txt gives /tmp/out/a/b.txt and is returned, while
	 * ../x gives /tmp/x and throws IOException. The second test admits a name that resolves to the
	 * base itself.
	 */
	private static File entryFile(File saveDirectory, String entryName) throws IOException {
		String basePath = saveDirectory.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		File target = new File(saveDirectory.getAbsolutePath(), entryName);
		String targetPath = target.getCanonicalPath();
		if (!targetPath.startsWith(basePath) && !(targetPath + File.separator).equals(basePath)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
		return target;
	}

	/**
	 * Returns false without touching disk when the path is missing or is a directory; otherwise it
	 * extracts into the folder that holds the archive.
	 */
	public static boolean unzip(String unZipFilePath) {
		File unZipFile = new File(unZipFilePath);
		if (unZipFile.exists() && unZipFile.isFile()) {
			String saveDirectoryPath = unZipFile.getParent();
			return unzip(unZipFilePath, saveDirectoryPath);
		}
		return false;
	}

	/**
	 * Returns true only after every entry has been written. The first failing file entry returns
	 * false at once, and files already extracted stay on disk.
	 */
	public static boolean unzip(String unZipFilePath, String saveDirectoryPath) {
		ZipInputStream zin = null;
		try {
			File unZipFile = new File(unZipFilePath);
			if (!unZipFile.exists() || !unZipFile.isFile())
				return false;
			zin = new ZipInputStream(new FileInputStream(unZipFile));
			File saveDirectory = new File(saveDirectoryPath);
			if (!saveDirectory.exists())
				saveDirectory.mkdirs();
			while (true) {
				// 挨个读取zip文件中的每个Entry，直至读到null后 循环结束
				ZipEntry entry = zin.getNextEntry();
				if (entry == null)
					break;
				// A directory entry only creates its folder, but its name still goes through
				// entryFile, whose IOException reaches the outer catch and returns false.
				if (entry.isDirectory()) {
					File subDir = entryFile(saveDirectory, entry.getName());
					if (!subDir.exists()) {
						subDir.mkdirs();
					}
					zin.closeEntry();
					continue;
				}
				FileOutputStream fout = null;
				DataOutputStream dout = null;
				try {
					File myFile = entryFile(saveDirectory, entry.getName());
					// Parents are created here as well because an archive may list a file before
					// its directory entry, or without one.
					File myParent = myFile.getParentFile();
					if (myParent != null && !myParent.exists()) {
						myParent.mkdirs();
					}
					fout = new FileOutputStream(myFile);
					dout = new DataOutputStream(fout);
					byte[] b = new byte[1024];
					int len = 0;
					// Copies in 1 KB chunks; read returns -1 at the end of the current entry, not
					// at the end of the archive.
					while ((len = zin.read(b)) != -1) {
						dout.write(b, 0, len);
					}
					zin.closeEntry();
				} catch (Exception e) {
					return false;
				} finally {
					if (fout != null) {
						try {
							fout.close();
						} catch (Exception e) {
						}
					}
					if (dout != null) {
						try {
							dout.close();
						} catch (Exception e) {
						}
					}
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// Closing the ZipInputStream also closes the FileInputStream it wraps.
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs the same loop as the path overload with a 10 KB buffer. The caller's stream is closed
	 * in the finally block through the ZipInputStream. An empty stream yields no entries and
	 * returns true.
	 */
	public static boolean unzip(InputStream inputStream, String saveDirectoryPath) {
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(inputStream);
			File saveDirectory = new File(saveDirectoryPath);
			if (!saveDirectory.exists())
				saveDirectory.mkdirs();
			while (true) {
				// 挨个读取zip文件中的每个Entry，直至读到null后 循环结束
				ZipEntry entry = zin.getNextEntry();
				if (entry == null)
					break;
				if (entry.isDirectory()) {
					File subDir = entryFile(saveDirectory, entry.getName());
					if (!subDir.exists()) {
						subDir.mkdirs();
					}
					zin.closeEntry();
					continue;
				}
				FileOutputStream fout = null;
				DataOutputStream dout = null;
				try {
					File myFile = entryFile(saveDirectory, entry.getName());
					File myParent = myFile.getParentFile();
					if (myParent != null && !myParent.exists()) {
						myParent.mkdirs();
					}
					fout = new FileOutputStream(myFile);
					dout = new DataOutputStream(fout);
					byte[] buff = new byte[10 * 1024];
					int len = 0;
					while ((len = zin.read(buff)) != -1) {
						dout.write(buff, 0, len);
					}
					zin.closeEntry();
				} catch (Exception e) {
					return false;
				} finally {
					if (fout != null) {
						try {
							fout.close();
						} catch (Exception e) {
						}
					}
					if (dout != null) {
						try {
							dout.close();
						} catch (Exception e) {
						}
					}
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

/*
 * Checks ZipUtil.unzip in its three forms against archives built in memory and written into a
 * JUnit TemporaryFolder. The forms take an archive path alone, an archive path plus a target
 * directory, or a stream plus a target directory. A good archive must be extracted with its folder
 * and files. Entries that climb out of the target, and paths that are not archive files, must make
 * unzip return false and write nothing outside.
 */
package com.tencent.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

public class ZipUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Names ending in '/' become empty directory entries. Every other entry holds its own name as
	 * bytes, so assertExtracted can compare each file's content with its path; for example,
	 * d/a.txt must contain "d/a.txt".
	 */
	static byte[] zip(String... names) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			for (String n : names) {
				z.putNextEntry(new ZipEntry(n));
				if (!n.endsWith("/")) z.write(n.getBytes());
			}
		}
		return out.toByteArray();
	}

	File file(String name, byte[] data) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	static void assertExtracted(File dir) throws Exception {
		assertTrue(new File(dir, "d").isDirectory());
		assertEquals("d/a.txt", new String(Files.readAllBytes(new File(dir, "d/a.txt").toPath())));
		assertEquals("b.txt", new String(Files.readAllBytes(new File(dir, "b.txt").toPath())));
	}

	@Test
	public void unzipsNextToTheArchiveIntoADirAndFromAStream() throws Exception {
		byte[] z = zip("d/", "d/a.txt", "b.txt");
		// The one-argument form extracts next to the archive, which here is the temporary root
		// itself.
		assertTrue(ZipUtil.unzip(file("z.zip", z).getPath()));
		assertExtracted(tmp.getRoot());
		// x/y does not exist yet, so unzip must create the missing parent directories as well.
		File dir = new File(tmp.getRoot(), "x/y");
		assertTrue(ZipUtil.unzip(file("z.zip", z).getPath(), dir.getPath()));
		assertExtracted(dir);
		dir = new File(tmp.getRoot(), "s");
		assertTrue(ZipUtil.unzip(new ByteArrayInputStream(z), dir.getPath()));
		assertExtracted(dir);
	}

	@Test
	public void refusesEntriesOutsideTheDirAndPathsThatAreNotFiles() throws Exception {
		String dir = new File(tmp.getRoot(), "evil").getPath();
		File evil = new File(tmp.getRoot(), "evil.txt"), up = new File(tmp.getRoot(), "up");
		// ../evil.txt and ../up/ resolve into the temporary root beside dir. Both overloads must
		// refuse both the file form and the directory form.
		assertFalse(ZipUtil.unzip(file("e.zip", zip("../evil.txt")).getPath(), dir));
		assertFalse(ZipUtil.unzip(new ByteArrayInputStream(zip("../evil.txt")), dir));
		assertFalse(ZipUtil.unzip(file("u.zip", zip("../up/")).getPath(), dir));
		assertFalse(ZipUtil.unzip(new ByteArrayInputStream(zip("../up/")), dir));
		assertFalse(evil.exists() || up.exists());

		// A directory, a missing file, and a directory used as the archive must each return false.
		assertFalse(ZipUtil.unzip(tmp.getRoot().getPath()));
		assertFalse(ZipUtil.unzip(tmp.getRoot().getPath() + "/none.zip"));
		assertFalse(ZipUtil.unzip(tmp.getRoot().getPath(), dir));
	}
}

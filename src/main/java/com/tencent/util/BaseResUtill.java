package com.tencent.util;

import android.os.Environment;
import android.os.StatFs;

import com.tencent.main.ActivityMain;

import java.io.File;
import java.util.Vector;

/**
 * Where the game keeps its resources on external storage, and the storage checks made at start.
 */
public class BaseResUtill {
	/** The external storage root. */
	public static String sSdcardPath;
	/** The game's folder under the storage root. */
	public static String sdAppRoot = "/Tencent/texasholdem";

	public static void initStaticData() {
		// This must run before isSpaceSurfficient, which builds its StatFs from sSdcardPath.
		sSdcardPath = Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isSdPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** True when the storage has at least ActivityMain.MINISIZE_SDCardSpace bytes free. */
	public static boolean isSpaceSurfficient() {
		StatFs statFs = new StatFs(sSdcardPath);
		// Both factors are long, so large storage cannot overflow the product.
		return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() >= ActivityMain.MINISIZE_SDCardSpace;
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public static void deleteAllFile(Vector<String> fileList) {
		for (String path : fileList) {
			// The result of delete is not checked. A missing or undeletable file is passed over
			// and the loop goes on.
			new File(path).delete();
		}
	}
}

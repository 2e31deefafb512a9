/*
 * Keeps the guest identity in small text files under the external storage root in Game/<package
 * name>: quuid1 holds the device id, quuid2 the guest id, quuid3 the access token and quuid4 a
 * random offset, plus a marker file whose name and content are the warning text. Each writer
 * creates the folders and overwrites its file with a newline followed by the value. Each reader
 * joins the file's lines, so the leading newline vanishes and a missing file reads as "".
 * CreateQuickUserIDByDeviceInfo mixes device identifiers with the stored offset into a "G_" id,
 * and writing a fresh offset to quuid4 is what makes that id change.
 */
package com.tencent.msdk.guest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.msdk.WeGame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.UUID;

public class QucikIDUtil
{
    public static final String TAG = "QucikIDUtil";
    /**
     * Resolved once at class load from the external storage root; every path below is built on it.
     */
    public static final String SD_FOLD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Game";
    public static final String FILE_NAME1 = "quuid1";
    public static final String FILE_NAME2 = "quuid2";
    public static final String FILE_NAME3 = "quuid3";
    public static final String FILE_NAME4 = "quuid4";
    public static final String FILE_NAME5 = "DO NOT DELETE OR YOU WILL LOSE THE ACCOUNT!";
    /**
     * Asks the PackageManager about the activity's own package; if the lookup fails it returns "",
     * which getFoldName maps to "temp".
     */
    public static String getPackagerName(){
        Context context = WeGame.getInstance().getActivity();

        String packagerName = "";

        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packagerName = pkgInfo.applicationInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packagerName;
    }

    /**
     * Per-app subfolder name; the "temp" fallback keeps paths from ending in an empty segment.
     */
    private static String getFoldName(){
        String foldName = getPackagerName();
        if(foldName.equals("")){
            foldName = "temp";
        }

        return foldName;
    }

    /**
     * Polynomial hash over the default-charset bytes with base 63, wrapping on long overflow.
     * Bytes are signed, so non-ASCII bytes add negative values. "" returns 0, and "AB" (65, 66)
     * gives 63*65+66 = 4161. A null string throws NullPointerException.
     */
    public static long StringLongHashCode(String string) {
        long h = 0;
        if (h == 0) {
            int off = 0;
            if(string.length()==0){
                return h;
            }

            byte[] val = string.getBytes();
            int len = val.length;

            for (int i = 0; i < len; i++) {
                h = 63*h + val[off++];
            }
        }
        return h;
    }

    /**
     * Builds a device-bound id. "" + value turns a null identifier into "null". The offset comes
     * from quuid4 when that file is present and is random otherwise, and it is written back on
     * each call so later calls repeat it. A non-numeric quuid4 makes parseLong throw
     * NumberFormatException.
     */
    @SuppressLint("DefaultLocale")
    public static String CreateQuickUserIDByDeviceInfo()
    {
        Context context = WeGame.getInstance().getActivity();
        // 获得设备硬件uid
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 得到设备id
        final String tmDevice = "" + tm.getDeviceId();
        // 得到sim卡id
        final String tmSerial = "" + tm.getSimSerialNumber();
        // 得到android id
        final String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Random t = new Random();
        long offset = t.nextLong();

        String temp = getQuickUserId4();

        if(temp!=null && !TextUtils.isEmpty(temp)){
            offset = Long.parseLong(temp);
        }

        SaveQucikUserFile4(Long.toString(offset));

        // msb is the android-id hash plus the offset, wrapping on overflow. For lsb, the serial
        // hash is an int widened with sign extension, so when it is negative the upper 32 bits
        // become all ones whatever the device-id hash.
        long msb = StringLongHashCode(androidId);
        msb += offset;
        long lsb = ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode();

        UUID deviceUuid = new UUID(msb, lsb);
        String un = deviceUuid.toString();
        // UUID text is five hex groups of 8-4-4-4-12. The substrings drop the hyphens and the
        // first two characters of the third group, leaving 30 upper-case hex digits after "G_", 32
        // characters in all.
        String uidId = "G_"+(un.substring(0,8)+un.substring(9,13)+
                un.substring(16,18)+un.substring(19,23)+un.substring(24)).toUpperCase();

        return uidId;
    }

    @SuppressLint("DefaultLocale")
    public static String CreateQucikUserID(){
        Log.d(TAG, "CreateQucikUserID");
        String un = UUID.randomUUID().toString();
        String uidId = "G_"+(un.substring(0,8)+un.substring(9,13)+
                un.substring(16,18)+un.substring(19,23)+un.substring(24)).toUpperCase();

        return uidId;
    }

    /**
     * Writes the marker file, whose content is its own name. The readers here never load it;
     * isFileIsExists checks quuid1 instead.
     */
    public static void SaveQucikUserFile5(){
        File fold = new File(SD_FOLD_PATH);
        // mkdirs creates the Game folder and any parents, so the package folder below needs only
        // mkdir. Both results are ignored; a folder that could not be made surfaces as an
        // IOException when the stream opens, which is only printed.
        if (!fold.exists()){
            fold.mkdirs();
        }

        String foldPath = SD_FOLD_PATH+"/"+QucikIDUtil.getFoldName();
        File dirFold = new File(foldPath);
        if(!dirFold.exists()){
            dirFold.mkdir() ;
        }

        // 创建文件夹后保存文件
        String dirpath = foldPath+"/"+QucikIDUtil.FILE_NAME5;
        File dirFile = new File(dirpath);
        FileOutputStream stream;
        try
        {
            stream = new FileOutputStream(dirFile);
            stream.write(QucikIDUtil.FILE_NAME5.getBytes());
            stream.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Overwrites quuid1 with "\n" followed by id; readTxtFile later drops the newline. A null id
     * throws NullPointerException out of the call.
     */
    public static void SaveQucikUserFile1(String id){
        File fold = new File(SD_FOLD_PATH);
        if (!fold.exists()){
            fold.mkdirs();
        }

        String foldPath = SD_FOLD_PATH+"/"+QucikIDUtil.getFoldName();
        File dirFold = new File(foldPath);
        if(!dirFold.exists()){
            dirFold.mkdir() ;
        }

        // 创建文件夹后保存文件
        String dirpath = foldPath+"/"+QucikIDUtil.FILE_NAME1;
        File dirFile = new File(dirpath);
        FileOutputStream stream;
        try
        {
            stream = new FileOutputStream(dirFile);
            stream.write("\n".getBytes());
            stream.write(id.getBytes());
            stream.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same layout for quuid2, the guest id.
     */
    public static void SaveQucikUserFile2(String id){
        File fold = new File(SD_FOLD_PATH);
        if (!fold.exists()){
            fold.mkdirs();
        }

        String foldPath = SD_FOLD_PATH+"/"+QucikIDUtil.getFoldName();
        File dirFold = new File(foldPath);
        if(!dirFold.exists()){
            dirFold.mkdir() ;
        }

        // 创建文件夹后保存文件
        String dirpath = foldPath+"/"+QucikIDUtil.FILE_NAME2;
        File dirFile = new File(dirpath);
        FileOutputStream stream;
        try
        {
            stream = new FileOutputStream(dirFile);
            stream.write("\n".getBytes());
            stream.write(id.getBytes());
            stream.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same layout for quuid3, the access token.
     */
    public static void SaveQucikUserFile3(String id){
        File fold = new File(SD_FOLD_PATH);
        if (!fold.exists()){
            fold.mkdirs();
        }

        String foldPath = SD_FOLD_PATH+"/"+QucikIDUtil.getFoldName();
        File dirFold = new File(foldPath);
        if(!dirFold.exists()){
            dirFold.mkdir() ;
        }

        // 创建文件夹后保存文件
        String dirpath = foldPath+"/"+QucikIDUtil.FILE_NAME3;
        File dirFile = new File(dirpath);
        FileOutputStream stream;
        try
        {
            stream = new FileOutputStream(dirFile);
            stream.write("\n".getBytes());
            stream.write(id.getBytes());
            stream.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Same layout for quuid4, the offset as decimal text. GuestHelper also writes it after a
     * rejected reply.
     */
    public static void SaveQucikUserFile4(String id){
        File fold = new File(SD_FOLD_PATH);
        if (!fold.exists()){
            fold.mkdirs();
        }

        String foldPath = SD_FOLD_PATH+"/"+QucikIDUtil.getFoldName();
        File dirFold = new File(foldPath);
        if(!dirFold.exists()){
            dirFold.mkdir() ;
        }

        // 创建文件夹后保存文件
        String dirpath = foldPath+"/"+QucikIDUtil.FILE_NAME4;
        File dirFile = new File(dirpath);
        FileOutputStream stream;
        try
        {
            stream = new FileOutputStream(dirFile);
            stream.write("\n".getBytes());
            stream.write(id.getBytes());
            stream.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Readers return "" for a missing or unreadable file, never null.
     */
    public static String getQuickUserId(){
        String filePath = SD_FOLD_PATH+"/"+QucikIDUtil.getFoldName()+"/"+QucikIDUtil.FILE_NAME1;
        String rv = readTxtFile(filePath);

        return rv;
    }

    public static String getQuickUserId2(){
        String filePath = SD_FOLD_PATH+"/"+QucikIDUtil.getFoldName()+"/"+QucikIDUtil.FILE_NAME2;
        String rv = readTxtFile(filePath);

        return rv;
    }

    public static String getQuickUserId3(){
        String filePath = SD_FOLD_PATH+"/"+QucikIDUtil.getFoldName()+"/"+QucikIDUtil.FILE_NAME3;
        String rv = readTxtFile(filePath);
        return rv;
    }

    public static String getQuickUserId4(){
        String filePath = SD_FOLD_PATH+"/"+QucikIDUtil.getFoldName()+"/"+QucikIDUtil.FILE_NAME4;
        String rv = readTxtFile(filePath);
        return rv;
    }

    /**
     * Removes quuid1..3 only. quuid4 and the marker stay, so a later rebuilt id keeps the same
     * offset.
     */
    public static void deleteQucikUserFile(){
        String filePath = SD_FOLD_PATH+"/"+QucikIDUtil.getFoldName()+"/"+QucikIDUtil.FILE_NAME1;
        File dirFile = new File(filePath);
        deleteFile(dirFile);

        filePath = SD_FOLD_PATH+"/"+QucikIDUtil.getFoldName()+"/"+QucikIDUtil.FILE_NAME2;
        dirFile = new File(filePath);
        deleteFile(dirFile);

        filePath = SD_FOLD_PATH+"/"+QucikIDUtil.getFoldName()+"/"+QucikIDUtil.FILE_NAME3;
        dirFile = new File(filePath);
        deleteFile(dirFile);
    }

    /**
     * True only when the package folder exists and quuid1 reads non-empty; a file holding only the
     * leading newline counts as absent.
     */
    public static boolean isFileIsExists(){
        boolean isFileIsExists = false;
        String foldPath = SD_FOLD_PATH+"/"+QucikIDUtil.getFoldName();
        try {
            File dirFold = new File(foldPath);
            if(!dirFold.exists()){
                Log.d(TAG, "isFileIsExists !dirFold.exists() ");
                return isFileIsExists;
            }
        } catch (Exception e) {
            return isFileIsExists;
        }

        String filePath = SD_FOLD_PATH+"/"+QucikIDUtil.getFoldName()+"/"+QucikIDUtil.FILE_NAME1;
        String rv = readTxtFile(filePath);

        if(!rv.equals("")){
            isFileIsExists = true;
        }else{
            isFileIsExists = false;
        }

        return isFileIsExists;
    }

    /**
     * Deletes only regular files; directories and missing paths are left alone.
     */
    public static void deleteFile(File file) {
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Joins lines with no separator, so "\nG_ABC" reads as "G_ABC". A directory or a missing file
     * logs and yields "". An IOException during the read keeps whatever was read so far.
     */
    public static String readTxtFile(String strFilePath)
    {
        String path = strFilePath;
        String content = ""; //文件内容字符串
        //打开文件
        File file = new File(path);
        //如果path是传递过来的参数，可以做一个非目录的判断
        if (file.isDirectory())
        {
            Log.d(TAG, "The File doesn't not exist.");
        }
        else
        {
            try {
                InputStream instream = new FileInputStream(file);
                if (instream != null)
                {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    //分行读取
                    while (( line = buffreader.readLine()) != null) {
                        content += line;
                    }
                    instream.close();
                }
            }
            catch (FileNotFoundException e)
            {
                Log.d(TAG, "The File doesn't not exist.");
            }
            catch (IOException e)
            {
                Log.d(TAG, e.getMessage());
            }
        }
        return content;
    }
}

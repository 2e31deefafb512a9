/*
 * Copies resource files from the APK assets into a directory on external storage, reports progress
 * to a dialog and to the native layer, and hands stale files to BaseResUtill.deleteAllFile.
 * startCopyRes posts a create message. handleMessage then shows an optional ProgressDialog and
 * starts one worker thread, which runs the Script-only copy or the full copy depending on the
 * constructor flag. The worker goes through copyAssetDirToSdCard and copyFile, which update the
 * counter fields and post update messages back to this handler. A final close message dismisses
 * the dialog and clears the started flag.
 */
package com.tencent.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.gles.GLThread;
import com.tencent.jni.JNIInterface;
import com.tencent.util.BaseResUtill;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Vector;

public class ResHandler extends Handler{
	
	/**
	 * Message codes: create comes from startCopyRes, update from copyFile on the worker thread,
	 * and close from the worker once copying ends.
	 */
	private final static int WHAT_Progress_Create=1;
	private final static int WHAT_Progress_Update=2;
	private final static int WHAT_Progress_Close_Copy=3;
	
	private Activity activity;
	/**
	 * Reused by every copyFile call, so copies must not run on two threads at once; the started
	 * flag in handleMessage keeps to a single worker.
	 */
	private byte[] buffer = new byte[32768];
	private int listTime =0;
	private int copyTime =0;
	private int fileCounter=0;
	/**
	 * Starts at 1 so the percent division has a nonzero divisor even before getFileCount sets it.
	 */
	private int totalFileCount=1;
	private int percent=0;

	private boolean mHasReadFromAssets;
	
	private static final String str_cn_res_init="正在努力搬运资源...";
	private static final String str_cn_btn_ok="确定";
	private static final String str_cn_sdcard_error_status="请检查SD卡是否正常， 如果多次重新运行还是出错，建议您重启一下手机。 ";

	private ProgressDialog mProgressDialog;
	/**
	 * Set when a worker starts and cleared by the close message; while set, further create
	 * messages only report in-progress.
	 */
	private boolean mHasResCopyStarted=false;
	
	public ResHandler(Activity act,boolean hasReadFromAssets){
		activity=act;
		mHasReadFromAssets=hasReadFromAssets;
	}
	/**
	 * Returns null when listing throws IOException, and adds the elapsed milliseconds to listTime.
	 */
	public String[] listAssetFiles(String rsName) {
		String[] fileNames = null;
		try {
			long ct11 = System.currentTimeMillis();
			fileNames = activity.getAssets().list(rsName);
			
			
			long ct22 = System.currentTimeMillis();
			listTime = (int) (listTime + (ct22 - ct11));

			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return fileNames;
	}

	/**
	 * An entry is first tried as a file; when copyFile returns false, for example because a
	 * directory cannot be opened as an asset, the entry is recursed into as a directory. Entries
	 * are visited in reverse listing order.
	 */
	public void copyAssetDirToSdCard(String root, String dst,
			Vector<String> removeList) {
		String[] fileNames = listAssetFiles(root);
		if (null != fileNames) {
			for (int i = fileNames.length - 1; i >= 0; i--) {
				String fileName = root + "/" + fileNames[i];
				String dstFile = dst + "/" + fileNames[i];
				if (!copyFile(fileName, dstFile, removeList)) {
					copyAssetDirToSdCard(fileName, dstFile, removeList);
				}
			}
		}
	}

	/**
	 * Returns true only after a complete copy and progress update. If opening the asset throws,
	 * the outer catch returns false before removeList is touched, which is what lets directories
	 * fall through to recursion.
	 */
	public boolean copyFile(String name, String dstFile,
			Vector<String> removeList) {
		InputStream inputStream = null;
		FileOutputStream fos = null;
		OutputStream outputStream = null;
		boolean done = false;
		try {
			int bytesum = 0;
			long ct1 = System.currentTimeMillis();
			inputStream = activity.getAssets().open(name);
			if (null != inputStream) {
				File file = new File(dstFile);
				boolean exists=file.exists();
				if (!exists) {
					if (file.getParentFile() != null
							&& !file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					
					try {
						file.createNewFile();
					} catch (Exception e) {
						e.getStackTrace();
					}

				}
				// Whatever path stays in removeList after the copy is deleted as stale. A path that is
				// written here is spared, even when its write fails.
				removeList.remove(dstFile);
				try {
					fos = new FileOutputStream(file);
					outputStream = new BufferedOutputStream(fos);
					int byteread =0;
					while ((byteread = inputStream.read(buffer)) != -1) {
						bytesum += byteread;
						outputStream.write(buffer, 0, byteread);
					}
					// The last bytes are written here, so a full card fails inside this try.
					outputStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
					showSdcardErrorDialog();
	                done=false;
					return done;
				}
			}
			long ct2 = System.currentTimeMillis();
			copyTime = (int) (copyTime + (ct2 - ct1));
			
			fileCounter++;
			// Progress is sent for files 1, 6, 11 and so on. For example, with totalFileCount 40
			// and fileCounter 11, percent is 11/40*100, which truncates to 27.
			if(fileCounter%5==1)
			{
				if(totalFileCount==0){
					totalFileCount=1;
				}
				// Caps the ratio at 100%: with fileCounter 23 and totalFileCount 20, realF becomes
				// 20.
				int realF=fileCounter>totalFileCount?totalFileCount:fileCounter;
				percent = (int)(((float)realF/totalFileCount)*100);
				this.sendEmptyMessage(WHAT_Progress_Update);
				// Passes percent to the native side as a 4-byte big-endian int, ByteBuffer's
				// default order.
				byte[] isyncedBytes = ByteBuffer.allocate(4).putInt(percent).array();
				GLThread.ufoGeneralPlatformRequestComplete(JNIInterface.Key_UnzipRes_Percent, isyncedBytes);
			}		
            done=true;
		} catch (Exception e) {
			e.printStackTrace();
            done=false;
		} finally {
			
			// 如果不用的赶快释放
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != fos) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
        return done;
	}
	
	
	/**
	 * Adds the path of every regular file under dir, recursively; a missing dir adds nothing.
	 * copyFile removes entries by string equality, so these paths must be built from the same root
	 * string as the destination paths.
	 */
	public void scanDir(File dir,Vector<String> fileList){
		if(dir.exists()){
			if(dir.isDirectory()){
				File[] files=dir.listFiles();
				if(files!=null&&files.length>0){
					for(int i=0;i<files.length;i++){
						scanDir(files[i], fileList);
					}
				}
			}else{
				fileList.add(dir.getPath());    
			}
		}
	}	
	
	/**
	 * Pads single digits, so 7 gives "(07%)" after the prefix.
	 */
	public String getProgressString(int num){
		StringBuffer sb=new StringBuffer();
		sb.append(str_cn_res_init);
		sb.append("(");
		if(num<10)
			sb.append("0");
		sb.append(num);
		sb.append("%)");
		return sb.toString();
	}
	
	/**
	 * Each level's entries count once, directories included, so the total can exceed the number of
	 * files copied. For "a" holding dir "d" with 3 files, the result is 1 + 3 = 4, and progress
	 * would stop at 3/4 = 75%.
	 */
	public int getFileCount(String rsName){
		int fileCount=0;
		String[] fileList=listAssetFiles(rsName);
		if(fileList!=null){
			fileCount+=fileList.length;
			for(int i=0;i<fileList.length;i++){
				String path=rsName+"/"+fileList[i];
				// names without a dot are treated as directories
				if(!path.contains(".")){
					fileCount+=getFileCount(path);
				}
			}
		}
		return fileCount;
	}

	/**
	 * Copies only the Script directory. Every file found under qqTexas outside that directory
	 * stays in fileList and is passed to deleteAllFile.
	 */
	public void copyConfigToSDCard(){
		try{
			String appRootDir=BaseResUtill.sSdcardPath+BaseResUtill.sdAppRoot;
		    long ct1 = System.currentTimeMillis();
			Vector<String> fileList=new Vector<String>();
		    scanDir(new File(appRootDir+"/qqTexas"),fileList);		        
		    long ct2 = System.currentTimeMillis();
		    
		    
		    System.out.println("scan All old Files. cost:"+(ct2-ct1)+" fileList:"+fileList.size()+" dir:"+appRootDir);

			String path="res/qqTexas/ScreenSize.1136x640/Script";
			
			// The total must be set before the counters are reset and the copy starts, since
			// copyFile reads it to compute percent.
			totalFileCount=getFileCount(path);		    
		    copyTime=0;
		    listTime=0;
		    fileCounter=0;
		    
		    copyAssetDirToSdCard(path,appRootDir+"/qqTexas/ScreenSize.1136x640/Script",fileList);
			
		    long ct3 = System.currentTimeMillis();

		    System.out.println("CopyConfigToSDCard. cost:"+((ct3-ct2))+" timeCount:"+copyTime+" AssetlistTime:"
		            +listTime+" removeList:"+fileList.size());

		    // copyFile catches its own exceptions, so the catch below handles failures from
		    // scanning, counting or deletion.
		    if(fileList.size()>0){
		    	BaseResUtill.deleteAllFile(fileList);
		    }
			
		}catch (Exception exception){
			exception.printStackTrace();
			showSdcardErrorDialog();
		}
	}
	/**
	 * Scans the whole app root, so any file there that has no matching asset under "res" is passed
	 * to deleteAllFile.
	 */
	public void copyAllResToSDCard(){
		try{
		    
			String appRootDir=BaseResUtill.sSdcardPath+BaseResUtill.sdAppRoot;
			System.out.println("appRootDir="+appRootDir);
		    long ct1 = System.currentTimeMillis();
			Vector<String> fileList=new Vector<String>();
		    scanDir(new File(appRootDir),fileList);		        
		    long ct2 = System.currentTimeMillis();
		    
		    
		    System.out.println("scan All old Files. cost:"+(ct2-ct1)+" fileList:"+fileList.size()+" dir:"+appRootDir);

			String path="res";
			
			 totalFileCount=getFileCount(path);		    
		    copyTime=0;
		    listTime=0;
		    fileCounter=0;
		    // The "res" prefix is dropped on the destination side: asset res/x/y.png goes to
		    // appRootDir/x/y.png.
		    copyAssetDirToSdCard(path, appRootDir,fileList);
			
		    long ct3 = System.currentTimeMillis();

		    System.out.println("CopyAllResToSDCard. cost:"+((ct3-ct2))+" timeCount:"+copyTime+" AssetlistTime:"
		            +listTime+" removeList:"+fileList.size());

		    if(fileList.size()>0){
		    	BaseResUtill.deleteAllFile(fileList);
		    }
			
		}catch (Exception exception){
			exception.printStackTrace();
			showSdcardErrorDialog();
		}
	}

	// shows the SD card error on the main thread; confirming it ends the process
	private void showSdcardErrorDialog() {
		// Posts to the main looper because copyFile calls this from the worker thread, and the
		// dialog must be built on the UI thread.
		new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(str_cn_sdcard_error_status).setPositiveButton(str_cn_btn_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).create();
					dialog.show();
				}
			}
		}.sendEmptyMessage(1);
	}
	
	public void handleMessage(Message msg) {
        if(msg.what==WHAT_Progress_Create)
        {
        	Log.i("ResHandle", "[handleMessage]");

        	Bundle bundle=msg.getData();
        	boolean bNeedForceCopy=bundle.getBoolean("forceCopy");
        	boolean bShouldShowProgress=bundle.getBoolean("shouldShowProgress");
			// A second create while a copy runs starts no new thread and just tells the native
			// side the copy is in progress.
			if(!mHasResCopyStarted){
				mHasResCopyStarted=true;
				if(bShouldShowProgress){
			        mProgressDialog =
			                ProgressDialog.show(activity, null, getProgressString(0));
				}else{
					mProgressDialog=null;
				}
				new Thread(){
					public void run() {
				        if(mHasReadFromAssets){
				    		copyConfigToSDCard();
				        }else{
				    		copyAllResToSDCard();
				        }
				        // The close message is queued before the finish notice, so the dialog is
				        // dismissed and the flag cleared independently of the native callback.
				        ResHandler.this.sendEmptyMessage(WHAT_Progress_Close_Copy);	         

						GLThread.ufoGeneralPlatformRequestComplete(JNIInterface.Key_UnzipRes_Finish, null);

				
					};
				}.start();
			}else{
				GLThread.ufoGeneralPlatformRequestComplete(JNIInterface.Key_UnzipRes_InProgress, null);

			}
        }
        else if(msg.what==WHAT_Progress_Close_Copy)
        {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog=null;
            }
            // Clearing the flag lets a later startCopyRes run a full copy again.
            mHasResCopyStarted=false;
        }       
        else if(msg.what==WHAT_Progress_Update){
        	 // percent is written by the worker thread in copyFile and read here on this handler's
        	 // looper.
        	 if (mProgressDialog != null) {
                 mProgressDialog.setMessage(getProgressString(percent));
             }
        }
    }
	/**
	 * Posts rather than calling handleMessage directly, so dialog creation and the started flag
	 * are handled on this handler's looper whatever thread calls this.
	 */
	public void startCopyRes(boolean bShouldShowProgress,boolean bForceCopy)
	{
    	Log.i("ResHandle", "[startCopyRes] shouldShowProgress="+bShouldShowProgress
    			+",forceCopy="+bForceCopy);

    	Bundle data=new Bundle();
    	data.putBoolean("shouldShowProgress", bShouldShowProgress);
    	data.putBoolean("forceCopy", bForceCopy);
    	    	
    	Message msg=new Message();
        msg.what=WHAT_Progress_Create;
        msg.setData(data);
        this.sendMessage(msg);
	}

	public void exception() {}
}

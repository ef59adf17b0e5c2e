/*
 * Started with a zip path and a target folder in its intent extras, the service unzips on a worker
 * thread. When unzipping reports 0, it deletes the zip and replaces the old text file in the image
 * folder with the new one: it deletes the old file, then renames the new one onto its path. Each
 * start request runs its own thread and stops only its own start id.
 */
package com.EvsaRia.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.EvsaRia.utils.Apkutils;
import com.EvsaRia.utils.FileUtils;

import java.io.File;

/**
 * 后台服务 
 * 解压文件 
 * 重新命名
 */
public class upZipFileService extends Service {
	private FileUtils fileUtils=new FileUtils();
	private String path;                       
	private String folderPath;	
	private File zipFile;
	public upZipFileService() {
	}
	@Override
	public void onDestroy() {
		super.onDestroy(); 
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null; 
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		try{
		    path = intent.getStringExtra("path");
			folderPath =intent.getStringExtra("folderPath");			
	 	}catch(Exception e){}	
		
		try {
			zipFile = new File(path);
		}catch(Exception e){}
	   
		Log.i("upZipFileService", zipFile+"=="+folderPath);
		// The fields are overwritten by every start request, so their values are copied into final
		// locals first; a later start cannot change what this thread unzips or deletes.
		final String zipPath = path, folder = folderPath;
		final File zip = zipFile;
		// 在后台线程解压，完成后停止服务
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays -1 if unZipFile throws, so a failed unzip skips the delete and rename
				// below.
				int state=-1;
				//解压文件
				try {
					state=FileUtils.unZipFile(zipPath,folder);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(state==0){
					//删除旧文件与重命名
					FileUtils.deleteFile(zip);
					File file_old=new File(FileUtils.SDCardRoot + 
							File.separator + Apkutils.Image + Apkutils.oldTxt);
					File file=new File(FileUtils.SDCardRoot + 
							File.separator + Apkutils.Image + Apkutils.newTxt);
					
					// The swap runs only when both text files exist, and the rename only after the
					// old file was deleted.
					if(FileUtils.isFileExist(Apkutils.oldTxt, Apkutils.Image) &&
							FileUtils.isFileExist(Apkutils.newTxt, Apkutils.Image)){
						//原文件、新文件存在时
						
						if(FileUtils.deleteFile(file_old)){
							//删除旧文件
							synchronized (upZipFileService.this) {
								// Locks on the service instance so two worker threads from
								// overlapping starts never rename at the same moment.
								if (!file.renameTo(file_old)){
									//重命名
									Log.e("renameTo", file+"renameTo "+file_old+" failed");
								}
							}
						}
					}
					
	
				}
				// stopSelf with a start id stops the service only if that id is the latest start
				// request, so a newer request still unzipping keeps it running.
				stopSelf(startId);
			}
		}).start();
		
		return super.onStartCommand(intent, flags, startId);
	}
}

/*
 * Caches decoded bitmaps under integer keys through soft references, so the garbage collector can
 * reclaim them under memory pressure and a later lookup reloads the image from storage. Cleared
 * references arrive on a shared queue, and their entries are purged before each insert and in
 * clearCache.
 */
package com.EvsaRia.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache {
	
	Hashtable bitmapRefs;
	ReferenceQueue referenceQueue;
	static BitmapCache cache;
	/**
	 * Each reference remembers its key, so its entry can be removed from the table once the bitmap
	 * is collected.
	 */
	class BitmapRef extends SoftReference
	{
		Integer _key;
		  
		public BitmapRef(Bitmap bmp,ReferenceQueue referenceQueue,int key)
		{
			super(bmp, referenceQueue);
			_key = key;
		}
	}
	
	public BitmapCache()
	{
		bitmapRefs = new Hashtable();//实例线程安全的HashMap
		referenceQueue = new ReferenceQueue();//被回收的软引用会进入此队列
	}
	//返回唯一的自身的实例
	public static BitmapCache getInstance()
	{
		if (cache ==null)
		{
			cache = new BitmapCache();
		}
		return cache;
	}
	
	void addCacheBitmap(Bitmap bmp,Integer key)
	{
		cleanCache();
		BitmapRef ref = new BitmapRef(bmp,referenceQueue,key);
		bitmapRefs.put(key,ref);
	}
	
	public Bitmap getBitmap(String filename,int key,int requiredSize,Context mContext)
	{
		Bitmap bitmap = null;
		// The key alone identifies an entry: a hit returns the cached bitmap even if filename
		// differs. A miss or a collected reference reloads the file at requiredSize, and the
		// result is cached only if it is non-null.
		if (bitmapRefs.containsKey(key)) {
			bitmap = (Bitmap) ((BitmapRef)bitmapRefs.get(key)).get();
		}
		if (bitmap ==null)
		{
			bitmap = Apkutils.fitSizeImg(FileUtils.getSDPATH() + Apkutils.Imagepath + filename,requiredSize);
			if (bitmap!=null)
			{
				addCacheBitmap(bitmap,key);
			}
		}
		return bitmap;
	}
	
	void cleanCache()
	{
		BitmapRef btmpref = null;
		while ((btmpref = (BitmapRef)referenceQueue.poll())!=null) {
			bitmapRefs.remove(btmpref._key);
		}
	}
	
	public void clearCache()
	{
		cleanCache();
		bitmapRefs.clear();
		System.gc();
		System.runFinalization();
	}
}

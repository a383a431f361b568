/*
 * Static helpers for copying and deleting files and folders, for extension-based typing and icon
 * lookup, for size formatting and for trimming storage paths. isImageFile and getMimeType both
 * build on getFileExtension, and getFileIcon uses getMimeType to find a viewing app.
 * copyDatabaseFile and copyFolder both end in copyFile.
 */
package com.briderio.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

public final class AndroidFileUtility {

	/**
	 * Copies until the input ends, then closes both buffered wrappers and, with them, the streams
	 * passed in, so callers cannot reuse either stream.
	 */
	public static void copyFile(InputStream in, FileOutputStream out ) throws IOException {
		BufferedInputStream inBuf = null;
		BufferedOutputStream outBuf = null;
		
		// Transfer bytes from in to out
		try {
			inBuf = new BufferedInputStream(in);
			outBuf = new BufferedOutputStream(out);
			byte[] buf = new byte[4096];	
			int len;
			while ((len = inBuf.read(buf,0,4096)) != -1) {
				outBuf.write(buf, 0, len);
			}
		} finally {
			if(inBuf != null)
				inBuf.close();
			if(outBuf != null)
				outBuf.close();
		}
	}
	/**
	 * When the target is missing, an empty database of that name is first created and closed
	 * through the context. The stream's bytes then overwrite the file.
	 */
	public static void copyDatabaseFile(Context context,InputStream in,File dstFile) throws IOException {
		SQLiteDatabase db;
		if(!dstFile.exists()) {
			db = context.openOrCreateDatabase(dstFile.getName(),Context.MODE_PRIVATE,null);
			
			db.close();
		}
		FileOutputStream out = new FileOutputStream(dstFile);
		AndroidFileUtility.copyFile(in, out);
	}
	
	public static boolean isSDCardMounted() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);		
	}
	/**
	 * Deletes children depth first, since File.delete fails on a non-empty folder. The result
	 * reflects only the final delete of dir itself.
	 */
	public static boolean deleteDirectory(File dir) {
		if(dir.exists()) {
			File[] files = dir.listFiles();
			// listFiles returns null for an unreadable folder; then only dir.delete() is tried.
			if(files == null)
				files = new File[0];
			for(File file : files) {
				if(file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		return dir.delete();
	}
	/**
	 * The extension is lowercased before the platform lookup, but the fallback list tests the
	 * name's ending as written. A name with no extension, or with an unknown one, gives an empty
	 * string.
	 */
	public static String getMimeType(String filename) {
		String ext = getFileExtension(filename);
		
		if(ext.length() == 0)
			return "";
		
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String type = mime.getMimeTypeFromExtension(ext);
		
		if(type == null) {
			//Some fall back mechanism.
			if(filename.endsWith(".apk")) {
				type = "application/vnd.android.package-archive";
			} else if (filename.endsWith(".png")) {
				type = "image/png";
			} else if (filename.endsWith(".jpg")) {
				type = "image/jpg";
			} else if (filename.endsWith(".gif")) {
				type = "image/gif";
			} else if (filename.endsWith(".jpeg")) {
				type = "image/jpeg";
			} else if (filename.endsWith(".bmp")) {
				type = "image/bmp";
			} else if (filename.endsWith(".txt")) {
				type = "text/plain";
			} else if (filename.endsWith(".csv")) {
				type = "text/csv";
			} else if (filename.endsWith(".xml")) {
				type = "text/xml";
			} else {
				type = "";
			}			
		} 
		return type;
	}
	public static Drawable getFileIcon(PackageManager pm,String filename) {
		Drawable drawable = null;
		Intent intent = new Intent(Intent.ACTION_VIEW);
				
		intent.setDataAndType(Uri.fromFile(new File(filename)),getMimeType(filename));
		
		// Of the activities that can view the file, the icon of the last one listed is used. If
		// none can, the result is null.
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(list != null && list.size() > 0)
			drawable = list.get(list.size() - 1).loadIcon(pm);
		return drawable;
	}
	
	private static final String imageExts = "png;jpg;bmp;jpeg;gif";  
	
	public static boolean isImageFile(String filename) {
		String ext = getFileExtension(filename);
		// The extension must be a whole entry of the list, so "pn" or "g" is no image.
		return (ext.length() > 0 && (";" + imageExts + ";").contains(";" + ext + ";"));
	}
		
	/**
	 * Removes every sub1 followed by a slash, then every slash followed by sub2. For example,
	 * a/b/c with a and c gives b.
	 */
	public static String extractPath(String str,String sub1,String sub2) {
	    if(str == null)
	    	return "";
	    StringBuilder sb = new StringBuilder();
	    sb.append(sub1);
	    sb.append('/');
	    str = str.replace(sb.toString(), "");
	    sb = new StringBuilder();
	    sb.append('/');
	    sb.append(sub2);
	    
	    return str.replace(sb.toString(), "");
	}
	/**
	 * Only storages after the first in StorageUtils' list are tried, and the first whose path
	 * starts str is used. With path /mnt/ext, str /mnt/ext/Pics/x.png and last x.png, the prefix
	 * is removed to give Pics/x.png, then /x.png is removed to give Pics. A file directly under
	 * the storage root gives an empty string.
	 */
	public static String extractExternalPath(String str,String last) {
	    if(str == null)
	    	return "";
	    List<StorageUtils.StorageInfo> storages = StorageUtils.getStorageList();
	    if(storages.size() <= 1)
	    	return "";
	    for(int i = 1;i < storages.size();i++) {
	    	if(str.startsWith(storages.get(i).path)) {
	    		str = str.replace(storages.get(i).path + '/', "");
	    		if(str.lastIndexOf('/') != -1)
	    			str = str.replace('/' + last, "");
	    		else
	    			str = "";
	    		return str;
	    	}
	    }
	    return "";
	}  
	 
	public static String getValidFilename(String filename) {
		// Strips the characters ! > < / ? | : * and the double quote. The backslash is then
		// removed as a plain string.
		filename = filename.replaceAll("[!></?|:*\"]", "");
		return filename.replace("\\", "");
	}
	
	public static String getFileExtension(String filename) {
		String ext;
		int index = filename.lastIndexOf('.');
		// index > 0 skips a leading dot, so .nomedia has no extension. a.tar.gz gives gz, and a
		// trailing dot gives an empty string.
		if(index > 0) {
			ext = filename.substring(index + 1).toLowerCase();
		} else {
			ext = "";
		}
		return ext;
	}
	public static Drawable getApkIcon(PackageManager pm,String filename) {
		Drawable drawable = null;
		PackageInfo info = pm.getPackageArchiveInfo(filename,0);
		
		try {
			if(info != null) {
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					// Pointing both source dirs at the archive lets loadIcon read resources from
					// that file. A NullPointerException leaves the result null.
					info.applicationInfo.sourceDir = filename;
					info.applicationInfo.publicSourceDir = filename;
				}
				drawable = info.applicationInfo.loadIcon(pm);
			}
		} catch(NullPointerException ex) {
			
		}
	    return drawable;
	}
	public static String formatByteSize(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
	    // Worked value: 1536 with si false has exp = floor(log 1536 / log 1024) = 1, so the prefix
	    // is Ki and the result is 1.5 KiB. 1500000 with si true has exp 2 and gives 1.5 MB. Values
	    // under one unit print as plain bytes.
	    if (bytes < unit) return bytes + " B";
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    return String.format("%s %sB", new DecimalFormat("#,##0.#").format(bytes / Math.pow(unit, exp)), pre);
	}
	
	/**
	 * Copies a folder tree recursively, creating missing target folders. Returns false when a
	 * folder cannot be created at any depth. A srcDir that is not a folder copies nothing and
	 * returns true.
	 */
	public static boolean copyFolder(File srcDir,File destDir) throws IOException {
		
		if(srcDir.isDirectory()) {
			if(!destDir.exists()) {
				if(!destDir.mkdir())
					return false;
			}
			String[] files = srcDir.list();
			for(String filename : files) {
				//Src file
				File srcFile = new File(srcDir,filename);
				//destFile
				File destFile = new File(destDir,filename);
				
				if(srcFile.isDirectory()) {
					if(!copyFolder(srcFile,destFile)) {
						return false;
					}
				} else {
					// The input is closed even when the destination cannot be opened.
					try (FileInputStream in = new FileInputStream(srcFile)) {
						copyFile(in, new FileOutputStream(destFile));
					}
				}
			}
		}
		return true;
	}
}

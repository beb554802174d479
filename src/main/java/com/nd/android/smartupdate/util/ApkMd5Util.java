/*
 * Computes the MD5 of an installed package's APK file as a lowercase hex string. getApkMd5
 * resolves the package to its sourceDir through PackageManager, then computeMd5 streams that file
 * through MessageDigest in 1024-byte chunks. The result is null for a package that is not
 * installed, a path that is not a regular file, or any read or digest error.
 */
package com.nd.android.smartupdate.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class ApkMd5Util
{
	public static String getApkMd5(Context context,String pkgName)
	{
		try
		{	
			PackageManager pkgManager = context.getPackageManager();
			// A package that is not installed throws NameNotFoundException here, which is caught
			// and turned into a null return.
			ApplicationInfo appInfo = pkgManager.getApplicationInfo(pkgName, 0);
			if(appInfo == null)
			{
				return null;
			}
			File apkFile = new File(appInfo.sourceDir);
			return computeMd5(apkFile.getAbsolutePath());
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	private static String computeMd5(String path)
	{
		File file = new File(path);
		// A missing path or a directory returns null before any stream is opened.
		if(file.isFile() == false)
		{
			return null;
		}
		
        MessageDigest algorithm = null;  
        InputStream is = null;  
        byte[] buffer = new byte[1024];  
        int read = 0;  
        try 
        {  
            algorithm = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);  
            // Only the bytes actually read are fed to the digest, so a short final chunk does not
            // hash stale buffer contents.
            while ((read = is.read(buffer, 0, 1024)) != -1) 
            {
                algorithm.update(buffer, 0, read);  
            }  
            // On a read failure the catch closes the stream and returns null.
            is.close();  
        } 
        catch (Exception e) 
        {  
            e.printStackTrace();  
            try { if (is != null) is.close(); } catch (Exception ignored) { }
            return null;
        }  
        // Signum 1 keeps the digest positive; %032x keeps its leading zeros, 32 hex characters.
        BigInteger md5Int = new BigInteger(1, algorithm.digest());  
        return String.format("%032x", md5Int);  
	}
}

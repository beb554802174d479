/*
 * Writes debug messages to the Android log only when the level has been set to DEBUG or the file
 * 91Update.properties exists on mounted external storage. That file is checked once, when the
 * class loads, and it turns on forceLog, which overrides the level. The one-argument d uses the
 * fixed tag "91UPDATE".
 */
package com.nd.android.smartupdate.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Debug logging that is off by default (LOG_LEVEL NO_LOG is above DEBUG).
 */
public class LogUtil
{

    public static final int DEBUG = 0;
    public static final int NO_LOG = 1;

    private static int LOG_LEVEL = NO_LOG;

    private static boolean forceLog = false;

    /**
     * Runs once per process, so creating the file later has no effect until a restart; any
     * exception leaves forceLog false.
     */
    static
    {
        try
        {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState()))
            {
                String path = Environment.getExternalStorageDirectory()
                        + File.separator + "91Update.properties";
                File file = new File(path);
                if (file.exists())
                {
                    forceLog = true;
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    public static void setLogLevel(int level)
    {
        LOG_LEVEL = level;
    }

    public static void d(String tag, String msg)
    {
        // Any level above DEBUG suppresses output unless forceLog is set.
        if (!forceLog && (LOG_LEVEL > DEBUG))
        {
            return;
        }

        Log.d(tag, msg);
        return;
    }

    public static void d(String msg)
    {
        if (!forceLog && (LOG_LEVEL > DEBUG))
        {
            return;
        }

        Log.d("91UPDATE", msg);
        return;
    }

}

/*
 * Static helpers for app and device identity: version info, a user-agent string, MD5 hex hashing
 * and a persistent device id. getDeviceId is the entry point for the id. It checks preferences
 * first, then a file under an Android/data directory, and otherwise derives a new value from
 * ANDROID_ID or a random UUID, hashes it with md5 and stores it in both places. md5 relies on
 * bytesToHex to turn the 16 digest bytes into 32 hex characters. Most failures are printed and
 * turned into defaults such as "", 0, null or false instead of being thrown.
 */
package com.elrebex.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import app.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

public class AppUtils
{
    /**
     * 将字节数组换成16进制字符串
     * @param bytes
     * @return
     */
    public static String bytesToHex(byte[]bytes, boolean isUpperCase)
    {
        StringBuffer md5str= new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        int digital;
        // Each byte becomes exactly two hex digits: negative values move into 0..255 by adding
        // 256, and values below 16 get a leading zero, e.g. -1 becomes 255 and then "ff", while 10
        // becomes "0a".
        for (int i= 0; i < bytes.length; i++)
        {
            digital= bytes[i];
            if (digital< 0)
            {
                digital+= 256;
            }
            if (digital< 16)
            {
                md5str.append("0");
            }
            md5str .append(Integer.toHexString(digital));
        }

        // Integer.toHexString already yields lower case, so only the upper-case branch changes the
        // text.
        if(isUpperCase)
        {
            return md5str.toString().toUpperCase();
        }

        return md5str.toString().toLowerCase();
    }

    public static String getAndroidId()
    {
        String androidId = "";
        try
        {
            // Any exception leaves the result as "", and generateDeviceId then falls back to a
            // random UUID.
            androidId = Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * 获取版本号
     * @return
     */
    public static int getVersionCode()
    {
        Context ctx = BaseApplication.getInstance();
        int versionCode = 0;
        try
        {
            // Returns 0 if the package lookup fails.
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 获取版本名
     * @return
     */
    public static String getVersionName()
    {
        String versionName = "";
        Context ctx = BaseApplication.getInstance();
        try
        {
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getDeviceId()
    {
        //判断是否已经生成过设备号
        String deviceiId = PreferenceUtils.getString("PREF_DEVICE_ID", "");
        if(!TextUtils.isEmpty(deviceiId))
        {
            return deviceiId;
        }

        // Only reached when preferences hold nothing; an id still kept in the device file is
        // reused rather than replaced.
        deviceiId = AppUtils.generateDeviceId();
        // Stored even when empty; an empty value is treated as missing by the check above and
        // regenerated on the next call.
        PreferenceUtils.putString("PREF_DEVICE_ID", deviceiId);

        return deviceiId;
    }

    /**
     * 生成设备号
     * @return
     */
    public static String generateDeviceId()
    {
        //如果有存储过，直接返回
        Context appContext = BaseApplication.getInstance().getApplicationContext();
        // A value read from the file is returned unchanged, since it was already hashed when
        // written.
        String deviceId = readDeviceIdFromFile(appContext);
        if(!TextUtils.isEmpty(deviceId))
        {
            return deviceId;
        }

        // 尝试获取ANDROID_ID
        deviceId = AppUtils.getAndroidId();

        if(TextUtils.isEmpty(deviceId))
        {
            // Stripping the dashes leaves 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }

        // md5加密
        deviceId = AppUtils.md5(deviceId, false);

        // 保存文件
        if(!TextUtils.isEmpty(deviceId))
        {
            // md5 returns "" on failure; in that case nothing is written and the caller gets "".
            writeDeviceIdToFile(deviceId, appContext);
        }

        return deviceId;
    }

    /**
     * 获取设备缓存文件
     * @param context
     * @return
     */
    private static File getDeviceFile(Context context)
    {
        String storagePath = "";
        // The file name is the package name plus ".DEVICES", e.g. com.example.app.DEVICES.
        String fileName = BaseApplication.getInstance().getPackageName() + ".DEVICES";

        //获取存储状态
        try
        {
            // If the state lookup throws, storagePath stays "" and the internal files directory is
            // used.
            storagePath = Environment.getExternalStorageState();
        }
        catch (NullPointerException e)
        {
            // nothing
        }

        // 判断存储状态是否可用/sdcard/Android/data
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(storagePath))
        {
            // Uses an Android/data folder at the external storage root when storage is mounted,
            // otherwise the same relative path under the app's private files directory.
            file = new File(Environment.getExternalStorageDirectory(), "Android/data");
        }
        else
        {
            // 内部存储目录
            file = new File(context.getFilesDir(), "Android/data");
        }

        // 判断文件夹是否存在
        if (!file.exists())
        {
            // The mkdirs result is not checked; a failure surfaces later as an IOException in the
            // read or the write.
            file.mkdirs();
        }

        return new File(file, fileName);
    }

    public static String md5(String string, boolean isUpperCase)
    {
        byte[] hash;
        String md5String = "";
        try
        {
            // getBytes() uses the platform default charset, which is UTF-8 on Android; any
            // exception returns "".
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
            md5String = bytesToHex(hash, isUpperCase);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return md5String;
    }

    public static String getUserAgent()
    {
        BaseApplication baseApplication = BaseApplication.getInstance();
        String versionName = getVersionName();
        int versionCode = getVersionCode();
        // Gives a string shaped like Design/2.1(com.example.app;build:21;Brand Model;Android 13),
        // built from the version name, version code, device model and OS version.
        String ua = "Design/" + versionName + "(" + baseApplication.getPackageName() + ";build:" + versionCode + ";" + getDeviceModel() + ";Android " + getOsVersion() + ")";

        return ua;
    }

    public static boolean isAppInForeground(Context context)
    {
        try
        {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Looks at up to 20 tasks and returns true if any has a base activity from this
            // package; any exception, including a missing base activity, gives false.
            List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(20);
            for (ActivityManager.RunningTaskInfo appProcess : appProcesses)
            {
                if (appProcess.baseActivity.getPackageName().equals(context.getPackageName()))
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 从额外存储位置读取DeviceId
     * @param context
     * @return
     */
    private static String readDeviceIdFromFile(Context context)
    {
        File file = getDeviceFile(context);
        StringBuffer stringBuffer = new StringBuffer();
        String str = null;
        try
        {
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            int len = 0;
            try
            {
                // Reads one char at a time until end of stream, so the whole file, including any
                // trailing newline, becomes the id.
                while ((len = bufferedReader.read()) > -1)
                {
                    stringBuffer.append((char)len);
                }
            }
            finally
            {
                bufferedReader.close();
            }
            str = stringBuffer.toString();
        }
        catch (IOException e)
        {
            // A missing file raises FileNotFoundException, an IOException, so the result is null
            // rather than "".
            e.printStackTrace();
        }

        return str;
    }

    /**
     * 保存DeviceId到额外存储位置
     * @param deviceId
     * @param context
     * @return
     */
    private static void writeDeviceIdToFile(String deviceId, Context context)
    {
        File file = getDeviceFile(context);

        try
        {
            // FileOutputStream truncates any earlier id; write errors are only printed.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream,"UTF-8");
            try
            {
                outputStreamWriter.write(deviceId);
            }
            finally
            {
                outputStreamWriter.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 手机型号
     *
     * @return
     */
    public static String getDeviceModel()
    {
        // Brand and model joined by a space, e.g. "Brand Model".
        return Build.BRAND + " " + Build.MODEL;
    }

    /**
     * 安卓版本
     *
     * @return
     */
    public static String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * getUa and getClientInfo return the same string as getUserAgent, and isFreshLaunch returns
     * isAppInForeground.
     */
    public static String getUa() { return getUserAgent(); }

    public static String getClientInfo() { return getUserAgent(); }

    public static boolean isFreshLaunch(Context context) { return isAppInForeground(context); }

    /**
     * Gives upper-case hex, unlike the lower-case md5 used for the device id.
     */
    public static String hash(String string) { return md5(string, true); }
}

/*
 * Collects device and environment facts through the application singleton held in a static field:
 * an uppercased device id, screen width and density, installed version code and active network
 * type. It also decodes &#xHHHH; entities in text and saves a bitmap as a PNG under external
 * storage, then registers it with the media store.
 */
package com.icbc.echannel.http;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.icbc.echannel.application.Constants;
import com.icbc.echannel.application.ICBCApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

/**  
 * 设备对象
 */  
public final class DeviceUtil
{
  /**
   * Read once when the class loads and used by every method.
   */
  private static ICBCApplication appInstance = ICBCApplication.getInstance();

  /**
   * 获取设备标识（IMEI与ANDROID_ID）
   */
  public final static String getDeviceId()
  {
    TelephonyManager telephonyManager = (TelephonyManager) appInstance.getSystemService(Context.TELEPHONY_SERVICE);
    // Joins the telephony device id and the ANDROID_ID setting with a hyphen; the combined text is
    // then trimmed and uppercased below.
    String deviceId = telephonyManager.getDeviceId() + "-" + Secure.getString(appInstance.getContentResolver(), Secure.ANDROID_ID);
    if ("".equals(deviceId))
    {
      UUID uuid = UUID.randomUUID();
      deviceId = uuid.toString();
    }
    // Caps the id at 50 characters, e.g. a 60-character join keeps only its first 50, before
    // uppercasing.
    if (deviceId.length() > 50)
    {
      deviceId = deviceId.substring(0, 50);
    }
    deviceId = deviceId.toUpperCase();
    return deviceId;
  }

  /**
   * 转换16进制字符串
   */
  public static String decodeEntities(String string)
  {
    // 将 &#xHHHH; 形式的实体还原为字符
    StringBuffer stringBuffer = new StringBuffer();
    for (int i = 0; i < string.length(); i++)
    {
      // i < length - 7 keeps i + 8 within the string; only lowercase "x" and exactly four hex
      // digits match, e.g. "&#x0041;" becomes "A".
      if (i < string.length() - 7 && string.substring(i, i + 8).toCharArray()[0] == '&'
          && string.substring(i, i + 8).toCharArray()[1] == '#' && string.substring(i, i + 8).toCharArray()[2] == 'x'
          && string.substring(i, i + 8).toCharArray()[7] == ';')
      {
        // Parses the four characters after &#x as base 16; a non-hex digit there makes parseInt
        // throw, and nothing here catches it.
        stringBuffer.append((char) Integer.parseInt(string.substring(i + 3, i + 7), 16));
        // Adding 7 plus the loop's own increment moves past all 8 characters of the entity.
        i = i + 7;
      }
      else
      {
        stringBuffer.append(string.substring(i, i + 1));
      }
    }
    return stringBuffer.toString();
  }

  /**
   * 保存图片
   */
  public static boolean saveBitmap(Bitmap bitmap)
  {
    boolean saveImageSuccess = false;
    OutputStream outputStream = null;
    try
    {
      String sdcardStr = android.os.Environment.getExternalStorageDirectory().toString();
      File sdcardPath = new File(sdcardStr + Constants.picDirectory);
      if (!sdcardPath.isDirectory())
      {
        sdcardPath.mkdirs();
      }
      // The millisecond timestamp keeps names distinct across saves made at different times.
      File file = new File(sdcardPath, "ICBC_IMG_" + System.currentTimeMillis() + ".png");
      outputStream = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
      outputStream.flush();
      // The stream is closed before the media store entry is built, so lastModified and length
      // read the finished file.
      outputStream.close();

      ContentValues contentValues = new ContentValues(7);
      contentValues.put(ImageColumns.TITLE, file.getName());
      contentValues.put(ImageColumns.DISPLAY_NAME, file.getName());
      contentValues.put(ImageColumns.DATE_TAKEN, file.lastModified());
      contentValues.put(ImageColumns.MIME_TYPE, "image/png");
      contentValues.put(ImageColumns.DATA, file.getAbsolutePath());
      contentValues.put(ImageColumns.SIZE, file.length());
      // 保存图片，一是名称，二是存储路径
      appInstance.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, contentValues);
      // Reached only when the write and the media store insert both finish without an exception;
      // otherwise false is returned.
      saveImageSuccess = true;
    }
    catch (Exception ex)
    {
      try
      {
        // If the failure came before the stream was opened, outputStream is still null and this
        // close throws too; the inner catch swallows either case.
        outputStream.close();
      }
      catch (Exception closeEx)
      {
      }
    }
    return saveImageSuccess;
  }

  /**
   * 获取屏幕宽度
   */
  public final static int getScreenWidth()
  {
    DisplayMetrics displayMetrics = appInstance.getResources().getDisplayMetrics();
    int screenWidth = displayMetrics.widthPixels;
    return screenWidth;
  }

  /**
   * 获取屏幕像素密度
   */
  public final static float getScreenDensity()
  {
    DisplayMetrics displayMetrics = appInstance.getResources().getDisplayMetrics();
    int screenDensity = displayMetrics.densityDpi;
    // The integer dots-per-inch value, e.g. 480, is widened to a float, so the result has no
    // fractional part.
    return screenDensity;
  }

  /**
   * 获取已安装程序的版本号（versionCode）
   */
  public static int getVersionCode()
  {
    try
    {
      return appInstance.getPackageManager().getPackageInfo(appInstance.getPackageName(), 0).versionCode;
    }
    catch (PackageManager.NameNotFoundException ex)
    {
      // Falls back to 1000 when the package manager cannot find this app's own package.
      return 1000;
    }
  }

  /**
   * 获取程序版本号
   */
  public static String getVersion()
  {
    return "1.0.0.0";
  }

  /**
   * 获取网络类型
   */
  public static String[] getNetworkType()
  {
    // Both slots stay null when there is no active network or when it is neither Wi-Fi nor mobile.
    String[] value = new String[2];
    ConnectivityManager connectivityManager = (ConnectivityManager) appInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo == null)
    {// 当前无可用网络
      return value;
    }
    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
    {
      NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      // Slot 0 holds the lowercased type name and slot 1 the lowercased extra info, each empty
      // rather than null when absent.
      value[0] = wifiNetworkInfo.getTypeName() == null ? "" : wifiNetworkInfo.getTypeName().toLowerCase();
      value[1] = wifiNetworkInfo.getExtraInfo() == null ? "" : wifiNetworkInfo.getExtraInfo().toLowerCase();
    }
    else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
    {
      NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      value[0] = mobileNetworkInfo.getTypeName() == null ? "" : mobileNetworkInfo.getTypeName().toLowerCase();
      value[1] = mobileNetworkInfo.getExtraInfo() == null ? "" : mobileNetworkInfo.getExtraInfo().toLowerCase();
    }
    return value;
  }
}

/*
 * Connects a Cocos2d-x Lua game to the MelleRel SDK and to Android device services through static
 * methods on one class. onCreate stores the activity in mContext and starts MelleRel.init. Every
 * listener result then passes through defaultCallback, which checks consent and init results and
 * forwards a JSON envelope of moduleName, funcName and result to the registered Lua function on
 * the GL thread. Static fields share the state: passPAStatus, _sdkInit, _sdkInitResult and
 * _paStatusResult track consent and init, and _statsList holds stats reports made before init
 * succeeds until checkInitResult replays them. Most methods use mContext without a null check, so
 * onCreate must run first.
 */
package com.elvano.platform;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.WindowManager;

import com.mellerel.openapi.OnMelleRelListener;
import com.mellerel.openapi.MelleRel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.DeviceUtils;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class Platform
{
  private static final String TAG = "Platform";
  
  /**
   * Stats reportCustomData calls made before a successful init, each stored as a Hashtable with
   * module, func and params keys. pushAllStatsList drains it.
   */
  private static ArrayList<Dictionary> _statsList = new ArrayList<>();
  
  /**
   * Codes returned by getNetworkState and sent to Lua as netState by updateBarInfo.
   */
  static int NETWORK_NONE = 0;
  static int NETWORK_WIFI = 1;
  static int NETWORK_4G = 2;
  /**
   * Becomes true once a checkPAStatus result has code 1, and onCreate resets it to false before
   * init. While it is false, defaultCallback checks init results and ends the process on a failed
   * one. isUseSdk returns its negation.
   */
  private static boolean passPAStatus = true;
  
  /**
   * Clears the consent flag, so isUseSdk returns true until a code 1 consent result arrives.
   */
  public static void initPassPAStatus() {
	  Platform.passPAStatus = false;
  }
  
  /**
   * The body is empty, so none of the arguments are used.
   */
  public static void initNoticeSdk(final String position, final String moduleId, final String showType, String baseUrl)
  {  
  }
  
  
  /**
   * The activity set by onCreate, used for system services, thread posting, intents and
   * permissions.
   */
  private static AppActivity mContext;
  private static PlatformBroadcastReceiver observer;
  /**
   * Lua function id for battery and network updates. While it is 0, deviceCallBack builds the JSON
   * but sends nothing.
   */
  private static int mBarInfoScriptId;
  private static int luaFunctionId = 0;
  /**
   * Lua function that receives the next permission result. requestPermission retains it and
   * onRequestPermissionsResult releases it.
   */
  private static int permissionFunctionId = 0;
  
  /**
   * _sdkInit becomes true only after checkInitResult sees code 1. _sdkInitResult holds the latest
   * init result and stays null until one arrives. _paStatusResult holds the latest consent result
   * and stays empty until then.
   */
  private static boolean _sdkInit = false;
  private static String _sdkInitResult = null;
  private static String _paStatusResult = "";
  

  
  /**
   * Serializes the map on the calling thread and passes the finished string to Lua on the GL
   * thread. For example, 80% battery on Wi-Fi gives a string such as
   * {"battery":"80","netState":"1"}.
   */
  public static void deviceCallBack(final Map data) {
	  final String jsonStr = new JSONObject(data).toString();
	  System.out.println(jsonStr);
	  if (Platform.mBarInfoScriptId != 0) {
		  mContext.runOnGLThread(new Runnable() {
			  public void run() {
				  L.v("callback running..");
				  try {
					  Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mBarInfoScriptId, jsonStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			   }
		  });
	}
  }
  
	  /**
	   * deviceCallBack reads this id. Passing 0 stops updates from reaching Lua.
	   */
	  public static void registerBarInfoChangeScriptHandler(int scriptId)
	  {
	    Log.d(TAG, "registerDeviceScriptHandler: ---->" + scriptId);
	    mBarInfoScriptId = scriptId;
	  }
	  
	  public static void updateBarInfo()
	  {
	    // Registering a null receiver for the sticky battery broadcast returns the last battery
	    // intent without subscribing to later ones.
	    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    Intent battery = Platform.mContext.registerReceiver(null, filter);
	    // The raw EXTRA_LEVEL is sent without dividing by EXTRA_SCALE. It is -1 when the extra is
	    // absent.
	    int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    
	    int netState = getNetworkState();
	    final Map<String, String> data = new HashMap<>();
	    // Both values go out as strings, so Lua receives "2" rather than 2 for a mobile
	    // connection.
	    data.put("battery",Integer.toString(level));
	    data.put("netState",Integer.toString(netState));
	    deviceCallBack(data);
	  }
  
  /**
   * The early return makes registration happen once. onCreate and checkInitResult can both reach
   * initOtherFunc without registering the receiver twice.
   */
  public static void initObserver() {
    if (Platform.observer != null)
    {
      return;
    }
    observer = new PlatformBroadcastReceiver();
    observer.registerBroadCast(mContext);
  }
  
  public static void initOtherFunc()
  {
    Log.d(TAG, "initOtherFunc");
    initObserver();
  }
  
  /**
   * Retains the Lua function so it survives until unregisterScriptHandler or the next registration
   * releases it. Id 0 means no handler.
   */
  public static void registerScriptHandler(int scriptId)
  {
    L.v("jv-NativeProxy:  registerScriptHandler");
    // Retaining the new id before releasing the old one keeps the function alive when the same id
    // is registered again.
    int previousId = luaFunctionId;
    luaFunctionId = scriptId;
    if (luaFunctionId != 0) {
      Cocos2dxLuaJavaBridge.retainLuaFunction(luaFunctionId);
    }
    if (previousId != 0) {
      Cocos2dxLuaJavaBridge.releaseLuaFunction(previousId);
    }
  }

  public static void unregisterScriptHandler()
  {
    L.v("jv-NativeProxy:  unregisterScriptHandler");
    // After the release the id is zeroed, so a second call does nothing.
    if (luaFunctionId != 0) {
      Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
    }
    luaFunctionId = 0;
  }
  
  /**
   * Replays a stored init result once init has succeeded. After a failed init it calls
   * MelleRel.init again. While no init result has arrived yet it does nothing.
   */
  public static void melleRelInit()
  {
    if (_sdkInit)
    {
        defaultCallback("platform", "init", _sdkInitResult);
    }
    else if ((!_sdkInit) && (_sdkInitResult != null)) {
      // The listener sends results through defaultCallback, so a retried init runs through
      // checkInitResult again and can still fail.
      MelleRel.init(mContext, 
        new OnMelleRelListener() {
          public void onMelleRel(String moduleName, String funcName, String result) {
            L.v("moduleName：" + moduleName + "\nfuncName：" + funcName + "\nresult：" + result);
            Platform.defaultCallback(moduleName, funcName, result); } });
    }
    // The consent result is replayed on its own, whether or not init has succeeded.
    if (_paStatusResult != "")
    {
      defaultCallback("platform", "checkPAStatus", _paStatusResult);
    }
  }
  
  public static void setAutoOrientation()
  {
    // SENSOR follows the device in any orientation. setLandOrientation limits it to the two
    // landscape directions.
    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
  }
  
  public static void setLandOrientation()
  {
    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
  }
  
  /**
   * passPAStatus is cleared just before MelleRel.init. So initOtherFunc runs here only if the
   * listener reports an accepted consent during that call; otherwise the observer starts from
   * checkInitResult.
   */
  public static void onCreate(AppActivity context)
  {
    // mContext must be set before MelleRel.init, because defaultCallback drops every result while
    // it is null.
    mContext = context;
    passPAStatus = false;
    
    MelleRel.init(mContext, new OnMelleRelListener()
    {
      public void onMelleRel(String moduleName, String funcName, String result) {
        L.v("onSuperSDKmoduleName：" + moduleName + "\nfuncName：" + funcName + "\nresult：" + result);
        Platform.defaultCallback(moduleName, funcName, result);
      }
    });
    
    if (passPAStatus)
    {
      initOtherFunc();
    }
    
  }
  
  /**
   * Routes every MelleRel listener result to Lua on the GL thread. Does nothing until onCreate has
   * set mContext.
   */
  public static void defaultCallback(final String moduleName, final String funcName, final String result)
  {
    if (mContext != null)
    {
      int code;
      String msg;
      // Code 1 means consent was accepted: the flag is set and the activity's init tag is enabled.
      // Any other code is only logged. In both cases the result still goes on to Lua below.
      if ((moduleName.equals("platform")) && (funcName.equals("checkPAStatus"))) {
        HashMap<String, Object> values = getJsonValue(result, new String[] { "code", "msg" });
        // If the result lacks code or msg, values.get returns null and toString throws here,
        // before anything is posted to Lua.
        code = Integer.parseInt(values.get("code").toString());
        msg = values.get("msg").toString();
        if (code == 1)
        {
          passPAStatus = true;
          
          mContext.setInitTagEnable();

        }
        Log.d(TAG, "隐私协议拒绝：" + code + ", " + msg);
      }
      else if ((!_sdkInit) && (moduleName.equals("platform")) && (funcName.equals("init")) && (!passPAStatus))
      {
        // This branch is reached only before consent and before a successful init. A failed init
        // code then ends the process through System.exit(0).
        HashMap<String, Object> values = getJsonValue(result, new String[] { "code", "msg" });
        code = Integer.parseInt(values.get("code").toString());
        msg = values.get("msg").toString();
        Log.d(TAG, "隐私协议后的初始化：" + code + ", " + msg);
        if (code != 1) {
          System.exit(0);
        }
      }
      
      // The envelope is built and delivered on the GL thread. The three arguments are captured as
      // finals for the runnable.
      mContext.runOnGLThread(new Runnable()
      {
        public void run()
        {
          L.v("callback running.. " + funcName);
          try
          {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("moduleName", moduleName);
            jsonObj.put("funcName", funcName);
            jsonObj.put("result", result);
            L.v(jsonObj.toString());
            
            // checkInitResult is called inside the condition for its side effects. It runs only
            // for init results while _sdkInit is still false, because && stops early. A failed
            // result also turns on the SDK log.
            if ((!_sdkInit) && (moduleName.equals("platform")) && (funcName.equals("init")) && (!checkInitResult(result)))
            {
              MelleRel.openLog(true);
            }
            
            // Kept so melleRelInit can replay the consent result to a Lua handler registered
            // later.
            if ((moduleName.equals("platform")) && (funcName.equals("checkPAStatus"))) {
              _paStatusResult = result;
            }
            
            // Lua receives a string such as
            // {"moduleName":"platform","funcName":"init","result":"{\"code\":1,...}"}. result
            // stays an escaped string, not a nested object.
            if (luaFunctionId != 0) {
              Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, jsonObj.toString());
            } else {
              L.v("no lua callback found");
            }
            
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      });
    }
  }
  
  /**
   * json.get throws on the first missing key, and the catch is outside the loop, so the map keeps
   * only the keys read before it. On unparsable text the map is empty.
   */
  public static HashMap<String, Object> getJsonValue(String jsonObj, String[] keys) {
    HashMap<String, Object> hashMap = new HashMap<>();
    
    try
    {
      JSONObject json = new JSONObject(jsonObj);
      for (String key : keys) {
        hashMap.put(key, json.get(key));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    
    return hashMap;
  }
  
  /**
   * Records the result and resets _sdkInit before parsing. A failed retry leaves _sdkInit false
   * and _sdkInitResult set, which makes melleRelInit try MelleRel.init again.
   */
  public static boolean checkInitResult(String result)
  {
    _sdkInit = false;
    _sdkInitResult = result;
    HashMap<String, Object> values = getJsonValue(result, new String[] { "code", "msg" });
    int code = Integer.parseInt(values.get("code").toString());
    String msg = values.get("msg").toString();
    
    if (code == 1)
    {
      Log.d("mellerel", "初始化成功");
      _sdkInit = true;
      initOtherFunc();
      
      // _sdkInit is already true here, so the replayed invoke calls are not queued again.
      pushAllStatsList();
    }
    else
    {
      Log.d("mellerel", "初始化失败，请重启游戏：" + code + ", " + msg);
    }
    
    return _sdkInit;
  }
  
  /**
   * Checks only the first and last characters after trimming. "{abc}" and " [] " both pass, and
   * the JSON parser judges the content later.
   */
  public static boolean isJsonValid(String s) {
    s = s.trim();
    return ((s.startsWith("{")) && (s.endsWith("}"))) || ((s.startsWith("[")) && (s.endsWith("]")));
  }
  
  /**
   * Returns null for null input, unbracketed text, arrays (JSONObject rejects "[...]"), or "{}",
   * since the map is created only at the first key. If parsing fails partway, it returns the
   * entries read so far.
   */
  public static HashMap<String, String> paramsToHashMap(String params) {
    HashMap<String, String> hashMap = null;
    if (params == null) {
      return null;
    }
    if (!isJsonValid(params)) {
      return null;
    }
    try {
      JSONObject jsonObject = new JSONObject(params);
      Iterator<String> iterator = jsonObject.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        String value = jsonObject.getString(key);
        
        if (hashMap == null)
        {
          hashMap = new HashMap<>();
        }
        hashMap.put(key, value);
      }
    } catch (JSONException e) {
      e.printStackTrace(); }
    return hashMap;
  }
  
  /**
   * "social" calls run on the UI thread and all others on the GL thread. Params are parsed inside
   * the runnable, so a bad JSON string reaches MelleRel as a null map.
   */
  public static void invoke(final String moduleName, final String funcName, final String params)
  {
    if (moduleName.equals("social"))
    {
      mContext.runOnUiThread(new Runnable() {
        public void run() {
          HashMap<String, String> hashMap = Platform.paramsToHashMap(params);
          MelleRel.invoke(moduleName, funcName, hashMap);
        }
      });
    }
    else {
      // Stats reports sent before init are kept and replayed by pushAllStatsList
      if ((_sdkInit == false) && (moduleName.equals("stats")) && (funcName.equals("reportCustomData"))) {
        // Hashtable rejects null values, so a null params throws NullPointerException here.
        Dictionary dict = new Hashtable();
        dict.put("module", moduleName);
        dict.put("func", funcName);
        dict.put("params", params);
        _statsList.add(dict);
      }
      // The call is also sent right away, whether or not it was queued above.
      mContext.runOnGLThread(new Runnable() {
        public void run() {
          HashMap<String, String> hashMap = Platform.paramsToHashMap(params);
          MelleRel.invoke(moduleName, funcName, hashMap);
        }
      });
    }
  }
  
  /**
   * invokeBool and the other typed variants below run synchronously on the caller's thread, unlike
   * invoke, and pass null params when the JSON is not usable.
   */
  public static boolean invokeBool(String moduleName, String funcName, String params)
  {
    HashMap<String, String> hashMap = paramsToHashMap(params);
    return MelleRel.invokeBool(moduleName, funcName, hashMap);
  }
  
  public static float invokeFloat(String moduleName, String funcName, String params)
  {
    HashMap<String, String> hashMap = paramsToHashMap(params);
    return MelleRel.invokeFloat(moduleName, funcName, hashMap);
  }
  
  public static int invokeInt(String moduleName, String funcName, String params)
  {
    HashMap<String, String> hashMap = paramsToHashMap(params);
    return MelleRel.invokeInt(moduleName, funcName, hashMap);
  }
  
  public static String invokeString(String moduleName, String funcName, String params)
  {
    HashMap<String, String> hashMap = paramsToHashMap(params);
    Log.d(TAG, "invoke: " + params);
    Log.d(TAG, "invoke: " + moduleName);
    String ret = MelleRel.invokeString(moduleName, funcName, hashMap);
    Log.d(TAG, "result : " + ret);
    
    return ret;
  }
  
  public static Object invokeObject(String moduleName, String funcName, String params)
  {
    HashMap<String, String> hashMap = paramsToHashMap(params);
    return MelleRel.invokeObject(moduleName, funcName, hashMap);
  }
  
  /**
   * Failures, such as no activity that can handle the URL, are caught and printed.
   */
  public static void openURL(final String url)
  {
    mContext.runOnGLThread(new Runnable() {
      public void run() {
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(url));
          Platform.mContext.startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }
  
  public static void setLog(boolean isOpen)
  {
    L.isOpen = isOpen;
  }
  
  /**
   * Returns false when onCreate has not run, when there is no ConnectivityManager, or when there
   * is no active network.
   */
  public static boolean hasNetwork()
  {
    if (mContext != null) {
      ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (manager == null) {
        return false;
      }
      NetworkInfo info = manager.getActiveNetworkInfo();
      if (info != null) {
        return info.isAvailable();
      }
    }
    return false;
  }
  
  /**
   * Wi-Fi is checked before mobile, so it wins when both are up. CONNECTING
   * counts as connected. Any mobile connection is reported as NETWORK_4G.
   */
  public static int getNetworkState()
  {
    ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (manager == null) {
      L.d("NETWORK_NONE 1");
      return NETWORK_NONE;
    }
    
    NetworkInfo networkinfo = manager.getActiveNetworkInfo();
    // An active network that is unavailable counts as none, without checking the Wi-Fi or mobile
    // states.
    if ((networkinfo == null) || (!networkinfo.isAvailable())) {
      L.d("NETWORK_NONE 2");
      return NETWORK_NONE;
    }
    
    NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (networkInfo != null)
    {
      NetworkInfo.State state = networkInfo.getState();
      if ((state != null) && (
        (state == NetworkInfo.State.CONNECTED) || (state == NetworkInfo.State.CONNECTING))) {
        L.d("NETWORK_WIFI");
        return NETWORK_WIFI;
      }
    }
    

    networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    if (networkInfo != null)
    {
      NetworkInfo.State state = networkInfo.getState();
    
      if ((state != null) && (
        (state == NetworkInfo.State.CONNECTED) || (state == NetworkInfo.State.CONNECTING))) {
        L.d("NETWORK_4G");
        return NETWORK_4G;
      }
    }
    
    L.d("NETWORK_NONE 3");
    return NETWORK_NONE;
  }
  
  public static void log(String content)
  {
    L.e(content);
  }
  
  /**
   * Returns an empty string before onCreate.
   */
  public static String getPackageName() {
    if (mContext != null) {
      Log.e(TAG, "getPackageName: " + mContext.getPackageName());
      return mContext.getPackageName();
    }
    return "";
  }
  
  public static void setActivityBrightness(final int bright)
  {
    mContext.runOnUiThread(new Runnable() {
      public void run() {
        try {
          WindowManager.LayoutParams lp = Platform.mContext.getWindow().getAttributes();
          float curBrightnessValue = lp.screenBrightness;
          // When the window follows the system setting, the system value (0 to 255, default 125)
          // is scaled to 0..1, e.g. 125 / 255 ≈ 0.49.
          if (curBrightnessValue == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            curBrightnessValue = Settings.System.getInt(Platform.mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125) / 255.0F;
          }
          // A bright of 0 halves the value and any other number doubles it, so 0.49 becomes 0.245
          // or 0.98.
          lp.screenBrightness = (bright == 0 ? curBrightnessValue / 2.0F : curBrightnessValue * 2.0F);
          Platform.mContext.getWindow().setAttributes(lp);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }
  
  public static String getDeviceType()
  {
    Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceType:");
    return DeviceUtils.getDeviceType();
  }
  
  public static String getDeviceCPUType() {
    Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceCPUType:");
    String[] cpuInfo = DeviceUtils.getCpuInfo();
    // Returns the first element of getCpuInfo. getDeviceCPUFreq returns the second.
    return cpuInfo[0];
  }
  
  public static String getDeviceCPUFreq() {
    Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceCPUFreq:");
    String[] cpuInfo = DeviceUtils.getCpuInfo();
    return cpuInfo[1];
  }
  
  public static String getDeviceCPUMaxFreq() {
    Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceCPUMaxFreq:");
    return DeviceUtils.getMaxCpuFreq();
  }
  
  public static String getDeviceCPUMinFreq() {
    Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceCPUMinFreq:");
    return DeviceUtils.getMinCpuFreq();
  }
  
  public static String getDeviceCPUCurFreq() {
    Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceCPUCurFreq:");
    return DeviceUtils.getCurCpuFreq();
  }
  
  public static int getDeviceAvailMemory() {
    Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceAvailMemory:");
    long availMemory = DeviceUtils.getAvailMemory(mContext);
    Log.v("cocos2d-x", "available Memory:" + availMemory);
    // Divides by 1024 and truncates through the int cast.
    return (int)(availMemory / 1024L);
  }
  
  public static int getDeviceTotalMemory() {
    Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceTotalMemory:");
    long totalMemory = DeviceUtils.getDeviceTotalMemory(mContext);
    Log.v("cocos2d-x", "total Memory:" + totalMemory);
    // Divides by 1048576 (1024 squared), truncating. For example, 3221225472 gives 3072.
    return (int)(totalMemory / 1048576L);
  }
  
  public static int getDeviceCPUMaxFreqKHz() {
    Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceCPUMaxFreqKHz:");
    return DeviceUtils.getDeviceCPUMaxFreqKHz();
  }
  
  public static String getDeviceInfoByLine(String path, int lineNum) {
    Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceInfoByLine:");
    return DeviceUtils.getDeviceInfoByLine(path, lineNum);
  }
  
  public static int getDeviceInfoByPreStr(String path, String preStr) {
    Log.v("cocos2d-x", "jv-NativeProxy:  getDeviceInfoByPreStr:");
    long prestrNum = DeviceUtils.getDeviceInfoByPreStr(path, preStr);
    Log.v("cocos2d-x", "prestr num:" + prestrNum);
    // The long count is narrowed to int.
    return (int)prestrNum;
  }
  
  /**
   * Each entry goes back through invoke after _sdkInit is true, so nothing is added to the list
   * while it is iterated. Adding during the loop would throw ConcurrentModificationException.
   * Clearing afterwards stops a second replay.
   */
  public static void pushAllStatsList() {
    for (Dictionary dict : _statsList) {
      invoke((String)dict.get("module"), (String)dict.get("func"), (String)dict.get("params"));
    }
    
    _statsList.clear();
  }
  
  /**
   * Stays true until a checkPAStatus result with code 1 arrives.
   */
  public static boolean isUseSdk()
  {
    return !passPAStatus;
  }
  

  
  public static String getExternalStorageDir()
  {
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }
  
  
  public static String getPackageStorageDir()
  {
    // Element 0 is the primary external storage. An entry can be null when that storage is
    // unavailable, which yields "none file".
    File[] files = mContext.getExternalFilesDirs(null);
    File file = files[0];
    Log.d("getPackageStorageDir","the files is : " + mContext.getExternalFilesDirs(null).toString());

    if (file == null){
    	return "none file";
    }
    String path = file.getAbsolutePath();
    Log.d("getPackageStorageDir","the path is :" + path);
    return path;
  }
  
  /**
   * Inserts the file into MediaStore under the title "sharepic", then broadcasts a media scan for
   * it. Returns false when the file is missing or insertImage throws FileNotFoundException.
   */
  public static boolean saveImageToGallery(String path)
  {
    
    File file = new File(path);
    if (!file.exists()) {
      Log.i("saveImageToGallery", "saveImageToGallery failed1:" + path);
      return false;
    }
    try
    {
      MediaStore.Images.Media.insertImage(mContext.getContentResolver(), path, "sharepic", "sharepic from shot");
      Uri uri = Uri.fromFile(file);
      Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
      mContext.sendBroadcast(intent);
      Log.i("saveImageToGallery", "saveImageToGallery success:" + path);
      return true;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    Log.i("saveImageToGallery", "saveImageToGallery failed2:" + path);
    return false;
  }
  
  
  public static boolean isSimulator()
  {
    return SimulatorUtils.isSimulator(mContext);
  }
  
  public static boolean hasPermission(String permission)
  {
    return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
  }
  

  
  /**
   * Request code 1 is the only code onRequestPermissionsResult handles. The id is retained here so
   * it survives until the result arrives.
   */
  public static void requestPermission(String permission, int functionId)
  {
    String[] permissions = { permission };
    ActivityCompat.requestPermissions(mContext, permissions, 1);
    permissionFunctionId = functionId;
    if (permissionFunctionId != 0) {
      Cocos2dxLuaJavaBridge.retainLuaFunction(permissionFunctionId);
    }
  }
  
  /**
   * Opens the system settings page for this package, where the user can grant permissions by hand.
   */
  public static void jumpMyAppDetail() {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
    mContext.startActivity(intent);
  }
  
  /**
   * Lua gets {"result":1} when granted and {"result":0} otherwise.
   */
  public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Results for any other request code are ignored.
    if (requestCode == 1)
    {
      // A cancelled request delivers empty result arrays; treat it as denied
      boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
      
      JSONObject json = new JSONObject();
      if (!isGranted) {
        try {
          json.put("result", 0);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        try {
          json.put("result", 1);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      // Calls the function, then releases it, matching the retain in requestPermission.
      if (permissionFunctionId != 0) {
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(permissionFunctionId, json.toString());
        Cocos2dxLuaJavaBridge.releaseLuaFunction(permissionFunctionId);
      }
    }
  }
  
 
  
  /**
   * showPreAuto, showPreByUser and showImageNotice have empty bodies and do nothing.
   */
  public static void showPreAuto() {
  }
  
  public static void showPreByUser() {
  }
  
  public static void showImageNotice() {
  }
}

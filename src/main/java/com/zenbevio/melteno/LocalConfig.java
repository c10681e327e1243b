/*
 * Reads settings from two places. Static typed getters read AndroidManifest meta-data and fall
 * back to false, 0 or "" when a key is absent or of another type. A lazily built singleton parses
 * the asset localconfig.json once: top-level keys, plus nested "game" and "test" objects. Static
 * wrappers call getInstance() and then a private accessor, so the first wrapper call loads the
 * file. A missing file, invalid JSON or a missing key all produce the same defaults.
 */
package com.zenbevio.melteno;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cocos2d.melteno.template.Utils;
import com.ixnotia.admediation.common.DGAdFileHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalConfig 
{
    private static final String LOCAL_CONFIG        = "localconfig.json";
    private static final String TEST_CONFIG         = "test";
    private static final String GAME_CONFIG         = "game";

    private static final String STA_ID_KEY          = "sta_id";
    private static final String FB_PAGE_KEY         = "fb_page";
    private static final String FEEDBACK_EMAIL_KEY  = "feedback_email";
    /**
     * Prefix joined to the caller's key to form a meta-data name, e.g. key "purchase" looks up
     * "com.melteno.adjust.event.purchase".
     */
    private static final String ADJUST_EVENT  =  "com.melteno.adjust.event.";

    /**
     * Stays null when the asset is empty or unparsable, and then every JSON accessor returns its
     * default; testJson and gameJson are also null when their key is absent or not an object.
     */
    private JSONObject jsonObj = null;
    private JSONObject testJson = null;
    private JSONObject gameJson = null;

    // 读取AndroidManifest.xml文件中的<meta-data>参数
    public static Object getMetaDataObject(Context context, String key)
    {
        try
        {
            String packageName = context.getPackageName();
            // GET_META_DATA is required for the platform to fill appInfo.metaData.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // A manifest with no meta-data at all gives a null bundle.
            return appInfo.metaData != null ? appInfo.metaData.get(key) : null;
            
        }catch(PackageManager.NameNotFoundException ex){
        }
        // Reached only when the package lookup throws NameNotFoundException.
        return null;
    }
    public static boolean getBoolean(String key)
    {
        return getBoolean(Utils.getContext(), key);
    }
    public static boolean getBoolean(Context context, String key)
    {
        boolean res = false;
        Object obj = getMetaDataObject(context, key);
        if (obj != null)
        {
            // Only a real Boolean counts: manifest value "true" arrives as Boolean, but any other
            // type yields false.
            if (obj instanceof Boolean)
            {
                res = (boolean)obj;
            }
        }
        return res;
    }
    public static float getFloat(String key)
    {
        return getFloat(Utils.getContext(), key);
    }
    public static float getFloat(Context context, String key)
    {
        float res = 0;
        Object obj = getMetaDataObject(context, key);
        if (obj != null)
        {
            // A manifest number without a decimal point arrives as Integer and is widened here,
            // e.g. "3" gives 3.0f.
            if (obj instanceof Float)
            {
                res = (float)obj;
            }
            else if (obj instanceof Integer)
            {
                res = (int)obj;
            }
        }
        return res;
    }
    
    public static int getInt(String key)
    {
        return getInt(Utils.getContext(), key);
    }
    public static int getInt(Context context, String key)
    {
        int res = 0;
        Object obj = getMetaDataObject(context, key);
        if (obj != null)
        {
            // A Float meta-data value is not converted, so "2.5" yields 0.
            if (obj instanceof Integer)
            {
                res = (int)obj;
            }
        }
        return res;
    }
    public static String getString(String key)
    {
        return getString(Utils.getContext(), key);
    }
    public static String getString(Context context, String key)
    {
        String res = "";
        Object obj = getMetaDataObject(context, key);
        if (obj != null)
        {
            // Any type is turned into text, e.g. Integer 5 gives "5"; an absent key gives "".
            res = obj.toString();
        }
        return res;
    }

    
    private static LocalConfig sInstance = null;

    /**
     * Not synchronized; the instance is stored before init runs, so a failed load is never
     * retried.
     */
    public static LocalConfig getInstance()
    {
        if(sInstance == null){
            sInstance = new LocalConfig();
            sInstance.init();
        }
        return sInstance;
    }
    private void init()
    {
        String data = DGAdFileHelper.readAssetFileData(Utils.getContext(), LOCAL_CONFIG);
        // 文件存在才解析
        if(TextUtils.isEmpty(data)){
            return;
        }
        try{
            // If parsing throws, jsonObj stays null; optJSONObject cannot throw, so the nested
            // objects are set only after a successful parse.
            jsonObj = new JSONObject(data);
            testJson = jsonObj.optJSONObject(TEST_CONFIG);
            gameJson = jsonObj.optJSONObject(GAME_CONFIG);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    private String _getStaId()
    {
        // Read from the top level of the file, not from the "game" object.
        return (jsonObj != null) ? jsonObj.optString(STA_ID_KEY, "") : "";
    }

    private String _getFbPage()
    {
        return (jsonObj != null) ? jsonObj.optString(FB_PAGE_KEY, "") : "";
    }

    private String _getFeedbackEmail()
    {
        return (jsonObj != null) ? jsonObj.optString(FEEDBACK_EMAIL_KEY, "") : "";
    }


    private int _getIntValue(String key){
        // org.json coerces numeric strings and truncates doubles, e.g. "12" gives 12 and 3.7 gives
        // 3.
        return (gameJson != null) ? gameJson.optInt(key,0) :0;
    }

    private double _getDoubleValue(String key){
        return (gameJson != null) ? gameJson.optDouble(key,0.0) :0.0;
    }
    private boolean _getBoolValue(String key){
        return (gameJson != null) ? gameJson.optBoolean(key,false) :false;
    }
    private String _getStringValue(String key){
        return (gameJson != null) ? gameJson.optString(key,"") :"";
    }
    private String _getAdjustEventToken(String key){
        // Reads manifest meta-data through getString, not the JSON file, so it returns "" when the
        // token is missing.
        return getString(ADJUST_EVENT + key);
    }
    private boolean _getTestConfigValue(String key){
        // Reads from the nested "test" object; a missing object or key gives false.
        return (testJson != null) ? testJson.optBoolean(key,false) : false;
    }


    public static String getStaId()
    {
        return LocalConfig.getInstance()._getStaId();
    }
    public static String getFbPage()
    {
        return LocalConfig.getInstance()._getFbPage();
    }
    public static String getFeedbackEmail()
    {
        return LocalConfig.getInstance()._getFeedbackEmail();
    }
    public static int getIntValue(String key)
    {
        return LocalConfig.getInstance()._getIntValue(key);
    }
    public static double getDoubleValue(String key)
    {
        return LocalConfig.getInstance()._getDoubleValue(key);
    }
    public static boolean getBoolValue(String key)
    {
        return LocalConfig.getInstance()._getBoolValue(key);
    }
    public static String getStringValue(String key)
    {
        return LocalConfig.getInstance()._getStringValue(key);
    }
    public static String getAdjustEventToken (String key){
        return LocalConfig.getInstance()._getAdjustEventToken(key);
    }
    public static boolean getTestConfigValue(String key)
    {
        return LocalConfig.getInstance()._getTestConfigValue(key);
    }

}

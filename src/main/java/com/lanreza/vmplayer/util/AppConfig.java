/*
 * Singleton string map of app settings, filled on construction from the package version, an id
 * read from an APK entry name, conf.xml on the class path, app directory paths, phone identifiers
 * and a SHA-1 of them. Reads and writes go through getConfig and setConfig under one static lock:
 * keys in PROTECTED_KEYS live in the VMPlayer SharedPreferences, network_type is computed on each
 * read, and all other keys stay in the in-memory map. init must run first, since the static
 * accessors dereference instance. Typed getters parse the stored strings, and small helpers wrap
 * file, asset and network access.
 */
package com.lanreza.vmplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.lanreza.vmplayer.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppConfig extends HashMap {

	private static AppConfig instance;

	/**
	 * Keys here bypass the map: getConfig and setConfig read and write them in SharedPreferences,
	 * so they survive restarts, and a same-named map entry, such as one from conf.xml, is never
	 * returned.
	 */
	private static final String[] PROTECTED_KEYS =  {"clientid", "ane", "uid", "@pau", "@put", "applastver", "appminver"
		,"guide_download_btn","scanning_mark","sdcard_mark","rating_mark","rating_add_task","demand","navid","search_website"
		,"install_time","first_install","keep_download","@pad","@ppt","vitamio","nav_last_update_time","nav_id_mark","uc_id","uc_st","uc_name","uc_type","uc_account"
		,"movie_like_ids","movie_dislike_ids","@dtc","@dxthc","guide_facebook","guide_coolmoviez","share_integral","share_mark","shake_browser","shake_movie","shake_music","shake_tvshow","nav_update_version"
		,"adsdk","adsdk_banner","adsdk_silent","navex_update_version", "scanning_time"
	};
	
	/**
	 * Guards only getConfig and setConfig; direct map calls such as those in the constructor do
	 * not take it.
	 */
	private static Object lock = new Object();
	
	public Context context;
	
	/**
	 * Not assigned in this class; when code in the package sets it, setConfig notifies it before
	 * storing.
	 */
	ConfigListener listener;
	
	static DeviceInfo deviceInfo;
	
	public interface ConfigListener {
		public void onConfigChanged(String key, String value);
	}

	/**
	 * Steps run in order: sha1 needs imei and mac_address, so loadPhoneInfo must come before it.
	 */
	private AppConfig(Context context) {
		this.context = context;
		try {
			PackageInfo pi = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			put("appver", pi.versionName);
		} catch (Exception e){
			put("appver", "1.02");
			e.printStackTrace();
		}
		
		String appId = readAppId(this.context);
		put("appid", appId);
		loadConfXml();
		createAppDirs();
		loadPhoneInfo();
		
		put("mdt", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? "1" : "4");
		
		try {
			String imei = (String)get("imei");
			String mac = (String)get("mac_address");
			// A missing imei concatenates as the text null instead of throwing, so the hash is
			// still computed.
			put("sha1", HashUtil.sha1(imei+mac+"vmplayer"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Only the first call builds the instance; later calls keep the first context. It must run
	 * before getConfig, which throws on null.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new AppConfig(context);
			System.out.println("appid:"+AppConfig.getConfig("appid"));
			System.out.println("appver:"+AppConfig.getConfig("appver"));
			// deviceInfo is created only here, so it stays null until init has run.
			deviceInfo=new DeviceInfo();
			
			String country=deviceInfo.getCountry(context);
			AppConfig.setConfig("country", country);
			deviceInfo.setCountry(country);
			
			// clientid is protected, so this reads preferences; when nothing is stored there it
			// copies pref_uuid, if present, into clientid.
			if (AppConfig.getConfig("clientid") == null) {
				String uuid = AppConfig.loadFromPrefs("pref_uuid");
				if (uuid != null) 
					AppConfig.setConfig("clientid", uuid);
			}
		}
	}

	public static String getConfig(String name) {
		synchronized (lock) {
			// network_type is never cached; a new resolver works it out on every call.
			if ("network_type".equals(name)) {
				NetworkTypeResolver helper = new NetworkTypeResolver(instance.context);
				return helper.getType();
			}
			
			// A protected key is read only from preferences and yields null if it was never saved.
			for (String key: PROTECTED_KEYS) {
				if (key.equals(name)) {
					return loadFromPrefs(name);
				}
			}
			
			return (String) instance.get(name);
		}
	}

	public static void setConfig(String key, String value) {
		synchronized (lock) {
			// The listener runs before the value is stored, so getConfig inside it still returns
			// the old value.
			if (instance.listener != null) {
				instance.listener.onConfigChanged(key, value);
			}
			
			for (String protectedKey: PROTECTED_KEYS) {
				if (protectedKey.equals(key)) {
					saveToPrefs(key, value);
					return;
				}
			}
			
			instance.put(key, value);
		}
	}

	/**
	 * A missing key gives -1, and a non-numeric value throws NumberFormatException; getLong
	 * follows the same rule.
	 */
	public static int getInt(String name) {
		String value = getConfig(name);
		return value == null ? -1 : Integer.parseInt(value);
	}
	public static long getLong(String name) {
		String value = getConfig(name);
		return value == null ? -1l : Long.parseLong(value);
	}
	public static void setInt(String name, int value) {
		setConfig(name, String.valueOf(value));
	}
	public static void setLong(String name, long value) {
		setConfig(name, String.valueOf(value));
	}
	/**
	 * Only yes, in any letter case, reads as true: a stored true or 1 gives false.
	 */
	public static boolean getBoolean(String name,boolean defaultValue) {
		String value = getConfig(name);
		return value == null ? defaultValue : value.equalsIgnoreCase("yes");
	}

	private static void saveToPrefs(String name, String value) {
		SharedPreferences sharedPrefs = instance.context.getSharedPreferences("VMPlayer", Context.MODE_PRIVATE);
		sharedPrefs.edit().putString(name, value).commit();
	}

	private static String loadFromPrefs(String name) {
		SharedPreferences sharedPrefs = instance.context.getSharedPreferences("VMPlayer", Context.MODE_PRIVATE);
		return sharedPrefs.getString(name, null);
	}

	/**
	 * Each direct child element of the root becomes a name-attribute to text pair; a missing
	 * resource or a parse error is printed, and an element without text throws and ends the loop
	 * with earlier pairs kept.
	 */
	private void loadConfXml() {
		try (InputStream inputStream = context.getClassLoader().getResourceAsStream("conf.xml")) {
			Document dom = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(inputStream);   
			Element root=dom.getDocumentElement();   
			NodeList items = root.getChildNodes();
			for (int i = 0; i < items.getLength(); i++) {
				Node item = items.item(i);
				if (item.getNodeType() == Node.ELEMENT_NODE) {
					Element el = (Element)item;
					String key = el.getAttribute("name");
					String value = el.getFirstChild().getNodeValue();
					this.put(key, value);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void loadPhoneInfo() {
		// mac_address is stored even when wifi info is unavailable, as an empty string; imei and
		// imsi are stored only when both telephony calls succeed.
		String deviceId = "", subscriberId = "", macAddr = "";

		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
			subscriberId = tm.getSubscriberId();
			put("imei", deviceId);
			put("imsi", subscriberId);
		} catch (Exception e){
		}

		try {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
				WifiManager m = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifi = m.getConnectionInfo();
				macAddr = wifi.getMacAddress();
			}
		} catch (Exception e){
		}
		put("mac_address", macAddr);
	}

	private void createAppDirs()
	{
		String path;
		// External storage is used when mounted, else private app files; e.g. a root of /sdcard
		// gives gPathData /sdcard/VMPlayer/data/ with a trailing separator.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File externalDir = Environment.getExternalStorageDirectory();
			path = externalDir.getAbsolutePath();
		} else {
			File externalDir = context.getFilesDir();
			path = externalDir.getAbsolutePath();
		}


		String catchPath = path+File.separator+"VMPlayer"+File.separator+"cache"+File.separator;
		String dataPath = path+File.separator+"VMPlayer"+File.separator+"data"+File.separator;
		String logPath = path+File.separator+"VMPlayer"+File.separator+"log"+File.separator;

		File file = new File(path+File.separator+"VMPlayer"+File.separator);
		if (!file.exists())
			file.mkdirs();

		this.put("gPathCatch", catchPath);
		this.put("gPathLog", logPath);
		this.put("gPathData", dataPath);

		String[] pathKeys = new String[]{"gPathCatch", "gPathData", "gPathLog"};  
		for (String pathKey : pathKeys) {  
			String pathValue = (String)get(pathKey);  
			File pathFolder = new File(pathValue);  
			if (!pathFolder.exists())   
				pathFolder.mkdirs();  
		}
	}
	
	public static String readAsset(String filename) {

		// Ends every line, including the last, with CRLF; returns an empty string for an empty
		// asset and null on any error.
		try (InputStreamReader inputReader = new InputStreamReader( instance.context.getResources().getAssets().open(filename) )) {
			BufferedReader bufReader = new BufferedReader(inputReader);   
			String result = "";   
			String lineSt = "";   
			while ((lineSt = bufReader.readLine()) != null)   
			{   
				result += lineSt;   
				result += "\r\n";   
			}   
			return result;   
			
		} catch (Exception e) {   
			e.printStackTrace();
			return null;
		}   
	}
	
	/**
	 * These file helpers use BaseApplication's context rather than the one held by instance.
	 */
	public static FileOutputStream openOutputFile(String filename)  throws FileNotFoundException{
		return BaseApplication.getInstance().openFileOutput(filename, Context.MODE_PRIVATE);
	}
	
	public static FileInputStream openInputFile(String filename)  throws FileNotFoundException{
		return BaseApplication.getInstance().openFileInput(filename);
	}
	
	public static void deleteFile(String filename){
		BaseApplication.getInstance().deleteFile(filename);
	}

	/**
	 * Reports only whether an active network exists; its connection state is not checked.
	 */
	public static boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) instance.context
	      .getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    return activeNetwork != null;
	  }
	
	/**
	 * Finds the first APK entry starting with META-INF/appid and returns the text after its first
	 * underscore, e.g. META-INF/appid_abc_x gives abc_x; no match or no underscore gives the
	 * default id.
	 */
	public static String readAppId(Context context) {
		String appId="";
        ZipFile zf=null;
        try
        {
        	ApplicationInfo ai = context.getApplicationInfo();
        	zf = new ZipFile(ai.sourceDir);
            ZipEntry ze;
            Enumeration enumeration = zf.entries();
            while(enumeration.hasMoreElements()) 
            {
                ze = (ZipEntry)enumeration.nextElement();
                if(ze.getName().startsWith("META-INF/appid"))
                {
                    appId=ze.getName();
                    break;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
        	if(zf!=null)
        	{
        		
				try {
					zf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }
        
        String[] rets=appId.split("_");
        if(rets!=null && rets.length>=2) {
        	appId = appId.substring(rets[0].length()+1);
        	return appId;
        } else {
        	return "com.lanreza.vmplayer.app.other";
        }
	}
}

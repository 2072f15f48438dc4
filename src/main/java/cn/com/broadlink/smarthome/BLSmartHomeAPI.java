/*
 * Lazily created singleton over a native library. The static block loads the library, and
 * getInstance records the Context and calls the native init with an installation id and the device
 * model. The public methods match a command string case-insensitively and call the matching native
 * function; unknown commands return null. Pairing runs the native pair call and, on status 0,
 * reshapes its JSON result: DevicePair packs the device fields into a Base64 cookie, while
 * CloudPair derives a hex token and a hex id from the key, terminal id, MAC and pid. Parse
 * failures are logged and yield null.
 */
package cn.com.broadlink.smarthome;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

import org.json.JSONObject;

/**
 *  BLSmartHome API Class
 *  Single Instance
 */
public class BLSmartHomeAPI {
	
	private String logTag = "dnasdk-log";
	/**
	 * Set once by the first getInstance call; configureNetwork reads it to get the WifiManager.
	 */
	private static Context context;
	private static String packageName;
	/**
	 * volatile so the double-checked locking in getInstance sees a fully constructed instance.
	 */
	private static volatile BLSmartHomeAPI instance = null;
	
	static {
		// Runs when the class is initialized; if the library cannot be loaded, class
		// initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("BLSmartHomeAPI");
	}
	
	/**
	 * Android-C言语原生接口
	 */
	private native static void sdk_variable_init(String args, String product_model);
    private native String bl_easyconfig(String args);
    private native String bl_easyconfig_cancel(String args);
    private native String bl_apconfig_query(String args);
    private native String bl_apconfig(String args);
    private native String bl_device_probe(String args);
    /**
     * Takes the deviceInfo JSON text and a JSON object holding ltimeout; its JSON reply is read
     * for status, msg, id and key.
     */
    private native String bl_device_pair(String args, String timeoutinfo);
    
    private BLSmartHomeAPI(){
    }
    
    /**
     * Parses two hex characters per byte, e.g. "0aff" gives {0x0a, (byte) 0xff}; a trailing odd
     * character is ignored, and non-hex text throws NumberFormatException.
     */
    private byte[] hexToBytes(String hex) {
    	int n = hex.length() / 2;
    	byte[] bs = new byte[n];

    	for (int i = 0, j = 0; i < n; i += 1, j += 2) {
    	    bs[i] = (byte) Integer.parseInt(hex.substring(j, j + 2), 16);
    	}
    	return bs;
    }
    
    /**
     * Masks each byte to 0..255 and pads it to two lowercase digits, so {0x0a, (byte) 0xff}
     * becomes "0aff" and the output is always twice the array length.
     */
    private String bytesToHex(byte[] data) {
    	StringBuffer hexString = new StringBuffer();
    	
    	for (int i = 0; i < data.length; i++) {
    	   int digital = data[i] & 0xFF;
    	   String hex = Integer.toHexString(digital);

    	   if (hex.length() < 2) {
    	      hexString.append(0);
    	   }

    	   hexString.append(hex);
    	}

    	return hexString.toString().toLowerCase();
    }
    
    /**
     * Reads the four hex digits at pid positions 24 to 27 as a little-endian 16-bit value, e.g.
     * "3412" gives 0x1234 = 4660; a pid shorter than 28 characters throws.
     */
    private long parseDeviceType(String pid) {
		String value = pid.substring(24, 28);
		return this.parseLittleEndianHex(value);
	}
    
    private long parseLittleEndianHex(String hex){
		hex = this.reverseHexPairs(hex);
		return Long.parseLong(hex, 16);
	}
    
    /**
     * Rebuilds the string by taking two-character pairs from the end. "a1b2c3" gives "c3b2a1". For
     * odd length the first character becomes a zero-padded tail, e.g. "abc" gives "bc" + "0a" =
     * "bc0a".
     */
    private String reverseHexPairs(String in) {      
		String ret = "", tail = "";
		int len = in.length();
		int pair = len / 2;
		int odd = len % 2;
		 if(odd != 0){
		     tail = "0" + in.substring(0,1);
		 }
		 for (int i = 0; i < pair; i++) {
		     ret += in.substring(len - 2, len); 
		     len -= 2;               
		 }        
		 return ret + tail;
	}
    
    /**
     * Each colon-separated part is parsed as hex into a 6-byte array; fewer than six parts leave
     * trailing zero bytes, and more than six throw.
     */
    public byte[] macToBytes(String mac){
    	byte[] b= new byte[6];
    	String[] macstr = mac.split(":");
    	for(int i=0; i<macstr.length; i++){
    		b[i] = (byte)Integer.parseInt(macstr[i],16);
    	}
    	return b;
    }
	
	/**
	 * Returns the 16-byte MD5 digest, or null if the digest cannot be obtained.
	 */
	public byte[] md5(byte[] data) {
		byte[] bytes = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			bytes = md.digest();
		} catch (Exception e) {
			return null; 
		}
		return bytes;
	}
	
	/**
	 * Builds 20 bytes, encoded as 40 hex characters. Bytes 0 to 3 hold terminalId little-endian
	 * (0x01020304 gives 04 03 02 01). Bytes 4 to 19 hold the first 16 key bytes XORed with the MD5
	 * of the MAC bytes. The key must decode to at least 16 bytes.
	 */
	private String buildDeviceToken(int terminalId, String aeskey, String mac){
		byte token[] = new byte[20];
		token[0] = (byte) (terminalId & 0xff);
		token[1] = (byte) (terminalId >> 8 &0xff);
		token[2] = (byte) (terminalId >> 16 &0xff);
		token[3] = (byte) (terminalId >> 24 &0xff);
		
		byte aes[] = this.hexToBytes(aeskey);
		
		for(int i=0; i<16; i++){
			token[i+4] = aes[i];
		}
		aes = this.md5(this.macToBytes(mac));
		for(int i=0; i<16; i++){
			token[i+4] = (byte) (token[i+4] ^ aes[i]);
		}
		return this.bytesToHex(token);
	}
	
	/**
	 * Builds 16 bytes, encoded as 32 hex characters: bytes 2 to 3 hold hid little-endian (0x1234
	 * gives 34 12), bytes 4 to 9 hold the MAC, and the rest stay zero.
	 */
	private String buildDeviceId(String mac, short hid){
		byte id[] = new byte[16];
		byte macb[] = this.macToBytes(mac);
		
		id[2] = (byte) (hid & 0xff);
		id[3] = (byte) (hid >> 8 &0xff);
		for(int i=0; i<6; i++){
			id[i+4] = macb[i];
		}
		return this.bytesToHex(id);
	}
    
    /**
     * Returns the native reply unchanged for a non-zero status and null when the native call
     * returns null. Missing deviceInfo or unparsable JSON is logged and gives null.
     */
    private String devicePair(String args){
		try{
			JSONObject params = new JSONObject(args);
			// Without a timeout field, 3000 is sent as ltimeout.
			int timeout = params.optInt("timeout", 3000);
			JSONObject timeoutInfo = new JSONObject();
			timeoutInfo.put("ltimeout", timeout);
			JSONObject deviceInfo = params.optJSONObject("deviceInfo");
			if(deviceInfo != null){
				String resStr = this.bl_device_pair(deviceInfo.toString(), timeoutInfo.toString());
				if(resStr != null){
					JSONObject resObj = new JSONObject(resStr);
					String msg = resObj.optString("msg", null);
					int status = resObj.optInt("status", -1);
					if(status == 0){
						int terminalId = resObj.optInt("id");
						String aeskey = resObj.optString("key", null);
						JSONObject data = new JSONObject();
						data.put("id", terminalId);
						data.put("key", aeskey);
						// The same key is stored under both "key" and "aeskey".
						data.put("aeskey", aeskey);
						data.put("did", deviceInfo.optString("did", null));
						data.put("pid", deviceInfo.optString("pid", null));
						data.put("mac", deviceInfo.optString("mac", null));
						data.put("lanaddr", deviceInfo.optString("lanaddr", null));
						JSONObject dataObj = new JSONObject();
						dataObj.put("device", data);
						
						// The cookie is the {"device": {...}} JSON, in default-charset bytes,
						// Base64-encoded on one line.
						String cookie = Base64.encodeToString(dataObj.toString().getBytes(), Base64.NO_WRAP);
						
						JSONObject devicePairedInfo = new JSONObject();
						devicePairedInfo.put("did", deviceInfo.optString("did", null));
						devicePairedInfo.put("pid", deviceInfo.optString("pid", null));
						devicePairedInfo.put("mac", deviceInfo.optString("mac", null));
						devicePairedInfo.put("cookie", cookie);
						
						JSONObject retObj = new JSONObject();
						retObj.put("status", status);
						retObj.put("msg", msg);
						retObj.put("devicePairedInfo", devicePairedInfo);
						
						return retObj.toString();
					}

				}
				return resStr;
			}else{
				Log.e(logTag, "Can not find object deviceInfo!");
			}				
		}catch(Exception e){
			Log.e(logTag, e.getLocalizedMessage());
		}
		return null;
	}
    
    /**
     * Shares devicePair's native call, defaults and error paths; only the status-0 reply differs.
     * That path needs a pid of at least 28 characters, a did of at least 20 and a parsable MAC;
     * anything else throws, is caught and gives null.
     */
    private String cloudPair(String args){
		try{
			JSONObject params = new JSONObject(args);
			int timeout = params.optInt("timeout", 3000);
			JSONObject timeoutInfo = new JSONObject();
			timeoutInfo.put("ltimeout", timeout);
			JSONObject deviceInfo = params.optJSONObject("deviceInfo");
			if(deviceInfo != null){
				String resStr = this.bl_device_pair(deviceInfo.toString(), timeoutInfo.toString());
				if(resStr != null){
					JSONObject resObj = new JSONObject(resStr);
					String msg = resObj.optString("msg", null);
					int status = resObj.optInt("status", -1);
					if(status == 0){
						String mac = deviceInfo.optString("mac", null);
						String did = deviceInfo.optString("did", null);
						String pid = deviceInfo.optString("pid", null);
						
						long idx = this.parseDeviceType(pid);
						
						String aeskey = resObj.optString("key", null);
						int terminalId = resObj.optInt("id");
						
						Log.d(logTag, "terminalId=" + String.valueOf(terminalId));
						
						String deviceToken = this.buildDeviceToken(terminalId, aeskey, mac);
						// parseDeviceType reads only four hex digits, so its value fits in 16 bits
						// and the short cast keeps it whole.
						String deviceId = this.buildDeviceId(mac, (short) idx);
						
						JSONObject payload = new JSONObject();
						payload.put("deviceToken", deviceToken);
						payload.put("deviceInfo", deviceId);
						// Only the part of did after its first 20 characters is sent.
						payload.put("deviceid", did.substring(20));
						payload.put("lanaddr", deviceInfo.optString("lanaddr", null));
						
						JSONObject retObj = new JSONObject();
						retObj.put("status", status);
						retObj.put("msg", msg);
						retObj.put("payload", payload);
						
						return retObj.toString();
					}

				}
				return resStr;
			}else{
				Log.e(logTag, "Can not find object deviceInfo!");
			}				
		}catch(Exception e){
			Log.e(logTag, e.getLocalizedMessage());
		}
		return null;
	}
	
	/** 
	 * 取得SDK的单实例对象<br/>
	 * 注意：<br/>
	 * 该SDK对象实例只能初始化一次，后续使用直接使用SDK对象单实例即可<br/>
	 */
	public static BLSmartHomeAPI getInstance(Object object){
		// Only the first caller's object is used as the Context; later arguments are ignored. An
		// object that is not a Context throws ClassCastException.
		if(instance == null){
			synchronized(BLSmartHomeAPI.class){
				if(instance == null){
					context = (Context) object;
					packageName = context.getPackageName();
					// Native init runs before the instance is published, so every instance method
					// sees an initialized library.
					sdk_variable_init(InstallationIdStore.getInstallationId(context), android.os.Build.MODEL);
					instance = new BLSmartHomeAPI();
				}
			}
		}
		return instance;
	}
	
	/**
	 * EasyConfig配网接口：ConfigStart / ConfigCancel
	 */
	public String configureNetwork(String cmd, String args) {
		if(cmd.equalsIgnoreCase("ConfigStart")){
			
			WifiManager wifiManager = (WifiManager) context.getSystemService(android.content.Context.WIFI_SERVICE);
			WifiManager.MulticastLock multicast = wifiManager.createMulticastLock("BroadLinkMulticastLock");
			// Held only while bl_easyconfig runs and released as soon as it returns.
			multicast.acquire();                       //组播锁，用于接收组播包
		
			String out = this.bl_easyconfig(args);
			multicast.release();                       //资源释放
			return out;
		}else if(cmd.equalsIgnoreCase("ConfigCancel")){
			return this.bl_easyconfig_cancel(args);
		}else{
			return null;
		}
		
	}
	
	public String apConfigure(String cmd, String args){
		
		if(cmd.equalsIgnoreCase("ScanAPList")){
			return this.bl_apconfig_query(args);
		}else if(cmd.equalsIgnoreCase("APConfig")){
			try{
				JSONObject deviceInfo = new JSONObject(args);
				// Only the nested APInfo object is passed to the native call.
				deviceInfo = deviceInfo.optJSONObject("APInfo");
				if(deviceInfo != null){
					return this.bl_apconfig(deviceInfo.toString());
				}else{
					Log.e(logTag, "Can not find object APInfo!");
				}
				
			}catch(Exception e){
				Log.e(logTag, e.getLocalizedMessage());
			}
		}
		return null;
	}
	
	
	/**
	 * 设备探测接口
	 */
	public String probeDevice(String cmd, String args){
		if(cmd.equalsIgnoreCase("DeviceProbe")){
			return this.bl_device_probe(args);
		}else{
			return null;
		}
		
	}
	
	public String pairDevice(String cmd, String args){
		if(cmd.equalsIgnoreCase("DevicePair")){
			return this.devicePair(args);
		}else if(cmd.equalsIgnoreCase("CloudPair")){
			return this.cloudPair(args);
		}else{
			return null;
		}
		
	}
}

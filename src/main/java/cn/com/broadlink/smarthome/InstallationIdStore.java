/*
 * Gives each installation a persistent random id. The first call reads a file in the app's files
 * directory, writing a random UUID string to it first if it is absent, and caches the text in a
 * static field that later calls return. The class lock makes concurrent first calls create the
 * file only once within the process. Any I/O failure is rethrown unchecked.
 */
package cn.com.broadlink.smarthome;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 手机模拟身份证管理
 */
public class InstallationIdStore{
	private static String installationId = null;
	
	public synchronized static String getInstallationId(Context context) { 
		if (installationId == null) { 
			File installation = new File(context.getFilesDir(),"NETWORK_INSTALLATION"); 
			try { 
				if (!installation.exists()){
					writeNewId(installation); 
				}
				installationId = readFile(installation); 
			} catch (Exception e) { 
				throw new RuntimeException(e); 
			} 
		} 
		return installationId; 
	}
	
	private static String readFile(File file) throws IOException{ 
		RandomAccessFile f = new RandomAccessFile(file, "r"); 
		byte[] bytes = new byte[(int) f.length()]; 
		f.readFully(bytes); 
		f.close(); 
		// The whole file is decoded with the default charset and returned without trimming.
		return new String(bytes); 
	}
	
	private static void writeNewId(File file) throws IOException { 
		FileOutputStream out = new FileOutputStream(file); 
		out.write(UUID.randomUUID().toString().getBytes()); 
		out.close(); 
	}
}

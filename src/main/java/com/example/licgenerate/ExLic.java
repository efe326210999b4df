/*
 * Provisions a license file and gathers the device data it is bound to. GenLicense first registers
 * the user with the license server over HTTP through postHttpData. It then writes the MD5 of each
 * dash-separated hardware ID, with the user name, password and video list, into an INI file and
 * marks that file hidden. getSDCardID builds the dash-separated ID string from MMC card CIDs,
 * getExternalSDCardPathByKeyFolder finds the mounted volume holding a given folder, and
 * isKeyMatchSDCardDevice checks a saved key against current IDs.
 */
package com.example.licgenerate;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class ExLic {

	public final static String LIC_FILENAME = "video.lic";
	
	/**
	 * Product number sent as the vid query parameter.
	 */
	public static final int Product_ID=245;
	/**
	 * INI key names under which GenLicense stores each value.
	 */
	public static final String sini_serialid = "serid";
	public static final String sini_username = "user";
	public static final String sini_pwd = "pwd";
	public static final String sini_videolist = "vlst";
	
	public static boolean GenLicense(String filepath,String username,String pwd,String serials,String videoList){
		
		
		//向授权服务器请求生成授权文件
		String url = String.format("http://lic.license-server.example/Application/RegisterUser.ashx?user=%s&pass=%s&email=&vid=%d&authkey=YOUR_AUTH_KEY",username,pwd,Product_ID);
		 StringBuffer out_data = new StringBuffer();
	     // The boolean result is ignored. On a network failure out_data stays empty, so the checks
	     // below fail and false is returned.
	     postHttpData(url,out_data);
	     String response = out_data.toString();
	     // Either the success marker or the server's reply that the user name already exists
	     // counts, so an already registered user still gets the file written.
	     if (response.contains("<r>True</r>") ||  response.contains("用户名已存在"))
	     {
	    	 String key = "";
	    	 // Each part is hashed separately and rejoined with dashes, so "a-b" becomes
	    	 // MD5(a)-MD5(b), the same shape that isKeyMatchSDCardDevice splits apart.
	    	 String[] strList = serials.split("-");
	    	 //对硬件id进行md5加密
	    	 for (int i=0; i<strList.length; i++) {
	    		
	    		 String tmp = MD5Util.MD5(strList[i]);
	    		 if (key=="")
	    		 {
	    			 key = tmp;
	    		 }
	    		 else
	    		 {
	    			 key = key +'-' + tmp;
	    		 }
	        }
	    	 IniReader myini = new IniReader(filepath);
	    	 
	    	 //生成对应的授权文件 
	    	 myini.setValue(sini_serialid, key);
	    	 myini.setValue(sini_username, username);
	    	 myini.setValue(sini_pwd, pwd);
	    	 myini.setValue(sini_videolist, videoList);
	    	 
	    	 myini.save();
	    	 
	    	 File file = new File(filepath);
	    	 //将授权文件设置为隐藏文件
	    	 String cmd = "attrib +H \"" + file.getAbsolutePath()  + "\"";
	    	 System.out.println(cmd);
	    	 // An IOException from running the command is only printed and does not change the
	    	 // true result.
	    	 try {
				Runtime.getRuntime().exec(cmd);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	 
	    	 return true;
	     }
	     return false;
	}
	
	//检测当前设备的硬件ID是否与之前保存的密钥匹配
	public static boolean isKeyMatchSDCardDevice(String savedKey,String currDevIds){
		String enkeys[]=null;
    	
    	String[] strList = currDevIds.split("-");
    	enkeys = savedKey.split("-");
    	
    	// Returns true as soon as any one current ID hashes to any stored part, so one matching
    	// card among several is enough.
    	for (int i=0; i<strList.length; i++)
    	{
    		String did = strList[i];  
    		for (int k=0;k<enkeys.length;k++)
    		{
    			String ekey = enkeys[k];
    			String enKey =MD5Util.MD5(did);
    			if (ekey.equals(enKey))
    			{
    				return true;
    			}
    			
    		}
    	}
    	
    	return false;
    	
	}
	
	public static  String  getSDCardID()
	{
		String sd_cid = "";
		
		// Checks mmcblk0 through mmcblk2 and skips devices whose /sys/block directory is absent.
		for (int i=0;i<3;i++){

				try 
				{
					
					String memBlk = ("mmcblk")+String.valueOf(i);
					{
						String devicepath = ("/sys/block/")+ memBlk;
						File file = new File(devicepath);
						if(file.exists() && file.isDirectory())
						{
								Process process = Runtime.getRuntime().exec("cat /sys/block/" + memBlk + "/device/cid");
								BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
								// Only the first line of the cid file is hashed, so the result
								// looks like MD5(cid0)-MD5(cid1); with no devices it is an empty
								// string.
								String sid = MD5Util.MD5(br.readLine());
								
								if (sd_cid=="")
								{
									sd_cid = sid;
								}
								else
								{
									sd_cid = sd_cid + "-"+sid;
								}
						}
					}
				} 
				catch (IOException e) 
				{
		    		e.printStackTrace();
		    		// An IOException ends the scan but keeps the IDs already collected.
		    		break;
				}				
			 
		}

		
		return sd_cid;
		
	}
	
	

	
	public static String getExternalSDCardPathByKeyFolder(String keyfoldername) {
	    
	    String path = "";
	    Runtime runtime = Runtime.getRuntime();

	    Process proc = null;
	    try {
	        proc = runtime.exec("mount");
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    // 获取执行Linux命令后的输出
	    InputStream is = proc.getInputStream();
	    InputStreamReader isr = new InputStreamReader(is);
	    BufferedReader br = new BufferedReader(isr);
	    String line;
	    try
	    {
	        while ((line = br.readLine()) != null)
	        {
	            // Secure and asec mounts are skipped before the filesystem test.
	            if (line.contains("secure"))
	                continue;
	            if (line.contains("asec"))
	                continue;

	            if (line.contains("fat")
	                    || line.contains("fuse")) {
	                // The second space-separated field is taken as the mount point; for a line
	                // such as "dev /mnt/sdcard vfat rw" it is /mnt/sdcard, and the key folder is
	                // looked for beneath it.
	                String[] pars = line.split(" ");

	                // 挂载点下存在指定目录时返回该目录路径
	                if ( (pars != null) && (pars.length >1))
	                {
	                    File file = new File(pars[1]+'/'+keyfoldername);
	            		if (file.exists()){
	            			path = pars[1] + '/'+keyfoldername;
	            			return path;
	            		}

	                }
	                
	            }
	        }
	    }
	    catch (IOException e)
	    {
	    	e.printStackTrace();
	    	
	    }

		// Empty when no FAT or FUSE mount holds the folder or when reading fails.
		return path;
		
	}
	
	
	
	
     /**
      * Fetches the URL and appends the whole body, decoded as UTF-8, to out_data. It returns false
      * on any exception, and because the append comes last, out_data is then left as it was.
      */
     public static boolean postHttpData(String url,StringBuffer out_data)
     {
         boolean ret=false;
        try {
          URL myURL = new URL(url);
          URLConnection ucon = myURL.openConnection();
          InputStream is = ucon.getInputStream();
          BufferedInputStream bis = new BufferedInputStream(is);

          // Bytes are read one at a time into a growable buffer that starts at 50 bytes.
          ByteArrayBuffer baf = new ByteArrayBuffer(50);
          int current = 0;
          while ((current = bis.read()) != -1) {
                  baf.append((byte) current);
          }

          /* Convert the Bytes read to a String. */
          String myString  = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
          out_data.append(myString);
           
        } catch (Exception e) {
            return ret;
        }
         
        return true;
     }
}

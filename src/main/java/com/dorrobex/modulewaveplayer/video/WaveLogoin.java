/*
 * Logs a user in against a remote GetUserInfo service, caches the granted video list and device
 * binding in a licence INI file, and launches the player activity for local media files. Public
 * entry points (doLogin, isVedioHasPermission, isAccountExpired) store the credentials in fields
 * and call postHttpData, which fetches the response on a new thread and answers through
 * WavePlayerCallBack from that thread. A successful response goes through doAfterLoginSuccess,
 * which writes the INI file; later, isPlayerActived and checkIsAccountExpired read it back. The
 * static IniReader and login flags are shared by every instance in the process.
 */
package com.dorrobex.modulewaveplayer.video;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.example.licgenerate.ExLic;
import com.example.licgenerate.IniReader;
import com.example.licgenerate.MD5Util;
import com.bramelia.wzplayer.DomParserHelper;
import com.bramelia.wzplayer.WzPlayerActivity;
import com.bramelia.wzplayer.WzPlayerItemInfo;
import com.bramelia.wzplayer.channel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class WaveLogoin {
    private Context context;

    private String username;

    private String password;

    private String curVedioId;
    private static String website;
    /**
     * Set only by isVedioHasPermission so the next successful response is also checked against the
     * cached video ID list.
     */
    private boolean login2CheckVedioPermittion = false;
    /**
     * Static, so one successful login or device match marks the player active for all instances.
     */
    public static boolean mLoginSucceed = false;
    private static boolean exSDCardMode = false;
    private String szCurPath = null;

    public static boolean mExpired = false;
    /**
     * Created once per process by the first constructor, using that instance's licence path; later
     * instances reuse it.
     */
    public static IniReader myIniReader = null;
    private final static String VideoFolder = "MyVideo";

    public WaveLogoin(Context context) {
        this.context = context;
        this.website = "http://video.example";
        if (myIniReader == null) {
            myIniReader = new IniReader(getInfoFileAddr());
        }
    }

    private void webLoginRespond(final String username,
                                 final String userpwd, WavePlayerCallBack callBack) {
        StringBuffer theRespondBuff = new StringBuffer();
        String sid = getDeviceID();
        // The two %s placeholders are filled with the URL-encoded user name and password.
        String str = this.website + "/Application/GetUserInfo.ashx?user=%s&pass=%s&mac=" + sid;
        str = encodeUserNamePwdInURL(str, username, userpwd);
        // The full request carries the credentials, so only the endpoint is logged
        Log.e("WaveLogin", "the request is:" + this.website + "/Application/GetUserInfo.ashx");
        postHttpData(str, callBack);
    }

    private String getDeviceID() {
        String deviceID = "";
        // The device ID is both the mac query parameter and, hashed with MD5, the serid stored in
        // the licence file.
        if (exSDCardMode) {
            deviceID = ExLic.getSDCardID();
        } else {
            deviceID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return deviceID;
    }

    private String encodeUserNamePwdInURL(String strURL, final String username, final String userpwd) {
        String strTemp = null;
        try {
            // Encoding stops characters such as & or spaces from splitting the query string; if
            // encoding throws, null is returned and the later URL construction fails inside
            // postHttpData.
            strTemp = String.format(strURL, URLEncoder.encode(username, "UTF-8"),
                    URLEncoder.encode(userpwd, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strTemp;
    }

    private void postHttpData(String strURL, WavePlayerCallBack callBack) {
        final String url = strURL;
        final WavePlayerCallBack myCallBack = callBack;
        // The network call runs off the calling thread, so every onResult from here arrives on
        // this worker thread, not the UI thread.
        Runnable loginRun = new Runnable() {
            public void run() {
                try {
                    URL myURL = new URL(url);
                    URLConnection ucon = myURL.openConnection();

                    InputStream is = ucon.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);

                    ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    // Reads the whole body one byte at a time into a growable buffer, then decodes
                    // it once as UTF-8.
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }

                    String myString = EncodingUtils.getString(baf.toByteArray(), "UTF-8");

                    String sid = getDeviceID();
                    if (isVideoPwdValid(sid, myString)) {
                        doAfterLoginSuccess(myString);
                        if (login2CheckVedioPermittion) {
                            String IDList = myIniReader.getString("vlst");
                            // A list of "-1" grants every video; otherwise the ID must occur as a
                            // substring of the comma-joined list, e.g. vid "34" is found in
                            // "12,34,".
                            if ((!IDList.equals("-1") && IDList.indexOf(String.valueOf(curVedioId)) < 0)) {
                                myCallBack.onResult(false, "has no permission!");
                            } else {
                                myCallBack.onResult(true, myString);
                            }
                            // Cleared after the check so later plain logins skip the permission
                            // test.
                            login2CheckVedioPermittion = false;
                        } else {
                            myCallBack.onResult(true, myString);
                        }

                    } else {
                        int index = myString.indexOf("<msg>");
                        int index2 = myString.indexOf("</msg>");
                        String res = "";
                        if (index != -1 && index2 != -1) {
                            // Skips the five characters of "<msg>", so "<msg>bad</msg>" yields
                            // "bad"; if either tag is missing, res stays empty.
                            res = myString.substring(index + 5, index2);
                        }

                        myCallBack.onResult(false, myString + "-error msg --" + res);
                    }

                } catch (Exception e) {
                    // Any network, parse or INI error reports failure, which ckeckLogin's callback
                    // treats like rejected credentials.
                    myCallBack.onResult(false, "auth failed");
                }

            }
        };
        Thread thr = new Thread(loginRun);
        thr.start();

    }

    /**
     * Runs before the caller's callback, so the licence file is already saved when onResult(true,
     * ...) fires.
     */
    private void doAfterLoginSuccess(String theResult) {
        mLoginSucceed = true;
        mExpired = false;
        List<channel> list = DomParserHelper.getChannelList(theResult.toString());
        if (list != null) {
            String videoNameList = "";
            String videoIDList = "";
            for (int i = 0; i < list.size(); i++) {
                videoNameList += list.get(i).getName() + "\t\n";
                // Each ID gets a trailing comma, giving a list such as "12,34," that the
                // permission check searches.
                videoIDList += list.get(i).getId() + ",";
            }
            String sid = getDeviceID();
            // Save to ini file
            myIniReader.setValue("serid", MD5Util.MD5(sid));
            // Stores the credentials from the fields set by the last public call, not values
            // parsed from the response.
            myIniReader.setValue("user", username);
            myIniReader.setValue("pwd", password);
            String currDate = GetCurrDate();
            myIniReader.setValue("date", currDate);
            if (exSDCardMode) {
                myIniReader.setValue("vlst", "-1");
            } else {
                myIniReader.setValue("vlst", videoIDList);
            }
            myIniReader.save();
        }
    }

    /**
     * Success means the response contains the literal "<s>True</s>".
     */
    private boolean isVideoPwdValid(String sid, String pwd) {
        return pwd.contains("<s>True</s>");
    }

    public void doLogin(String username, String userpwd, WavePlayerCallBack callBack) {
        this.username = username;
        this.password = userpwd;
        webLoginRespond(username, password, callBack);
    }


    public void isVedioHasPermission(String username, String userpwd, String vid,
                                     WavePlayerCallBack callBack) {
        this.username = username;
        this.password = userpwd;
        this.curVedioId = vid;
        this.login2CheckVedioPermittion = true;
        webLoginRespond(username, password, callBack);
    }


    /**
     * When no login has succeeded yet, activation falls back to matching the stored serid against
     * the current device, without any network call.
     */
    public boolean isPlayerActived() {
        boolean result = false;
        String infoFileAddr = getInfoFileAddr();
        if (!mLoginSucceed) {
            File file = new File(infoFileAddr);
            if (file.exists()) {
                String currDevId = getDeviceID();
                String oldsid = myIniReader.getString("serid");
                // A match sets the static flag, so later calls take the else branch directly.
                boolean isMatch = ExLic.isKeyMatchSDCardDevice(oldsid, currDevId);

                if (isMatch) {
                    mLoginSucceed = true;
                    result = true;
                }
            }

        } else {
            initNormalActivity();
            result = true;
        }

        return result;
    }

    /**
     * The licence path is the same file the shared IniReader was built from.
     */
    private String getInfoFileAddr() {
        String file = "";
        if (exSDCardMode) {
            file = ExLic.getExternalSDCardPathByKeyFolder(VideoFolder + "/" + "video.lic");
        } else {
            Context cont = context.getApplicationContext();
            file = cont.getFilesDir() + "/" + "video.lic";
        }
        return file;
    }

    private static void initNormalActivity() {

    }

    /**
     * Only directories are rejected; any other path, including unknown types, opens the player and
     * reports success once the activity is started, not after playback.
     */
    public void playVideo(String fileAddressStr, WavePlayerCallBack callBack) {

        WzPlayerItemInfo item = getWzPlayerItemInfo(fileAddressStr);
        if (item.getMediaType() == WzPlayerItemInfo.MEDIA_TYPE_DIR) {
            callBack.onResult(false, "this is a directory");
        } else {
            openPlayer(fileAddressStr);
            callBack.onResult(true, "sucess");
        }
    }

    /**
     * The media type comes only from the name's extension; file contents are not inspected.
     */
    private WzPlayerItemInfo getWzPlayerItemInfo(String fileAddressStr) {
        File file = new File(fileAddressStr);
        WzPlayerItemInfo itemInfo = new WzPlayerItemInfo();
        itemInfo.setName(file.getName());//设置名字
        itemInfo.setbDir(file.isDirectory());//是否目录
        if (file.isDirectory()) {
            itemInfo.setMediaType(WzPlayerItemInfo.MEDIA_TYPE_DIR);
        } else {
            String szExt = GetFileExt(file.getName());
            int nType = GetFileMediaType(szExt);
            itemInfo.setMediaType(nType);
            switch (nType) {
                case WzPlayerItemInfo.MEDIA_TYPE_DIR:

                    break;
                case WzPlayerItemInfo.MEDIA_TYPE_AUDIO:

                    break;
                case WzPlayerItemInfo.MEDIA_TYPE_VIDEO:

                    break;

                case WzPlayerItemInfo.MEDIA_TYPE_OTHER:

                    break;

                default:
                    break;
            }
        }
        return itemInfo;
    }

    /**
     * Audio extensions are checked before video ones, case-insensitively; a null extension or one
     * in neither list gives MEDIA_TYPE_OTHER.
     */
    private int GetFileMediaType(String szExt) {
        if (szExt != null) {
            int i = 0;
            for (i = 0; i < WzPlayerItemInfo.m_audios.length; i++) {
                if (szExt.equalsIgnoreCase(WzPlayerItemInfo.m_audios[i]))
                    return WzPlayerItemInfo.MEDIA_TYPE_AUDIO;
            }
            for (i = 0; i < WzPlayerItemInfo.m_videos.length; i++) {
                if (szExt.equalsIgnoreCase(WzPlayerItemInfo.m_videos[i]))
                    return WzPlayerItemInfo.MEDIA_TYPE_VIDEO;
            }
        } else
            return WzPlayerItemInfo.MEDIA_TYPE_OTHER;
        return WzPlayerItemInfo.MEDIA_TYPE_OTHER;
    }

    /**
     * Keeps the dot, so "clip.MP4" gives ".MP4"; a name with no dot gives null.
     */
    private String GetFileExt(String szFileName) {
        int nIndex = szFileName.lastIndexOf(".");
        if (nIndex < 0)
            return null;
        return szFileName.substring(nIndex);
    }

    /**
     * The path is handed to the player activity as the "url" extra.
     */
    private void openPlayer(String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.setClass(this.context, WzPlayerActivity.class);
        this.context.startActivity(intent);
    }

    /**
     * Re-validates stored credentials with the server at most once per calendar day, comparing
     * GetCurrDate against the saved "date".
     */
    private void checkIsAccountExpired() {
        String UserName = myIniReader.getString("user");
        String UserPwd = myIniReader.getString("pwd");
        String currDevId = getDeviceID();
        String oldDate = myIniReader.getString("date");
        String currDate = GetCurrDate();
        if (!currDate.equals(oldDate)) {
            myIniReader.setValue("date", currDate);
            if (!"".equals(UserName)) {
                ckeckLogin(getInfoFileAddr(), UserName, UserPwd, currDevId);
            }
        }
    }

    /**
     * Returns -1 when the file is missing or reading fails; otherwise builds an int from header
     * bytes 8 to 11, lowest byte first.
     */
    private int readProductIDFromFileHeader(String fileName) {
        // 读取文件
        int nProductId = 0;
        try {
            File f = new File(fileName);
            if (!f.exists()) {
                return -1;
            }

            FileInputStream fin = new FileInputStream(f);
            byte[] buffer = new byte[12];
            fin.read(buffer);
            fin.close();
            nProductId = (((int) buffer[8] & 0xff) + (((int) buffer[9] & 0xff) << 8)
                    + (((int) buffer[10] & 0xffff) << 16) + (((int) buffer[11] & 0xffff) << 24));
            return nProductId;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the date as an eight-digit number of year, month and day, unlike GetCurrDate's
     * dashed string.
     */
    public int getCurrDate() {
        Date today = new Date();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        String time = f.format(today);
        return Integer.parseInt(time);
    }

    public String GetCurrDate() {
        Date dt = new Date();
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currDate = sdf.format(dt);
        return currDate;
    }

    /**
     * The empty-credential check answers synchronously on the caller's thread; otherwise the
     * result arrives on the worker thread.
     */
    public void isAccountExpired(String username, String userpwd, String sid, final WavePlayerCallBack callBack) {
        this.username = username;
        this.password = userpwd;
        if (username == null || username.equals("") || userpwd == null || userpwd.equals("")) {
            callBack.onResult(false, "用户名或者密码为空");
            return;
        }
        String add = this.website + "/Application/GetUserInfo.ashx?user=%s&pass=%s&mac=" + sid;
        add = encodeUserNamePwdInURL(add, username, userpwd);
        postHttpData(add, callBack);
    }

    private void ckeckLogin(String InfoFileAddr, String username, String pwd, String sid) {
        // Any failure, including a network error or empty credentials, wipes the stored user,
        // password and serid and marks the account expired.
        WavePlayerCallBack callBack = new WavePlayerCallBack() {
            @Override
            public void onResult(boolean result, String msg) {
                if (!result) {
                    myIniReader.setValue("user", "");
                    myIniReader.setValue("pwd", "");
                    myIniReader.setValue("serid", "");
                    myIniReader.save();
                    mLoginSucceed = false;
                    mExpired = true;
                }
            }
        };
        if (username == null || username.equals("") || pwd == null || pwd.equals("")) {
            callBack.onResult(false, "用户名或者密码为空");
            return;
        }
        String add = this.website + "/Application/GetUserInfo.ashx?user=%s&pass=%s&mac=" + sid;
        add = encodeUserNamePwdInURL(add, username, pwd);
        postHttpData(add, callBack);
    }
}

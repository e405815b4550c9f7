package cn.sharesdk.socialization.network;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.sharesdk.framework.Service;
import cn.sharesdk.framework.utils.R;
import cn.sharesdk.socialization.CommentFilter;
import cn.sharesdk.socialization.Socialization;
import cn.sharesdk.socialization.content.CommentAction;
import cn.sharesdk.socialization.database.SettingsStore;
import cn.sharesdk.socialization.component.MapCallback;
import cn.sharesdk.socialization.component.RegularFilterList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import m.framework.crypto.CryptoUtil;
import m.framework.http.HttpUtil;
import m.framework.http.NameValuePair;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CommentConfig
{
    public static boolean debug = false;
    private HttpUtil httpClient;
    private Socialization socialization;
    private CommentFilter filter;
    private SettingsStore prefs;
    private String serverUrl;
    
    private synchronized String getInteractUrl() {
        return this.serverUrl + "/interact";
    }
    
    private synchronized String getPutCommentUrl() {
        return this.serverUrl + "/putcomt";
    }
    
    private synchronized String getCommentsUrl() {
        return this.serverUrl + "/comts";
    }
    
    private synchronized String getCommentIdsUrl() {
        return this.serverUrl + "/comtids";
    }
    
    private synchronized String getRegularUrl() {
        return this.serverUrl + "/cmtregular2";
    }
    
    private synchronized String getConfUrl() {
        return this.serverUrl + "/cmtconf";
    }
    
    private synchronized String getCountInteractUrl() {
        return this.serverUrl + "/countInteract";
    }
    
    private synchronized String getRegionLangUrl() {
        return this.serverUrl + "/impl/regionlang";
    }
    
    public CommentConfig(final Socialization socialization) {
        this.socialization = socialization;
        this.httpClient = new HttpUtil();
        this.prefs = SettingsStore.getInstance(socialization.getContext());
        this.serverUrl = this.prefs.getString("serverUrl");
        if (TextUtils.isEmpty((CharSequence)this.serverUrl)) {
            this.serverUrl = "http://api.comments.example:80";
        }
        long value = this.prefs.getLong("upconftime");
        if (value <= 0L) {
            this.prefs.putLong("upconftime", Long.valueOf(System.currentTimeMillis() + 86400000L));
        }
        // Refresh the server and language configuration in the background
        if (value < System.currentTimeMillis()) {
            new ConfigUpdateThread(this).start();
        }
    }
    
    final void fetchServerConfig() {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new NameValuePair("appkey", this.socialization.getAppKey()));
        ArrayList<NameValuePair> list2 = new ArrayList<NameValuePair>();
        list2.add(new NameValuePair("User-Agent", "Social ShareSDK CmtConf"));
        try {
            final String a = HttpUtil.post(this.getConfUrl(), list, list2);
            String s = a;
            if (a == null || a.length() <= 0) {
                s = "{}";
            }
            if (CommentConfig.debug) {
                Log.i(" get server config response == %s", s);
            }
            final JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.optInt("status") != 200) {
                if (CommentConfig.debug) {
                    throw new Throwable(s);
                }
            }
            else {
                final JSONObject optJSONObject = jsonObject.optJSONObject("res");
                int optInt;
                if (optJSONObject.has("cmtinterval")) {
                    optInt = optJSONObject.optInt("cmtinterval");
                }
                else {
                    optInt = 3000;
                }
                int optInt2;
                if (optJSONObject.has("shareinterval")) {
                    optInt2 = optJSONObject.optInt("shareinterval");
                }
                else {
                    optInt2 = 3000;
                }
                final long currentTimeMillis = System.currentTimeMillis();
                long n;
                if (optJSONObject.has("upconfinterval")) {
                    n = currentTimeMillis + optJSONObject.optLong("upconfinterval");
                }
                else {
                    n = currentTimeMillis + 86400000L;
                }
                final String optString = optJSONObject.optString("requesthost");
                final String optString2 = optJSONObject.optString("requestport");
                // Offset between the local clock and the server clock
                final long n2 = System.currentTimeMillis() - optJSONObject.optLong("timestamp");
                if (!CommentConfig.debug) {
                    this.serverUrl = "http://" + optString + ":" + optString2;
                }
                this.prefs.putInt("cmtinterval", optInt);
                this.prefs.putInt("shareinterval", optInt2);
                this.prefs.putLong("upconftime", n);
                this.prefs.putLong("timeDeff", n2);
                this.prefs.putString("serverUrl", this.serverUrl);
            }
        }
        catch (Throwable t) {
            if (CommentConfig.debug) {
                t.printStackTrace();
            }
        }
    }
    
    final void fetchLangConfig() {
        final String a = this.prefs.getString("cmtLangVersion");
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new NameValuePair("appkey", this.socialization.getAppKey()));
        String s = TextUtils.isEmpty(a) ? "en-0" : a;
        list.add(new NameValuePair("version", s));
        ArrayList<NameValuePair> list2 = new ArrayList<NameValuePair>();
        list2.add(new NameValuePair("User-Agent", "Social ShareSDK CmtConf"));
        try {
            final HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
            HttpUtil.postWithHandler(this.getRegionLangUrl(), list, list2, new MapCallback(hashMap));
            if (CommentConfig.debug) {
                Log.i(" get server config response == %s", hashMap.toString());
            }
            final String s2 = (String)hashMap.get("response");
            final JSONObject jsonObject = new JSONObject(s2);
            if (200 != jsonObject.optInt("status")) {
                if (CommentConfig.debug) {
                    throw new Throwable(s2);
                }
            }
            else {
                final JSONObject optJSONObject = jsonObject.optJSONObject("res");
                if (optJSONObject != null) {
                    final String optString = optJSONObject.optString("version");
                    this.prefs.putString("cmtLangVersion", optString);
                    final JSONArray optJSONArray = optJSONObject.optJSONArray("list");
                    if (optJSONArray != null) {
                        R.saveObjectToFile(R.getCachePath(this.socialization.getContext(), "commentsLangData"), optJSONArray.toString());
                    }
                }
            }
        }
        catch (Throwable t) {
            if (CommentConfig.debug) {
                t.printStackTrace();
            }
        }
    }
    
    public final long getNextReplyTime() {
      long value = this.prefs.getLong("last_reply_time");
      return value + this.prefs.getInt("cmtinterval");
    }
    
    public final long getNextShareTime(final int i) {
      long value = this.prefs.getLong("last_share_time_" + i);
      return value + this.prefs.getInt("shareinterval");
    }
    
    public final String interact(Service.ServiceEvent serviceEvent) {
      String str1 = null;
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new NameValuePair("m", encrypt(serviceEvent.toString(), "REPLACE_WITH_KEY")));
        ArrayList<NameValuePair> list2 = new ArrayList<NameValuePair>();
        list2.add(new NameValuePair("User-Agent", "Social ShareSDK Interact"));
        String str2 = HttpUtil.post(getInteractUrl(), list, list2);
        if (debug)
          System.out.println("> interact  resp: " + str2); 
        str1 = str2;
      return str1;
    }
    
    public final String putComment(CommentAction commentAction) {
      String str = null;
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new NameValuePair("m", encrypt(commentAction.toString(), "REPLACE_WITH_KEY")));
        ArrayList<NameValuePair> list2 = new ArrayList<NameValuePair>();
        list2.add(new NameValuePair("User-Agent", "Social ShareSDK Interact"));
        String putCommentUrl = HttpUtil.post(getPutCommentUrl(), list, list2);
        if (debug)
          System.out.println("> interact  resp: " + putCommentUrl); 
        str = putCommentUrl;
      return str;
    }
    
    public final String countInteract(String str) {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new NameValuePair("appkey", socialization.getAppKey()));
        list.add(new NameValuePair("topicid", str));
        ArrayList<NameValuePair> list2 = new ArrayList<NameValuePair>();
        list2.add(new NameValuePair("User-Agent", "Social ShareSDK CMT_SHARESDK_COUNT_INTERACT"));
        String a = HttpUtil.post(getCountInteractUrl(), list, list2);
        if (debug) {
            System.out.println(">countInteract  resp: " + a);
        }
      return a;
    }
    
    public final void fetchComments(String str, ArrayList arrayList, HashMap hashMap) {
        try {
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new NameValuePair("appkey", socialization.getAppKey()));
            list.add(new NameValuePair("topicid", str));
            list.add(new NameValuePair("device", socialization.getDeviceKey()));
            Iterator<String> it = arrayList.iterator();
            while (it.hasNext()) {
                list.add(new NameValuePair("commentid", (String) it.next()));
            }
            ArrayList<NameValuePair> list2 = new ArrayList<NameValuePair>();
            list2.add(new NameValuePair("User-Agent", "Social ShareSDK CMT_SHARESDK_COMTS"));
            HttpUtil.postWithHandler(getCommentsUrl(), list, list2, new MapCallback(hashMap));
        } catch (Throwable th) {
            if (debug) {
                th.printStackTrace();
            }
        }
    }
    
    public final void fetchCommentIds(String str, HashMap hashMap) {
        try {
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new NameValuePair("appkey", socialization.getAppKey()));
            list.add(new NameValuePair("topicid", str));
            list.add(new NameValuePair("device", socialization.getDeviceKey()));
            ArrayList<NameValuePair> list2 = new ArrayList<NameValuePair>();
            list2.add(new NameValuePair("User-Agent", "Social ShareSDK CMT_SHARESDK_COMTIDS"));
            HttpUtil.postWithHandler(getCommentIdsUrl(), list, list2, new MapCallback(hashMap));
        } catch (Throwable th) {
            if (debug) {
                th.printStackTrace();
            }
        }
    }
    
    public final void fetchRegular(HashMap hashMap) {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new NameValuePair("appkey", socialization.getAppKey()));
        ArrayList<NameValuePair> list2 = new ArrayList<NameValuePair>();
        list2.add(new NameValuePair("User-Agent", "Social ShareSDK CMT_SHARESDK_COUNT_INTERACT"));
        try {
            HttpUtil.postWithHandler(getRegularUrl(), list, list2, new MapCallback(hashMap));
        } catch (Throwable th) {
            if (debug) {
                th.printStackTrace();
            }
        }
    }
    
    public final void recordReplyTime() {
      prefs.putLong("last_reply_time", Long.valueOf(System.currentTimeMillis()));
    }
    
    public final void recordShareTime(int i) {
      prefs.putLong("last_share_time_" + i, Long.valueOf(System.currentTimeMillis()));
    }
    
    // Current time corrected by the stored offset to the server clock
    public final long getServerTime() {
      return System.currentTimeMillis() - prefs.getLong("timeDeff");
    }
    
    // Stores the filter switch, reloads the filter rules when their version changed and rebuilds the filter
    public final void updateFilter(int filterVer, boolean boolVal) {
      prefs.putBoolean("filterSwitcher", Boolean.valueOf(boolVal));
        if (boolVal && prefs.getInt("filterVer") != filterVer) {
            HashMap hashMap = new HashMap();
            fetchRegular(hashMap);
            String str = (String) hashMap.get("response");
            if (str == null || str.length() <= 0) {
                str = "{}";
            }
            if (debug) {
                Log.i(" get server config response == %s", str);
            }
            try {
                JSONObject jSONObject = new JSONObject(str);
                if (jSONObject.optInt("status") != 200) {
                    if (debug) {
                        throw new Throwable(str);
                    }
                    // The switch is stored; the filter is rebuilt from it on the next getFilter.
                    filter = null;
                    return;
                }
                jSONObject = jSONObject.optJSONObject("res");
                int optInt = jSONObject.optInt("filterver");
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                if (jSONObject.has("list")) {
                    JSONArray optJSONArray = jSONObject.optJSONArray("list");
                    if (optJSONArray != null) {
                        int length = optJSONArray.length();
                        for (int i3 = 0; i3 < length; i3++) {
                            JSONObject optJSONObject = optJSONArray.optJSONObject(i3);
                            if (!(optJSONObject == null || !optJSONObject.has("regular") || !optJSONObject.has("filtercode"))) {
                                arrayList.add(optJSONObject.optString("regular"));
                                arrayList2.add(Integer.valueOf(optJSONObject.optInt("filtercode")));
                            }
                        }
                    }
                }
                prefs.putInt("filterVer", optInt);
                prefs.putInt("filterRegularSize", arrayList.size());
                int size = arrayList.size();
                for (int i4 = 0; i4 < size; i4++) {
                    prefs.putString("filterRegular_" + i4, (String) arrayList.get(i4));
                    prefs.putInt("filtercode_" + i4, ((Integer) arrayList2.get(i4)).intValue());
                }
            } catch (Throwable th) {
                if (debug) {
                    th.printStackTrace();
                }
            }
        }
        filter = null;
      getFilter();
    }
    
    public final CommentFilter getFilter() {
      if (this.filter == null) {
        CommentFilter.Builder builder = new CommentFilter.Builder();
        if (prefs.getBoolean("filterSwitcher")) {
          int size = prefs.getInt("filterRegularSize");
          if (size > 0) {
            RegularFilterList regularList = new RegularFilterList();
            for (int i = 0; i < size; i++) {
              regularList.addRegular(prefs.getString("filterRegular_" + i));
              regularList.addFilterCode(prefs.getInt("filtercode_" + i));
            } 
            builder.append(regularList);
          } 
        } 
        this.filter = builder.build();
      } 
        return this.filter;
    }
    
    
  // Encrypts the data with the key and returns it as single-line Base64, or null on failure
  public static String encrypt(String str, String str2) {
    String str3 = null;
      try {
        str3 = Base64.encodeToString(CryptoUtil.encrypt(str2, str), Base64.DEFAULT);
          if (str3.contains("\n"))
            str3 = str3.replace("\n", ""); 
      } catch (Throwable th) {
        if (debug)
          th.printStackTrace(); 
      } 
      return str3;
  }

  public final JSONArray loadLangData() {
    JSONArray jSONArray = null;
      try {
        String str = (String)R.readObjectFromFile(R.getCachePath(this.socialization.getContext(), "commentsLangData"));
          if (!TextUtils.isEmpty(str))
            jSONArray = new JSONArray(str); 
      } catch (Exception exception) {
        if (debug)
          exception.printStackTrace(); 
      } 
      return jSONArray;
  }
}

/*
 * Gives the comment feature its server endpoints, and stores server settings, posting intervals, a
 * clock offset and filter rules in a SettingsStore. The constructor picks the base URL and may
 * start a background config refresh. fetchServerConfig can then replace the base URL and store new
 * intervals. The record and next-time methods use those intervals to space out replies and shares.
 * updateFilter saves regex rules under indexed keys, and getFilter rebuilds a cached CommentFilter
 * from those keys. The request methods post form pairs to URLs built from the current serverUrl,
 * and failures are mostly caught and only printed in debug mode.
 */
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
    /**
     * When true, responses are logged and caught errors print their stack traces. It also stops
     * fetchServerConfig from replacing serverUrl with the host and port sent by the server.
     */
    public static boolean debug = false;
    private HttpUtil httpClient;
    private Socialization socialization;
    /**
     * Cached result of getFilter; updateFilter sets it to null so the next build reads the newly
     * stored rules.
     */
    private CommentFilter filter;
    private SettingsStore prefs;
    /**
     * Base for every endpoint getter below. It is loaded from prefs, falls back to a built-in
     * default, and fetchServerConfig may replace it.
     */
    private String serverUrl;
    
    /**
     * Each getter appends a fixed path to whatever serverUrl holds at call time, so requests
     * follow a base URL changed by fetchServerConfig.
     */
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
        // A URL stored by an earlier fetchServerConfig wins over the built-in default.
        this.serverUrl = this.prefs.getString("serverUrl");
        if (TextUtils.isEmpty(this.serverUrl)) {
            this.serverUrl = "http://api.comments.example:80";
        }
        // A stored value of zero or less is treated as never scheduled. In that case the next
        // refresh is set one day (86,400,000 ms) ahead, and since the old value is also below the
        // current time, a refresh still starts now.
        long value = this.prefs.getLong("upconftime");
        if (value <= 0L) {
            this.prefs.putLong("upconftime", System.currentTimeMillis() + 86400000L);
        }
        // Refresh the server and language configuration in the background
        if (value < System.currentTimeMillis()) {
            new ConfigUpdateThread(this).start();
        }
    }
    
    /**
     * Posts only the app key to the conf endpoint. On status 200 it stores both intervals, the
     * next refresh time, the clock offset and the server URL. On any other status nothing is
     * stored.
     */
    final void fetchServerConfig() {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new NameValuePair("appkey", this.socialization.getAppKey()));
        ArrayList<NameValuePair> list2 = new ArrayList<NameValuePair>();
        list2.add(new NameValuePair("User-Agent", "Social ShareSDK CmtConf"));
        try {
            String response = HttpUtil.post(this.getConfUrl(), list, list2);
            // An empty body becomes "{}", which parses, but its missing status reads as 0, so it
            // takes the failure branch.
            if (response == null || response.length() <= 0) {
                response = "{}";
            }
            if (CommentConfig.debug) {
                Log.i(" get server config response == %s", response);
            }
            final JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("status") != 200) {
                if (CommentConfig.debug) {
                    throw new Throwable(response);
                }
            }
            else {
                final JSONObject res = jsonObject.optJSONObject("res");
                int cmtInterval;
                if (res.has("cmtinterval")) {
                    cmtInterval = res.optInt("cmtinterval");
                }
                else {
                    // 3000 is the fallback when the server omits the field; shareinterval below
                    // uses the same fallback.
                    cmtInterval = 3000;
                }
                int shareInterval;
                if (res.has("shareinterval")) {
                    shareInterval = res.optInt("shareinterval");
                }
                else {
                    shareInterval = 3000;
                }
                final long currentTimeMillis = System.currentTimeMillis();
                long upConfTime;
                if (res.has("upconfinterval")) {
                    // upconfinterval is a relative delay. For example, now=1,000,000 and
                    // interval=60,000 stores 1,060,000 as the next upconftime, which the
                    // constructor checks on a later start.
                    upConfTime = currentTimeMillis + res.optLong("upconfinterval");
                }
                else {
                    upConfTime = currentTimeMillis + 86400000L;
                }
                final String requestHost = res.optString("requesthost");
                final String requestPort = res.optString("requestport");
                // Offset between the local clock and the server clock
                final long timeDiff = System.currentTimeMillis() - res.optLong("timestamp");
                if (!CommentConfig.debug) {
                    // This is skipped in debug mode so a debug server address is not overwritten.
                    // The value is built from requesthost and requestport even if they are empty
                    // strings.
                    this.serverUrl = "http://" + requestHost + ":" + requestPort;
                }
                this.prefs.putInt("cmtinterval", cmtInterval);
                this.prefs.putInt("shareinterval", shareInterval);
                this.prefs.putLong("upconftime", upConfTime);
                this.prefs.putLong("timeDeff", timeDiff);
                this.prefs.putString("serverUrl", this.serverUrl);
            }
        }
        catch (Throwable t) {
            if (CommentConfig.debug) {
                t.printStackTrace();
            }
        }
    }
    
    /**
     * Sends the stored language version, or "en-0" if none is stored, so the server can answer
     * with newer data. It stores the returned version and writes the list to the commentsLangData
     * cache file, which loadLangData reads back.
     */
    final void fetchLangConfig() {
        final String langVersion = this.prefs.getString("cmtLangVersion");
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new NameValuePair("appkey", this.socialization.getAppKey()));
        list.add(new NameValuePair("version", TextUtils.isEmpty(langVersion) ? "en-0" : langVersion));
        ArrayList<NameValuePair> list2 = new ArrayList<NameValuePair>();
        list2.add(new NameValuePair("User-Agent", "Social ShareSDK CmtConf"));
        try {
            final HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
            HttpUtil.postWithHandler(this.getRegionLangUrl(), list, list2, new MapCallback(hashMap));
            if (CommentConfig.debug) {
                Log.i(" get server config response == %s", hashMap.toString());
            }
            // postWithHandler fills the map through MapCallback. The body is read from its
            // "response" entry after the call returns, and any parse failure ends in the catch
            // below.
            final String response = (String)hashMap.get("response");
            final JSONObject jsonObject = new JSONObject(response);
            if (200 != jsonObject.optInt("status")) {
                if (CommentConfig.debug) {
                    throw new Throwable(response);
                }
            }
            else {
                final JSONObject res = jsonObject.optJSONObject("res");
                if (res != null) {
                    // The version is saved even when no list comes back, so the cache file can
                    // keep older list data under a newer version.
                    this.prefs.putString("cmtLangVersion", res.optString("version"));
                    final JSONArray langList = res.optJSONArray("list");
                    if (langList != null) {
                        R.saveObjectToFile(R.getCachePath(this.socialization.getContext(), "commentsLangData"), langList.toString());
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
    
    /**
     * Earliest time a reply is allowed again, as last reply time plus cmtinterval. For example,
     * 50,000 + 3000 gives 53,000.
     */
    public final long getNextReplyTime() {
      long value = this.prefs.getLong("last_reply_time");
      return value + this.prefs.getInt("cmtinterval");
    }
    
    /**
     * Same as getNextReplyTime, but each index i has its own last-share key, so each i is spaced
     * separately.
     */
    public final long getNextShareTime(final int i) {
      long value = this.prefs.getLong("last_share_time_" + i);
      return value + this.prefs.getInt("shareinterval");
    }
    
    /**
     * The event's string form is encrypted and sent as the single "m" field. The raw response
     * string is returned unparsed, and this call has no try, unlike the fetch methods.
     */
    public final String interact(Service.ServiceEvent serviceEvent) {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new NameValuePair("m", encrypt(serviceEvent.toString(), "REPLACE_WITH_KEY")));
        ArrayList<NameValuePair> list2 = new ArrayList<NameValuePair>();
        list2.add(new NameValuePair("User-Agent", "Social ShareSDK Interact"));
        String response = HttpUtil.post(getInteractUrl(), list, list2);
        if (debug)
          System.out.println("> interact  resp: " + response); 
      return response;
    }
    
    /**
     * Same request shape as interact, but sent to the put-comment endpoint with the
     * CommentAction's string form.
     */
    public final String putComment(CommentAction commentAction) {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new NameValuePair("m", encrypt(commentAction.toString(), "REPLACE_WITH_KEY")));
        ArrayList<NameValuePair> list2 = new ArrayList<NameValuePair>();
        list2.add(new NameValuePair("User-Agent", "Social ShareSDK Interact"));
        String response = HttpUtil.post(getPutCommentUrl(), list, list2);
        if (debug)
          System.out.println("> interact  resp: " + response); 
      return response;
    }
    
    /**
     * Sends the app key and topic id in plain form fields and returns the raw response.
     */
    public final String countInteract(String topicId) {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new NameValuePair("appkey", socialization.getAppKey()));
        list.add(new NameValuePair("topicid", topicId));
        ArrayList<NameValuePair> list2 = new ArrayList<NameValuePair>();
        list2.add(new NameValuePair("User-Agent", "Social ShareSDK CMT_SHARESDK_COUNT_INTERACT"));
        String response = HttpUtil.post(getCountInteractUrl(), list, list2);
        if (debug) {
            System.out.println(">countInteract  resp: " + response);
        }
      return response;
    }
    
    /**
     * Sends one repeated "commentid" pair per id in the list. The result goes into the caller's
     * map, which stays as it was if the request throws.
     */
    public final void fetchComments(String str, ArrayList arrayList, HashMap hashMap) {
        try {
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new NameValuePair("appkey", socialization.getAppKey()));
            list.add(new NameValuePair("topicid", str));
            list.add(new NameValuePair("device", socialization.getDeviceKey()));
            // The list is raw, so its elements are cast to String as they are read.
            Iterator<String> it = arrayList.iterator();
            while (it.hasNext()) {
                list.add(new NameValuePair("commentid", it.next()));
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
    
    /**
     * Same as fetchComments but without ids. The result is placed in the caller's map through
     * MapCallback.
     */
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
    
    /**
     * Fetches the filter rules into the caller's map. updateFilter is the caller here and reads
     * its "response" entry.
     */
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
    
    /**
     * Pairs with getNextReplyTime. Call this after a reply succeeds so the interval starts
     * counting from now.
     */
    public final void recordReplyTime() {
      prefs.putLong("last_reply_time", System.currentTimeMillis());
    }
    
    /**
     * Pairs with getNextShareTime using the same index i.
     */
    public final void recordShareTime(int i) {
      prefs.putLong("last_share_time_" + i, System.currentTimeMillis());
    }
    
    // Current time corrected by the stored offset to the server clock
    public final long getServerTime() {
      return System.currentTimeMillis() - prefs.getLong("timeDeff");
    }
    
    // Stores the filter switch, reloads the filter rules when their version changed and rebuilds the filter
    public final void updateFilter(int filterVer, boolean filterSwitcher) {
      prefs.putBoolean("filterSwitcher", filterSwitcher);
        // Rules are downloaded only when filtering is on and the stored version differs from
        // filterVer. Otherwise the filter is just rebuilt from the rules already stored.
        if (filterSwitcher && prefs.getInt("filterVer") != filterVer) {
            HashMap hashMap = new HashMap();
            fetchRegular(hashMap);
            String response = (String) hashMap.get("response");
            if (response == null || response.length() <= 0) {
                response = "{}";
            }
            if (debug) {
                Log.i(" get server config response == %s", response);
            }
            try {
                JSONObject jSONObject = new JSONObject(response);
                if (jSONObject.optInt("status") != 200) {
                    if (debug) {
                        throw new Throwable(response);
                    }
                    // The switch is stored; the filter is rebuilt from it on the next getFilter.
                    filter = null;
                    return;
                }
                jSONObject = jSONObject.optJSONObject("res");
                int newFilterVer = jSONObject.optInt("filterver");
                ArrayList<String> regulars = new ArrayList<String>();
                ArrayList<Integer> filterCodes = new ArrayList<Integer>();
                if (jSONObject.has("list")) {
                    JSONArray rules = jSONObject.optJSONArray("list");
                    if (rules != null) {
                        int length = rules.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject rule = rules.optJSONObject(i);
                            // Rules missing either field are skipped, so regulars and filterCodes
                            // stay parallel. For example, three rules where one lacks filtercode
                            // store a size of 2, with keys _0 and _1.
                            if (!(rule == null || !rule.has("regular") || !rule.has("filtercode"))) {
                                regulars.add(rule.optString("regular"));
                                filterCodes.add(rule.optInt("filtercode"));
                            }
                        }
                    }
                }
                // The version stored is the one in the response, not the filterVer argument.
                prefs.putInt("filterVer", newFilterVer);
                // The size is written before the indexed entries. getFilter reads only this many
                // indexes, so keys left over from a larger old rule set are ignored.
                prefs.putInt("filterRegularSize", regulars.size());
                int size = regulars.size();
                for (int i = 0; i < size; i++) {
                    prefs.putString("filterRegular_" + i, regulars.get(i));
                    prefs.putInt("filtercode_" + i, filterCodes.get(i));
                }
            } catch (Throwable th) {
                if (debug) {
                    th.printStackTrace();
                }
            }
        }
        // The cache is cleared and rebuilt at once, so later getFilter calls see the new switch
        // and rules.
        filter = null;
      getFilter();
    }
    
    /**
     * Builds the filter lazily and keeps it. When the switch is off or no rules are stored,
     * nothing is appended and the builder's default filter is returned.
     */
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
  public static String encrypt(String data, String key) {
    String encoded = null;
      try {
        // Base64.DEFAULT wraps long output across lines. The newlines are removed so the value
        // goes out as a single form field.
        encoded = Base64.encodeToString(CryptoUtil.encrypt(key, data), Base64.DEFAULT);
          if (encoded.contains("\n"))
            encoded = encoded.replace("\n", ""); 
      } catch (Throwable th) {
        if (debug)
          th.printStackTrace(); 
      } 
      return encoded;
  }

  /**
   * Returns the list cached by fetchLangConfig. It returns null when the file is missing, empty or
   * not valid JSON.
   */
  public final JSONArray loadLangData() {
    JSONArray jSONArray = null;
      try {
        String cached = (String)R.readObjectFromFile(R.getCachePath(this.socialization.getContext(), "commentsLangData"));
          if (!TextUtils.isEmpty(cached))
            jSONArray = new JSONArray(cached); 
      } catch (Exception exception) {
        if (debug)
          exception.printStackTrace(); 
      } 
      return jSONArray;
  }
}

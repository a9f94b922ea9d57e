/*
 * Resolves one server domain for the app and caches it in memory. Callers first set a fallback
 * local domain and a lookup URL, then call getDomain. If a domain is already cached, it is handed
 * back at once on the caller's thread. Otherwise a single background thread downloads the URL
 * body, keeps the first comma-separated entry, and falls back to the local domain when that result
 * is empty. Progress and error text goes to an optional StatusCallback, and clearCurrentDomain
 * makes the next getDomain look the domain up again.
 */
package com.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DomainManager {

    private static final String PREFS_NAME = "domain_prefs";
    private static final String KEY_DYNAMIC_URL = "dynamic_url";
    private static final String KEY_LOCAL_DOMAIN = "local_domain";
    
    private static DomainManager instance;
    private final Context context;
    /**
     * A single worker thread runs lookups one at a time in submission order, so two getDomain
     * calls made before any result is cached each do their own fetch, one after the other.
     */
    private final ExecutorService executorService;
    
    /**
     * Holds the cached result; it is set only after isValidDomain passes, so once non-empty,
     * getDomain skips the network entirely.
     */
    private String currentDomain;
    private String localDomain;       // 本地域名（通过代码设置）
    private String dynamicUrl;        // 动态域名获取地址（通过代码设置）
    private StatusCallback statusCallback;

    public interface StatusCallback {
        void onStatusUpdate(String status);
    }

    public void setStatusCallback(StatusCallback callback) {
        this.statusCallback = callback;
    }

    /**
     * Runs the callback on whichever thread calls it, which is the executor thread during a fetch,
     * so a listener that touches views must post to the main thread itself.
     */
    private void updateStatus(String status) {
        if (statusCallback != null) {
            statusCallback.onStatusUpdate(status);
        }
    }

    private DomainManager(Context context) {
        // Keeping the application context means the singleton never holds on to an Activity passed
        // in by a caller.
        this.context = context.getApplicationContext();
        this.executorService = Executors.newSingleThreadExecutor();
    }

    public static DomainManager getInstance(Context context) {
        // The outer check avoids locking once the instance exists; the context given on any later
        // call is ignored.
        if (instance == null) {
            synchronized (DomainManager.class) {
                if (instance == null) {
                    instance = new DomainManager(context);
                }
            }
        }
        return instance;
    }

    // 设置本地域名
    public void setLocalDomain(String domain) {
        this.localDomain = domain;
    }

    // 设置动态域名获取地址
    public void setDynamicUrl(String url) {
        this.dynamicUrl = url;
    }

    public void getDomain(DomainCallback callback) {
        // 如果已有当前域名，直接返回
        if (!TextUtils.isEmpty(currentDomain)) {
            // Here the callback fires synchronously on the caller's thread, while both paths below
            // fire it on the executor thread.
            callback.onSuccess(currentDomain);
            return;
        }
        
        // 尝试从动态域名获取
        executorService.execute(() -> {
            String dynamicDomain = fetchDynamicDomain();
            // Only emptiness is checked, so any non-empty response body is accepted as the domain.
            if (isValidDomain(dynamicDomain)) {
                currentDomain = dynamicDomain;
                callback.onSuccess(dynamicDomain);
            } else {
                // 如果动态获取失败，使用本地域名
                String fallbackDomain = getLocalDomain();
                if (isValidDomain(fallbackDomain)) {
                    currentDomain = fallbackDomain;
                    callback.onSuccess(fallbackDomain);
                } else {
                    callback.onError("No valid domain available");
                }
            }
        });
    }

    private String getLocalDomain() {
        return localDomain;
    }

    /**
     * Returns an empty string when no URL is set, the status is not 200, or any exception occurs,
     * and getDomain treats that as failure.
     */
    private String fetchDynamicDomain() {
        if (TextUtils.isEmpty(dynamicUrl)) {
            updateStatus("动态域名URL为空");
            return "";
        }

        HttpURLConnection conn = null;
        try {
            updateStatus("正在获取动态域名...");
            URL url = new URL(dynamicUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Five-second limits on connecting and on each read keep a dead server from blocking
            // the single worker indefinitely.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line breaks, so a body of "a.com" then "b.com" on two
                        // lines becomes "a.comb.com".
                        response.append(line);
                    }
                } finally {
                    reader.close();
                }
                
                String responseStr = response.toString().trim();
                // 如果返回的是逗号分隔的多个域名，取第一个
                if (responseStr.contains(",")) {
                    // Example: the body ", b.com ,c.com" splits into "", " b.com " and "c.com";
                    // the empty first entry is skipped and "b.com" is returned trimmed.
                    String[] domains = responseStr.split(",");
                    for (String domain : domains) {
                        if (!TextUtils.isEmpty(domain)) {
                            return domain.trim();
                        }
                    }
                }
                return responseStr;
            }
        } catch (Exception e) {
            updateStatus("获取域名时发生错误: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached after a non-200 status or a caught exception.
        return "";
    }

    private boolean isValidDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            updateStatus("域名为空");
            return false;
        }
        return true;
    }

    // 清除当前域名缓存
    public void clearCurrentDomain() {
        // Only the memory cache is dropped; the local domain and lookup URL stay set for the next
        // fetch.
        currentDomain = null;
    }

    public interface DomainCallback {
        void onSuccess(String domain);
        void onError(String error);
    }
}

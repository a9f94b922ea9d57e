/*
 * Holds the app's promotion channel id and promotion account in a lazily created singleton,
 * starting from "0" and a fixed default account label. initPromoteInfoFromWalle replaces each
 * value with the matching key from the APK's Walle channel info when that key is present, and the
 * getters return whatever is current. A JSON text can also set both values, and getStr reads the
 * /META-INF/mch.properties resource as text.
 */
package com.tools;

import android.content.Context;

import com.meituan.android.walle.WalleChannelReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoteTools {

    private String promote_id = "0";
    private String promote_account = "自然注册";

    private static PromoteTools instance;

    public static PromoteTools getInstance(){
        if(instance==null){
            instance = new PromoteTools();
        }
        return instance;
    }

    public void initPromoteInfoFromWalle(Context context){
        // A key missing from the channel info keeps the previous value, so an APK without channel
        // data leaves the defaults.
        promote_id =  WalleChannelReader.get(context,"channel")==null?promote_id:WalleChannelReader.get(context,"channel");
        promote_account =  WalleChannelReader.get(context,"promote_account")==null?promote_account:WalleChannelReader.get(context,"promote_account");
    }

    public String getPromoteId(){
        return promote_id;
    }

    public String getPromoteAccount(){
        return promote_account;
    }

    private void initJson(String str) {
        try {
            JSONObject json = new JSONObject(str);
            // getString throws when a key is absent, so JSON missing either field resets both
            // values to the defaults.
            promote_id = json.getString("promote_id");
            promote_account = json.getString("promote_account");
        } catch (JSONException e) {
            promote_id = "0";
            promote_account = "自然注册";
        }
    }

    private String getStr() {
        String result = "";
        InputStream is = null;

        try {
            //讀取META-INF目錄中的mch.properties文件內容
            is = getClass().getResourceAsStream("/META-INF/mch.properties");
            // If the resource is absent, is is null and the reader constructor throws; the catch
            // then leaves result as an empty string.
            BufferedReader bf = new BufferedReader(new InputStreamReader(is));
            String line = "";
            StringBuilder str = new StringBuilder();
            while ((line = bf.readLine()) != null) {
                // A newline is appended after every line, so non-empty output always ends with
                // one.
                str.append(line+"\n");
            }
            result = str.toString();
        } catch (Exception ignored) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {

                }
            }
        }
        return result;
    }
}

/*
 * Exposes methods to JavaScript in a WebView. showWebView switches MainActivity from its loading
 * screen to the WebView. getData returns a constant string. receiveData takes JSON with a url
 * field and opens that address outside the app through an ACTION_VIEW intent. The WebView calls
 * these methods off the main thread, so view changes are posted with runOnUiThread.
 */
package com.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.game.pawpaw_play.MainActivity;

import org.json.JSONObject;

public class WebAppInterface {

      private Context mContext;

      // 构造函数
      public WebAppInterface(Context context) {
            mContext = context;
      }

      // 显示webView的方法
      @JavascriptInterface
      public void showWebView() {
            try {
                  // The call only has an effect when this object was built with a MainActivity;
                  // any other Context makes it do nothing.
                  if (mContext instanceof MainActivity) {
                        final MainActivity activity = (MainActivity) mContext;
                        activity.runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                    try {
                                          // The flag is set first, then the WebView is shown and
                                          // the background and spinner hidden; clearAnimation
                                          // stops the spinner before it disappears.
                                          activity.setWebViewShown(true);
                                          activity.webView.setVisibility(View.VISIBLE);
                                          activity.backgroundImage.setVisibility(View.GONE);
                                          activity.loadingIndicator.clearAnimation();
                                          activity.loadingIndicator.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                          Log.e("WebAppInterface", "Error showing WebView: " + e.getMessage());
                                    }
                              }
                        });
                  }
            } catch (Exception e) {
                  Log.e("WebAppInterface", "Error showing WebView: " + e.getMessage());
            }
      }
      // 提供数据的方法
      @JavascriptInterface
      public String getData() {
            // Always returns the same constant, independent of any state.
            return "Shell";
      }

      @JavascriptInterface
      public void receiveData(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // getString throws if url is missing or the text is not JSON; the outer catch only
            // prints the stack trace, and nothing opens.
            String url = jsonObject.getString("url");
            Log.d("WebAppInterface", "Received URL: " + url);
            
            try {
                // 使用Intent打开URL
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is required because mContext may not be an Activity; NO_HISTORY keeps
                // the launched activity off the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | 
                               Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                
                // 检查是否有activity可以处理这个Intent
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(intent);
                } else {
                    // 如果没有找到适合的应用来打开URL，则使用系统默认浏览器
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Pinning the package means startActivity throws when that app is not
                    // installed, and the inner catch then retries without a package.
                    browserIntent.setPackage("com.android.browser"); // 尝试使用默认浏览器
                    mContext.startActivity(browserIntent);
                }
                
            } catch (Exception e) {
                Log.e("WebAppInterface", "Error opening URL: " + e.getMessage());
                // 尝试最后的备选方案：使用系统默认浏览器
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                // This last attempt is not guarded inside the inner catch, so if it fails too, the
                // outer catch just prints the stack trace.
                mContext.startActivity(browserIntent);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}

/*
 * Stand-in for Walle's channel reader (com.meituan.android.walle:library), which no registry here serves.
 * It reads the installed APK's APK Signing Block, takes the pair that the channel packer writes
 * (id 0x71777777, a UTF-8 JSON object) and returns that object's string for the key.
 */
package com.meituan.android.walle;

import android.content.Context;

import com.android.apksig.apk.ApkUtils;
import com.android.apksig.util.DataSource;
import com.android.apksig.util.DataSources;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    // 没有APK、签名块、渠道数据或该键时返回 null
    public static String get(Context context, String key) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            DataSource block = ApkUtils.findApkSigningBlock(DataSources.asDataSource(apk)).getContents();
            // 块的结构：u64 大小，ID-值对，u64 大小，16 字节魔数
            ByteBuffer pairs = block.getByteBuffer(8, (int) block.size() - 32).order(ByteOrder.LITTLE_ENDIAN);
            while (pairs.remaining() >= 12) {
                int length = (int) pairs.getLong();
                int next = pairs.position() + length;
                if (pairs.getInt() == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[length - 4];
                    pairs.get(value);
                    return new JSONObject(new String(value, StandardCharsets.UTF_8)).optString(key, null);
                }
                pairs.position(next);
            }
        } catch (Exception ignored) {

        }
        return null;
    }
}

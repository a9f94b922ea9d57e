/*
 * Checks that PromoteTools reads the channel id and account from a JSON pair in the APK Signing
 * Block of the file at sourceDir. When the file has no such block it falls back to "0" and the
 * default account. The helpers build a real zip and splice a hand-made signing block in front of
 * its central directory.
 */
package com.tools;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromoteToolsTest {

    // 一个 zip，签名块放在中央目录之前
    private static String apk(byte[] signingBlock) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(1);
        }
        byte[] bytes = zip.toByteArray();
        ByteBuffer apk = ByteBuffer.allocate(bytes.length + signingBlock.length).order(ByteOrder.LITTLE_ENDIAN);
        // With no zip comment, the end-of-central-directory record is the last 22 bytes, and its
        // central-directory offset field starts 6 bytes from the end.
        int centralDirectory = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(bytes.length - 6);
        apk.put(bytes, 0, centralDirectory).put(signingBlock).put(bytes, centralDirectory, bytes.length - centralDirectory);
        // Inserting the block pushes the central directory back by the block's length, so the
        // offset is patched; with an empty block the file is unchanged.
        apk.putInt(apk.capacity() - 6, centralDirectory + signingBlock.length);
        File file = File.createTempFile("app", ".apk");
        Files.write(file.toPath(), apk.array());
        return file.getPath();
    }

    private static byte[] signingBlock(String channelJson) {
        byte[] value = channelJson.getBytes(StandardCharsets.UTF_8);
        // size counts everything after the leading size field: the first pair (8-byte length,
        // 4-byte id, 3 bytes = 15), the channel pair (12 plus the value bytes) and the trailing
        // size plus 16-byte magic (24).
        int size = 12 + 3 + 12 + value.length + 24;
        ByteBuffer block = ByteBuffer.allocate(8 + size).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size);
        // 渠道数据之前先放一个别的ID-值对
        block.putLong(4 + 3).putInt(0x7109871a).put(new byte[3]);
        block.putLong(4 + value.length).putInt(0x71777777).put(value);
        block.putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        return block.array();
    }

    @Test
    public void readsChannelFromApkSigningBlock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PromoteTools tools = PromoteTools.getInstance();

        app.getApplicationInfo().sourceDir = apk(new byte[0]);
        tools.initPromoteInfoFromWalle(app);
        assertEquals("0", tools.getPromoteId());
        assertEquals("自然注册", tools.getPromoteAccount());

        app.getApplicationInfo().sourceDir = apk(signingBlock("{\"channel\":\"1001\",\"promote_account\":\"agent7\"}"));
        tools.initPromoteInfoFromWalle(app);
        assertEquals("1001", tools.getPromoteId());
        assertEquals("agent7", tools.getPromoteAccount());
    }
}

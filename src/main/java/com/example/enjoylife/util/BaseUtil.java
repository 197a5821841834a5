/*
 * Static helpers used across the app: an emptiness test that knows Gson's JsonNull, logging under
 * one tag, toasts posted to the main thread, money and number formatting, phone number checks and
 * random numbers, an MD5 hex digest, and UTF-8 text file reading, writing and appending. None of
 * them keeps state between calls. The file helpers log an IOException and carry on, returning ""
 * or writing nothing.
 */
package com.example.enjoylife.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Map;
import java.util.Random;

/**
 * 常用工具
 */
public class BaseUtil {

    private static final String TAG = "enjoylife";

    /** null、JsonNull、空字符串、空数组/集合/Map、空 Bundle 为空；数字 0 不算空 */
    public static boolean isEmpty(Object obj) {
        // JsonNull counts as empty because a key Gson stores with a null value yields JsonNull,
        // not null.
        if (obj == null || obj instanceof JsonNull) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj instanceof Bundle) {
            return ((Bundle) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        // Numbers, booleans and any other object land here as not empty, so 0 and false are not
        // empty; a Gson JsonObject is neither a Map nor a Collection, so even an empty one is not
        // empty.
        return false;
    }

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null" so the log call always gets a
        // string.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void loge(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** 可在子线程调用：切到主线程弹出 */
    public static void showToast(Activity activity, Context context, String msg) {
        // The toast is posted to a Handler on the main looper, so this returns at once and the
        // toast shows later even when called from a worker thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    /** 分转元：flag 为 true 保留两位小数，false 去掉末尾的 0 */
    public static String changeF2Y(long fen, boolean flag) {
        // valueOf gives scale 0, and moving the point two places gives scale 2, so setScale(2)
        // never has to round. For example 12345 gives "123.45" either way; 1200 gives "12.00" with
        // flag true and "12" with false; 0 with false gives "0".
        BigDecimal yuan = BigDecimal.valueOf(fen).movePointLeft(2);
        return flag ? yuan.setScale(2).toPlainString() : yuan.stripTrailingZeros().toPlainString();
    }

    /** 千位分隔，如 50000 -> 50,000 */
    public static String formatString(long value) {
        // Grouping uses the default locale's separator; -1234 gives "-1,234".
        return new DecimalFormat("#,###").format(value);
    }

    /** 随机手机号（走马灯用） */
    public static String getRandomTel() {
        Random random = new Random();
        // The result is "1", then a digit from 3 to 9, then nine random digits: 11 digits that
        // always pass isMobileNO.
        StringBuilder tel = new StringBuilder("1").append(3 + random.nextInt(7));
        for (int i = 0; i < 9; i++) {
            tel.append(random.nextInt(10));
        }
        return tel.toString();
    }

    /** 1 开头的 11 位手机号 */
    public static Boolean isMobileNO(String mobile) {
        // matches tests the whole string, so spaces, a "+86" prefix or a 12th digit fail; null
        // gives false, not an exception.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public static String md5Encryption(String text) throws NoSuchAlgorithmException {
        // Text is hashed as UTF-8, and the result is 32 lowercase hex characters.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff keeps a negative byte such as -1 as "ff" instead of the
            // sign-extended "ffffffff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** 读取文件文本，失败返回 "" */
    public static String read(File file) {
        // A missing file throws FileNotFoundException, an IOException, so it returns "" like an
        // empty file; callers cannot tell the two apart.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            loge("read " + file + ": " + e);
            return "";
        }
    }

    /** 覆盖写入文件文本 */
    public static void write(String text, File file) {
        writeFile(text, file, false);
    }

    /** 追加写入日志文件 */
    public static void stringToLogFile(String text, File file) {
        writeFile(text, file, true);
    }

    private static void writeFile(String text, File file, boolean append) {
        File parent = file.getParentFile();
        // parent is null when the path has no directory part; a failed mkdirs shows up only as the
        // IOException when the file is opened.
        if (parent != null) {
            parent.mkdirs();
        }
        // With append false the file is truncated first; with true the bytes go at the end, and
        // the file is created if it does not exist.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            loge("write " + file + ": " + e);
        }
    }
}

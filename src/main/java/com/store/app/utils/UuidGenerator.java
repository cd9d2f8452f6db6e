/*
 * Produces a random identifier by hashing "host:time:random" with MD5. Each constructor call
 * generates once, leaving the raw input in seed and the 32-digit lowercase hex digest in md5Hex.
 * toString reformats that digest as an uppercase, hyphenated 8-4-4-4-12 string. The random part
 * comes either from a SecureRandom or from a Random seeded once from it, and both are shared by
 * all instances.
 */
package com.store.app.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class UuidGenerator
{
    public String seed = "";// 生成MD5值的原始字符串
    public String md5Hex = "";// 生成的MD5摘要，以字符串的形式表示（十六进制方式）
    private final static int BYTE_MASK = 0xFF;
    private static final int HEX_PAD_LIMIT = 0x10;// 小于此值的字节需补0
    private static SecureRandom secureRandom;
    private static String hostName;
    private static Random random;

    static
    {
        secureRandom = new SecureRandom();
        // Seeding the shared Random from SecureRandom once per class load makes its sequence
        // differ between runs.
        long secureInitializer = secureRandom.nextLong();
        random = new Random(secureInitializer);
        try
        {
            // If the local host cannot be resolved, hostName stays null and is appended as the
            // text "null"; ids then still differ by time and random value.
            hostName = InetAddress.getLocalHost().toString();
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 默认构造，使用Random的nextLong()方法取得随机数
     */
    public UuidGenerator()
    {
        generate(false);
    }

    /**
     * 构造函数
     *
     * @param secure 若为false则使用Random的nextLong()方法取得随机数,若为true则使SecureRandom的nextLong()方法取得随机数
     */
    public UuidGenerator(boolean secure)
    {
        generate(secure);
    }

    /**
     * 执行MD5加密算法
     *
     * @param secure 若为false则使用Random的nextLong()方法取得随机数,若为true则使SecureRandom的nextLong()方法取得随机数
     */
    private void generate(boolean secure)
    {
        MessageDigest md5 = null;
        StringBuffer sbValueBeforeMD5 = new StringBuffer(128);
        StringBuffer sb = null;
        String valueBeforeMD5 = "";
        long currentTime = 0;
        long random = 0;
        try
        {
            md5 = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        try
        {
            currentTime = System.currentTimeMillis();
            if (secure)
            {
                random = secureRandom.nextLong();
            }
            else
            {
                random = UuidGenerator.random.nextLong();
            }
            // With hostName H, time 1000 and random 42 the seed reads "H:1000:42".
            valueBeforeMD5 = sbValueBeforeMD5.append(UuidGenerator.hostName)
                    .append(":").append(Long.toString(currentTime))
                    .append(":").append(Long.toString(random)).toString();
            seed = valueBeforeMD5;

            // If MD5 was unavailable, md5 is null here; the resulting exception is caught below
            // and md5Hex stays "".
            md5.update(valueBeforeMD5.getBytes());
            byte[] array = md5.digest();
            sb = new StringBuffer(32);
            for (int j = 0; j < array.length; ++j)
            {
                // Masking maps the signed byte into 0..255, so -1 becomes 255 and prints "ff";
                // values below 16 get a leading zero, so 10 prints "0a", and every byte adds
                // exactly two digits.
                int b = array[j] & BYTE_MASK;
                if (b < HEX_PAD_LIMIT)
                {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(b));
            }
            md5Hex = sb.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public String toString()
    {
        // Needs md5Hex to hold at least 20 characters: a 32-digit digest splits into groups of 8,
        // 4, 4, 4 and 12, while an empty md5Hex makes substring throw.
        String raw = md5Hex.toUpperCase();
        StringBuffer sb = new StringBuffer(64);
        sb.append(raw.substring(0, 8))
                .append("-")
                .append(raw.substring(8, 12))
                .append("-")
                .append(raw.substring(12, 16))
                .append("-")
                .append(raw.substring(16, 20))
                .append("-")
                .append(raw.substring(20));
        return sb.toString();
    }
}

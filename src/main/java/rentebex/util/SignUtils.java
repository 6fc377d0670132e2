/*
 * Builds MD5 request signatures from string parameter maps. sign hashes the secret first and
 * passes it to signWithSecret. That method drops empty values and the signature, file and
 * signMethod keys, then joins the remaining pairs sorted by key as unencoded key=value text
 * separated by "&". It appends "&" and the secret and returns the lowercase hex MD5 of the result.
 * For example, {b=2, a=1} with hashed secret S is signed as the MD5 of "a=1&b=2&S".
 */
package rentebex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignUtils {
    /**
     * 功能描述: 将参数拼接成字符串
     *
     * @param params
     * @param sort 是否按Key排序
     * @param encode 是否编码Value
     */
	public static String buildQuery(Map<String, String> params, boolean sort,
                                    boolean encode) {
        StringBuilder query = new StringBuilder();
        Set<String> entrySet = params.keySet();
        List<String> keyList = new ArrayList<String>(entrySet);
        // Sorting uses natural String order, which is case-sensitive, so uppercase keys come
        // before lowercase ones.
        if (sort) {
            Collections.sort(keyList);
        }
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            String value = params.get(key);
            if (null != value) {
                if (encode) {
                    // 如果需要进行编码，则编码Value
                    try {
                        // If encoding throws, the raw value is kept.
                        value = URLEncoder.encode(value, "utf-8");
                    } catch (UnsupportedEncodingException x) {
                    }
                }
                // The "&" is left off only for the last key in the list; in the signing path
                // filterParams has already dropped null values, so every key yields a pair.
                if (i == keyList.size() - 1) {
                    query.append(key).append("=").append(value);
                }
                else {
                    query.append(key).append("=").append(value).append("&");
                }
            }
        }
        return query.toString();
    }

    /**
     * MD5签名，密钥先做MD5
     * 
     * @param params
     *            maps数据Map
     * @param secret
     */
    public static String sign(Map<String, String> params, String secret) {
        return signWithSecret(params, md5(secret));
    }
    /**
     * MD5加密算法
     *
     * @param src
     *            源字符串
     * @return 返回加密后的md5字符串
     */
    public static String md5(String src) {
        if (src == null)
            return null;

        byte[] bt;
        try {

            MessageDigest md5_util = MessageDigest.getInstance("MD5");
            md5_util.reset();
            md5_util.update(src.getBytes("utf-8"));
            bt = md5_util.digest();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // If MD5 or UTF-8 is unavailable, the input itself is returned unhashed.
            return src;
        }

        StringBuffer md5 = new StringBuffer();
        for (int i = 0; i < bt.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255, and single-digit results get a
            // leading zero, so 0x0a becomes "0a", -1 becomes "ff" and a 16-byte digest gives 32
            // characters.
            if (Integer.toHexString(0xFF & bt[i]).length() == 1) {
                md5.append("0").append(Integer.toHexString(0xFF & bt[i]));
            } else {
                md5.append(Integer.toHexString(0xFF & bt[i]));
            }
        }

        return md5.toString();
    }
    /**
     * 功能描述: md5加密
     *
     * @param params
     * @param secret
     */
    public static String signWithSecret(Map<String, String> params,
                                        String secret) {
        Map<String, String> filteredParams = filterParams(params);

        String querySrc = buildQuery(filteredParams, true, false);

        return md5(querySrc + "&" + secret);
    }

    /**
     * 功能描述: 滤出不参与签名的参数 
     * @param params
     */
    public static Map<String, String> filterParams(Map<String, String> params) {
        // Returns a new map and leaves the input unchanged; "signature" and "file" are matched
        // ignoring case, "signMethod" only in exact case.
        Map<String, String> filteredParams = new HashMap<String, String>();
        if (params == null || params.size() <= 0) {
            return filteredParams;
        }
        Set<String> paramKeys = params.keySet();
        for (String paramKey : paramKeys) {
            String value = params.get(paramKey);
            if (value == null || "".equals(value)) {// 过滤空值
                continue;
            }
            if ("signature".equalsIgnoreCase(paramKey)) {// 过滤签名
                continue;
            }
            if ("file".equalsIgnoreCase(paramKey)) {// 过滤文件字段
                continue;
            }
            if ("signMethod".equals(paramKey)) {// 过滤签名方法
                continue;
            }
            filteredParams.put(paramKey, value);
        }
        return filteredParams;
    }
}

/*
 * Checks whether the installed package is signed with the expected certificate. It hex-encodes the
 * package signatures and compares the result with a fixed string. Any exception while reading the
 * package info yields false.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

public class SignatureUtils {
    private static final String TAG = "SignatureUtils";
    private static final String ORIGINAL_SIGNATURE = "YOUR_ORIGINAL_SIGNATURE"; // 填写游戏的原始签名

    public static boolean IsSignatureMatch(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            StringBuilder sb = new StringBuilder();
            // Signatures are joined in array order with no separator, so with several signers the
            // constant must match the whole joined string.
            for (Signature signature : signatures) {
                sb.append(bytesToHex(signature.toByteArray()));
            }

            // equals is case-sensitive, so the constant must use the same uppercase hex digits
            // that bytesToHex produces.
            return sb.toString().equals(ORIGINAL_SIGNATURE);
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. The mask turns byte -1 into
     * 255, giving "FF", and 0x3A gives "3A".
     */
    private static String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}

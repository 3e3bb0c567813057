/*
 * Checks a purchase's signed data against its Base64 signature with an RSA public key. Missing
 * input returns false. A key that can't be decoded or parsed is raised as an IOException. Any
 * other failure in the check only logs and returns false.
 */
package com.zl.infrastructure.purchase;

import android.text.TextUtils;
import android.util.Base64;

import com.zl.infrastructure.Log;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 校验支付签名,签名为SHA1withRSA,公钥为Base64编码的X.509格式
 */
public class SecurityUtil {
    private static final String _LogTag = "SecurityUtil";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * True only when signature (Base64) verifies signedData under the key; a key that can't be
     * read is an IOException.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.warn(_LogTag, "Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key;
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            // The decoded bytes must be an X.509 SubjectPublicKeyInfo; a Base64 error and a
            // key-spec error both land in the catch below.
            key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (Exception e) {
            throw new IOException("Invalid public key: " + e);
        }
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            // The data is hashed as its UTF-8 bytes, so it must be exactly the string that was
            // signed, character for character.
            verifier.update(signedData.getBytes("UTF-8"));
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
            Log.warn(_LogTag, "Signature verification failed.");
        } catch (Exception e) {
            // A signature that isn't valid Base64, or a verifier failure, ends the same way as a
            // mismatch: logged and false.
            Log.warn(_LogTag, "Signature verification failed," + e);
        }
        return false;
    }
}

/*
 * Mutable holder for the outcome of checking a PKCS#7 signature: the signer certificate, the
 * signed original content and a pass flag. result starts false, so an unset holder reads as
 * failed.
 */
package cn.valnetia.matrix.pkiservice.pkcs7;

import java.security.cert.X509Certificate;

/**
 * P7 签名验证结果
 */
public class P7VerifyResult {

    /**
     * 签名者证书
     */
    private X509Certificate cert;

    /**
     * 原文
     */
    private byte[] original;

    /**
     * 验证结果
     */
    private boolean result;

    public X509Certificate getCert() {
        return cert;
    }

    public void setCert(X509Certificate cert) {
        this.cert = cert;
    }

    public byte[] getOriginal() {
        return original;
    }

    /**
     * Keeps the caller's array itself, not a copy.
     */
    public void setOriginal(byte[] original) {
        this.original = original;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}

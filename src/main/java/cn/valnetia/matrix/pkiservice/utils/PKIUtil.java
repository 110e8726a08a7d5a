/*
 * Seals data in a CMS enveloped structure for one recipient and parses Base64 certificates.
 * Loading the class registers Bouncy Castle, which base64ToX509 needs because it asks for the BC
 * provider by name. envelopeSeal parses the certificate through base64ToX509 and passes data and
 * certificate to EnvelopedDataGenerator.
 */
package cn.valnetia.matrix.pkiservice.utils;

import cn.valnetia.matrix.pkiservice.local.EnvelopedDataGenerator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 数字信封与证书工具类
 */
public class PKIUtil {

    static {
        // The JDK can't read an SM2 certificate's key, so certificates are read with Bouncy Castle.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 使用接收者证书生成数字信封
     *
     * @param cert Base64编码的接收者证书
     * @param data 原文
     * @return DER编码的数字信封
     */
    public static byte[] envelopeSeal(String cert, byte[] data) {
        try {
            // Certificate errors from base64ToX509 are IllegalArgumentException and pass through
            // as they are; only the generator's checked failures become IllegalStateException.
            return new EnvelopedDataGenerator().envelopeSeal(data, base64ToX509(cert));
        } catch (IOException | CMSException | CertificateEncodingException e) {
            throw new IllegalStateException("数字信封生成失败", e);
        }
    }

    /**
     * Base64编码的证书转为X509证书
     *
     * @param cert
     * @return
     */
    public static X509Certificate base64ToX509(String cert) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509", "BC");
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so line-wrapped Base64 decodes as well.
            X509Certificate x509 = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(cert)));
            if (x509 == null) {
                throw new IllegalArgumentException("证书格式错误");
            }
            return x509;
        } catch (GeneralSecurityException e) {
            // NoSuchProviderException and CertificateException both land here, being
            // GeneralSecurityException subclasses.
            throw new IllegalArgumentException("证书格式错误", e);
        }
    }
}

package cn.valnetia.matrix.pkiservice.sdk;

import cn.valnetia.matrix.pkiservice.local.EnvelopedDataGenerator;
import cn.valnetia.matrix.pkiservice.utils.PKIUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSException;

public class EnvelopeServer {

    /**
     * Seals the UTF-8 bytes of data to the given Base64 certificate.
     */
    public byte[] packet(String cert, String data) {
        return PKIUtil.envelopeSeal(cert, data.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] unpacking(String cert, String data, String appkey, String appsecret, String url) throws IOException, CMSException {
        // cert is the recipient's Base64 X.509 certificate; the service holds its private key.
        X509Certificate x509Cert = PKIUtil.base64ToX509(cert);
        String sigAlgOID = x509Cert.getSigAlgOID();
        ASN1ObjectIdentifier sigAlgOIDObj = new ASN1ObjectIdentifier(sigAlgOID);

        // Hex of the two's-complement bytes, so a leading 00 can appear: serial 128 gives "0080".
        String serial = Hex.encodeHexString(x509Cert.getSerialNumber().toByteArray());

        EnvelopeDecryptor envelopeDecryptor = new EnvelopeDecryptor(sigAlgOIDObj, appkey, appsecret, url, serial);
        EnvelopedDataGenerator gen = new EnvelopedDataGenerator();
        // data is the Base64 text of the DER envelope.
        return gen.envelopeOpen(Base64.decodeBase64(data), envelopeDecryptor);
    }


}

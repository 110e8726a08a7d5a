/*
 * Implements Bouncy Castle's InputDecryptor by sending the decryption to a remote PKI service
 * instead of doing it locally. The constructor stores the algorithm OID, the service credentials,
 * the URL and the hex certificate serial. Each getInputStream call reads the whole ciphertext,
 * sends it as Base64 in an AsymmetricDecryptRequest through a new DefaultPkiClient, and decodes
 * the returned Base64 plaintext into an in-memory stream.
 */
package cn.valnetia.matrix.pkiservice.sdk;

import cn.valnetia.matrix.pkiservice.sdk.ces.request.AsymmetricDecryptRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.AsymmetricDecryptResponse;
import cn.valnetia.matrix.pkiservice.sdk.consts.CertSearchEnum;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.InputDecryptor;
import org.bouncycastle.operator.RuntimeOperatorException;

public class EnvelopeDecryptor implements InputDecryptor {

    private ASN1ObjectIdentifier oid;
    private String appKey;
    private String appSecret;
    private String url;
    private String serialNumber;

    public EnvelopeDecryptor(ASN1ObjectIdentifier oid, String appKey, String appSecret, String url, String serialNumber) {
        this.oid = oid;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.url = url;
        this.serialNumber = serialNumber;
    }

    @Override
    public AlgorithmIdentifier getAlgorithmIdentifier() {
        // The identifier holds only the stored OID, with no algorithm parameters.
        return new AlgorithmIdentifier(oid);
    }

    @Override
    public InputStream getInputStream(InputStream input) {
        try {
            // The service takes the whole ciphertext in one request, so the stream is read fully
            // into memory first.
            byte[] bytes = IOUtils.toByteArray(input);
            String b64encoded = Base64.encodeBase64String(bytes);
            // A new client is built on every call, using the URL and credentials given to the
            // constructor.
            PkiClient pkiClient = new DefaultPkiClient(url, appKey, appSecret);
            // The recipient certificate's private key, found by its hex serial, unwraps the key.
            AsymmetricDecryptRequest req = new AsymmetricDecryptRequest();
            req.setDecryptType(CertSearchEnum.SN_HEX);
            req.setDecryptItemValue(serialNumber);
            req.setCiphertext(b64encoded);
            // Ciphertext goes out as Base64 and plaintext comes back as Base64, which is then
            // decoded.
            req.setDataType(DataType.BASE64);
            req.setDecryptDataType(DataType.BASE64);

            AsymmetricDecryptResponse resp = pkiClient.execute(req);
            if (resp.isSuccess()) {
                String decryptData = resp.getResult().getDecryptData();
                return new ByteArrayInputStream(Base64.decodeBase64(decryptData));
            }
            // A failed response turns into an ApiException, which the catch below wraps.
            throw new ApiException(resp.getCode(), resp.getMsg());
        } catch (IOException | ApiException e) {
            // Callers get the failure, with the service's code and message, instead of a stream.
            throw new RuntimeOperatorException("内容加密密钥解密失败", e);
        }
    }
}

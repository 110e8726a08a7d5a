/*
 * Exercises the crypto-engine requests of the SDK against the test service, checking each answer
 * against a local BouncyCastle or JDK computation or by feeding it back into the opposite request.
 * Keys are addressed by the virtual index that generation or import returns, certificates by the
 * certId of a cloud certificate from ServiceTestSupport. Each round trip sends data base64 encoded
 * or as original text, and decodes base64 results with decode before comparing bytes. The helpers
 * at the end build repeated requests and turn BouncyCastle or JDK key objects into the raw point
 * and scalar bytes the requests carry.
 */
package cn.valnetia.matrix.pkiservice.sdk.ces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.valnetia.matrix.pkiservice.ServiceTestSupport;
import cn.valnetia.matrix.pkiservice.sdk.ApiException;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.AsymmetricDecryptRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.AsymmetricEncryptRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.CertificateRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.DigestGenerateRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.DigitalEnvelopePacketRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.DigitalEnvelopeUnpackingRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.EngineRandomNumberGenerateRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.HmacRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.KeyPairGenerateRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.KeypairExportPublicKeyRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.KeypairImportSm2Request;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.KeypairRevokeRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.P1SignRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.P1SignVerifyRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.P7SignRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.SymmetricDecryptRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.request.SymmetricEncryptRequest;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.CertificateResponse;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.KeyPairGenerateResponse;
import cn.valnetia.matrix.pkiservice.sdk.ces.response.KeypairExportPublicKeyResponse;
import cn.valnetia.matrix.pkiservice.sdk.consts.Algorithm;
import cn.valnetia.matrix.pkiservice.sdk.consts.CertSearchEnum;
import cn.valnetia.matrix.pkiservice.sdk.consts.CryptogramEngineType;
import cn.valnetia.matrix.pkiservice.sdk.consts.DataType;
import cn.valnetia.matrix.pkiservice.sdk.consts.DigestAlgorithmType;
import cn.valnetia.matrix.pkiservice.sdk.consts.KeypairTypeEnum;
import cn.valnetia.matrix.pkiservice.sdk.consts.SignatureAlgorithm;
import cn.valnetia.matrix.pkiservice.sdk.consts.SymmetricWorkMode;
import cn.valnetia.matrix.pkiservice.utils.SM2Util;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.interfaces.ECPrivateKey;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class CesServiceTest extends ServiceTestSupport {

    private static final String TEXT = "hello ces";
    private static final byte[] DATA = TEXT.getBytes(StandardCharsets.UTF_8);

    @Test
    public void keyPairsAreGeneratedExportedAndRevoked() throws Exception {
        KeyPairGenerateResponse.Result sm2 = generate(Algorithm.SM2);
        // 65 bytes is an uncompressed SM2 point: 0x04, then 32-byte x and 32-byte y.
        assertEquals(65, decode(sm2.getSignPublicKey()).length);
        assertEquals("FILE", sm2.getEngineType());

        KeypairExportPublicKeyResponse.Result exported = ok(export(sm2.getVirtualIndex())).getResult();
        // Export gives back the same sign key and no encryption key, since none was imported for
        // this index.
        assertEquals(sm2.getSignPublicKey(), exported.getSignPublicKey());
        assertNull(exported.getEncPublicKey());
        KeypairRevokeRequest revoke = new KeypairRevokeRequest();
        revoke.setVirtualIndex(sm2.getVirtualIndex());
        ok(revoke);
        // client.execute is called directly rather than through ok, so the failure code of the
        // revoked index, 404, can be read.
        assertEquals(404, client.execute(export(sm2.getVirtualIndex())).getCode());
    }

    @Test
    public void sm2EncryptionKeyImportedUnderSignKeyDecrypts() throws Exception {
        KeyPairGenerateResponse.Result sign = generate(Algorithm.SM2);
        KeyPair enc = sm2KeyPair();
        KeypairImportSm2Request request = new KeypairImportSm2Request();
        request.setVirtualIndex(sign.getVirtualIndex());
        // The encryption private scalar travels SM2-encrypted under the sign key's public point,
        // so only the holder of the sign key can recover it.
        request.setEncPrivateKey(b64(SM2Util.encrypt(decode(sign.getSignPublicKey()), d(enc))));
        request.setEncPublicKey(b64(point(enc)));
        request.setProtectiveStructure(1);
        assertEquals(b64(point(enc)), ok(request).getResult().getEncPublicKey());

        // Ciphertext made locally with the imported public point; key type ENCRYPT makes the
        // service use the imported key rather than the sign key at this index.
        AsymmetricDecryptRequest decrypt = decrypt(sign.getVirtualIndex(), SM2Util.encrypt(point(enc), DATA));
        decrypt.setKeyType(KeypairTypeEnum.ENCRYPT);
        assertArrayEquals(DATA, decode(ok(decrypt).getResult().getDecryptData()));
    }

    @Test
    public void symmetricDecryptGivesInputBack() throws Exception {
        // Generation also creates symmetric keys; the SM4 key is used by its virtual index.
        int index = generate(Algorithm.SM4).getVirtualIndex();
        SymmetricEncryptRequest encrypt = new SymmetricEncryptRequest();
        encrypt.setVirtualIndex(index);
        encrypt.setWordMode(SymmetricWorkMode.CBC);
        encrypt.setIv("00112233445566778899aabbccddeeff");
        encrypt.setData(TEXT);
        encrypt.setDataType(DataType.ORIGINAL);
        encrypt.setEncryptDataType(DataType.HEX);
        String cipher = ok(encrypt).getResult().getEncryptData();
        // hello ces is 9 bytes, which pads to one 16-byte SM4 block, 32 hex characters.
        assertEquals(32, cipher.length());

        SymmetricDecryptRequest decrypt = new SymmetricDecryptRequest();
        decrypt.setVirtualIndex(index);
        decrypt.setWordMode(SymmetricWorkMode.CBC);
        // Decryption needs the same IV that encryption used.
        decrypt.setIv(encrypt.getIv());
        decrypt.setData(cipher);
        decrypt.setDataType(DataType.HEX);
        // The decrypted data comes back base64 encoded, hence decode.
        assertArrayEquals(DATA, decode(ok(decrypt).getResult().getDecryptData()));
    }

    @Test
    public void asymmetricDecryptGivesInputBack() throws Exception {
        int index = generate(Algorithm.SM2).getVirtualIndex();
        AsymmetricEncryptRequest encrypt = new AsymmetricEncryptRequest();
        encrypt.setEncryptType(CertSearchEnum.KEY_INDEX);
        // Encryption picks the key by its virtual index, given as a string.
        encrypt.setEncryptItemValue(String.valueOf(index));
        encrypt.setData(b64(DATA));
        String cipher = ok(encrypt).getResult().getEncryptData();
        // The service's base64 ciphertext is decoded here and re-encoded by the decrypt helper.
        assertArrayEquals(DATA, decode(ok(decrypt(index, decode(cipher))).getResult().getDecryptData()));
    }

    @Test
    public void digestHmacAndRandomAgreeWithLocal() throws Exception {
        DigestGenerateRequest digest = new DigestGenerateRequest();
        digest.setData(b64(DATA));
        digest.setDigestAlgorithm(DigestAlgorithmType.SHA256);
        digest.setDigestDataType(DataType.HEX);
        // Hex.toHexString writes lowercase, so this expects the service to answer in lowercase
        // hex.
        assertEquals(Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(DATA)), ok(digest).getResult().getDigest());

        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        HmacRequest hmac = new HmacRequest();
        hmac.setHmacAlgorithm("HmacSM3");
        hmac.setHmacKey(b64(key));
        hmac.setData(TEXT);
        hmac.setDataType(DataType.ORIGINAL);
        // Local reference HMAC through BouncyCastle: the service gets TEXT as original text, the
        // local Mac its UTF-8 bytes DATA, with the same key.
        Mac mac = Mac.getInstance("HmacSM3", BC);
        mac.init(new SecretKeySpec(key, "HmacSM3"));
        assertEquals(b64(mac.doFinal(DATA)), ok(hmac).getResult().getHmac());

        EngineRandomNumberGenerateRequest random = new EngineRandomNumberGenerateRequest();
        random.setSize(24);
        // 24 requested bytes must decode to exactly 24.
        assertEquals(24, decode(ok(random).getResult().getRandom()).length);
    }

    @Test
    public void p1SignatureOfImportedKeyVerifies() throws Exception {
        KeyPair pair = sm2KeyPair();
        // Supplying a private and public key imports that pair instead of generating one, and the
        // service returns its virtual index.
        KeyPairGenerateRequest imported = new KeyPairGenerateRequest();
        imported.setPrivateKey(b64(d(pair)));
        imported.setPublicKey(b64(point(pair)));
        int index = ok(imported).getResult().getVirtualIndex();

        P1SignRequest sign = new P1SignRequest();
        sign.setSignType(CertSearchEnum.KEY_INDEX);
        sign.setSignItemValue(String.valueOf(index));
        sign.setData(b64(DATA));
        sign.setDataType(DataType.BASE64);
        sign.setSignatureAlgorithm(SignatureAlgorithm.SM3withSM2);
        String signature = ok(sign).getResult().getSignature();
        // The signature must verify locally against the public point and on the service, and fail
        // on the service for altered text.
        assertTrue(SM2Util.verifySM2P1(DATA, decode(signature), point(pair)));
        assertTrue(verify(index, signature, TEXT));
        assertFalse(verify(index, signature, TEXT + "!"));
    }

    @Test
    public void p7SignatureVerifiesWithBouncyCastle() throws Exception {
        Issued issued = cloudCert();
        P7SignRequest sign = new P7SignRequest();
        sign.setSignType(CertSearchEnum.CERT_ID);
        sign.setSignItemValue(issued.certId);
        sign.setData(b64(DATA));
        sign.setDataType(DataType.BASE64);
        // An attached signature carries the content, so getSignedContent below returns DATA.
        sign.setAttach(true);
        // The signature comes back base64 and decodes to the DER CMS structure.
        CMSSignedData signed = new CMSSignedData(decode(ok(sign).getResult().getSignature()));
        assertArrayEquals(DATA, (byte[]) signed.getSignedContent().getContent());
        // The first signer info must verify with the issued certificate's public key.
        assertTrue(signed.getSignerInfos().iterator().next()
                .verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(issued.cert)));
    }

    @Test
    public void envelopesOpenBackOnTheService() throws Exception {
        Issued issued = cloudCert();
        DigitalEnvelopePacketRequest packet = new DigitalEnvelopePacketRequest();
        packet.setEncryptType(CertSearchEnum.CERT_ID);
        packet.setEncryptItemValue(issued.certId);
        packet.setData(b64(DATA));
        packet.setDataType(DataType.BASE64);
        DigitalEnvelopeUnpackingRequest unpacking = new DigitalEnvelopeUnpackingRequest();
        unpacking.setEncryptType(CertSearchEnum.CERT_ID);
        unpacking.setEncryptItemValue(issued.certId);
        // The envelope from packet is passed on still base64 encoded to unpacking for the same
        // certificate.
        unpacking.setData(ok(packet).getResult().getEnvelope());
        unpacking.setDataType(DataType.BASE64);
        assertArrayEquals(DATA, decode(ok(unpacking).getResult().getData()));
    }

    @Test
    public void certificateListHoldsImportedCertificate() throws Exception {
        Issued issued = cloudCert();
        // The full list is scanned for the imported certificate; orElseThrow fails the test if it
        // is absent.
        CertificateResponse.Result held = ok(new CertificateRequest()).getResult().stream()
                .filter(r -> issued.certId.equals(r.getCertId())).findFirst().orElseThrow();
        // The stored sign certificate equals the base64 that was imported, and no encryption
        // certificate is present.
        assertEquals(issued.base64, held.getSignCert());
        assertNull(held.getEncCert());
    }

    private static KeyPairGenerateResponse.Result generate(Algorithm algorithm) throws ApiException {
        KeyPairGenerateRequest request = new KeyPairGenerateRequest();
        request.setAlgorithm(algorithm);
        // Keys live in the FILE engine, which the first test checks in the response.
        request.setCryptogramEngineType(CryptogramEngineType.FILE);
        return ok(request).getResult();
    }

    private static KeypairExportPublicKeyRequest export(int index) {
        KeypairExportPublicKeyRequest request = new KeypairExportPublicKeyRequest();
        request.setVirtualIndex(index);
        return request;
    }

    private static AsymmetricDecryptRequest decrypt(int index, byte[] cipher) {
        AsymmetricDecryptRequest request = new AsymmetricDecryptRequest();
        request.setDecryptType(CertSearchEnum.KEY_INDEX);
        request.setDecryptItemValue(String.valueOf(index));
        // The ciphertext travels base64 encoded.
        request.setCiphertext(b64(cipher));
        return request;
    }

    private static boolean verify(int index, String signature, String text) throws ApiException {
        P1SignVerifyRequest request = new P1SignVerifyRequest();
        request.setVirtualIndex(index);
        request.setSignature(signature);
        request.setData(text);
        request.setDataType(DataType.ORIGINAL);
        // Verification runs on the service by virtual index, with the text given as is.
        request.setSignatureAlgorithm(SignatureAlgorithm.SM3withSM2);
        return ok(request).getResult().getResult();
    }

    private static byte[] point(KeyPair pair) {
        // Uncompressed point encoding, 0x04 then x and y, which is 65 bytes for a 256-bit curve.
        return ((ECPublicKey) pair.getPublic()).getQ().getEncoded(false);
    }

    private static byte[] d(KeyPair pair) {
        // The private scalar as exactly 32 unsigned bytes, padded on the left when the BigInteger
        // is shorter.
        return BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) pair.getPrivate()).getS());
    }

    private static byte[] decode(String base64) {
        return Base64.getDecoder().decode(base64);
    }
}

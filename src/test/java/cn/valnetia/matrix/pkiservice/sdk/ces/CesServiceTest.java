package cn.valnetia.matrix.pkiservice.sdk.ces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.valnetia.matrix.pkiservice.ServiceTestSupport;
import cn.valnetia.matrix.pkiservice.local.EnvelopedDataGenerator;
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
import cn.valnetia.matrix.pkiservice.utils.RSAUtil;
import cn.valnetia.matrix.pkiservice.utils.SM2Util;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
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
        KeyPairGenerateResponse.Result sm2 = generate(Algorithm.SM2, null);
        assertEquals(65, decode(sm2.getSignPublicKey()).length);
        assertEquals("FILE", sm2.getEngineType());
        KeyPairGenerateResponse.Result rsa = generate(Algorithm.RSA, 1024);
        assertEquals(1024, ((RSAPublicKey) RSAUtil.toPublicKey(decode(rsa.getSignPublicKey()))).getModulus().bitLength());
        assertNull(generate(Algorithm.SM4, null).getSignPublicKey());

        KeypairExportPublicKeyResponse.Result exported = ok(export(sm2.getVirtualIndex())).getResult();
        assertEquals(sm2.getSignPublicKey(), exported.getSignPublicKey());
        assertNull(exported.getEncPublicKey());
        KeypairRevokeRequest revoke = new KeypairRevokeRequest();
        revoke.setVirtualIndex(sm2.getVirtualIndex());
        ok(revoke);
        assertEquals(404, client.execute(export(sm2.getVirtualIndex())).getCode());
    }

    @Test
    public void sm2EncryptionKeyImportedUnderSignKeyDecrypts() throws Exception {
        KeyPairGenerateResponse.Result sign = generate(Algorithm.SM2, null);
        KeyPair enc = sm2KeyPair();
        KeypairImportSm2Request request = new KeypairImportSm2Request();
        request.setVirtualIndex(sign.getVirtualIndex());
        request.setEncPrivateKey(b64(SM2Util.encrypt(decode(sign.getSignPublicKey()), d(enc))));
        request.setEncPublicKey(b64(point(enc)));
        request.setProtectiveStructure(1);
        assertEquals(b64(point(enc)), ok(request).getResult().getEncPublicKey());

        AsymmetricDecryptRequest decrypt = decrypt(sign.getVirtualIndex(), SM2Util.encrypt(point(enc), DATA));
        decrypt.setKeyType(KeypairTypeEnum.ENCRYPT);
        assertArrayEquals(DATA, decode(ok(decrypt).getResult().getDecryptData()));
    }

    @Test
    public void symmetricDecryptGivesInputBack() throws Exception {
        int index = generate(Algorithm.SM4, null).getVirtualIndex();
        for (SymmetricWorkMode mode : SymmetricWorkMode.values()) {
            SymmetricEncryptRequest encrypt = new SymmetricEncryptRequest();
            encrypt.setVirtualIndex(index);
            encrypt.setWordMode(mode);
            encrypt.setIv(mode == SymmetricWorkMode.CBC ? "00112233445566778899aabbccddeeff" : null);
            encrypt.setData(TEXT);
            encrypt.setDataType(DataType.ORIGINAL);
            encrypt.setEncryptDataType(DataType.HEX);
            String cipher = ok(encrypt).getResult().getEncryptData();
            assertEquals(32, cipher.length());

            SymmetricDecryptRequest decrypt = new SymmetricDecryptRequest();
            decrypt.setVirtualIndex(index);
            decrypt.setWordMode(mode);
            decrypt.setIv(encrypt.getIv());
            decrypt.setData(cipher);
            decrypt.setDataType(DataType.HEX);
            assertArrayEquals(DATA, decode(ok(decrypt).getResult().getDecryptData()));
        }
    }

    @Test
    public void asymmetricDecryptGivesInputBack() throws Exception {
        for (Algorithm algorithm : new Algorithm[]{Algorithm.SM2, Algorithm.RSA}) {
            int index = generate(algorithm, algorithm == Algorithm.RSA ? 1024 : null).getVirtualIndex();
            AsymmetricEncryptRequest encrypt = new AsymmetricEncryptRequest();
            encrypt.setEncryptType(CertSearchEnum.KEY_INDEX);
            encrypt.setEncryptItemValue(String.valueOf(index));
            encrypt.setData(b64(DATA));
            String cipher = ok(encrypt).getResult().getEncryptData();
            assertArrayEquals(DATA, decode(ok(decrypt(index, decode(cipher))).getResult().getDecryptData()));
        }
    }

    @Test
    public void digestHmacAndRandomAgreeWithLocal() throws Exception {
        for (DigestAlgorithmType type : new DigestAlgorithmType[]{DigestAlgorithmType.SM3, DigestAlgorithmType.SHA256}) {
            DigestGenerateRequest digest = new DigestGenerateRequest();
            digest.setData(b64(DATA));
            digest.setDigestAlgorithm(type);
            digest.setDigestDataType(DataType.HEX);
            MessageDigest local = MessageDigest.getInstance(type == DigestAlgorithmType.SM3 ? "SM3" : "SHA-256", BC);
            assertEquals(Hex.toHexString(local.digest(DATA)), ok(digest).getResult().getDigest());
        }

        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        HmacRequest hmac = new HmacRequest();
        hmac.setHmacAlgorithm("HmacSM3");
        hmac.setHmacKey(b64(key));
        hmac.setData(TEXT);
        hmac.setDataType(DataType.ORIGINAL);
        Mac mac = Mac.getInstance("HmacSM3", BC);
        mac.init(new SecretKeySpec(key, "HmacSM3"));
        assertEquals(b64(mac.doFinal(DATA)), ok(hmac).getResult().getHmac());

        EngineRandomNumberGenerateRequest random = new EngineRandomNumberGenerateRequest();
        random.setSize(24);
        assertEquals(24, decode(ok(random).getResult().getRandom()).length);
    }

    @Test
    public void p1SignatureOfImportedKeyVerifies() throws Exception {
        KeyPair pair = sm2KeyPair();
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
        assertTrue(SM2Util.verifySM2P1(DATA, decode(signature), point(pair)));
        assertTrue(verify(index, signature, TEXT));
        assertFalse(verify(index, signature, TEXT + "!"));
    }

    @Test
    public void p7SignatureVerifiesWithBouncyCastle() throws Exception {
        Issued issued = cloudCert("SM2");
        for (boolean attach : new boolean[]{true, false}) {
            P7SignRequest sign = new P7SignRequest();
            sign.setSignType(CertSearchEnum.CERT_ID);
            sign.setSignItemValue(issued.certId);
            sign.setData(b64(DATA));
            sign.setDataType(DataType.BASE64);
            sign.setAttach(attach);
            byte[] der = decode(ok(sign).getResult().getSignature());
            CMSSignedData signed = new CMSSignedData(der);
            if (attach) {
                assertArrayEquals(DATA, (byte[]) signed.getSignedContent().getContent());
            } else {
                assertNull(signed.getSignedContent());
                signed = new CMSSignedData(new CMSProcessableByteArray(DATA), der);
            }
            X509CertificateHolder signer = (X509CertificateHolder) signed.getCertificates().getMatches(null).iterator().next();
            assertEquals(new JcaX509CertificateHolder(issued.cert), signer);
            assertTrue(signed.getSignerInfos().iterator().next()
                    .verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(signer)));
        }
    }

    @Test
    public void envelopesOpenBackOnTheService() throws Exception {
        for (String algorithm : new String[]{"SM2", "RSA"}) {
            Issued issued = cloudCert(algorithm);
            DigitalEnvelopePacketRequest packet = new DigitalEnvelopePacketRequest();
            packet.setEncryptType(CertSearchEnum.CERT_ID);
            packet.setEncryptItemValue(issued.certId);
            packet.setData(b64(DATA));
            packet.setDataType(DataType.BASE64);
            String sealed = ok(packet).getResult().getEnvelope();
            String sealedLocally = b64(new EnvelopedDataGenerator().envelopeSeal(DATA, issued.cert));
            for (String envelope : new String[]{sealed, sealedLocally}) {
                DigitalEnvelopeUnpackingRequest unpacking = new DigitalEnvelopeUnpackingRequest();
                unpacking.setEncryptType(CertSearchEnum.CERT_ID);
                unpacking.setEncryptItemValue(issued.certId);
                unpacking.setData(envelope);
                unpacking.setDataType(DataType.BASE64);
                assertArrayEquals(algorithm, DATA, decode(ok(unpacking).getResult().getData()));
            }
        }
    }

    @Test
    public void certificateListHoldsImportedCertificate() throws Exception {
        Issued issued = cloudCert("SM2");
        CertificateResponse.Result held = ok(new CertificateRequest()).getResult().stream()
                .filter(r -> issued.certId.equals(r.getCertId())).findFirst().orElseThrow();
        assertEquals(issued.base64, held.getSignCert());
        assertNull(held.getEncCert());
    }

    private static KeyPairGenerateResponse.Result generate(Algorithm algorithm, Integer keySize) throws ApiException {
        KeyPairGenerateRequest request = new KeyPairGenerateRequest();
        request.setAlgorithm(algorithm);
        request.setKeySize(keySize);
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
        request.setCiphertext(b64(cipher));
        return request;
    }

    private static boolean verify(int index, String signature, String text) throws ApiException {
        P1SignVerifyRequest request = new P1SignVerifyRequest();
        request.setVirtualIndex(index);
        request.setSignature(signature);
        request.setData(text);
        request.setDataType(DataType.ORIGINAL);
        request.setSignatureAlgorithm(SignatureAlgorithm.SM3withSM2);
        return ok(request).getResult().getResult();
    }

    private static byte[] point(KeyPair pair) {
        return ((ECPublicKey) pair.getPublic()).getQ().getEncoded(false);
    }

    private static byte[] d(KeyPair pair) {
        return BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) pair.getPrivate()).getS());
    }

    private static byte[] decode(String base64) {
        return Base64.getDecoder().decode(base64);
    }
}

/*
 * Builds and opens CMS enveloped data (digital envelopes) for one recipient certificate, using
 * either an SM2/SM4 path or an AES-128 path. The public seal overloads wrap a file or byte array
 * as typed CMS content. They pick the content type and cipher from the certificate's signature
 * algorithm OID, hand the content to the private CMSTypedData overload and return the encoded
 * envelope. Every seal call overwrites the stored recipient certificate, and envelopeOpen(byte[])
 * later matches envelope recipients against that same field, using the private key from
 * initRecipient. Opening records the chosen recipient's issuer and serial number, which getIssuer
 * returns afterwards.
 */
package cn.valnetia.matrix.pkiservice.local;

import cn.valnetia.easypki.pkcs7.envelope.EPCMSContentEncryptorBuilder;
import cn.valnetia.easypki.pkcs7.envelope.EPCMSEnvelopedDataGenerator;
import cn.valnetia.easypki.pkcs7.envelope.EPKeyTransEnvelopedRecipient;
import cn.valnetia.easypki.pkcs7.envelope.EPKeyTransRecipientInfoGenerator;
import cn.valnetia.easypki.pkcs7.envelope.IssuerAndSerialNumber;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.operator.InputDecryptor;

/**
 * Instances keep the recipient certificate, the private key and the last recipient identity in
 * fields that seal and open calls read or write, so the result of a call depends on the calls made
 * before it on the same instance.
 */
public class EnvelopedDataGenerator {

    /**
     * 32 * 1024 gives a 32768-byte read buffer, passed to CMSProcessableFile only on the SM2 file
     * path; the other file path uses the library's default constructor.
     */
    private static final int DEFAULT_BUF_SIZE = 32 * 1024;

    /**
     * 接收者公钥证书
     */
    private X509Certificate recipient = null;

    /**
     * 接收者私钥
     */
    private PrivateKey recipientPrivateKey;

    /**
     * 数字信封接收者身份
     */
    private IssuerAndSerialNumber issuerAndSerialNumber;

    /**
     * 初始化接收者公钥证书
     *
     * @param x509Certificate
     */
    public void initRecipient(X509Certificate x509Certificate) {
        // Replaces only the certificate; a private key set by an earlier two-argument call stays
        // in place.
        recipient = x509Certificate;
    }

    /**
     * 初始化接收者公钥证书及私钥
     *
     * @param x509Certificate
     * @param recipientPrivateKey
     */
    public void initRecipient(X509Certificate x509Certificate, PrivateKey recipientPrivateKey) {
        recipient = x509Certificate;
        // envelopeOpen(byte[]) needs both fields: the certificate selects which recipient info to
        // decrypt, and the key decrypts it.
        this.recipientPrivateKey = recipientPrivateKey;

    }

    /**
     * 生成数字信封
     *
     * @param content
     * @return
     * @throws IOException
     * @throws CMSException
     * @throws CertificateEncodingException
     */
    public byte[] envelopeSeal(byte[] content) throws IOException, CMSException, CertificateEncodingException {
        // With no initialised certificate this fails with an unchecked RuntimeException rather
        // than one of the declared checked exceptions.
        if (recipient == null) {
            throw new RuntimeException("接收者的公钥证书不能为空");
        }
        return envelopeSeal(content, recipient);
    }

    /**
     * 生成数字信封
     *
     * @param inFile
     * @return
     * @throws IOException
     * @throws CMSException
     * @throws CertificateEncodingException
     */
    public byte[] envelopeSeal(File inFile) throws IOException, CMSException, CertificateEncodingException {
        if (recipient == null) {
            throw new RuntimeException("接收者的公钥证书不能为空");
        }
        return envelopeSeal(inFile, recipient);
    }

    /**
     * 生成数字信封
     *
     * @param inFile
     * @param cert
     * @return
     * @throws IOException
     * @throws CMSException
     * @throws CertificateEncodingException
     */
    public byte[] envelopeSeal(File inFile, X509Certificate cert) throws IOException, CMSException, CertificateEncodingException {
        CMSEnvelopedData envelopeDataInfo;
        // Overwrites the stored certificate, so a later envelopeOpen(byte[]) matches against this
        // cert rather than the one passed to initRecipient.
        recipient = cert;

        // The branch depends on the algorithm the certificate itself was signed with, as reported
        // by getSigAlgOID, compared with the SM2-with-SM3 identifier string.
        if (GMObjectIdentifiers.sm2sign_with_sm3.getId().equals(cert.getSigAlgOID())) {
            // The SM2 path labels the content with this fixed content-type OID instead of the
            // default type used by the other branch.
            ASN1ObjectIdentifier data_type = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");
            CMSTypedData msg = new CMSProcessableFile(data_type, inFile, DEFAULT_BUF_SIZE);
            envelopeDataInfo = envelopeSeal(msg, cert);
        } else { // 非SM2证书
            // The single-argument constructor leaves the content type at the library default.
            CMSTypedData msg = new CMSProcessableFile(inFile);
            envelopeDataInfo = envelopeSeal(msg, cert);
        }

        // Returns the ASN.1 encoding of the whole enveloped structure, in the form envelopeOpen
        // parses.
        return envelopeDataInfo.getEncoded();
    }

    /**
     * 生成数字信封
     *
     * @param content
     * @return
     * @throws IOException
     * @throws CMSException
     * @throws CertificateEncodingException
     */
    public byte[] envelopeSeal(byte[] content, X509Certificate cert)
            throws IOException, CMSException, CertificateEncodingException {
        CMSEnvelopedData envelopeDataInfo;
        recipient = cert;
        // Same selection as the file overload: a certificate signed with SM2-with-SM3 gets the
        // fixed content type, and any other certificate gets the library default.
        if (GMObjectIdentifiers.sm2sign_with_sm3.getId().equals(cert.getSigAlgOID())) {
            ASN1ObjectIdentifier data_type = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");

            //构建原文
            CMSTypedData msg = new CMSProcessableByteArray(data_type, content);

            envelopeDataInfo = envelopeSeal(msg, cert);
        } else { // 非SM2证书
            CMSTypedData msg = new CMSProcessableByteArray(content);
            envelopeDataInfo = envelopeSeal(msg, cert);
        }

        return envelopeDataInfo.getEncoded();
    }

    /**
     * 生成数字信封
     *
     * @param msg
     * @param cert
     * @return
     * @throws IOException
     * @throws CMSException
     * @throws CertificateEncodingException
     */
    private CMSEnvelopedData envelopeSeal(CMSTypedData msg, X509Certificate cert)
            throws IOException, CMSException, CertificateEncodingException {
        CMSEnvelopedData envelopeDataInfo;
        recipient = cert;
        // The check is repeated here so the content cipher follows the certificate: SM4-CBC for
        // SM2-with-SM3 signed certificates, AES-128-CBC otherwise.
        if (GMObjectIdentifiers.sm2sign_with_sm3.getId().equals(cert.getSigAlgOID())) {
            EPCMSEnvelopedDataGenerator edGen = new EPCMSEnvelopedDataGenerator();
            // Both branches build the key-transport recipient info from the certificate; only the
            // generator class and the content cipher differ.
            EPKeyTransRecipientInfoGenerator infoGen = new EPKeyTransRecipientInfoGenerator(recipient);
            edGen.addRecipientInfoGenerator(infoGen);
            // 创建CMSEnvelopedData对象
            EPCMSContentEncryptorBuilder epJce =
                    new EPCMSContentEncryptorBuilder(GMObjectIdentifiers.sms4_cbc, 16);
            // The generator encrypts msg under a content key produced by the built encryptor and
            // wraps that key for the single recipient added above.
            envelopeDataInfo = edGen.generate(msg, epJce.build());
        } else { // 非SM2证书
            CMSEnvelopedDataGenerator edGen = new CMSEnvelopedDataGenerator();
            EPKeyTransRecipientInfoGenerator infoGen = new EPKeyTransRecipientInfoGenerator(recipient);
            edGen.addRecipientInfoGenerator(infoGen);

            // 创建CMSEnvelopedData对象
            envelopeDataInfo = edGen.generate(msg, new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build());
        }

        return envelopeDataInfo;
    }

    /**
     * 使用解密器解开数字信封
     *
     * @param envelopedData
     * @return
     * @throws CMSException
     * @throws IOException
     */
    public byte[] envelopeOpen(byte[] envelopedData, InputDecryptor inputDecryptor) throws CMSException, IOException {
        //解析数字信封
        CMSEnvelopedDataParser cms = new CMSEnvelopedDataParser(envelopedData);
        // Opens with the supplied decryptor and does not check whether the envelope was addressed
        // to the initialised certificate.
        return envelopeOpenImpl(cms, inputDecryptor);
    }

    /**
     * 使用解密器解开数字信封
     *
     * @param cms
     * @return
     * @throws CMSException
     * @throws IOException
     */
    public byte[] envelopeOpen(CMSEnvelopedDataParser cms, InputDecryptor inputDecryptor) throws CMSException, IOException {
        return envelopeOpenImpl(cms, inputDecryptor);
    }

    /**
     * 使用接收者私钥或解密器解开数字信封
     *
     * @param cms
     * @return
     * @throws CMSException
     * @throws IOException
     */
    private byte[] envelopeOpenImpl(CMSEnvelopedDataParser cms, Object envelopedRecipient) throws CMSException, IOException {
        // A PrivateKey argument builds the key-based recipient; any other non-null object is cast
        // to InputDecryptor, so an object of another type fails with ClassCastException.
        EPKeyTransEnveloped keyTransEnvelopedRecipient = null;

        if (envelopedRecipient instanceof PrivateKey) {
            keyTransEnvelopedRecipient = new EPKeyTransEnveloped((PrivateKey) envelopedRecipient);
        } else {
            keyTransEnvelopedRecipient = new EPKeyTransEnveloped((InputDecryptor) envelopedRecipient);
        }

        byte[] openedData = null;
        RecipientInformationStore recipients = cms.getRecipientInfos();
        Collection<RecipientInformation> recipientList = recipients.getRecipients();
        Iterator<RecipientInformation> it = recipientList.iterator();
        // Only the first recipient info is used, and it is not compared with any certificate; an
        // envelope with no recipients returns null rather than throwing.
        if (it.hasNext()) {
            RecipientInformation recipient = it.next();
            // The cast restricts this method to key-transport recipients identified by issuer and
            // serial number.
            KeyTransRecipientId keyTransId = (KeyTransRecipientId) recipient.getRID();
            org.bouncycastle.asn1.cms.IssuerAndSerialNumber issuerAndSerial =
                    new org.bouncycastle.asn1.cms.IssuerAndSerialNumber(keyTransId.getIssuer(), keyTransId.getSerialNumber());
            // Recorded before decryption, so getIssuer reports this recipient even if getContent
            // then throws.
            issuerAndSerialNumber = new IssuerAndSerialNumber(issuerAndSerial.getName(), issuerAndSerial.getSerialNumber().getValue());

            openedData = recipient.getContent(keyTransEnvelopedRecipient);
        }
        return openedData;
    }


    /**
     * 使用接收者私钥解开数字信封
     *
     * @param envelopedData
     * @return
     * @throws CMSException
     * @throws IOException
     */
    public byte[] envelopeOpen(byte[] envelopedData) throws CMSException, IOException {
        if (recipient == null) {
            throw new RuntimeException("接收者的公钥证书不能为空");
        }
        if (recipientPrivateKey == null) {
            throw new RuntimeException("接收者的私钥未初始化，不能为空");
        }

        byte[] openedData = null;

        //解析数字信封
        CMSEnvelopedDataParser cms = new CMSEnvelopedDataParser(envelopedData);
        RecipientInformationStore recipients = cms.getRecipientInfos();
        Collection<RecipientInformation> recipientList = recipients.getRecipients();
        Iterator<RecipientInformation> it = recipientList.iterator();
        boolean isRecipientMatch = false;
        // Walks the recipient infos until one matches both the serial number and the issuer of the
        // stored certificate, then decrypts only that one.
        while (it.hasNext()) {
            RecipientInformation recipient = it.next();
            KeyTransRecipientId keyTransId = (KeyTransRecipientId) recipient.getRID();
            org.bouncycastle.asn1.cms.IssuerAndSerialNumber issuerAndSerial =
                    new org.bouncycastle.asn1.cms.IssuerAndSerialNumber(keyTransId.getIssuer(), keyTransId.getSerialNumber());

            BigInteger recipientSerialNumber = this.recipient.getSerialNumber();
            BigInteger serialNumber = issuerAndSerial.getSerialNumber().getValue();
            // Rebuilding the issuer from its encoded form lets the comparison use X500Principal
            // equality against the certificate's issuer principal.
            X500Principal issuer = new X500Principal(issuerAndSerial.getName().getEncoded());
            X500Principal x500Principal = this.recipient.getIssuerX500Principal();

            // Example: a recipient with the right serial number but a different issuer name is
            // skipped, because both parts must match.
            if (!recipientSerialNumber.equals(serialNumber) || !issuer.equals(x500Principal)) {
                continue;
            }
            isRecipientMatch = true;

            // Updated only on a match, so a failed open leaves the previous value in place.
            issuerAndSerialNumber = new IssuerAndSerialNumber(issuerAndSerial.getName(), issuerAndSerial.getSerialNumber().getValue());

            openedData = recipient.getContent(new EPKeyTransEnvelopedRecipient(recipientPrivateKey));
            break;
        }

        // Also reached when the envelope lists no recipients at all.
        if(!isRecipientMatch) {
        	throw new CMSException("接收者证书与数字信封不匹配，无法解包数字信封");
        }
        return openedData;
    }


    /**
     * 获取数字信封接收者身份
     *
     * @return
     */
    public IssuerAndSerialNumber getIssuer() {
        // Null until an open call has found a recipient; afterwards it holds the identity from the
        // most recent such call.
        return issuerAndSerialNumber;
    }

}

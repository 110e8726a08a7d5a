package cn.valnetia.easypki.pkcs7.envelope;

import org.bouncycastle.cms.CMSEnvelopedDataGenerator;

/**
 * Stand-in for the maker's crypto library: Bouncy Castle's CMS EnvelopedData generator, which also takes the SM4
 * content encryptor of {@link EPCMSContentEncryptorBuilder}.
 */
public class EPCMSEnvelopedDataGenerator extends CMSEnvelopedDataGenerator {
}

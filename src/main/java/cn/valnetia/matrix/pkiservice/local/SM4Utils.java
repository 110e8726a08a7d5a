package cn.valnetia.matrix.pkiservice.local;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM4文件加解密工具类
 */
public class SM4Utils {

	static {
		// Registered once when the class loads, because generateCipher asks for the "BC" provider
		// by name and would otherwise get NoSuchProviderException. If a provider of that name is
		// already installed, addProvider adds nothing.
		Security.addProvider(new BouncyCastleProvider());
	}
	private static final String PADDING_MODE_ECB_PKCS5Padding = "SM4/ECB/PKCS5Padding";
	private static final String PADDING_MODE_ECB_PKCS7Padding = "SM4/ECB/PKCS7Padding";
	private static final String PADDING_MODE_CBC_PKCS5Padding = "SM4/CBC/PKCS5Padding";
	private static final String PADDING_MODE_CBC_PKCS7Padding = "SM4/CBC/PKCS7Padding";
	private static final String FILE_MODE_READ = "r";
	private static final String FILE_MODE_READ_WRITE = "rw";
	private static final String ALGORITHM_SM4 = "SM4";
	private static final int ENCRYPT_BUFFER_SIZE = 1024;

	/**
	 * SM4-CBC-PKCS7Padding 加密文件
	 * 
	 * @param sourceFilePath  明文文件路径
	 * @param encryptFilePath 密文文件路径
	 * @param key             密钥 Hex格式
	 * @param iv              初始向量 Hex格式
	 * @throws Exception
	 */
	public static void encryptFile(String sourceFilePath, String encryptFilePath, String key, String iv)
			throws Exception {
		// Mode "CBC" with size 16 resolves to "SM4/CBC/PKCS7Padding".
		encryptFile(sourceFilePath, encryptFilePath, "CBC", 16, key, iv);
	}

	/**
	 * 加密文件
	 * 
	 * @param sourceFilePath  明文文件路径
	 * @param encryptFilePath 密文文件路径
	 * @param workMode        模式 ECB or CBC
	 * @param blockSize       填充快大小
	 * @param key             密钥 Hex格式
	 * @param iv              初始向量 Hex格式
	 * @throws Exception
	 */
	public static void encryptFile(String sourceFilePath, String encryptFilePath, String workMode, int blockSize,
			String key, String iv) throws Exception {
		// Key and iv are hex strings. The iv is decoded even in ECB mode, where it is then unused,
		// so it must still be valid hex.
		Cipher mCipher = generateCipher(workMode, blockSize, Cipher.ENCRYPT_MODE, getRawKey(key), getRawKey(iv));
		sm4Cipher(mCipher, Cipher.ENCRYPT_MODE, sourceFilePath, encryptFilePath);
	}

	/**
	 * SM4-CBC-PKCS7Padding 解密文件
	 * 
	 * @param encryptFilePath 密文文件路径
	 * @param targetFilePath  解密生成的明文文件路径
	 * @param key             密钥 Hex格式
	 * @param iv              初始向量 Hex格式
	 * @throws Exception
	 */
	public static void decryptFile(String encryptFilePath, String targetFilePath, String key, String iv)
			throws Exception {
		decryptFile(encryptFilePath, targetFilePath, "CBC", 16, key, iv);
	}

	/**
	 * 解密文件
	 * 
	 * @param encryptFilePath 密文文件路径
	 * @param targetFilePath  解密生成的明文文件路径
	 * @param workMode        模式 ECB or CBC
	 * @param blockSize       填充快大小
	 * @param key             密钥 Hex格式
	 * @param iv              初始向量 Hex格式
	 * @throws Exception
	 */
	public static void decryptFile(String encryptFilePath, String targetFilePath, String workMode, int blockSize,
			String key, String iv) throws Exception {
		Cipher mCipher = generateCipher(workMode, blockSize, Cipher.DECRYPT_MODE, getRawKey(key), getRawKey(iv));
		sm4Cipher(mCipher, Cipher.DECRYPT_MODE, encryptFilePath, targetFilePath);
	}

	/**
	 * 加解密核心
	 * 
	 * @param mCipher         加解密算法
	 * @param cipherMode      加密or解密
	 * @param sourceFilePath  源文件路径
	 * @param targetFilePath  目标文件路径
	 * @throws Exception
	 */
	private static void sm4Cipher(Cipher mCipher, int cipherMode, String sourceFilePath, String targetFilePath)
			throws Exception {
		try (RandomAccessFile sourceFile = new RandomAccessFile(new File(sourceFilePath), FILE_MODE_READ);
				FileChannel sourcefc = sourceFile.getChannel()) {
			try (RandomAccessFile targetFile = new RandomAccessFile(new File(targetFilePath), FILE_MODE_READ_WRITE);
					FileChannel targetfc = targetFile.getChannel()) {
				// Opening with "rw" does not truncate the file, so its length is reset to stop old
				// trailing bytes surviving a shorter output.
				targetFile.setLength(0);
				ByteBuffer byteData = ByteBuffer.allocate(ENCRYPT_BUFFER_SIZE);
				while (sourcefc.read(byteData) != -1) {
					// position变为0，limit为原position值
					byteData.flip();
					byte[] byteList = new byte[byteData.remaining()];
					byteData.get(byteList, 0, byteList.length);
					// update may return null or nothing while the cipher holds a partial block.
					// Those bytes come out at doFinal.
					byte[] bytes = mCipher.update(byteList);
					if (null != bytes && 0 < bytes.length) {
						System.out.println(targetfc.write(ByteBuffer.wrap(bytes)));
					}
					byteData.clear();
				}
				// When encrypting, doFinal emits the last block with padding. For example, a
				// 1000-byte file becomes 1008 bytes, and a 1024-byte file becomes 1040 because a
				// full padding block is added. When decrypting, a wrong key or bad padding fails
				// here after earlier chunks are already written, leaving a partial target file.
				byte[] finalBytes = mCipher.doFinal();
				if (null != finalBytes && 0 < finalBytes.length) {
					System.out.println(targetfc.write(ByteBuffer.wrap(finalBytes)));
				}
			}
		}
	}

	/**
	 * 密钥hex转byte
	 * 
	 * @param key 密钥 Hex格式
	 * @return 密钥 byte
	 */
	private static byte[] getRawKey(String key) {
		return Hex.decode(key);
	}

	/**
	 * 生成算法
	 * 
	 * @param workMode   模式 ECB or CBC
	 * @param blockSize  填充快大小
	 * @param mode       加密or解密
	 * @param keyBytes   密钥 byte
	 * @param ivPairByte 初始向量 byte
	 * @return
	 */
	private static Cipher generateCipher(String workMode, int blockSize, int mode, byte[] keyBytes, byte[] ivPairByte)
			throws Exception {
		final String cipherName = getCipherName(workMode, blockSize);
		final Cipher cipher = Cipher.getInstance(cipherName, "BC");
		final Key sm4Key = new SecretKeySpec(keyBytes, ALGORITHM_SM4);
		// The IV is applied only for CBC, and it must be 16 bytes there or init throws.
		if (cipherName.contains("CBC")) {
			IvParameterSpec ivParameterSpec = new IvParameterSpec(ivPairByte);
			cipher.init(mode, sm4Key, ivParameterSpec);
		} else {
			cipher.init(mode, sm4Key);
		}
		return cipher;
	}

	/**
	 * 根据工作模式和填充块大小定算法名称
	 * 
	 * @param workMode 模式 ECB or CBC
	 * @param blockSize 填充快大小
	 * @return 算法名称
	 */
	private static String getCipherName(String workMode, int blockSize) {
		// Mode names are compared without regard to case. blockSize only selects the padding name:
		// 8 gives PKCS5Padding, 16 gives PKCS7Padding, and any other value throws.
		if ("ECB".equalsIgnoreCase(workMode)) {
			if (blockSize == 8) {
				return PADDING_MODE_ECB_PKCS5Padding;
			} else if (blockSize == 16) {
				return PADDING_MODE_ECB_PKCS7Padding;
			} else {
				throw new IllegalArgumentException("不支持SM4的填充块大小：" + blockSize);
			}
		} else if ("CBC".equalsIgnoreCase(workMode)) {
			if (blockSize == 8) {
				return PADDING_MODE_CBC_PKCS5Padding;
			} else if (blockSize == 16) {
				return PADDING_MODE_CBC_PKCS7Padding;
			} else {
				throw new IllegalArgumentException("不支持SM4的填充块大小：" + blockSize);
			}
		} else {
			throw new IllegalArgumentException("不支持SM4的工作模式：" + workMode);
		}
	}
}

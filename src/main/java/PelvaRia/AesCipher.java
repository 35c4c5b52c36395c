package PelvaRia;

/**
 * Encrypts content under a random 32-byte content key that is wrapped with the master key.
 */
public class AesCipher
{
	public byte [] encrypt(byte [] content, byte [] masterKey) throws Exception {		
		// The content key is wrapped with a fixed all-zero IV. Only the content gets a fresh
		// random IV.
		byte zeroIV[] = new byte[16];

		// generate content encryption key
		byte [] cek = randomBytes(32);
		
		// iv for message encryption
		byte[] newIV = randomBytes(16);

		// wrap content encryption key
		byte keywrap[] = cipherEncrypt(cek, zeroIV, masterKey);
		
		// encrypt content
		byte encryptedContent[] = cipherEncrypt(content, newIV, cek);
  		
  		// create encrypted content blob
		// Blob layout: 16-byte IV, then the encrypted content, then the wrapped key.
		return concatBytes(newIV, encryptedContent, keywrap);
	}
	
	public byte [] decrypt(byte []encryptedContent, byte [] keyData) throws Exception {
		byte zeroIV[] = new byte[16];
		
		// parse the content blob: iv, encrypted content, wrapped content key
		byte [] newIV = copySlice(encryptedContent, 0, 16);
		// Blob layout as encrypt writes it: bytes 0-15 the IV, then the content, then the wrapped
		// content key in the last 48 bytes (32 key bytes and a block of padding). A blob too short
		// for these parts throws.
		byte [] keywrap = copySlice(encryptedContent, encryptedContent.length - 48, 48);
		byte[] content = copySlice(encryptedContent, 16, encryptedContent.length - 16 - 48);

		// unwrap the content key with the master key (all-zero IV), then decrypt the content
		byte [] cek = cipherDecrypt(keywrap, zeroIV, keyData);
		// Uses the content IV and the unwrapped key.
		return cipherDecrypt(content, newIV, cek);
	}

private byte [] randomBytes(int len)
	{
		RandomBytesGenerator prand = new RandomBytesGenerator();
		prand.setLength(len);
		prand.generate();
		return prand.getBytes();
	}
	
	private byte [] concatBytes(byte [] b1, byte [] b2, byte [] b3)
	{
		byte [] result = new byte[b1.length + b2.length + b3.length];
		
		System.arraycopy(b1, 0, result, 0, b1.length);
		System.arraycopy(b2, 0, result, b1.length, b2.length);
		System.arraycopy(b3, 0, result, b1.length + b2.length, b3.length);
		
		return result;
	}
	
	private byte [] copySlice(byte [] block, int start, int len)
	{
		byte [] newBlock = new byte[len];
		System.arraycopy(block, start, newBlock, 0, len);
		return newBlock;
	}
	
	private byte [] cipherEncrypt(byte [] plainText, byte [] iv, byte [] key) throws Exception
	{
		// A null or empty key yields empty output instead of an error.
		if (null != key && key.length > 0)
		{
			SymmetricCipher encrypter = newCipher();
			encrypter.setInput (plainText);
			encrypter.setIv (iv);
			encrypter.setKey(key);
			encrypter.encrypt();
			return encrypter.getOutput();
		}
		else
		{
			return new byte [0];
		}
	}
		
	private byte [] cipherDecrypt(byte [] encryptedText, byte [] iv, byte [] key) throws Exception
	{
		if (null != key && key.length > 0)
		{
			SymmetricCipher decrypter = newCipher();			
			decrypter.setInput(encryptedText);
			decrypter.setIv(iv);
			decrypter.setKey(key);
			decrypter.decrypt();
			return decrypter.getOutput ();
		}
		else
		{
			return new byte [0];
		}
	}
	
	private SymmetricCipher newCipher()
	{
		SymmetricCipher cipher = new SymmetricCipher();
		cipher.setAlgorithm(SymmetricCipher.ALGORITHM_AES);
		cipher.setMode(SymmetricCipher.MODE_CBC);
		return cipher;
	}


	
}

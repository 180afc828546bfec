/*
 * Exposes native AES key setup, encryption and decryption, all implemented in a native library.
 */
package csh.tiro.cc;

public class aes {
	public static native void keyExpansion(byte[] cipherKey);

	public static native void keyExpansionDefault();

	public static native void cipher(byte[] in, byte[] out);

	public static native void invCipher(byte[] in, byte[] out);

	static {
		// Runs once when the class initializes; if the library is absent, UnsatisfiedLinkError is
		// thrown.
		System.loadLibrary("AES");
	}
}

// Stand-in for com.calvonor.crypto.StringDecryptor, the maker's string-table decoder, which is missing.
// By the user's rule the string table stays hidden: this stand-in decodes nothing and is no decoder.
// decrypt hands back the hex it is given, so every EncryptedStrings field holds its own hex token.
package com.calvonor.crypto;

public class StringDecryptor {
	/** Returns hex unchanged; key is not used. */
	public static String decrypt(String hex, String key) {
		return hex;
	}
}

package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AESCipherTest {

    @Test
    public void encryptsToUrlSafeTextAndDecryptsBackOnlyWithTheSameKey() throws Exception {
        String source = "admin#;_&_&;#1700000000000#;_&_&;#IP#;_&_&;#127.0.0.1";
        String crypt = new AESCipher("tokenKey").encrypt(source);
        assertNotEquals(source, crypt);
        // The cipher text has no +, / or =, so it can go into a URL without escaping.
        assertFalse(crypt.contains("+") || crypt.contains("/") || crypt.contains("="));
        assertEquals(source, new AESCipher("tokenKey").decrypt(crypt));
        // A wrong key mostly fails with a SecurityException. If the padding happens to check out,
        // the text must still differ.
        try {
            String other = new AESCipher("anotherKey").decrypt(crypt);
            assertNotEquals(source, other);
        } catch (SecurityException expected) {
            // a wrong key mostly ends in bad padding
        }
        try {
            // A null cipher text must be refused with SecurityException, not any other exception.
            new AESCipher("tokenKey").decrypt(null);
            fail("null is refused");
        } catch (SecurityException expected) {
        }
    }
}

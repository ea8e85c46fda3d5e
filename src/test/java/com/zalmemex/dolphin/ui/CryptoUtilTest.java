package com.zalmemex.dolphin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** CryptoUtil's round trips, with the static key and with a caller's key, and its failure text. */
public class CryptoUtilTest {

    private static final String TEXT = "Sighting 3 dolphins – pod at 12.5°N";
    private static final String KEY = "caller-key";

    private final CryptoUtil crypto = new CryptoUtil();

    @Test
    public void roundTripsWithStaticKeyAndWithCallersKey() {
        String withStatic = crypto.encrypt(TEXT);
        assertNotEquals(TEXT, withStatic);
        assertEquals(TEXT, crypto.decrypt(withStatic));

        String withCallers = crypto.encrypt(TEXT, KEY);
        assertEquals(TEXT, crypto.decrypt(withCallers, KEY));

        // The caller's key is really used: the two keys do not open each other's text.
        assertNotEquals(withStatic, withCallers);
        assertNotEquals(TEXT, crypto.decrypt(withCallers));
        assertNotEquals(TEXT, crypto.decrypt(withStatic, KEY));
    }

    @Test
    public void badCiphertextGivesFailureText() {
        // Not a whole number of cipher blocks.
        assertTrue(crypto.decrypt("bm90IGNpcGhlcg==").startsWith("Failure: Reason Being "));
        // Whole blocks, but not made with this key.
        assertTrue(crypto.decrypt(crypto.encrypt(TEXT, KEY)).startsWith("Failure: Reason Being "));
    }
}

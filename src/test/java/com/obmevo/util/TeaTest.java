package com.obmevo.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** ICE credentials are kept Tea-encrypted (ResultHandler, App) and decrypted for a call (QMRtcImp). */
public class TeaTest {

    @Test
    public void credentialsRoundTrip() {
        for (String s : new String[]{"", "turnuser", "pa55:wörd/密码 longer than one block"}) {
            String enc = Tea.encrypt(s);
            assertNotEquals(s, enc);
            assertEquals(s, Tea.decrypt(enc));
        }
        assertNull(Tea.decrypt(Tea.encrypt(null)));
    }
}

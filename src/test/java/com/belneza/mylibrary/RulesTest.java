/*
 * Robolectric tests of four rules: track keys made from a pair of strings, GET URLs built from a
 * base and a map of values, which strings and lists count as empty, and how a server reply is
 * parsed or rejected.
 */
package com.belneza.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belneza.locationtracker.utils.Utils;
import com.belneza.mylibrary.data.NetDataGetRequest;
import com.belneza.mylibrary.data.ResponseMessage;
import com.belneza.mylibrary.utils.MyTextUtils;
import com.belneza.mylibrary.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the screens and requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void trackKeyIsOnePerPairAndAValidDatabaseKey() {
        String key = Utils.generateTrackKey("AB12CD", "secret1");
        assertEquals(key, Utils.generateTrackKey("AB12CD", "secret1"));
        assertNotEquals(key, Utils.generateTrackKey("AB12CE", "secret1"));
        assertNotEquals(key, Utils.generateTrackKey("AB12CD", "secret2"));
        // Moving one character from the first argument to the second must change the key, so the
        // key is more than the two strings run together.
        assertNotEquals(Utils.generateTrackKey("AB12C", "Dsecret1"), key);
        // The key must hold none of . $ # [ ] or /, the characters the Firebase Realtime Database
        // forbids in keys.
        assertTrue(key, key.matches("[^.$#\\[\\]/]+"));
    }

    @Test
    public void getUrlJoinsTheNonEmptyEntries() {
        NetDataGetRequest request = new NetDataGetRequest();
        Map<String, String> values = new LinkedHashMap<>();
        values.put("a", "");
        values.put("b", "2");
        values.put("", "x");
        values.put("c", "3");
        // The "a" entry, with an empty value, and the entry with an empty key are both left out,
        // and the rest keep LinkedHashMap insertion order.
        assertEquals("x?b=2&c=3", request.createGETUrl("x", values));
        assertEquals("x", request.createGETUrl("x", Collections.<String, String>emptyMap()));
        // An empty base, or a null map, gives an empty string rather than the base alone.
        assertEquals("", request.createGETUrl("", values));
        assertEquals("", request.createGETUrl("x", null));
    }

    @Test
    public void emptinessRules() {
        for (String empty : new String[]{null, "", "   ", "null", " NULL ", "\"\""}) {
            assertTrue(empty, MyTextUtils.isEmpty(empty));
            assertTrue(empty, Util.isEmpty(empty));
        }
        // The two helpers differ here: Util counts "Undefined" as empty, while MyTextUtils does
        // not count "undefined" as empty.
        assertFalse(MyTextUtils.isEmpty("undefined"));
        assertTrue(Util.isEmpty("Undefined"));
        // The CharSequence overload does not trim, so a single space is not empty there, though "
        // " counts as empty as a String.
        assertFalse(MyTextUtils.isEmpty((CharSequence) " "));
        assertTrue(MyTextUtils.isEmpty((CharSequence) null));
        assertTrue(Util.isStringEmpty("null..."));
        assertFalse(Util.isStringEmpty("a"));
        assertTrue(Util.isEmpty(new ArrayList<String>()));
        assertTrue(Util.isEmpty((java.util.List<String>) null));
    }

    @Test
    public void replyThatDoesNotParseIsNull() {
        // HTML, an empty body and a JSON array all give null rather than throwing.
        assertNull(ResponseMessage.getResponseData("<h1>404 Not Found</h1>"));
        assertNull(ResponseMessage.getResponseData(""));
        assertNull(ResponseMessage.getResponseData("[1, 2]"));
        ResponseMessage reply = ResponseMessage.getResponseData("{\"success\": true, \"message\": \"ok\", \"data\": {\"a\": 1}}");
        assertTrue(reply.isSuccess());
        assertEquals("ok", reply.getMessage());
        // The data object comes back as compact JSON text, with the spaces of the input gone.
        assertEquals("{\"a\":1}", reply.getData());
    }
}

/*
 * Sends the install-referrer broadcast to the application and checks what the receiver makes of
 * the referrer extra. The query is split on & into key=value pairs with percent escapes decoded,
 * logged, and sent as one map in an Installed event. A pair without = ends the parsing, so only
 * the pairs before it are kept, yet the event still goes out once.
 */
package com.zl.infrastructure;

import android.content.Context;
import android.content.Intent;

import com.zl.infrastructure.event.EventUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.zl.infrastructure.TestSupport.idle;
import static com.zl.infrastructure.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Registers an Installed listener that keeps each event's first argument, sends the broadcast,
     * and drains the main looper so the receiver has run before returning.
     */
    private List<Object> sendReferrer(String referrer) {
        List<Object> installed = new ArrayList<>();
        EventUtil.register("Installed", objs -> installed.add(objs[0]));
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        idle();
        return installed;
    }

    @Test
    public void referrerBroadcastIsParsedLoggedAndForwarded() {
        List<Object> installed = sendReferrer("utm_source=google&utm_medium=cpc%20ads");

        Map<String, String> expected = new HashMap<>();
        expected.put("utm_source", "google");
        expected.put("utm_medium", "cpc ads");
        assertEquals(1, installed.size());
        assertEquals(expected, installed.get(0));
        assertTrue(logged("CommonReceiver", "utm_medium=cpc ads"));
    }

    @Test
    public void aPairWithoutEqualsStopsParsingButTheEventStillGoesOut() {
        // a=1&broken&c=3 gives only {a=1}, because c=3 comes after the broken pair.
        List<Object> installed = sendReferrer("a=1&broken&c=3");

        Map<String, String> expected = new HashMap<>();
        expected.put("a", "1");
        assertEquals(1, installed.size());
        assertEquals(expected, installed.get(0));
    }
}

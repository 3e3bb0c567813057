/*
 * Checks EventUtil's per-name listener lists. A throwing listener doesn't stop the ones after it,
 * and broadcast arguments reach each listener as passed. unregister removes just the given
 * listener. A listener that unregisters itself during a broadcast still lets the rest run in
 * registration order. Each test uses its own event name because registrations live in static state
 * shared by all tests.
 */
package com.zl.infrastructure;

import com.zl.infrastructure.event.EventUtil;
import com.zl.infrastructure.event.IAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventUtilTest {
    @Test
    public void everyListenerRunsWhenOneThrows() {
        List<Object> ran = new ArrayList<>();
        EventUtil.register("Throwing", objs -> { throw new IllegalStateException("listener failed"); });
        EventUtil.register("Throwing", objs -> ran.addAll(Arrays.asList(objs)));

        // The first listener throws, yet ran still receives a and 1 from the second.
        EventUtil.broadcast("Throwing", "a", 1);
        assertEquals(Arrays.asList("a", 1), ran);
    }

    @Test
    public void anUnregisteredListenerNoLongerRuns() {
        List<String> ran = new ArrayList<>();
        IAction first = objs -> ran.add("first");
        EventUtil.register("Unregister", first);
        EventUtil.register("Unregister", objs -> ran.add("second"));

        EventUtil.unregister("Unregister", first);
        EventUtil.broadcast("Unregister");
        assertEquals(Arrays.asList("second"), ran);
    }

    @Test
    public void aListenerMayUnregisterItselfWhileTheEventRuns() {
        List<String> ran = new ArrayList<>();
        EventUtil.register("Once", new IAction() {
            // Removing itself from inside Execute must neither skip nor repeat the listeners
            // registered after it.
            public void Execute(Object... objs) { EventUtil.unregister("Once", this); }
        });
        EventUtil.register("Once", objs -> ran.add("second"));
        EventUtil.register("Once", objs -> ran.add("third"));

        EventUtil.broadcast("Once");
        assertEquals(Arrays.asList("second", "third"), ran);
    }
}

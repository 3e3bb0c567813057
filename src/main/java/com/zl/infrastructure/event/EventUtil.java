package com.zl.infrastructure.event;

import com.zl.infrastructure.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners are stored in a plain static map with no locking. Register, unregister and broadcast
 * should all happen on one thread.
 */
public class EventUtil {
    private final static String _LogTag = "EventUtil";
    private static Map<String, List<IAction>> actionList = new HashMap<String, List<IAction>>();

    public static void broadcast(String event, Object... objs) {
        if (!actionList.containsKey(event))
            return;
        Log.info(_LogTag, "Execute event :" + event);
        // The same action registered twice runs twice. An exception in one listener is logged and
        // does not stop the ones after it. A copy of the list is walked, so a listener may
        // register or unregister while it runs.
        for (IAction e : new ArrayList<IAction>(actionList.get(event))) {
            try {
                e.Execute(objs);
            } catch (Exception ex) {
                Log.error(_LogTag, "Execute event error");
                ex.printStackTrace();
            }
        }
    }

    public static void register(String event, IAction action) {
        if (actionList.containsKey(event)) {
            List<IAction> list = actionList.get(event);
            list.add(action);
            actionList.put(event, list);
        } else {
            List<IAction> list = new ArrayList<IAction>();
            list.add(action);
            actionList.put(event, list);
        }
        Log.info(_LogTag, "Register event:" + event);
    }

    public static void unregister(String event, IAction action) {
        if (!actionList.containsKey(event))
            return;
        // Removes only the first matching entry. The empty list is left in the map.
        actionList.get(event).remove(action);
        Log.info(_LogTag, "Unregister event:" + event);
    }
}

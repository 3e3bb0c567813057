/*
 * Forwards the PushMsg, NotificationClick and NotificationCancel events to Firebase Analytics.
 * initial stores the context in a static field, registers one doAction handler per event id with
 * EventUtil and initialises FirebaseApp. Each handler later reads that stored context to get the
 * analytics instance.
 */
package firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zl.infrastructure.AdUtil;
import com.zl.infrastructure.Log;
import com.zl.infrastructure.event.EventUtil;
import com.zl.infrastructure.event.IAction;

public class FirebaseUtil {

    private static final String _LogTag = "FirebaseUtil";

    private static Context context = null;

    public static void initial(Context context){

        FirebaseUtil.context = context;

        // Each handler logs under the same name as the event it is registered for.
        EventUtil.register("PushMsg", new doAction("PushMsg"));
        EventUtil.register("NotificationClick", new doAction("NotificationClick"));
        EventUtil.register("NotificationCancel", new doAction("NotificationCancel"));

        FirebaseApp.initializeApp(context);
        Log.info(_LogTag, "initial completed");
    }

    private static class doAction
            implements IAction{
        private String eventId = "";

        public doAction(String pEventId) {
            this.eventId = pEventId;
        }

        @Override
        public void Execute(Object ...objects) {

            FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(context);
            if(firebase == null){
                Log.error(_LogTag, "firebase instance is null");
                return;
            }

            Bundle params =new Bundle();
            // Every logged event carries the advertising id from AdUtil as its UserId parameter.
            params.putString("UserId", AdUtil.getInstance().getAdvertisingId());
            firebase.logEvent(eventId, params);


            Log.info(_LogTag, "Upload [" + eventId + "] event success");
        }
    }
}

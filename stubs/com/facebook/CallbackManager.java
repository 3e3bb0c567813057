// Stand-in for the Facebook SDK's CallbackManager, which routes the Facebook app's results to the
// registered callbacks.
package com.facebook;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}

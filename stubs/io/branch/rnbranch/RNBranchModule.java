// Stand-in for Branch's React Native module (a deep-link and attribution service): it keeps
// what it is given and talks to no server.
package io.branch.rnbranch;

import android.content.Context;

public class RNBranchModule {
    private static boolean loggingEnabled;
    private static Context autoInstanceContext;

    public static void enableLogging() {
        loggingEnabled = true;
    }

    public static synchronized void getAutoInstance(Context context) {
        autoInstanceContext = context;
    }
}

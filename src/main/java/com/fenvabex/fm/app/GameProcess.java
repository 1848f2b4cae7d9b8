/*
 * Ends the app by sending the kill signal to the current process's own id.
 */
package com.fenvabex.fm.app;

import android.os.Process;

public final class GameProcess {

    private GameProcess() {
    }

    public static void killMyself() {
        Process.killProcess(Process.myPid());
    }
}

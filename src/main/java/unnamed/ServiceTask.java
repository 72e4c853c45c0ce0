/*
 * One class serves two jobs, chosen by the constructor and recorded in taskRemoved. The
 * removed-task branch calls stopDaemon and returns. The exit-check branch posts itself again on
 * service.mainHandler until one of three things happens: stopRequested is cleared, the daemon
 * reports that it has stopped, or more than 10 seconds have passed since destroyTime.
 */
package unnamed;

import android.content.Intent;

import com.zaldera.speedifysdk.DaemonService;
import com.zaldera.speedifysdk.NativeCalls;

import java.util.Date;

/**
 * Two DaemonService tasks. Built with the root intent it handles a removed task: the daemon is
 * stopped and the service ends. Built with the service alone it is the exit check run after
 * onDestroy: every 500 ms it looks whether the daemon has stopped and then ends the process; a
 * daemon still running 10 seconds after destroyTime is taken as hung and the process is ended too.
 */
public final class ServiceTask implements Runnable {
    public static final ClassLogger logger = new ClassLogger(ServiceTask.class);
    public final DaemonService service;
    public final Intent rootIntent;
    /**
     * True only when the two-argument constructor is used.
     */
    public final boolean taskRemoved;

    public ServiceTask(DaemonService service) {
        this.service = service;
        this.rootIntent = null;
        this.taskRemoved = false;
    }

    public ServiceTask(Intent rootIntent, DaemonService service) {
        this.service = service;
        this.rootIntent = rootIntent;
        this.taskRemoved = true;
    }

    @Override
    public final void run() {
        if (taskRemoved) {
            logger.debug("task removed, stopping daemon");
            service.stopDaemon();
            return;
        }
        // A start after onDestroy clears stopRequested; the process then stays.
        if (!DaemonService.stopRequested) {
            return;
        }
        if (NativeCalls.daemonStopped()) {
            logger.debug("Daemon exited");
            // killProcess on the process's own pid ends the whole process, so nothing after it
            // runs.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (new Date().getTime() - service.destroyTime > 10000) {
            logger.debug("Daemon still not stopped, likely hung, killing process");
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // Posting this same instance repeats the check; at 500 ms apart, about 20 checks fit
            // before the 10-second limit.
            service.mainHandler.postDelayed(this, 500);
        }
    }
}

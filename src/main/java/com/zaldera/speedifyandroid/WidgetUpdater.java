/*
 * Owns one daemon Timer that repaints the widget from service.lastStatus, first at once and then
 * every 30 s. start and stop are synchronized on this object and can be called twice: start does
 * nothing while a timer exists, and stop cancels it and clears the field so that a later start
 * builds a new Timer.
 */
package com.zaldera.speedifyandroid;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Repaints the home-screen widget with the service's last status while the daemon runs, so a widget
 * added later shows it too.
 */
public class WidgetUpdater {
    private static final long INTERVAL_MS = 30000;
    private final RunZalderaService service;
    private Timer timer;

    public WidgetUpdater(RunZalderaService service) {
        this.service = service;
    }

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        // A daemon timer thread does not keep the process alive, and a cancelled Timer cannot take
        // new tasks, hence a new one for each start.
        timer = new Timer("WidgetUpdater", true);
        // schedule with a period is fixed-delay: a slow repaint pushes the next one back instead
        // of causing a burst of catch-up runs.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                service.updateWidget(service.lastStatus);
            }
        }, 0, INTERVAL_MS);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}

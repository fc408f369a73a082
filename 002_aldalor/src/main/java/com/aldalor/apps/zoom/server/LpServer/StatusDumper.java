package com.aldalor.apps.zoom.server.LpServer;

import com.aldalor.apps.zoom.server.LpServer.core.AbstractSocketThreadPool;

import java.util.Iterator;

/**
 * Each interval prints one describe() line per pool in AbstractSocketThreadPool.allPools. The first dump
 * comes after one full interval, and any error is ignored so the loop keeps going.
 */
public class StatusDumper implements Runnable {
    private int intervalMs;

    public StatusDumper(int i) {
        intervalMs = i;
        Thread monitor = new Thread(this);
        monitor.start();
    }

    public void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY - 1);
        while (true) {
            try {
                Thread.sleep(intervalMs);
                StringBuffer b = new StringBuffer();
                int count = 0;
                for (Iterator i = AbstractSocketThreadPool.allPools.iterator(); i.hasNext();) {
                    AbstractSocketThreadPool pool = (AbstractSocketThreadPool) i.next();
                    b.append(pool.describe());
                    b.append("\n");
                    count++;
                }
                System.out.println(b);
                System.out.flush();
            } catch (Throwable t) {
            }
        }
    }
}

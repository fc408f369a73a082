/*
 * Background memory watchdog. The constructor stores the threshold percentage, check interval and
 * report interval, then starts a thread that loops forever sampling heap use. When used memory
 * exceeds the threshold, it forces garbage collection and finalization. When a report interval is
 * set, it prints used and total memory as formatted by formatBytes.
 */
package com.aldalor.apps.zoom.server.LpServer;

public class MemoryMonitor implements Runnable {
    private int memoryThreshold;
    private int checkIntervalMs;
    private int monitorIntervalMs;
    private Runtime runtime;
    private int monitorCountdown;

    public MemoryMonitor(int mt, int ci, int mi) {
        memoryThreshold = mt;
        checkIntervalMs = ci;
        monitorIntervalMs = mi;
        runtime = Runtime.getRuntime();
        Thread monitor = new Thread(this);
        monitor.start();
    }

    public void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY - 1);
        while (true) {
            try {
                long freeMemory = runtime.freeMemory();
                long totalMemory = runtime.totalMemory();
                long usedMemory = totalMemory - freeMemory;
                // have to use long for intermediate value to avoid negative ints
                int percent = (int) (100 * usedMemory / totalMemory);
                // With a threshold of 100 this never fires, because used memory cannot exceed
                // total memory, so percent is at most 100.
                if (percent > memoryThreshold) {
                    System.out.println("Emergency garbage collection! (" + percent + ")");
                    System.out.flush();

                    System.gc();
                    System.runFinalization();
                    System.gc();
                }
                Thread.sleep(checkIntervalMs);

                // the rest is for diagnostic purposes
                if (monitorIntervalMs > 0 && (monitorCountdown -= checkIntervalMs) < 0) {
                    // monitorCountdown starts at 0, so the first report comes after the first
                    // check. With a 1000 ms interval and 100 ms checks, later reports come every
                    // 11 checks, about 1100 ms.
                    monitorCountdown = monitorIntervalMs;
                    System.out.println("Memory: " + formatBytes(usedMemory) + " / " + formatBytes(totalMemory) + " (" + percent + ")");
                    System.out.flush();
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Example: 3221225472 bytes is 3145728 KB, which is above 1024*1024, so it prints "3.0G".
     * Values of 1024 KB or less print as whole kilobytes.
     */
    private static String formatBytes(long bytes) {
        // First reduce the accuracy to avoid overflows and then convert it to kilos
        long kilos = bytes / 1024;

        if (kilos > 1024L * 1024L) {
            String gigabytes = Double.toString(kilos / (1024.0 * 1024.0));
            return gigabytes.substring(0, Math.min(gigabytes.length(), 4)) + "G";
        } else if (kilos > 1024L) {
            String megabytes = Double.toString(kilos / 1024.0);
            return megabytes.substring(0, Math.min(megabytes.length(), 4)) + "M";
        }

        return Long.toString(kilos) + "K";
    }
}

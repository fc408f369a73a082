/*
 * Event object that carries a time from the TimerController which raised it and exposes that time
 * through getTime.
 */
package com.aldalor.apps.zoom.server.LpServer.timer;

import com.aldalor.apps.zoom.server.LpServer.api.Clock;

import java.util.EventObject;

public class TimeEvent extends EventObject implements Clock {

    private long time;

public TimeEvent(TimerController aSource, long aTime) {
    super(aSource);
    time = aTime;
}

public long getTime() {
    return time;
}
}

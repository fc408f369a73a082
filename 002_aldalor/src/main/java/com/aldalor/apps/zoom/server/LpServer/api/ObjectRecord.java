package com.aldalor.apps.zoom.server.LpServer.api;

/**
 * A record that is also a command request through ObjectBase: a table type and an index range.
 */
public interface ObjectRecord extends ObjectBase {
   int getTableType();

   int getRangeType();

   int getRangeStart();

   int getRangeEnd();
}

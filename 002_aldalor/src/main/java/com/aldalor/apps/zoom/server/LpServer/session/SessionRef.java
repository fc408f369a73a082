/*
 * Immutable pairing of a session with a boolean flag, both fixed at construction.
 */
package com.aldalor.apps.zoom.server.LpServer.session;

public class SessionRef {
  private Session sess;
  private boolean flag;
public SessionRef(Session this_sess, boolean this_flag) {
	super();
	sess = this_sess;
	flag = this_flag;
}
public Session getSession() {
	return sess;
}
public boolean getFlag() {
	return flag;
}
}

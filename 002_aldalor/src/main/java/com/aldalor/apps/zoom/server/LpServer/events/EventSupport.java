/*
 * Keeps an ordered list of event listeners in a Vector that subclasses add to, remove from, test
 * and enumerate.
 */
package com.aldalor.apps.zoom.server.LpServer.events;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.Vector;

/**
 * Event helper.
 */
public class EventSupport implements EventListener {
	private Vector listeners = new Vector();

protected void addListener(EventListener aListener) {
	// Duplicates are not checked, so a listener added twice is enumerated twice and removeListener
	// drops only its first occurrence.
	listeners.addElement(aListener);
}
protected int getListenerCount() {
	return listeners.size();
}
protected Enumeration getListeners() {
	// The enumeration walks the live Vector rather than a copy.
	return listeners.elements();
}
protected boolean hasListener(EventListener aListener) {
	return listeners.contains(aListener);
}
/**
 * Deregister an event listener.
 * @param aListener EventListener
 */
protected boolean removeListener(EventListener aListener) {
	return listeners.removeElement(aListener);
}
/**
 * Number of listeners.
 * @return int
 */
protected int countListeners() {
	return listeners.size();
}

}

/*
 * Vector that notifies registered ChangeListeners, with itself as the event source, whenever
 * add(Object) adds an element or remove(Object) removes one.
 */
package com.jalralio.manager.util;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FBJVector extends Vector {
	
	/**
	 * Listeners are kept in registration order, and duplicates are allowed.
	 */
	private Vector listeners = new Vector(5);//listeners notified on add and remove
	
	public FBJVector(ChangeListener listener) {
		super(10);
		this.addChangeListener(listener);
	}	
	
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}
	
	private void fireChangeEvent() {//FBJVector has its own firing of events in 2 places		
		Iterator it = listeners.iterator();
		// One event object is shared by all listeners.
		ChangeEvent evt = new ChangeEvent(this);
		while (it.hasNext()) {
			ChangeListener listener = (ChangeListener) it.next();
			listener.stateChanged(evt);
		}
	}
	
	public boolean add(Object o) {
		boolean result = super.add(o);
		this.fireChangeEvent();
		return result;
	}
	public boolean remove(Object o) {
		boolean result = super.remove(o);
		// A remove that finds nothing fires no event.
		if (result) this.fireChangeEvent();
		return result;
	}

}

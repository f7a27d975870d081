/*
 * A Vector that notifies its ChangeListeners after changes made through add(Object) and
 * remove(Object); add always notifies, remove only when an element was actually removed.
 */
package com.jalralio.manager.util;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FBJVector extends Vector
{
	private Vector listeners;
	
	public FBJVector(ChangeListener listener)
	{
		super(10);
		listeners = new Vector(5);
		addChangeListener(listener);
	}
	
	public void addChangeListener(ChangeListener l)
	{
		listeners.add(l);
	}
	
	public void removeChangeListener(ChangeListener l)
	{
		listeners.remove(l);
	}
	
	private void fireChangeEvent()
	{
		Iterator iterator = listeners.iterator();
		// One event, with this Vector as source, is shared by all listeners in registration order.
		ChangeEvent e = new ChangeEvent(this);
		
		while (iterator.hasNext())
		{
			((ChangeListener)iterator.next()).stateChanged(e);
		}
	}
	
	public boolean add(Object o)
	{
		boolean result = super.add(o);
		fireChangeEvent();
		return result;
	}

	public boolean remove(Object o)
	{
		boolean result = super.remove(o);
		if (result)
			fireChangeEvent();
		return result;
	}
	
}

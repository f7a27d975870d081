/*
 * Focus traversal policy ordering a container's direct children by their index, captured once at
 * construction, so later additions are not included. Forward moves wrap from end to start,
 * backward moves wrap from start to end, and start is the first and default component.
 */
package com.jalralio.manager.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Vector;

public class FBJFocusHandler extends FocusTraversalPolicy
{

    private Vector components = new Vector();
    private Component start, end;

    public FBJFocusHandler(Container container, Component start,
			   Component end)
    {
	super();

	this.start = start;
	this.end = end;

	for (int i = 0; i < container.getComponentCount(); ++i)
	    components.add(container.getComponent(i));
    }

    public Component getComponentAfter(Container c, Component end)
    {
	if (end == this.end)
	    return start;

	// A component not in the snapshot gives indexOf -1, so the child at index 0 is returned.
	return (Component)components.get(components.indexOf(end) + 1);
    }

    public Component getComponentBefore(Container c, Component start)
    {
	if (start == this.start)
	    return end;

	return (Component)components.get(components.indexOf(start) - 1);
    }

    public Component getDefaultComponent(Container c)
    {
	return start;
    }

    public Component getLastComponent(Container c)
    {
	return end;
    }

    public Component getFirstComponent(Container c)
    {
	return start;
    }
}

/*
 * Stand-in for the JBuilder (JBCL) layout of the same name, which no package registry serves.
 * A no-argument layout that lays its container out in a row, handing the work on to
 * javax.swing.BoxLayout along X for the container it is first asked about.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

import javax.swing.BoxLayout;

public class BoxLayout2 implements LayoutManager2
{
	private BoxLayout box;

	private BoxLayout box(Container target)
	{
		if (box == null)
			box = new BoxLayout(target, BoxLayout.X_AXIS);
		return box;
	}

	public void addLayoutComponent(String name, Component comp) {}

	public void addLayoutComponent(Component comp, Object constraints) {}

	public void removeLayoutComponent(Component comp) {}

	public Dimension preferredLayoutSize(Container target) { return box(target).preferredLayoutSize(target); }

	public Dimension minimumLayoutSize(Container target) { return box(target).minimumLayoutSize(target); }

	public Dimension maximumLayoutSize(Container target) { return box(target).maximumLayoutSize(target); }

	public float getLayoutAlignmentX(Container target) { return box(target).getLayoutAlignmentX(target); }

	public float getLayoutAlignmentY(Container target) { return box(target).getLayoutAlignmentY(target); }

	public void invalidateLayout(Container target) { box(target).invalidateLayout(target); }

	public void layoutContainer(Container target) { box(target).layoutContainer(target); }
}

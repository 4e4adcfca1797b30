/*
 * Stand-in for the JBuilder (JBCL) layout of the same name, which no package registry serves.
 * Stacks the visible components top to bottom at their preferred heights, each stretched to the
 * width when horizontal fill is on (the default), else centred at its preferred width. A component
 * whose own layout wraps at that width (a FlowLayout row) gets the height its rows need. The
 * alignment places the stack at the top (0), middle (1) or bottom (2) of the container.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager
{
	int alignment = 0;
	int hgap = 5;
	int vgap = 5;
	boolean horizontalFill = true;

	public void setAlignment(int alignment) { this.alignment = alignment; }

	public void setHgap(int hgap) { this.hgap = hgap; }

	public void setHorizontalFill(boolean horizontalFill) { this.horizontalFill = horizontalFill; }

	public void addLayoutComponent(String name, Component comp) {}

	public void removeLayoutComponent(Component comp) {}

	public Dimension preferredLayoutSize(Container parent) { return size(parent, true); }

	public Dimension minimumLayoutSize(Container parent) { return size(parent, false); }

	private Dimension size(Container parent, boolean preferred)
	{
		Insets insets = parent.getInsets();
		int width = 0;
		int height = vgap;
		for (Component c : parent.getComponents())
		{
			if (!c.isVisible())
				continue;
			Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
			width = Math.max(width, d.width);
			height += d.height + vgap;
		}
		return new Dimension(width + 2 * hgap + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	public void layoutContainer(Container parent)
	{
		Insets insets = parent.getInsets();
		int available = parent.getWidth() - insets.left - insets.right - 2 * hgap;
		int y = insets.top + vgap;
		int extra = parent.getHeight() - preferredLayoutSize(parent).height;
		if (extra > 0 && alignment > 0)
			y += alignment == 1 ? extra / 2 : extra;
		for (Component c : parent.getComponents())
		{
			if (!c.isVisible())
				continue;
			Dimension d = c.getPreferredSize();
			int width = horizontalFill ? available : Math.min(d.width, available);
			int height = heightAt(c, width, d.height);
			c.setBounds(insets.left + hgap + (available - width) / 2, y, width, height);
			y += height + vgap;
		}
	}

	private int heightAt(Component c, int width, int height)
	{
		if (!(c instanceof Container))
			return height;
		Container box = (Container)c;
		box.setSize(width, height);
		box.doLayout();
		int needed = height;
		for (Component child : box.getComponents())
		{
			if (child.isVisible())
				needed = Math.max(needed, child.getY() + child.getHeight() + box.getInsets().bottom + vgap);
		}
		return needed;
	}
}

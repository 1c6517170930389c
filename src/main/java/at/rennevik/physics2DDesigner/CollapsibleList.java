/*
 * Abstract panel that stacks collapsible items in a vertically scrolling column under a toolbar
 * and keeps at most one of them selected and expanded. Adding and removing items both go through
 * select, so the selection and the expanded state stay consistent, and both then revalidate and
 * repaint.
 */
package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;

/**
 * List of collapsible items
 */
public abstract class CollapsibleList extends JPanel {
	
	/**
	 * Container for the items
	 */
	protected JPanel itemContainer;
	/**
	 * The currently selected and expanded item, or null when nothing is selected.
	 */
	protected CollapsiblePanel selected;
	protected JToolBar toolBar;
	protected DesignDocument model;
	private DesignCanvas context;
	
	public CollapsibleList(DesignDocument model, DesignCanvas context) {
		this.model = model;
		this.context = context;
		
		setLayout(new BorderLayout());
		toolBar = new JToolBar();
		this.add(toolBar, BorderLayout.PAGE_START);
		itemContainer = new JPanel();
		itemContainer.setLayout(new BoxLayout(itemContainer, BoxLayout.PAGE_AXIS));
		this.add(new JScrollPane(itemContainer,
				                 ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				                 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
			     BorderLayout.CENTER);
	}
	
	public final CollapsiblePanel getSelected() {
		return selected;
	}
	
	public final DesignCanvas getContext() {
		return context;
	}
	
	public final void addItem(CollapsiblePanel item) {
		itemContainer.add(item);
		// A new item becomes the selection, which collapses whichever item was selected before.
		select(item);
		validate();
		itemContainer.repaint();
		repaint();
	}
	
	public final void removeItem(CollapsiblePanel item) {
		itemContainer.remove(item);
		// The selection is cleared whichever item was removed, even if a different item was
		// selected.
		select(null);
		validate();
		itemContainer.repaint();
		repaint();
	}
	
	public void select(CollapsiblePanel item) {
		if (item != null) {
			item.expand();
		}
		// Selecting the current item again only re-expands it; a null argument deselects and
		// collapses the previous selection.
		if (selected == item) {
			return;
		}
		if (selected != null) {
			selected.collapse();
			selected.repaint();
		}
		
		selected = item;
		
		if (item != null) {
			item.repaint();
		}
	}

	public void setModel(DesignDocument model) {
		this.model = model;
	}
	
	public final DesignDocument getModel() {
		return model;
	}
}

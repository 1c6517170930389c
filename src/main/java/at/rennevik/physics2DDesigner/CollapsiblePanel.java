package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A base class providing a title header panel and a content panel.
 * The header panel is always visible and expands the
 * content panel upon click.
 */
public abstract class CollapsiblePanel extends JPanel
								   implements FocusListener, MouseListener {
	/**
	 * The title panel in the header, containing the title label
	 */
	protected JPanel headerPanel;
	/**
	 * The content panel's container that can be expanded / collapsed
	 */
	protected JPanel contentPanel;
	/**
	 * The title label in the header
	 */
	protected JLabel titleLabel;
	
	/**
	 * Whether the panel is currently expanded
	 */
	private boolean expanded;
	/**
	 * Header background when the mouse is outside and over the title label.
	 */
	private Color normalColor, hoverColor;
	
	protected CollapsibleList parent = null;
	
	/**
	 * Construct a collapsible panel.
	 */
	public CollapsiblePanel(CollapsibleList parent, Color normalColor, Color hoverColor) {
		this.parent = parent;
		this.setLayout(new BorderLayout());
		this.normalColor = normalColor;
		this.hoverColor = hoverColor;
		
		headerPanel = new JPanel(new BorderLayout());
		titleLabel = new JLabel("");
		// A click on the title expands this panel and selects it in parent; that path has no null
		// check on parent.
		titleLabel.addMouseListener(new HeaderClickListener(this, this));
		
		headerPanel.add(titleLabel, BorderLayout.CENTER);
		add(headerPanel, BorderLayout.NORTH);
		contentPanel = new JPanel();
		add(BorderLayout.CENTER, contentPanel);
		
		// Starts collapsed, which matches expanded being false.
		contentPanel.setVisible(false);
		setHeaderColor(normalColor);
		
		this.addFocusListener(this);
		// This panel also listens on the label, but only for hover colours; the click is handled
		// above.
		titleLabel.addMouseListener(this);
	}

	@Override
	public Dimension getMaximumSize() {
		// The maximum height follows the expanded state, so the vertical box layout does not
		// stretch collapsed panels. Width is capped at 400.
		int calculatedHeight = ((expanded ? contentPanel.getPreferredSize().height : 0) +
								headerPanel.getPreferredSize().height);
		
		return new Dimension(400, calculatedHeight);
	}

	public final void collapse() {
		expanded = false;
		updateVisibility();
	}
	
	public final void expand() {
		expanded = true;
		updateVisibility();
	}
	
	/**
	 * Only visibility changes; CollapsibleList.select does the repaint.
	 */
	private void updateVisibility() {
		contentPanel.setVisible(expanded);
	}

	@Override
	public void focusGained(FocusEvent e) {
		expand();
		// Focus expands the panel and, when a parent is set, makes it the selected item.
		if (parent != null) parent.select(this);
	}
	@Override
	public void focusLost(FocusEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) { }
	@Override
	public void mousePressed(MouseEvent e) { }
	@Override
	public void mouseReleased(MouseEvent e) { }
	@Override
	public void mouseEntered(MouseEvent e) {
		setHeaderColor(hoverColor);
	}
	@Override
	public void mouseExited(MouseEvent e) {
		setHeaderColor(normalColor);
	}
	
	private void setHeaderColor(Color c) {
		headerPanel.setBackground(c);
	}
}

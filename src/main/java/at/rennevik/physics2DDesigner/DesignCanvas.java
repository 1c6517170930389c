/*
 * Mouse input on this zoomable panel becomes edits of a DesignDocument. Mouse moves hit-test the
 * model into hoverSelection, and updateCursor then works out cursorMode from the tool mode, the
 * hit result and the modifier keys. Press, drag and click handlers dispatch on that cursorMode:
 * they move selected elements, draw a selection rectangle, or create bodies, sliders, joints,
 * links, springs, checks and combo-node points, or delete elements. paintUnderlay saves its Canvas
 * in paintTarget, which every later hit test reuses, so hit tests before the first paint get null.
 * Edits call notifyRefresh, and selection changes call notifySelectionChanged.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import at.rennevik.align.Curve;
import at.rennevik.align.util.FixedMath;
import at.rennevik.align.util.GridPoint;

/**
 * Interactive drawingsurface that allows designing of a physics configuration.
 */

public final class DesignCanvas extends ZoomablePanel implements DesignCanvasView {
    private DesignDocument model;
    
    // Pen Modes
    private int cursorMode = 0;
    /**
     * Tool mode chosen through setMode; the mouse handlers never read it directly but dispatch on
     * cursorMode, which updateCursor derives from it.
     */
    private int mode = 0;
    
    // selection state
    private SolidFactory pendingFactory;
    /**
     * Elements picked by press or rectangle; its current element gets the drag calls and goes to
     * the selection observer.
     */
    private SelectionList selection = new SelectionList();
    /**
     * Filled again on every mouse move by model.select with the pointer as both corners, so it
     * holds at most the element under the pointer.
     */
    private SelectionList hoverSelection = new SelectionList();
    /**
     * Set only by a press while cursorMode is 1 and cleared on release; while set, drags select
     * everything in the rectangle from here to the pointer.
     */
    private GridPoint dragStart = null;
    /**
     * Link started by a click in mode 7 or 12, waiting first for its end element and then for its
     * anchor point.
     */
    private ControllerNode pendingLink;
    /**
     * Spring whose start is attached in mode 8, waiting for a click on an end element.
     */
    private Spring pendingSpring;
    
    // the current color for selection background fill
    private Color selectionFill = new Color(255, 200, 120,120);
    /**
     * Same hue as selectionFill but alpha 80 instead of 120, so hovered elements show fainter than
     * selected ones.
     */
    private Color hoverFill = new Color(255, 200, 120,80);
    private Color outlineColor = new Color(205, 250, 120,80);
    
    /**
     * Kept from the latest paintUnderlay call so that hit tests from mouse handlers can use the
     * same Canvas.
     */
    private Canvas paintTarget;
    private RefreshListener refreshListener;
    /**
     * Receives editNode with the current element whenever notifySelectionChanged runs.
     */
    private ObjectTreePanel selectionObserver;
    
    public DesignCanvas(DesignDocument model) {
        // Runs before setModel, so the panel exists before the first repaintAll.
        super(true, true);
        setModel(model);
        validate();
    }
    
    public final void setSelectionObserver(ObjectTreePanel observer) {
        selectionObserver = observer;
    }
    
    public final void setRefreshListener(RefreshListener callback) {
        this.refreshListener = callback;
    }
    
    /**
     * The canvas leaves the previous document's views. Both selection lists are replaced and the
     * pending factory, link and spring are dropped, so no element of the previous document stays
     * selected or pending.
     */
    public final void setModel(DesignDocument model) {
        // Null only on the first call, from the constructor; after that the canvas unhooks itself
        // from the old document before hooking into the new one.
        if (this.model != null)
            this.model.removeListener(this);
        this.model = model;
        model.addListener(this);
        pendingFactory = null;
        pendingLink = null;
        pendingSpring = null;
        this.selection = new SelectionList();
        this.hoverSelection = new SelectionList();
        repaintAll();
    }
    
    public final DesignDocument getModel() {
        return model;
    }
    
    /**
     * Fills the whole canvas area with white and outlines it; the private paintOverlay(GridPoint)
     * overload is a different method that draws live previews.
     */
    @Override
    public final void paintOverlay(Canvas g) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        g.drawRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
    }
    
    @Override
    public final void paintUnderlay(Canvas g) {
        // Order sets stacking: grid, then the model, then selection highlights, the current
        // element, the hover element and finally flagged elements, each drawn over the previous.
        globalSettings.paintGrid(g);
        model.paint(g, false);
        
        // Each selected element is cast to SpringElement and drawn with its children in the
        // selection colours.
        for (int i = 0; i < selection.getElements().size(); i++) {
            ((SpringElement) selection.getElements().get(i)).drawWithChildren(g, selectionFill, outlineColor, true);
        }
        
        // The current element is drawn a second time, on its own, over the group highlight.
        if (selection.getCurrent() != null) {
            selection.getCurrent().draw(g, selectionFill, outlineColor);
        }
        
        if (hoverSelection.getCurrent() != null) {
            hoverSelection.getCurrent().draw(g, hoverFill, outlineColor);
        }
        
        DocumentFlag f;
        // Only active flags paint; their element and its children take the flag's colour with no
        // outline.
        for (int i = 0; i < model.getFlagCount(); i++) {
            if ((f = model.getFlag(i)).isActive()) {
                model.getFlaggedElement(i).drawWithChildren(g, f.getColor(), null, true);
            }
        }
        
        // Saved last, so hit tests always use the Canvas from the most recent paint.
        paintTarget = g;
    }
    
    // selection function
    
    public final SpringElement getSelectedElement() {
        return selection.getCurrent();
    }
    
    public final void addToSelection(SpringElement o) {
        selection.select(o);
        repaint();
    }
    
    /**
     * Leaving a mode drops its half-built object: the factory survives only in mode 4, the link
     * in 7 and 12, the spring in 8.
     */
    public final void setMode(int value) {
        mode = value;
        if (mode != 4) {
            pendingFactory = null;
        
        }
        if (mode != 7 && mode != 12) {
            pendingLink = null;
        
        }
        if (mode != 8) {
            pendingSpring = null;
        }
        
        repaint();
    }
    
    /**
     * Only read by mouseClicked when cursorMode is 4, and setMode clears it for any mode other
     * than 4, so call setMode(4) before this.
     */
    public final void setPendingFactory(SolidFactory f) {
        pendingFactory = f;
    }
    
    /**
     * Draws transient feedback straight onto the component's Graphics outside the normal paint
     * cycle: the pending link preview, the pending spring attachments, then the selection
     * rectangle. Each block repaints first so the previous frame's preview is erased, applies the
     * model transform, and disposes the Graphics it took.
     */
    private void paintOverlay(GridPoint pt) {
        if (pendingLink != null) {
            this.repaintAll();
            Graphics2D g = (Graphics2D) canvas.getGraphics();
            applyTransform(g);
            Canvas gr = new Canvas(g);
            pendingLink.paintPreview(gr, pt);
            g.dispose();
        }
        
        if (pendingSpring != null) {
            this.repaintAll();
            Graphics2D g = (Graphics2D) canvas.getGraphics();
            applyTransform(g);
            Canvas gr = new Canvas(g);
            pendingSpring.drawAttachments(gr, pt);
            g.dispose();
        }
        
        if (dragStart != null) {
            this.repaintAll();
            Graphics2D g = (Graphics2D) canvas.getGraphics();
            applyTransform(g);
            Canvas gr = new Canvas(g);
            
            // Taking the minimum corner and absolute size lets the rectangle be dragged in any
            // direction: start (10,10) and pointer (4,20) give a rectangle at (4,10) of size 6 by
            // 10.
            gr.drawSelectionRect(Math.min(dragStart.x, pt.x), Math.min(dragStart.y, pt.y), Math.abs(pt.x - dragStart.x), Math.abs(pt.y
                    - dragStart.y));
            g.dispose();
        }
        
    }
    
    /**
     * Sets cursorMode in stages, each able to override the last: default 5, Ctrl in mode 1, the
     * hovered element's hit test, then the tool switch. The result goes to both selection lists
     * and picks the mouse cursor.
     */
    private void updateCursor(GridPoint pt, int modifiers) {
        SpringElement hovered = hoverSelection.getCurrent();
        
        // Default 5 shows the hand cursor when nothing else applies.
        cursorMode = 5;
        // Ctrl key held
        if (mode == 1 && (modifiers & 2) != 0) {
            cursorMode = 1;
        }
        
        // A hovered element's hit result replaces the Ctrl choice, so Ctrl starts a rectangle
        // selection only over empty space or where the hit test is negative.
        if (hovered != null) {
            // hit is the hit-test result. A negative result becomes 1.
            int hit = hovered.hitTest(paintTarget, pt);
            if (hit < 0) {
                cursorMode = 1;
            } else {
                cursorMode = hit;
            }
            
        } else if (mode == 4) {
            // In mode 4 over empty space the add cursor shows; over an element the hit result
            // stands.
            this.cursorMode = mode;
        }
        
        // These tools override the hit-test result, mostly only when something is hovered or an
        // object is pending.
        switch (mode) {
            case 7:
            case 12:
                if ((this.hoverSelection.getCurrent() != null) || (pendingLink != null)) {
                    this.cursorMode = mode;
                }
                break;
            case 8:
                if ((this.hoverSelection.getCurrent() != null) || (pendingSpring != null)) {
                    this.cursorMode = mode;
                }
                
                break;
            
            case 10:
                if ((this.hoverSelection.getCurrent() != null)) {
                    this.cursorMode = 10;
                }
                
                break;
            
            // Mode 11 takes over when cursorMode is -1 or the default 5, or when a ComboNode is
            // hovered with hit result 2.
            case 11:
                if (cursorMode == -1 || cursorMode == 5
                        || (hovered instanceof ComboNode && cursorMode == 2)) {
                    this.cursorMode = 11;
                }
                
                break;
            
            case 13:
                if (this.hoverSelection.getCurrent() instanceof ElementPainter) {
                    this.cursorMode = 13;
                }
                break;
            
            case 14:
            // These tools always take over, hovered element or not.
            case 18:
            case 19:
                this.cursorMode = mode;
                break;
        }
        
        // Both selection lists get the final mode, so they see the same value that the mouse
        // handlers dispatch on.
        selection.setMode(cursorMode);
        hoverSelection.setMode(cursorMode);
        
        // For example, mode 10 over an element gives cursorMode 10 and the delete cursor; mode 10
        // over empty space without Ctrl leaves 5 and the hand cursor.
        switch (cursorMode) {
            case 2:
                canvas.setCursor(Designer.moveCursor);
                break;
            
            case 3:
                canvas.setCursor(Designer.resizeCursor);
                break;
            
            case 5:
                canvas.setCursor(Designer.handCursor);
                break;
            
            case 16:
                canvas.setCursor(Designer.scaleCursor);
                break;
            
            case 17:
                canvas.setCursor(Designer.rotateCursor);
                break;
            
            case 4:
            case 11:
            case 13:
            case 14:
            case 18:
            case 19:
                
                canvas.setCursor(Designer.addCursor);
                break;
            
            case 10:
                canvas.setCursor(Designer.deleteCursor);
                break;
            
            case 12:
                canvas.setCursor(Designer.polygonCursor);
                break;
            case 7:
            case 8:
                canvas.setCursor(Designer.linkCursor);
                break;
            
            // Covers 0, 1 and any other hit result without a special cursor.
            default:
                
                canvas.setCursor(Cursor.getDefaultCursor());
        }
        
    }
    
    @Override
    public final void componentShown(ComponentEvent e) {
        // The document is refreshed before the panel is shown again and repainted.
        model.refresh();
        super.componentShown(e);
        this.repaint();
    }
    
    @Override
    public final void mouseMoved(MouseEvent e) {
        
        // In combo mode a plain move is also handled as a drag.
        if (cursorMode == 11) {
            mouseDragged(e);
        }
        
        GridPoint pt = screenToModel(e.getX(), e.getY());
        SpringElement oldSelection = hoverSelection.getCurrent();
        this.model.select(paintTarget, pt, pt, hoverSelection, null);
        
        // Compares references, so a full repaint happens only when the hovered element changes,
        // not on every move.
        if (oldSelection != hoverSelection.getCurrent()) {
            this.repaintAll();
        }
        
        // The cursor is updated before previews are drawn, so the preview follows the new state.
        updateCursor(pt, e.getModifiers());
        paintOverlay(pt);
        
    }
    
    @Override
    public final void mouseDragged(MouseEvent e) {
        // Moving selected elements takes precedence, but only when no selection rectangle is open;
        // elements report isDragging after beginDrag in mousePressed.
        if (selection.getElements().size() > 0 && dragStart == null) {
            
            boolean found = false;
            GridPoint pt = screenToModel(e.getX(), e.getY());
            
            SpringElement r;
            for (int i = 0; i < selection.getElements().size(); i++) {
                if ((r = ((SpringElement) selection.getElements().get(i))).isDragging()) {
                    // Each dragging element moves to the grid-snapped pointer, so a group moves
                    // together.
                    r.dragTo(globalSettings.snapToGrid(pt));
                    found = true;
                }
                
            }
            // A move skips the rectangle selection, super.mouseDragged and the preview.
            if (found) {
                this.repaintAll();
                return;
            }
        }
        
        if (dragStart != null) {
            
            // While the rectangle is open, selection allows many elements and transform flags 1;
            // mouseReleased restores single selection and 31.
            selection.setSingleSelection(false);
            selection.setAllowedTransforms(1);
            
            GridPoint pt = screenToModel(e.getX(), e.getY());
            // Selects everything between the press point and the pointer, so the selection is
            // rebuilt on each drag event.
            model.select(paintTarget, pt, dragStart, selection, null);
            
            this.repaintAll();
        }
        
        super.mouseDragged(e);
        GridPoint l = screenToModel(e.getX(), e.getY());
        paintOverlay(l);
        
    }
    
    @Override
    public final void mouseReleased(MouseEvent e) {
        // endDrag runs only if something is selected; the cursor is then recomputed at the release
        // point.
        if (selection.getElements().size() > 0) {
            boolean found = false;
            
            for (int i = 0; i < selection.getElements().size(); i++) {
                // |= rather than || so that endDrag runs on every element. The refresh then
                // fires once if any of them reported a change.
                found |= ((SpringElement) selection.getElements().get(i)).endDrag();
                
            }
            
            if (found) {
                notifyRefresh();
            }
            
            GridPoint l = screenToModel(e.getX(), e.getY());
            updateCursor(l, e.getModifiers());
            
        }
        
        // Clearing dragStart ends the rectangle; a group of two or more elements stays
        // multi-selectable, so the next press can drag it as a group.
        dragStart = null;
        if (selection.getElements().size() < 2) {
            selection.setSingleSelection(true);
        }
        selection.setAllowedTransforms(31);
        this.repaintAll();
        
        super.mouseReleased(e);
    }
    
    @Override
    public final void mousePressed(MouseEvent e) {
        GridPoint pt = screenToModel(e.getX(), e.getY());
        
        // Transforms the main node to the snapped point and connects it there. The return skips
        // normal selection.
        if (cursorMode == 11) {
            // combo node
            GridPoint currentPos = screenToModel(e.getX(), e.getY());
            // The combo node is changed at the snapped point, while selection uses the raw
            // pointer.
            GridPoint p = globalSettings.snapToGrid(currentPos);
            GridPoint oldPos = new GridPoint(p);
            model.getMainNode().transform(new GridPoint(p), oldPos, (short) 1);
            model.select(paintTarget, currentPos, dragStart, selection, null);
            model.getMainNode().connect(p, oldPos);
            notifySelectionChanged();
            updateCursor(currentPos, e.getModifiers());
            
            this.repaintAll();
            // Hover, cursor and preview are recomputed for the changed node; in mode 11 this also
            // runs mouseDragged.
            mouseMoved(e);
            super.mousePressed(e);
            return;
        }
        
        boolean newSel = true;
        ElementPainter selectedShape;
        
        // Pressing on an element that is already part of a multi-selection only makes it current
        // and keeps the group, so the whole group can then be dragged.
        if (selection.getElements().size() > 1) {
            selectedShape = this.model.findElement(paintTarget, pt, pt, null, null);
            if (selection.contains(selectedShape)) {
                selection.setCurrent(selectedShape);
                newSel = false;
            }
        }
        
        if (newSel) {
            // Otherwise the press replaces the selection with the single element under the
            // pointer.
            selection.setSingleSelection(true);
            this.model.select(paintTarget, pt, dragStart, selection, null);
        }
        
        if (selection.getCurrent() != null) {
            // beginDrag returns a hit code for the current element; code 2, which updateCursor
            // maps to the move cursor, passes the same code and points to every selected element
            // through finishDrag so they move as one.
            int hit = selection.getCurrent().beginDrag(paintTarget, pt,
                    globalSettings.snapToGrid(pt));
            if (hit == 2) {
                for (int i = 0; i < selection.getElements().size(); i++) {
                    ((SpringElement) selection.getElements().get(i)).finishDrag(hit, pt, globalSettings.snapToGrid(pt));
                    
                }
                
            }
            
        }
        
        // The observer is told even when the press did not change the selection.
        notifySelectionChanged();
        
        // cursorMode 1 only opens the rectangle; repaint and super.mousePressed are skipped for
        // that press.
        if (cursorMode == 1) {
            dragStart = new GridPoint(pt);
        } else {
            updateCursor(pt, e.getModifiers());
            
            this.repaintAll();
            super.mousePressed(e);
        }
        
    }
    
    @Override
    public final void mouseClicked(MouseEvent e) {
        // Dispatches on cursorMode, which the last mouse move set; clicks in modes with no branch
        // only reach super.mouseClicked.
        SpringElement hovered = hoverSelection.getCurrent();
        
        // A body is created only when a factory was set; the factory is cast to Curve and the body
        // placed at the snapped click point.
        if (cursorMode == 4 && pendingFactory != null) {
            GridPoint p = screenToModel(e.getX(), e.getY());
            GridPoint gp = globalSettings.snapToGrid(p);
            ElementPainter body = new ElementPainter(gp.x, gp.y, (Curve) pendingFactory, true);
            
            model.addBody(body);
            
            // Selection is run again at the raw click point after the new body is added.
            model.select(paintTarget, p, dragStart, selection, null);
            notifySelectionChanged();
            notifyRefresh();
            this.repaintAll();
            
        } else if (cursorMode == 18) {
            GridPoint p = screenToModel(e.getX(), e.getY());
            GridPoint l = globalSettings.snapToGrid(p);
            
            // A slider over a hovered ElementPainter is anchored to it at the body's closest point
            // to the snapped pointer; otherwise it sits at the snapped pointer with a null anchor.
            ElementPainter anchor = null;
            int x = l.x;
            int y = l.y;
            if (hoverSelection.getCurrent() instanceof ElementPainter) {
                GridPoint closest;
                anchor = (ElementPainter) hoverSelection.getCurrent();
                x = (closest = anchor.closestPoint(new GridPoint(x, y))).x;
                y = closest.y;
            }
            
            SliderNode slider = new SliderNode(500, x, y, anchor,
                    model.getWorld());
            model.addConstraint(slider);
            model.select(paintTarget, p, dragStart, selection, null);
            notifySelectionChanged();
            notifyRefresh();
            this.repaintAll();
            
        } else if (cursorMode == 19) {
            GridPoint p = screenToModel(e.getX(), e.getY());
            GridPoint l = globalSettings.snapToGrid(p);
            // Both ends lie 40960 either side of the snapped pointer on each axis before
            // FixedMath.scale. For example, pointer (0,0) gives scale(-40960) and scale(40960).
            Joint joint = new Joint(null, null, FixedMath.scale(l.x
                    - 40960), FixedMath.scale(l.y - 40960),
                    FixedMath.scale(l.x + 40960), FixedMath.scale(l.y + 40960));
            model.addJoint(joint);
            model.select(paintTarget, p, dragStart, selection, null);
            notifySelectionChanged();
            notifyRefresh();
            this.repaintAll();
            
        } else if (cursorMode == 11) {
            // combo node dragging is handled in mousePressed
        } else if (cursorMode == 7 || cursorMode == 12) {
            
            // A first click needs a hovered body. If findElement, which excludes the hovered body,
            // finds a second body under the pointer, the link is finished at once; otherwise it
            // becomes pendingLink.
            if (hovered instanceof ElementPainter || pendingLink != null) {
                boolean closed = (cursorMode == 12);
                if (pendingLink == null) {
                    GridPoint p = screenToModel(e.getX(), e.getY());
                    
                    ElementPainter s;
                    if ((s = model.findElement(paintTarget, p, p, hoverSelection.getCurrent(),
                            null)) != null) {
                        ControllerNode poly = new ControllerNode(closed);
                        poly.setStart((ElementPainter) hoverSelection.getCurrent());
                        poly.setEnd(s);
                        GridPoint l = globalSettings.snapToGrid(p);
                        poly.setAnchor(l);
                        poly.applyDefaults(model.getDefaults());
                        model.addElement(poly);
                        notifyRefresh();
                        this.repaintAll();
                    } else {
                        pendingLink = new ControllerNode(closed);
                        pendingLink.setStart((ElementPainter) hoverSelection.getCurrent());
                        pendingLink.applyDefaults(model.getDefaults());
                    }
                } else {
                    GridPoint p = screenToModel(e.getX(), e.getY());
                    
                    // A pending link takes two more clicks: the first sets the end body, found
                    // under the pointer excluding the start, and does nothing when none is found;
                    // the second sets the snapped anchor and adds the link.
                    if (!pendingLink.hasEnd()) {
                        ElementPainter s;
                        
                        if ((s = model.findElement(paintTarget, p, p,
                                pendingLink.getStart(), null)) != null) {
                            pendingLink.setEnd(s);
                        }
                    } else {
                        
                        GridPoint l = globalSettings.snapToGrid(p);
                        pendingLink.setAnchor(l);
                        model.addElement(pendingLink);
                        notifyRefresh();
                        this.repaint();
                        
                        // Cleared only after the link is added, so that updateCursor goes back to
                        // the hover-based cursor.
                        pendingLink = null;
                        updateCursor(p, e.getModifiers());
                    }
                }
            }
        } else if (cursorMode == 8) {
            
            // Both spring clicks need a hovered body; the start attaches at the snapped point of
            // the first click.
            if (hovered instanceof ElementPainter) {
                GridPoint p = screenToModel(e.getX(), e.getY());
                if (pendingSpring == null) {
                    pendingSpring = new Spring();
                    pendingSpring.attachStart((ElementPainter) hoverSelection.getCurrent(),
                            globalSettings.snapToGrid(p));
                } else {
                    
                    if (!pendingSpring.isFullyAttached()) {
                        
                        // The end is searched excluding the start body; if none is found the
                        // spring stays pending for another click.
                        ElementPainter end = model.findElement(
                                paintTarget, p, p,
                                (ElementPainter) pendingSpring.getStartNode(), null);
                        if (end != null) {
                            pendingSpring.attachEnd(end, globalSettings.snapToGrid(p));
                            pendingSpring.updateRest();
                            model.addElement(pendingSpring);
                            selection.select(pendingSpring);
                            notifySelectionChanged();
                            notifyRefresh();
                            this.repaintAll();
                            // Cleared after adding, so the next click in mode 8 starts a new
                            // spring.
                            pendingSpring = null;
                            
                            updateCursor(p, e.getModifiers());
                        }
                    }
                    
                }
                
            }
        } else if (cursorMode == 10 && hovered != null) {
            // On a ComboNode only the part at the pointer is removed and the node itself stays;
            // only the other branch calls notifyRefresh and reselects.
            if (hoverSelection.getCurrent() instanceof ComboNode) {
                ComboNode combo = (ComboNode) hoverSelection.getCurrent();
                combo.removeAt(paintTarget, screenToModel(e.getX(), e.getY()));
                
            } else {
                model.remove(hoverSelection.getCurrent());
                
                notifyRefresh();
                GridPoint p = screenToModel(e.getX(), e.getY());
                model.select(paintTarget, p, dragStart, selection, null);
                notifySelectionChanged();
            }
            // Clearing the hover stops a removed element from being drawn as hovered until the
            // next mouse move.
            hoverSelection.select(null);
            this.repaintAll();
            
            updateCursor(screenToModel(e.getX(), e.getY()), e.getModifiers());
            
        } else if (cursorMode == 13) {
            // Adds a CheckNode bound to the hovered body, then selects it.
            if (hoverSelection.getCurrent() != null && hoverSelection.getCurrent() instanceof ElementPainter) {
                ElementPainter body = (ElementPainter) hoverSelection.getCurrent();
                CheckNode check = new CheckNode(body, 16777216, 409600);
                model.addElement(check);
                notifyRefresh();
                selection.select(check);
                notifySelectionChanged();
                this.repaintAll();
            }
            
        } else if (cursorMode == 14) {
            // The click point is added unsnapped.
            ComboNode comboNode = model.getMainNode();
            GridPoint p = screenToModel(e.getX(), e.getY());
            comboNode.addPoint(p);
            notifyRefresh();
            this.repaintAll();
            
        }
        
        // Runs after every branch, including clicks that changed nothing.
        super.mouseClicked(e);
    }
    
    // update edit node panel if selected object changes
    
    private void notifySelectionChanged() {
        // Passes the current element even when it is null, so the observer also sees a cleared
        // selection.
        SpringElement o = selection.getCurrent();
        if (selectionObserver != null) {
            selectionObserver.editNode(o);
        }
    }
    
    @Override
    public final void onModelChanged(DesignDocument model) {
        // Component.getGraphics returns null while the panel is not displayable, so model events
        // that arrive before it is displayed cause no repaint.
        if (this.getGraphics() != null) {
            this.repaintAll();
        }
        
    }
    
    @Override
    public final void onStateChanged() {
        if (this.getGraphics() != null) {
            this.repaintAll();
            
        }
    }
    
    /**
     * Does nothing when no refresh listener has been set.
     */
    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.refresh();
        }
    }
    
}

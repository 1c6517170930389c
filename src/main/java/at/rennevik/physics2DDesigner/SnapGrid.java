package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import at.rennevik.align.util.GridPoint;

/**
 * Implements the rasterization on a grid for design canvas elements.
 * The grid is a square raster.
 * The grid constant is the square size in units.
 */
public final class SnapGrid {
    /**
     * Grid square size in units; it must stay positive, because the paint loops only end when i
     * moves by gridSize.
     */
    private int gridSize = 40960;
    private boolean snapEnabled = false;

    /**
     * Define the snap grid
     */
    public final void setGrid(int gridSize, boolean snapEnabled) {
        this.gridSize = gridSize;
        this.snapEnabled = snapEnabled;
    }

    /**
     * Draw the grid
     */
    public final void paintGrid(Canvas canvas) {
        if (snapEnabled) {
            Rectangle view = canvas.getViewBounds();
            if (view != null) {
                int count = 0;
                // Lines start at 0 so they stay on multiples of gridSize. Four loops cover the
                // positive and negative sides of each axis, and every tenth line from the origin
                // is drawn darker.
                for (int i = 0; i < (view.x + view.width); i += gridSize) {
                    canvas.setColor((count % 10 == 0)?Color.gray:Color.lightGray);
                    canvas.drawLine(i, view.y, i, view.y + view.height);
                    count++;
                }
                count = 0;
                for (int i = 0; i > view.x; i -= gridSize) {
                    canvas.setColor((count % 10 == 0)?Color.gray:Color.lightGray);
                    canvas.drawLine(i, view.y, i, view.y + view.height);
                    count++;
                }
                count = 0;
                for (int i = 0; i < (view.y + view.height); i += gridSize) {
                    canvas.setColor((count % 10 == 0)?Color.gray:Color.lightGray);
                    canvas.drawLine(view.x, i, view.x + view.width, i);
                    count++;
                }
                count = 0;
                for (int i = 0; i > view.y; i -= gridSize) {
                    canvas.setColor((count % 10 == 0)?Color.gray:Color.lightGray);
                    canvas.drawLine(view.x, i, view.x + view.width, i);
                    count++;
                }
            }
        }
    }

    /**
     * Round the GridPoint to the nearest multiple
     * of gridSize.
     * @param point the original point
     * @return the rounded point
     */
    public final GridPoint snapToGrid(GridPoint point) {
        if (snapEnabled) {
            GridPoint res = new GridPoint(point);
            // Adding sign * (gridSize/2 - 1) and then dividing as integers (which truncates toward
            // zero) rounds the same way on both sides of zero. With gridSize 10: 14 and 15 give
            // 10, 16 gives 20, -16 gives -20.
            res.x = (point.x + (int) Math.signum(point.x) * (gridSize / 2 - 1)) / gridSize * gridSize;
            res.y = (point.y + (int) Math.signum(point.y) * (gridSize / 2 - 1)) / gridSize * gridSize;
            return res;
        } else {
            // With snapping off, the same instance is returned; with snapping on, a new point is
            // returned.
            return point;
        }
    }

    /**
     * Round the Point2D to the nearest multiple
     * of gridSize.
     * @param point the original point
     * @return the rounded point
     */
    public final Point2D snapToGrid(Point2D point) {
        if (snapEnabled) {
            // The int cast drops the fraction before dividing, so this rounds like the GridPoint
            // version and always gives whole multiples.
            return new Point2D.Double(((int)(point.getX() + Math.signum(point.getX()) * (gridSize / 2 - 1)) / gridSize) * gridSize,
                                      ((int)(point.getY() + Math.signum(point.getY()) * (gridSize / 2 - 1)) / gridSize) * gridSize);
        } else {
            return point;
        }
    }

}

/*
 * Declares the colors, selection, saving, width, coil and length setters, font loader, grid rows
 * and columns, margins and reset of a spring's editable properties.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.util.Vector;

import at.rennevik.align.Loader;

public interface SpringProperties {
  Color getPrimaryColor();

  void setPrimaryColor(Color color);

  Color getSecondaryColor();

  void setSelected(Canvas panel, boolean selected);

  void save(BinaryDataOutputStream out, Vector serializables);

  int getWidth();

  void setWidth(int w);

  void setCoils(int c);

  void setLength(int l);

  Loader getFont();

  int getRows();

  int getColumns();

  int getMarginLeft();

  int getMarginTop();

  void reset();
}

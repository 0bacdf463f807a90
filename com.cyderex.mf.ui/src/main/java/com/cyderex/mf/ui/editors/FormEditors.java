/*
 * Applies shared margin and spacing presets to form composites, as either a GridLayout or a
 * TableWrapLayout with the given column count. Table-wrap margins are the grid margins plus a
 * fixed offset, so both layout kinds start from one set of base numbers. Each method builds a
 * fresh layout and replaces the composite's current one.
 */
package com.cyderex.mf.ui.editors;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class FormEditors {

	public static final int SMALL_MARGIN = 3;
	public static final int LARGE_MARGIN = 7;
	public static final int SASH_WIDTH = 4;
	public static final int SASH_MARGIN = 3;
	/**
	 * Added to each grid margin to get the matching table-wrap margin: top 7+5=12, bottom 7+5=12,
	 * left 1+5=6, right 2+5=7.
	 */
	public static final int TABLE_WRAP_TO_GRID_LAYOUT = 5;
	public static final int GRID_TOP_MARGIN = 7;
	public static final int GRID_BOTTOM_MARGIN = 7;
	public static final int GRID_LEFT_MARGIN = 1;
	public static final int GRID_RIGHT_MARGIN = GRID_LEFT_MARGIN + 1;
	public static final int GRID_HORIZONTAL_SPACING = 10;
	public static final int TABLE_WRAP_TOP_MARGIN = GRID_TOP_MARGIN
			+ TABLE_WRAP_TO_GRID_LAYOUT;
	public static final int TABLE_WRAP_BOTTOM_MARGIN = GRID_BOTTOM_MARGIN
			+ TABLE_WRAP_TO_GRID_LAYOUT;
	public static final int TABLE_WRAP_LEFT_MARGIN = GRID_LEFT_MARGIN
			+ TABLE_WRAP_TO_GRID_LAYOUT;
	public static final int TABLE_WRAP_RIGHT_MARGIN = GRID_RIGHT_MARGIN
			+ TABLE_WRAP_TO_GRID_LAYOUT;

	public static void setGridLayout(Composite body, int columnNum) {
		GridLayout layout = new GridLayout(columnNum, false);
		layout.marginBottom = GRID_BOTTOM_MARGIN;
		layout.marginTop = GRID_TOP_MARGIN;
		layout.marginLeft = GRID_LEFT_MARGIN;
		layout.marginRight = GRID_RIGHT_MARGIN;
		layout.horizontalSpacing = GRID_HORIZONTAL_SPACING;
		body.setLayout(layout);
	}

	/**
	 * Same as setGridLayout but with negative left and right margins, which place the children
	 * beyond the composite's left and right edges by 2 and 11 pixels.
	 */
	public static void setGridLayoutSashBorder(Composite body, int columnNum) {
		GridLayout layout = new GridLayout(columnNum, false);
		layout.marginBottom = GRID_BOTTOM_MARGIN;
		layout.marginTop = GRID_TOP_MARGIN;
		layout.marginLeft = -2;
		layout.marginRight = -11;
		layout.horizontalSpacing = GRID_HORIZONTAL_SPACING;
		body.setLayout(layout);
	}

	public static void setTableWrapLayout(Composite body, int columnNum) {
		TableWrapLayout layout = new TableWrapLayout();
		layout.bottomMargin = TABLE_WRAP_BOTTOM_MARGIN;
		layout.topMargin = TABLE_WRAP_TOP_MARGIN;
		layout.leftMargin = TABLE_WRAP_LEFT_MARGIN;
		layout.rightMargin = TABLE_WRAP_RIGHT_MARGIN;
		layout.numColumns = columnNum;
		layout.horizontalSpacing = GRID_HORIZONTAL_SPACING;

		body.setLayout(layout);
	}
}

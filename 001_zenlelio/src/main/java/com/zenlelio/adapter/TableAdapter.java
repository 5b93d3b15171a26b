package com.zenlelio.adapter;

/**
 * The rows and cells of the colour-by-size grids: each cell has a width and height in pixels.
 */
public class TableAdapter {

	public static class TableCell {
		public int width;
		public int height;
		public int type;

		public TableCell(int width, int height, int type) {
			this.width = width;
			this.height = height;
			this.type = type;
		}
	}

	public static class TableRow {
		private final TableCell[] cells;

		public TableRow(TableCell[] cells) {
			this.cells = cells;
		}

		public int getSize() {
			return cells.length;
		}

		public TableCell getCellValue(int index) {
			return cells[index];
		}
	}
}

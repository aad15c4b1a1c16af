/*
 * Writes three styled cells with OdsUtil, saves the spreadsheet and loads it again. The reloaded
 * cells are checked for text, alignment, font and a 1 pt black border. Reading the saved file
 * tests what OdsUtil actually writes, not objects held in memory.
 */
package com.galvolor.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.odftoolkit.odfdom.type.Color;
import org.odftoolkit.simple.SpreadsheetDocument;
import org.odftoolkit.simple.style.Border;
import org.odftoolkit.simple.style.Font;
import org.odftoolkit.simple.style.StyleTypeDefinitions.CellBordersType;
import org.odftoolkit.simple.style.StyleTypeDefinitions.FontStyle;
import org.odftoolkit.simple.style.StyleTypeDefinitions.HorizontalAlignmentType;
import org.odftoolkit.simple.style.StyleTypeDefinitions.SupportedLinearMeasure;
import org.odftoolkit.simple.style.StyleTypeDefinitions.VerticalAlignmentType;
import org.odftoolkit.simple.table.Cell;
import org.odftoolkit.simple.table.Table;

public class OdsUtilTest {
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void cellsKeepValueFontBordersAndAlignment() throws Exception {
		SpreadsheetDocument document = SpreadsheetDocument.newSpreadsheetDocument();
		Table table = document.getSheetByIndex(0);
		Font font = new Font("DejaVu Sans", FontStyle.BOLD, 12);
		// OdsUtil takes the row first, while getCellByPosition takes the column first, so this
		// cell is read back at (1, 0).
		OdsUtil.setTextCenter(table, 0, 1, font, "置中");
		// The border argument picks the side that gets the line; TOP stays without one.
		OdsUtil.setTextLeft(table, 1, 0, font, CellBordersType.BOTTOM, "left");
		OdsUtil.setTextRight(table, 2, 0, font, CellBordersType.TOP, "right", true);
		File file = tmp.newFile("cells.ods");
		document.save(file);

		Table saved = SpreadsheetDocument.loadDocument(file).getSheetByIndex(0);
		Border line = new Border(Color.BLACK, 1.0, SupportedLinearMeasure.PT);
		Cell center = saved.getCellByPosition(1, 0);
		assertEquals("置中", center.getStringValue());
		assertEquals(HorizontalAlignmentType.CENTER, center.getHorizontalAlignmentType());
		assertEquals(VerticalAlignmentType.MIDDLE, center.getVerticalAlignmentType());
		// The centred cell has a left line although no border side was passed for it.
		assertEquals(line, center.getBorder(CellBordersType.LEFT));
		assertEquals(FontStyle.BOLD, center.getFont().getFontStyle());

		Cell left = saved.getCellByPosition(0, 1);
		assertEquals("left", left.getStringValue());
		assertEquals(HorizontalAlignmentType.LEFT, left.getHorizontalAlignmentType());
		assertEquals(line, left.getBorder(CellBordersType.BOTTOM));
		assertEquals(Border.NONE, left.getBorder(CellBordersType.TOP));

		Cell right = saved.getCellByPosition(0, 2);
		assertEquals("right", right.getStringValue());
		assertEquals(HorizontalAlignmentType.RIGHT, right.getHorizontalAlignmentType());
		assertEquals(line, right.getBorder(CellBordersType.TOP));
	}
}

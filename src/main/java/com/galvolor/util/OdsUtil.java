package com.galvolor.util;

import java.util.Locale;

import org.odftoolkit.odfdom.type.Color;
import org.odftoolkit.simple.SpreadsheetDocument;
import org.odftoolkit.simple.style.Border;
import org.odftoolkit.simple.style.Font;
import org.odftoolkit.simple.style.StyleTypeDefinitions;
import org.odftoolkit.simple.table.Cell;
import org.odftoolkit.simple.table.Table;

public class OdsUtil {
    /**
     * Demo entry point that writes aaa.ods to the working directory.
     */
    public static void main(String[] args) {

        try {
            SpreadsheetDocument document = SpreadsheetDocument.newSpreadsheetDocument();

            Table table = document.getTableByName("Sheet1");
            // false asks for a fixed height rather than an optimal one.
            table.getRowByIndex(0).setHeight(500, false);

            table.getCellByPosition(0, 0).setStringValue("Betrag");
            document.save("aaa.ods");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 儲存格寫入內容和邊框
     *
     * @param table  Table
     * @param row    int
     * @param col    int
     * @param font   Font
     * @param bt     CellBordersType
     * @param value1 String
     */
    public static void setTextCenter(Table table, int row, int col, Font font,
            StyleTypeDefinitions.CellBordersType bt, String value1) {
        // getCellByPosition takes column first, then row, which is the reverse of this method's
        // parameter order.
        Cell cell = table.getCellByPosition(col, row);
        cell.setStringValue(value1);
        cell.setFont(font);
        // The font is also set through the style handler for the zh_TW locale, so text in that
        // locale's script uses it too.
        cell.getStyleHandler()
                .setFont(font, new Locale(Locale.TAIWAN.getLanguage(), Locale.TAIWAN.getCountry()));
        // create a new Border with a line width of 1 pt and a black color.
        Border border = new Border(Color.BLACK, 1.0, StyleTypeDefinitions.SupportedLinearMeasure.PT);
        // apply the border to the given sides
        cell.setBorders(bt, border);
        // Unlike the overloads that always draw all four sides, this one sets no vertical
        // alignment and leaves wrapping unchanged.
        cell.setHorizontalAlignment(StyleTypeDefinitions.HorizontalAlignmentType.CENTER);
    }

    /**
     * 儲存格只寫入內容，不設邊框和樣式
     *
     * @param table  Table
     * @param row    int
     * @param col    int
     * @param value1 String
     */
    public static void setTextCenter(Table table, int row, int col, String value1) {
        // Only the value is written; the cell's font, border and alignment keep their existing
        // settings.
        Cell cell = table.getCellByPosition(col, row);
        cell.setStringValue(value1);
    }

    /**
     * 儲存格寫入內容和邊框
     *
     * @param table  Table
     * @param row    int
     * @param col    int
     * @param font   Font
     * @param value1 String
     */
    public static void setTextCenter(Table table, int row, int col, Font font, String value1) {
        Cell cell = table.getCellByPosition(col, row);
        cell.setStringValue(value1);
        cell.setFont(font);
        cell.getStyleHandler()
                .setFont(font, new Locale(Locale.TAIWAN.getLanguage(), Locale.TAIWAN.getCountry()));
        // Wrapping is always on here; use the wrapText overload to choose.
        cell.setTextWrapped(true);
        // create a new Border with a line width of 1 pt and a black color.
        Border border = new Border(Color.BLACK, 1.0, StyleTypeDefinitions.SupportedLinearMeasure.PT);
        // apply the border to top, bottom, left and right
        cell.setBorders(StyleTypeDefinitions.CellBordersType.ALL_FOUR, border);
        cell.setVerticalAlignment(StyleTypeDefinitions.VerticalAlignmentType.MIDDLE);
        cell.setHorizontalAlignment(StyleTypeDefinitions.HorizontalAlignmentType.CENTER);
    }


    /**
     * 儲存格寫入內容和邊框
     *
     * @param table    Table
     * @param row      int
     * @param col      int
     * @param font     Font
     * @param value1   String
     * @param wrapText 是否自動換行
     */
    public static void setTextCenter(Table table, int row, int col, Font font, String value1,
            boolean wrapText) {
        Cell cell = table.getCellByPosition(col, row);
        // Wrapping is set as given, so false turns off wrapping already present on the cell.
        cell.setTextWrapped(wrapText);
        cell.setStringValue(value1);
        cell.setFont(font);
        cell.getStyleHandler()
                .setFont(font, new Locale(Locale.TAIWAN.getLanguage(), Locale.TAIWAN.getCountry()));
        // create a new Border with a line width of 1 pt and a black color.
        Border border = new Border(Color.BLACK, 1.0, StyleTypeDefinitions.SupportedLinearMeasure.PT);
        // apply the border to top, bottom, left and right
        cell.setBorders(StyleTypeDefinitions.CellBordersType.ALL_FOUR, border);
        cell.setVerticalAlignment(StyleTypeDefinitions.VerticalAlignmentType.MIDDLE);
        cell.setHorizontalAlignment(StyleTypeDefinitions.HorizontalAlignmentType.CENTER);
    }

    /**
     * 儲存格寫入內容和邊框
     *
     * @param table  Table
     * @param height int，未使用
     * @param row    int
     * @param col    int
     * @param font   Font
     * @param value1 String
     */
    public static void setTextCenter(Table table, int height, int row, int col, Font font,
            String value1) {
        // Same as the Font and value overload but without vertical alignment or wrapping.
        Cell cell = table.getCellByPosition(col, row);
        cell.setStringValue(value1);
        cell.setFont(font);
        cell.getStyleHandler()
                .setFont(font, new Locale(Locale.TAIWAN.getLanguage(), Locale.TAIWAN.getCountry()));
        // create a new Border with a line width of 1 pt and a black color.
        Border border = new Border(Color.BLACK, 1.0, StyleTypeDefinitions.SupportedLinearMeasure.PT);
        // apply the border to top, bottom, left and right
        cell.setBorders(StyleTypeDefinitions.CellBordersType.ALL_FOUR, border);
        cell.setHorizontalAlignment(StyleTypeDefinitions.HorizontalAlignmentType.CENTER);
    }

    /**
     * 儲存格寫入內容和邊框
     *
     * @param table  Table
     * @param row    int
     * @param col    int
     * @param font   Font
     * @param bt     CellBordersType
     * @param value1 String
     */
    public static void setTextRight(Table table, int row, int col, Font font,
            StyleTypeDefinitions.CellBordersType bt, String value1) {
        // Borders apply only to the sides named by bt; no vertical alignment is set.
        Cell cell = table.getCellByPosition(col, row);
        cell.setStringValue(value1);
        cell.setFont(font);
        cell.getStyleHandler()
                .setFont(font, new Locale(Locale.TAIWAN.getLanguage(), Locale.TAIWAN.getCountry()));
        // create a new Border with a line width of 1 pt and a black color.
        Border border = new Border(Color.BLACK, 1.0, StyleTypeDefinitions.SupportedLinearMeasure.PT);
        // apply the border to the given sides
        cell.setBorders(bt, border);
        cell.setHorizontalAlignment(StyleTypeDefinitions.HorizontalAlignmentType.RIGHT);
    }

    /**
     * 儲存格寫入內容和邊框
     *
     * @param table    Table
     * @param row      int
     * @param col      int
     * @param font     Font
     * @param bt       CellBordersType
     * @param value1   String
     * @param wrapText boolean
     */
    public static void setTextRight(Table table, int row, int col, Font font,
            StyleTypeDefinitions.CellBordersType bt, String value1, boolean wrapText) {
        Cell cell = table.getCellByPosition(col, row);
        cell.setTextWrapped(wrapText);
        cell.setStringValue(value1);
        cell.setFont(font);
        cell.getStyleHandler()
                .setFont(font, new Locale(Locale.TAIWAN.getLanguage(), Locale.TAIWAN.getCountry()));
        // create a new Border with a line width of 1 pt and a black color.
        Border border = new Border(Color.BLACK, 1.0, StyleTypeDefinitions.SupportedLinearMeasure.PT);
        // apply the border to the given sides
        cell.setBorders(bt, border);
        cell.setHorizontalAlignment(StyleTypeDefinitions.HorizontalAlignmentType.RIGHT);
    }

    /**
     * 儲存格寫入內容和邊框
     *
     * @param table  Table
     * @param row    int
     * @param col    int
     * @param font   Font
     * @param bt     CellBordersType
     * @param value1 String
     */
    public static void setTextLeft(Table table, int row, int col, Font font,
            StyleTypeDefinitions.CellBordersType bt, String value1) {

        Cell cell = table.getCellByPosition(col, row);
        cell.setStringValue(value1);
        cell.setFont(font);
        cell.getStyleHandler()
                .setFont(font, new Locale(Locale.TAIWAN.getLanguage(), Locale.TAIWAN.getCountry()));
        // create a new Border with a line width of 1 pt and a black color.
        Border border = new Border(Color.BLACK, 1.0, StyleTypeDefinitions.SupportedLinearMeasure.PT);
        // apply the border to the given sides
        cell.setBorders(bt, border);
        cell.setHorizontalAlignment(StyleTypeDefinitions.HorizontalAlignmentType.LEFT);
    }

    /**
     * 儲存格寫入內容和邊框
     *
     * @param table    Table
     * @param row      int
     * @param col      int
     * @param font     Font
     * @param bt       CellBordersType
     * @param value1   String
     * @param wrapText boolean
     */
    public static void setTextLeft(Table table, int row, int col, Font font,
            StyleTypeDefinitions.CellBordersType bt, String value1, boolean wrapText) {
        Cell cell = table.getCellByPosition(col, row);
        cell.setTextWrapped(wrapText);
        cell.setStringValue(value1);
        cell.setFont(font);
        cell.getStyleHandler()
                .setFont(font, new Locale(Locale.TAIWAN.getLanguage(), Locale.TAIWAN.getCountry()));
        // create a new Border with a line width of 1 pt and a black color.
        Border border = new Border(Color.BLACK, 1.0, StyleTypeDefinitions.SupportedLinearMeasure.PT);
        // apply the border to the given sides
        cell.setBorders(bt, border);
        cell.setHorizontalAlignment(StyleTypeDefinitions.HorizontalAlignmentType.LEFT);
    }


    /**
     * 儲存格寫入內容和邊框
     *
     * @param table  Table
     * @param row    int
     * @param col    int
     * @param font   Font
     * @param value1 String
     */
    public static void setTextLeft(Table table, int row, int col, Font font, String value1) {
        Cell cell = table.getCellByPosition(col, row);
        cell.setStringValue(value1);
        // This left-aligned variant is the only one that centres vertically and always draws all
        // four borders.
        cell.setVerticalAlignment(StyleTypeDefinitions.VerticalAlignmentType.MIDDLE);
        cell.setFont(font);
        cell.getStyleHandler()
                .setFont(font, new Locale(Locale.TAIWAN.getLanguage(), Locale.TAIWAN.getCountry()));
        // create a new Border with a line width of 1 pt and a black color.
        Border border = new Border(Color.BLACK, 1.0, StyleTypeDefinitions.SupportedLinearMeasure.PT);
        // apply the border to top, bottom, left and right
        cell.setBorders(StyleTypeDefinitions.CellBordersType.ALL_FOUR, border);

        cell.setHorizontalAlignment(StyleTypeDefinitions.HorizontalAlignmentType.LEFT);
    }

}

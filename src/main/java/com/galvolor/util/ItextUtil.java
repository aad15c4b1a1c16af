/*
 * Builds PDF content with iText 5: Chinese-capable fonts, centred or indented paragraphs, table
 * cells, bookmark chapters, images, print-only encryption, and whole-page copying from other PDFs.
 * Most cell helpers build a PdfPCell, apply span, padding, minimum height, phrase, alignment and
 * border, append it to the given table, and return it. The two get* helpers return a cell without
 * adding it. appendPdf pastes pages into an open Document through its PdfWriter and uses scaleDown
 * to rebuild each page's MediaBox. combindPdfByPage copies whole pages with PdfCopy into an
 * in-memory buffer. Failures are mostly printed and swallowed; only the merge logs and rethrows.
 */
package com.galvolor.util;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chapter;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfRectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All members are static and the class keeps no instance state; the logger is its only field.
 */
public class ItextUtil {
    /**
     * Used only by the in-memory merge, which logs each failure before rethrowing it. Every other
     * method here that catches an exception prints its stack trace instead.
     */
    private static final Log LOG = LogFactory.getLog(ItextUtil.class);

    /**
     * 新增書籤
     * @param bookmarkTitle 書籤名稱
     * @param table 書籤內容物件
     * @return
     */
    public static Chapter addBookmark(String bookmarkTitle, PdfPTable table) {
        // Number depth 0 stops iText from prefixing a chapter number, and the title is empty, so
        // the chapter adds no visible heading. The outline entry takes its text from
        // setBookmarkTitle, and setBookmarkOpen(false) leaves that entry collapsed.
        Chapter chapter = new Chapter("",0);
        //設置章節編號深度及是否在書簽視圖中默認打開
        chapter.setNumberDepth(0);
        chapter.setBookmarkOpen(false);
        //標題
        chapter.setBookmarkTitle(bookmarkTitle);
        //輸出內容
        chapter.add(table);
        // The chapter reaches the PDF only when the caller adds it to an open Document; the table
        // becomes the chapter's body under the bookmark.
        return chapter;
    }

    /**
     *
     * @param fontSize 字型大小
     * @param isBold 是否為粗體
     * @return
     */
    public static Font getChineseFontInBlack(Float fontSize, boolean isBold) {
        // Delegates with a fixed system font path, so this overload works only where that font
        // file exists; otherwise the overload below returns null.
        return getChineseFontInBlack("C:\\windows\\fonts\\kaiu.ttf", fontSize, isBold);
    }

    /**
     * @param fontPath 字型來源檔 example：C:\\windows\\fonts\\kaiu.ttf
     * @param fontSize 字型大小 example：8,12 or 13
     * @param isBold 是否為粗體
     * @return
     */
    public static Font getChineseFontInBlack(String fontPath, Float fontSize, boolean isBold) {
        // Returns null when the font cannot be loaded: the exception is printed and fontChinese
        // keeps its initial null.
        BaseFont bfChinese = null;
        Font fontChinese = null;
        Integer boldFont = null;
        // Bold is applied as an iText style flag on the same font file rather than by loading a
        // separate bold font.
        if(isBold)
            boldFont = Font.BOLD;
        else
            boldFont = Font.NORMAL;

        // A null size falls back to 12 points, so getChineseFontInBlack(path, null, true) gives a
        // 12pt bold black font.
        if(fontSize == null)
            fontSize = 12f;

        try {
            // IDENTITY_H is iText's horizontal Unicode encoding, which lets a TrueType font
            // address CJK glyphs directly instead of through a single-byte code page.
            bfChinese = BaseFont.createFont(fontPath, BaseFont.IDENTITY_H, false);
            fontChinese = new Font(bfChinese, fontSize,boldFont);
            fontChinese.setColor(BaseColor.BLACK);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fontChinese;
    }

    /**
     * 設定置中文字方法
     * @param text 字串
     * @param document PDF Document
     * @param font 字型
     * @param spacingBefore 上方跟上方文字的間距
     */
    public static void setPageCeaterStringParagraph(String text, Document document, Font font, Float spacingBefore){
        Paragraph center_paragraph = new Paragraph(text,font);
        // Spacing is applied only when given, so null keeps the paragraph's default spacing before
        // it.
        if(spacingBefore != null)
            center_paragraph.setSpacingBefore(spacingBefore);
        // A DocumentException from add is only printed, so the paragraph can be missing from the
        // document without the caller knowing.
        center_paragraph.setAlignment(Element.ALIGN_CENTER);
        try {
            document.add(center_paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same centred paragraph as setPageCeaterStringParagraph but returns it instead of
     * adding it. The caller decides where it goes, for example into a cell, a Chapter, or as the
     * caption argument of addImage.
     */
    public static Paragraph getPageCeaterStringParagraph(String text, Font font, Float spacingBefore){
        Paragraph center_paragraph = new Paragraph(text,font);
        if(spacingBefore != null)
            center_paragraph.setSpacingBefore(spacingBefore);
        center_paragraph.setAlignment(Element.ALIGN_CENTER);
        return center_paragraph;
    }
    /**
     * 設定左方文字方法
     * @param text 字串
     * @param document PDF Document
     * @param font 字型
     * @param IndentationLeft 移動到左方多少距離
     */
    public static Paragraph setPageLeftStringParagraph(String text, Document document, Font font, Float IndentationLeft) {
        // A null IndentationLeft leaves the paragraph flush with the left margin.
        Paragraph left_paragraph = new Paragraph(text, font);
        // The paragraph is already added to the document when it is returned.
        left_paragraph.setAlignment(Element.ALIGN_LEFT);
        if(IndentationLeft != null)
            left_paragraph.setIndentationLeft(IndentationLeft);
        // As in the centred variant, a DocumentException is only printed, so the caller still gets
        // the paragraph back even if it never reached the document.
        try {
            document.add(left_paragraph);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return left_paragraph;
    }

    /**
     *
     * @param text 字串
     * @param padding 上下左右的空白距離例如 5 或 6
     * @param font 字型
     * @param table PDF表格
     */
    public static PdfPCell setCell(String text, Integer padding, Font font, PdfPTable table) {
        // Padding is applied to all four sides at once, and null keeps PdfPCell's default padding.
        // With wrapping enabled, long text breaks onto more lines and the row grows taller instead
        // of the text running past the cell.
        PdfPCell cell = new PdfPCell();
        if(padding != null)
            cell.setPadding(padding);
        cell.setNoWrap(false);
        // Without a font, the Phrase uses iText's default font, which has no CJK glyphs; pass a
        // font from getChineseFontInBlack for Chinese text.
        if(font != null)
            cell.setPhrase(new Phrase(text,font));
        else
            cell.setPhrase(new Phrase(text));
        // The cell fills the table's next free slot, so calls must follow the table's
        // left-to-right, top-to-bottom order; the returned cell has already been added.
        table.addCell(cell);
        return cell;
    }

    /**
     *
     * @param rowspan 跨直行
     * @param colspan 跨橫行
     * @param table PDF表格
     * @param font 字型
     * @param padding 上下左右的空白距離例如 5 或 6
     * @param text 字串
     * @param height 最小高度
     * @return
     */
    public static PdfPCell setMergeCell(int rowspan, int colspan, PdfPTable table, Font font, Integer padding, String text, Float height) {
        // Spans take grid slots: a cell with rowspan 2 and colspan 3 fills six positions, and the
        // table's later cells flow around them.
        PdfPCell cell = new PdfPCell();
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        if(padding != null)
            cell.setPadding(padding);
        if(height != null)
            cell.setMinimumHeight(height);
        cell.setNoWrap(false);
        if(font != null)
            cell.setPhrase(new Phrase(text,font));
        else
            cell.setPhrase(new Phrase(text));
        // Middle alignment centres the text within the full merged height, so in a two-row span
        // the text sits across the boundary between the rows.
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        return  cell;
    }


    /**
     * 設定合併上下左右格
     * @param rowspan
     * @param colspan
     * @param table
     * @param font
     * @param padding
     * @param text
     * @param height
     * @param align 左右位置
     * @param border 框線設定，依序套用，以最後一個值為準
     * @return
     */
    public static PdfPCell setMergeCell(int rowspan, int colspan, PdfPTable table, Font font, Integer padding, String text, Float height, int align, int[] border) {
        // The align argument takes Element.ALIGN_* values; border takes Rectangle border
        // constants.
        PdfPCell cell = new PdfPCell();
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        if(padding != null)
            cell.setPadding(padding);
        if(height != null)
            cell.setMinimumHeight(height);
        cell.setNoWrap(false);
        if(font != null)
            cell.setPhrase(new Phrase(text,font));
        else
            cell.setPhrase(new Phrase(text));
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(align);
        // setBorder replaces the whole border mask on each call, so only the last element counts.
        // {Rectangle.TOP, Rectangle.BOTTOM} leaves just a bottom border, while a single element
        // Rectangle.TOP | Rectangle.BOTTOM gives both. An empty array keeps the default full box.
        for(int i = 0; i < border.length; i++) {
            cell.setBorder(border[i]);
        }
        table.addCell(cell);
        return  cell;
    }


    /**
     * Same as the first overload, except the caller chooses the vertical alignment
     * (Element.ALIGN_TOP, ALIGN_MIDDLE or ALIGN_BOTTOM) instead of it being fixed to middle.
     */
    public static PdfPCell setMergeCell(int rowspan, int colspan, PdfPTable table, Font font, Integer padding, String text, Float height, int verticalAlign) {
        PdfPCell cell = new PdfPCell();
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        if(padding != null)
            cell.setPadding(padding);
        if(height != null)
            cell.setMinimumHeight(height);
        cell.setNoWrap(false);
        if(font != null)
            cell.setPhrase(new Phrase(text,font));
        else
            cell.setPhrase(new Phrase(text));
        cell.setVerticalAlignment(verticalAlign);
        table.addCell(cell);
        return  cell;
    }

    /**
     * 塞入table在cell內的方法
     * @param rowspan
     * @param colspan
     * @param table 主表格
     * @param padding
     * @param innerTable 子表格
     * @return
     */
    public static PdfPCell setMergeCell(int rowspan, int colspan, PdfPTable table, Integer padding, PdfPTable innerTable) {
        // addElement puts the cell in composite mode: the inner table is laid out as the cell's
        // whole content, stretched to the cell's width less padding. The padding therefore becomes
        // the gap between the inner table and the outer cell's border.
        PdfPCell cell = new PdfPCell();
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        if(padding != null)
            cell.setPadding(padding);
        cell.addElement(innerTable);
        cell.setNoWrap(false);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        return cell;
    }

    /**
     * 設定無框線的儲存格方法
     * @param rowspan
     * @param colspan
     * @param table
     * @param font
     * @param padding
     * @param text
     * @param height
     * @return
     */
    public static PdfPCell setMergeCellNoBorder(int rowspan,
                                   int colspan,
                                   PdfPTable table,
                                   Font font, Integer padding, String text, Float height) {
        // Same layout as the first setMergeCell overload, but with the cell's borders removed.
        PdfPCell cell = new PdfPCell();
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        if(padding != null)
            cell.setPadding(padding);
        if(height != null)
            cell.setMinimumHeight(height);
        cell.setNoWrap(false);
        if(font != null)
            cell.setPhrase(new Phrase(text,font));
        else
            cell.setPhrase(new Phrase(text));
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        // NO_BORDER clears all four sides of this cell only. Neighbouring cells that keep borders
        // still draw their own edges, so a line can still appear along this cell.
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
        return  cell;
    }

    /**
     * 設定無框線且置中的儲存格方法
     * @param rowspan
     * @param colspan
     * @param table
     * @param font
     * @param padding
     * @param text
     * @param height
     * @return
     */
    public static PdfPCell setMergeCellAlignCenterNoBorder(int rowspan,
                                                          int colspan,
                                                          PdfPTable table,
                                                          Font font, Integer padding, String text, Float height) {
        // Centres text both ways in a borderless cell, which suits titles spread across several
        // columns.
        PdfPCell cell = new PdfPCell();
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        if(padding != null)
            cell.setPadding(padding);
        if(height != null)
            cell.setMinimumHeight(height);
        cell.setNoWrap(false);
        if(font != null)
            cell.setPhrase(new Phrase(text,font));
        else
            cell.setPhrase(new Phrase(text));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
        return  cell;
    }

    /**
     * 設定無框線且置右的儲存格方法
     * @param rowspan
     * @param colspan
     * @param table
     * @param font
     * @param padding
     * @param text
     * @param height
     * @return
     */
    public static PdfPCell setMergeCellAlignRightNoBorder(int rowspan,
                                                       int colspan,
                                                       PdfPTable table,
                                                       Font font, Integer padding, String text, Float height) {
        // Right-aligned borderless cell, for example for amounts or a signature line in a layout
        // table.
        PdfPCell cell = new PdfPCell();
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        if(padding != null)
            cell.setPadding(padding);
        if(height != null)
            cell.setMinimumHeight(height);
        cell.setNoWrap(false);
        if(font != null)
            cell.setPhrase(new Phrase(text,font));
        else
            cell.setPhrase(new Phrase(text));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
        return  cell;
    }

    /**
     * 設定無框線且置左的儲存格方法
     * @param rowspan
     * @param colspan
     * @param table
     * @param font
     * @param padding
     * @param text
     * @param height
     * @return
     */
    public static PdfPCell setMergeCellAlignLeftNoBorder(int rowspan,
                                                          int colspan,
                                                          PdfPTable table,
                                                          Font font, Integer padding, String text, Float height) {
        // Left-aligned borderless cell; it differs from setMergeCellNoBorder only by setting the
        // horizontal alignment explicitly.
        PdfPCell cell = new PdfPCell();
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        if(padding != null)
            cell.setPadding(padding);
        if(height != null)
            cell.setMinimumHeight(height);
        cell.setNoWrap(false);
        if(font != null)
            cell.setPhrase(new Phrase(text,font));
        else
            cell.setPhrase(new Phrase(text));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);
        return  cell;
    }

    /**
     * 設定合併格且文字置中的儲存格方法
     * @param rowspan
     * @param colspan
     * @param table
     * @param font
     * @param padding
     * @param text
     * @param height
     * @return
     */
    public static PdfPCell setMergeCellAlignCenter(int rowspan,
                                                       int colspan,
                                                       PdfPTable table,
                                                       Font font, Integer padding, String text, Float height) {
        // Centred both ways but keeps PdfPCell's default full border, unlike
        // setMergeCellAlignCenterNoBorder.
        PdfPCell cell = new PdfPCell();
        cell.setNoWrap(false);
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        if(padding != null)
            cell.setPadding(padding);
        if(height != null)
            cell.setMinimumHeight(height);
        if(font != null)
            cell.setPhrase(new Phrase(text,font));
        else
            cell.setPhrase(new Phrase(text));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        return  cell;
    }

    /**
     * 設定合併格且文字置中的儲存格方法
     * @param rowspan
     * @param colspan
     * @param table
     * @param font
     * @param padding
     * @param text
     * @return
     */
    public static PdfPCell setMergeCellAlignCenterAutoHeight(int rowspan,
                                                             int colspan,
                                                             PdfPTable table,
                                                             Font font,
                                                             Integer padding,
                                                             String text) {
        // No minimum height is set, so the row height comes only from the wrapped text plus
        // padding.
        PdfPCell cell = new PdfPCell();
        cell.setNoWrap(false);
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        if(padding != null)
            cell.setPadding(padding);
        if(font != null)
            cell.setPhrase(new Phrase(text,font));
        else
            cell.setPhrase(new Phrase(text));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        return  cell;
    }
    /**
     * 設定合併格且文字置中的儲存格方法
     * @param rowspan
     * @param colspan
     * @param table
     * @param font
     * @param padding 依序為上、右、下、左的空白距離
     * @param text
     * @return
     */
    public static PdfPCell setMergeCellAlignCenterNoBorderFreePadding(int rowspan,
                                                             int colspan,
                                                             PdfPTable table,
                                                             Font font,
                                                             Integer[] padding,
                                                             String text) {
        // When padding is not null, the array must have at least four entries, in the order top,
        // right, bottom, left. A null entry leaves that side at the default padding.
        PdfPCell cell = new PdfPCell();
        cell.setNoWrap(false);
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        // For example {2, null, 2, null} sets only the top and bottom padding to 2 and leaves left
        // and right unchanged.
        if(padding != null) {
            if(padding[0] != null)
                cell.setPaddingTop(padding[0]);
            if(padding[1] != null)
                cell.setPaddingRight(padding[1]);
            if(padding[2] != null)
                cell.setPaddingBottom(padding[2]);
            if(padding[3] != null)
                cell.setPaddingLeft(padding[3]);
        }
        if(font != null)
            cell.setPhrase(new Phrase(text,font));
        else
            cell.setPhrase(new Phrase(text));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        return  cell;
    }

    /**
     * 設定合併格且置右的儲存格方法
     * @param rowspan
     * @param colspan
     * @param table
     * @param font
     * @param padding
     * @param text
     * @param height
     * @return
     */
    public static PdfPCell setMergeCellAlignRight(int rowspan,
                                                   int colspan,
                                                   PdfPTable table,
                                                   Font font, Integer padding, String text, Float height) {
        // Right-aligned, vertically centred cell that keeps the default border.
        PdfPCell cell = new PdfPCell();
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        if(padding != null)
            cell.setPadding(padding);
        if(height != null)
            cell.setMinimumHeight(height);
        cell.setNoWrap(false);
        if(font != null)
            cell.setPhrase(new Phrase(text,font));
        else
            cell.setPhrase(new Phrase(text));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        return  cell;
    }

    /**
     * 設定合併格且置左的儲存格方法
     * @param rowspan
     * @param colspan
     * @param table
     * @param font
     * @param padding
     * @param text
     * @param height
     * @return
     */
    public static PdfPCell setMergeCellAlignLeft(int rowspan,
                                                  int colspan,
                                                  PdfPTable table,
                                                  Font font, Integer padding, String text, Float height) {
        // Left-aligned, vertically centred cell that keeps the default border.
        PdfPCell cell = new PdfPCell();
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        if(padding != null)
            cell.setPadding(padding);
        if(height != null)
            cell.setMinimumHeight(height);
        cell.setNoWrap(false);
        if(font != null)
            cell.setPhrase(new Phrase(text,font));
        else
            cell.setPhrase(new Phrase(text));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell);
        return  cell;
    }
    /**
     * 設定PDF不可使用者自行複製
     * @param document
     * @param baos
     * @param isCopy
     * @param writer
     */
    public static void preventCopy(Document document, ByteArrayOutputStream baos,boolean isCopy, PdfWriter writer) {
        // setEncryption 第一、二個參數為 user password 與 owner password，皆為 null 時開啟不需密碼
        // setEncryption 第三個參數為允許的權限，第四個參數為加密方式
        if (!isCopy) {

            // Nothing happens when isCopy is true. PdfWriter accepts encryption only before the
            // document is opened, so this must run before Document.open. A rejection is only
            // printed, leaving the PDF without these permissions. The null passwords let anyone
            // open the file, and ALLOW_PRINTING with 40-bit standard encryption blocks copying and
            // editing in readers that honour the permissions.
            try {
                //只允許列印功能
                writer.setEncryption(null, null, PdfWriter.ALLOW_PRINTING,
                        PdfWriter.STANDARD_ENCRYPTION_40 | PdfWriter.DO_NOT_ENCRYPT_METADATA);
                // XMP metadata is generated from the document info. DO_NOT_ENCRYPT_METADATA keeps
                // that stream readable without decryption.
                writer.createXmpMetadata();
                writer.close();
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * @param doc
     * @param writer
     * @param srcIs inputstream
     */
    public static void appendPdf(Document doc, PdfWriter writer, InputStream srcIs) {
        // Each source page becomes one new page of the target. It is imported as a template and
        // drawn unscaled at the origin. The target page's dictionary then receives the source's
        // Rotate value and a MediaBox of the source's size, so size and orientation follow the
        // source instead of the Document's default. doc must already be open and bound to writer,
        // as in main.
        PdfReader reader = null;
        try {
            reader = new PdfReader(srcIs);

            // PdfReader numbers pages from 1, so the loop runs 1..n inclusive; a three-page source
            // appends three pages.
            int n = reader.getNumberOfPages();
            for (int i = 1; i <= n; i++) {
                PdfDictionary pageDict = reader.getPageN(i); // 取得舊pdf page字典

                reader.getPageRotation(i); // 此page 旋轉角度
                reader.getPageSizeWithRotation(i).getWidth(); // 此page寬
                reader.getPageSizeWithRotation(i).getHeight(); // 此page高

                // 新增新page
                doc.newPage();

                // 匯入舊page 到新page
                PdfImportedPage page = writer.getImportedPage(reader, i);

                // 把舊page 塞到writer 所在的新 pdf 上
                writer.getDirectContent().addTemplate(page, 1, 0, 0, 1, 0, 0);

                // 此時新pdf page字典 並沒有把舊pdf的page字典踩到 ， 那需要參考什麼 mediabox也不知道
                // 身為一個 pdf 實體 除了內容還有 各種字典可以描述 pdf要如何被讀取
                // 例如 mediabox 可以知道這頁的長寬 rotate去描述旋轉的角度
                // 需要把舊的 字典 設定到新的 page字典

                writer.addPageDictEntry(PdfName.ROTATE, pageDict.getAsNumber(PdfName.ROTATE));
                // A scale of 1 keeps the size but moves the box to the origin, which matches
                // drawing the template at 0,0: a source box [36 36 648 828] becomes [0 0 612 792].
                writer.addPageDictEntry(PdfName.MEDIABOX, scaleDown(pageDict.getAsArray(PdfName.MEDIABOX), 1f));
            }
        } catch (IOException e) {
            // Pages appended before the failure stay in the document; the rest of the source is
            // skipped.
            e.printStackTrace();
        }
    }

    public static PdfArray scaleDown(PdfArray original, float scale)
    {
        // A page without its own MediaBox entry yields null here instead of an exception.
        if (original == null)
            return null;

        // The array is [llx, lly, urx, ury], so width and height are the differences. For [0 0 612
        // 792] at scale 0.5, w = 612 and h = 792, giving 306 by 396.
        float w = original.getAsNumber(2).floatValue() - original.getAsNumber(0).floatValue();
        float h = original.getAsNumber(3).floatValue() - original.getAsNumber(1).floatValue();

        // PdfRectangle(w, h) puts the lower-left corner at 0,0, so any offset in the source box is
        // dropped.
        return new PdfRectangle(w * scale, h * scale);
    }

    /**
     *
     * @param doc
     * @param imgIs
     * @param withNewPage 是否出現在新頁面
     * @param imgWidth 圖片寬度
     * @param pr 段落文字
     */
    public static void addImage(Document doc, InputStream imgIs, boolean withNewPage, float imgWidth, Paragraph pr) {
        // The whole image is read into memory first. IOUtils.toByteArray reads the stream to its
        // end without closing it, so imgIs stays the caller's to close.
        try {
            Image img = Image.getInstance(IOUtils.toByteArray(imgIs));
            // An image wider than the current line is shrunk to fit, even after the explicit
            // scaling below.
            img.setScaleToFitLineWhenOverflow(true);
            // The percentage sets the displayed width: a 800-unit image with imgWidth 400 gives
            // 100 * 400 / 800 = 50%, shown 400 wide. Zero or a negative width keeps the native
            // size.
            if(imgWidth > 0)
            img.scalePercent(100 * imgWidth / img.getWidth());

            // Order matters: the optional page break comes first, then the caption paragraph, then
            // the image, so the caption precedes the image in the flow.
            if (withNewPage) doc.newPage();
            if (pr != null) doc.add(pr); // 段落文字
            doc.add(img);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param rowspan
     * @param colspan
     * @param padding
     * @param height
     * @return
     */
    public static PdfPCell getMergeCellAlignCenter(int rowspan,
                                                   int colspan,
                                                   Integer padding, Float height) {
        // Returns an empty, unattached cell; the caller must give it content (setPhrase or
        // addElement) and add it to a table itself.
        PdfPCell cell = new PdfPCell();
        cell.setNoWrap(false);
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        if(padding != null)
            cell.setPadding(padding);
        if(height != null)
            cell.setMinimumHeight(height);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return  cell;
    }

    /**
     *
     * @param rowspan
     * @param colspan
     * @param padding
     * @param el
     * @param height
     * @param hasBorder
     * @return
     */
    public static PdfPCell getMergeCellAlignCenterWithPhrase(int rowspan,
                                                   int colspan,
                                                   Integer padding,
                                                   Phrase el,
                                                   Float height,
                                                   boolean hasBorder){
        // The phrase is passed to the constructor. hasBorder false removes all four borders, while
        // true keeps the default full box.
        PdfPCell cell = new PdfPCell(el);
        cell.setNoWrap(false);
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        if(padding != null)
            cell.setPadding(padding);
        if(height != null)
            cell.setMinimumHeight(height);
        if(!hasBorder)
            cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return  cell;
    }


    /**
     * The whole merged PDF is built in memory before dest is written. Any existing file at dest is
     * overwritten, and try-with-resources closes the file even if writing fails. Merge errors
     * arrive as the unchecked ExceptionConverter, not as the declared IOException.
     */
    public static void combindPdfByPage(String[] src, String dest) throws FileNotFoundException, IOException {
        ByteArrayOutputStream baos = combindPdfByPage(src);
        try (FileOutputStream fos = new FileOutputStream(dest)) {
            baos.writeTo(fos);
        }
    }
    /**
     * 目前產出pdf檔的方法 如果檔案很大的話 會吃爆記憶體
     * 依序合併PDF 按照每一頁合併
     * @param src String[] 合併pdf 來源位置 ex：new String[] {
                "D:\\docs\\file1.pdf",
                "D:\\docs\\file2.pdf"
                };
     */
    public static ByteArrayOutputStream combindPdfByPage(String[] src) {
        // src must hold at least one path, because the first page of the first file sets the
        // document's starting page size. PdfCopy still keeps each copied page at its own size. An
        // IO or document error is logged and thrown as an ExceptionConverter.
        Document doc;
        PdfCopy copy = null;
        PdfReader reader = null;
        PdfReader tmpReader = null;
        ByteArrayOutputStream baos = null;
        try {
            if (src.length > 0) {
                // The first file is opened twice: here only to read page 1's size, and again in
                // the loop to copy its pages.
                tmpReader = new PdfReader(src[0]);
            }
            doc = new Document(tmpReader.getPageSize(1));
            baos = new ByteArrayOutputStream();
            // PdfCopy writes into baos, and each page it adds keeps its own size and rotation from
            // the source.
            copy = new PdfCopy(doc, baos);
            doc.open();
            // Files are copied in array order, pages in page order: sources of 3 and 2 pages give
            // a 5-page result. A path listed twice is copied twice.
            for (String path : src) {
                reader = new PdfReader(path);
                int n = reader.getNumberOfPages();
                for (int i = 1; i <= n; i++) {
                    doc.newPage();
                    copy.addPage(copy.getImportedPage(reader, i));
                }
                // freeReader writes out the objects still pending from this reader and drops it
                // from the copy, so its memory can be released before the next file. It must come
                // before reader.close.
                copy.freeReader(reader);
                reader.close();
            }
            // Closing the document finishes the PDF in baos; the buffer holds a complete file only
            // after this line.
            doc.close();
        } catch (FileNotFoundException e){
            LOG.error(e.getMessage(), e);
            throw new ExceptionConverter(e);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            throw new ExceptionConverter(e);
        } catch (DocumentException e) {
            LOG.error(e.getMessage(), e);
            throw new ExceptionConverter(e);
        } finally{
            //關閉開啟的檔案
            try{
                // Closes the size-probe reader and the last loop reader in case the loop stopped
                // early. A failure while closing is only logged, so it cannot hide the exception
                // already thrown.
                if(tmpReader != null)
                    tmpReader.close();
                if(reader != null)
                    reader.close();
            }
            catch(Exception e){
                LOG.error(e.getMessage(), e);
            }
        }
        // The returned buffer holds the entire merged PDF; its size grows with the combined size
        // of all sources.
        return baos;
    }

	/**
	 * Manual run of appendPdf: deletes any earlier output file, then writes a new PDF made of the
	 * pages of two source PDFs, in order.
	 */
	public static void main(String[] args) throws FileNotFoundException, IOException {
        File t1 = new File("D:/ce.pdf");
        if(t1.exists())
            t1.delete();
        try {
            // step 1: creation of a document-object
            Document doc = new Document();
            // step 2: we create a writer that listens to the document
            PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(t1));
            // step 3: we open the document
            doc.open();
            // The document is open by this point, which appendPdf needs before it draws on the
            // writer's direct content. Each appended page takes its size from its source, not from
            // the default-size Document.
            appendPdf(doc, writer, new FileInputStream(new File("D:/\u5df2\u6838\u5b9a\u8cbb\u7528.pdf")));
            appendPdf(doc, writer, new FileInputStream(new File("D:/\u738b\u5c0f\u660e-1051103-\u9ad8\u9435\u7968.pdf")));

            // done
            doc.close();
            // doc.close has already finished the PDF here, so this second close of the writer has
            // nothing left to write.
            writer.close();

        } catch (DocumentException e) {
            e.printStackTrace();
        }
	}
}

/*
 * Builds PDFs with ItextUtil and reads them back with iText's PdfReader to check the result. The
 * report test checks text, a bookmark, and an image drawn at its scaled size. Other tests check
 * copy protection, appending and merging page by page, and media-box scaling. The helper pdf makes
 * small A6 sources, optionally protected.
 */
package com.galvolor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Document;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.SimpleBookmark;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ItextUtilTest {
	/**
	 * getChineseFontInBlack returns null for a path that does not exist, as the last report check
	 * shows.
	 */
	private static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	/** An A6 PDF of the given number of pages, optionally copy protected through ItextUtil. */
	private static byte[] pdf(int pages, Boolean isCopy) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document(PageSize.A6);
		PdfWriter writer = PdfWriter.getInstance(doc, out);
		// null skips protection; preventCopy is called before open, while the writer can still set
		// encryption.
		if (isCopy != null) {
			ItextUtil.preventCopy(doc, out, isCopy, writer);
		}
		doc.open();
		// newPage on an empty page adds nothing, so the page count equals pages.
		for (int page = 1; page <= pages; page++) {
			doc.newPage();
			doc.add(new Paragraph("page " + page));
		}
		doc.close();
		return out.toByteArray();
	}

	@Test
	public void buildsAReportWithParagraphsCellsABookmarkAndAnImage() throws Exception {
		// A 12 point font; if the file were missing this would be null.
		Font font = ItextUtil.getChineseFontInBlack(FONT, 12f, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter.getInstance(doc, out);
		doc.open();
		ItextUtil.setPageCeaterStringParagraph("Monthly report", doc, font, 10f);
		ItextUtil.setPageLeftStringParagraph("Prepared by HR", doc, font, 20f);
		PdfPTable table = new PdfPTable(2);
		ItextUtil.setCell("Name", 5, font, table);
		ItextUtil.setCell("Hours", 5, null, table);
		ItextUtil.setMergeCell(1, 2, table, font, 5, "Total 40", 20f);
		// addBookmark's result is added in place of the table, giving an outline entry titled
		// Summary.
		doc.add(ItextUtil.addBookmark("Summary", table));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
		// Width 100 and a caption paragraph; the last page must hold only the image and Chart.
		ItextUtil.addImage(doc, new ByteArrayInputStream(png.toByteArray()), true, 100f, new Paragraph("Chart"));
		doc.close();

		PdfReader reader = new PdfReader(out.toByteArray());
		String text = "";
		// Stops before the last page, which holds only the image and caption and is checked
		// separately.
		for (int page = 1; page < reader.getNumberOfPages(); page++) {
			text += PdfTextExtractor.getTextFromPage(reader, page);
		}
		for (String expected : new String[] { "Monthly report", "Prepared by HR", "Name", "Hours", "Total 40" }) {
			assertTrue(expected, text.contains(expected));
		}
		assertEquals("Summary", SimpleBookmark.getBookmark(reader).get(0).get("Title"));
		int last = reader.getNumberOfPages();
		assertEquals("Chart", PdfTextExtractor.getTextFromPage(reader, last).trim());
		assertNotNull(reader.getPageN(last).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT));
		// the 20 x 10 image is drawn 100 wide
		assertTrue(new String(reader.getPageContent(last)).contains("100 0 0 50 "));
		assertNull(ItextUtil.getChineseFontInBlack("/no/such/font.ttf", null, false));
	}

	@Test
	public void preventCopyAllowsPrintingButNotCopying() throws Exception {
		// false turns protection on: encrypted, printing allowed, copying denied; true leaves the
		// file unencrypted.
		PdfReader locked = new PdfReader(pdf(1, false));
		assertTrue(locked.isEncrypted());
		assertEquals(PdfWriter.ALLOW_PRINTING, locked.getPermissions() & PdfWriter.ALLOW_PRINTING);
		assertEquals(0, locked.getPermissions() & PdfWriter.ALLOW_COPY);
		assertFalse(new PdfReader(pdf(1, true)).isEncrypted());
	}

	@Test
	public void appendsAndMergesPdfsPageByPage() throws Exception {
		byte[] two = pdf(2, null), three = pdf(3, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter writer = PdfWriter.getInstance(doc, out);
		doc.open();
		// Copies every page of each stream into the open document: 2 + 3 = 5 pages, still A6
		// although a new Document defaults to A4.
		ItextUtil.appendPdf(doc, writer, new ByteArrayInputStream(two));
		ItextUtil.appendPdf(doc, writer, new ByteArrayInputStream(three));
		doc.close();
		PdfReader appended = new PdfReader(out.toByteArray());
		assertEquals(5, appended.getNumberOfPages());
		assertEquals(PageSize.A6.getWidth(), appended.getPageSize(5).getWidth(), 0.01);

		File first = tmp.newFile("first.pdf"), second = tmp.newFile("second.pdf");
		FileUtils.writeByteArrayToFile(first, two);
		FileUtils.writeByteArrayToFile(second, three);
		String[] src = { first.getPath(), second.getPath() };
		// The one-argument form returns the merged PDF as a byte stream; the two-argument form
		// writes it to the path.
		assertEquals(5, new PdfReader(ItextUtil.combindPdfByPage(src).toByteArray()).getNumberOfPages());
		File merged = new File(tmp.getRoot(), "merged.pdf");
		ItextUtil.combindPdfByPage(src, merged.getPath());
		assertEquals(5, new PdfReader(merged.getPath()).getNumberOfPages());
		File broken = new File(tmp.getRoot(), "broken.pdf");
		// A missing source raises ExceptionConverter and leaves no output file behind.
		assertThrows(ExceptionConverter.class, () -> ItextUtil.combindPdfByPage(new String[] { first.getPath(), "missing.pdf" }, broken.getPath()));
		assertFalse(broken.exists());
	}

	@Test
	public void scaleDownKeepsTheScaledSizeAtTheOrigin() {
		// Moves the box to the origin and multiplies its size: 10,20,605,862 is 595 by 842 at
		// scale 1; 612 by 792 at 0.5 gives 306 by 396; null gives null.
		assertEquals("[0, 0, 595, 842]", ItextUtil.scaleDown(new PdfArray(new float[] { 10, 20, 605, 862 }), 1f).toString());
		assertEquals("[0, 0, 306, 396]", ItextUtil.scaleDown(new PdfArray(new float[] { 0, 0, 612, 792 }), 0.5f).toString());
		assertNull(ItextUtil.scaleDown(null, 1f));
	}
}

/*
 * Runs DspaceUtil and DspaceNewUtil against one DspaceRestStub started for the whole class.
 * DspaceNewUtil is pointed at the stub once, with sys, which deleteCollection later takes as its
 * first argument. Files are uploaded and read back by handle or id. The tests check that identical
 * content is stored once and that each organisation and year gets its own collection. They also
 * check that deleting a file or collection makes its files unreadable. Because the server is
 * shared, each test uses its own organisation codes and years.
 */
package com.galvolor.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.galvolor.exception.DspaceException;

import dspace.DspaceRestStub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DspaceTest {
	private static final String USER = "user@mail.example", PASSWORD = "PASSWORD_PLACEHOLDER";
	private static final DspaceRestStub STUB = new DspaceRestStub(USER, PASSWORD);
	@ClassRule
	public static final TemporaryFolder TMP = new TemporaryFolder();

	@BeforeClass
	public static void start() throws IOException {
		STUB.start(0);
		DspaceNewUtil.setProperty(STUB.url(), "sys");
	}

	@AfterClass
	public static void stop() {
		STUB.stop();
	}

	/**
	 * Writes the text as UTF-8 into a new temporary file; equal text gives equal content, which
	 * the duplicate checks need.
	 */
	private static File file(String content) throws IOException {
		File file = TMP.newFile();
		FileUtils.writeStringToFile(file, content, UTF_8);
		return file;
	}

	private static String read(InputStream in) throws IOException {
		return IOUtils.toString(in, UTF_8);
	}

	@Test
	public void dspaceUtilUploadsIntoAYearlyItemAndDownloadsByHandle() throws Exception {
		DspaceUtil dspace = new DspaceUtil(STUB.url(), "prs", "42");
		File first = file("first");
		String[] handles = dspace.sendFile(new File[] { first, file("second") });
		// A handle is 123456789/<item>/<n>, n counting files in the item from 1; the second file
		// differs only in that last number.
		assertTrue(handles[0], handles[0].matches("123456789/\\d+/1"));
		assertEquals(handles[0].replaceAll("1$", "2"), handles[1]);
		assertEquals("second", read(dspace.getFileByHandle(handles[1])));
		// the same content again is found in the item, not stored twice
		assertEquals(handles[0], dspace.sendFile(first.getPath()));
		// another organisation of the same prefix gets its own collection and item
		String other = new DspaceUtil(STUB.url(), "prs", "43").sendFile(file("third"));
		// Organisation 43 gets a handle outside the first item.
		assertFalse(other.startsWith(handles[0].replaceAll("1$", "")));
		assertEquals("third", read(dspace.getFileByHandle(other)));
		// a file that cannot be read gives no handle
		assertThrows(RuntimeException.class, () -> dspace.sendFile(new File(TMP.getRoot(), "missing.txt")));
	}

	@Test
	public void dspaceUtilWithAWrongPasswordFails() throws Exception {
		// a fresh server, so that no token of another test is live there
		DspaceRestStub other = new DspaceRestStub(USER, PASSWORD);
		other.start(0);
		try {
			DspaceUtil dspace = new DspaceUtil(other.url(), "prs", "42", USER, "wrong");
			File file = file("x");
			RuntimeException e = assertThrows(RuntimeException.class, () -> dspace.sendFile(file));
			// The failure message carries the stub's 403 status.
			assertTrue(e.getMessage(), e.getMessage().contains("403"));
		} finally {
			other.stop();
		}
	}

	@Test
	public void dspaceNewUtilStoresFilesAndStreamsByOrganisationYearAndItem() throws Exception {
		File one = file("one");
		// Arguments are year, organisation, files and item name; one id comes back per file, in
		// order.
		String[] ids = DspaceNewUtil.sendFileWithYear("2013", "A01", new File[] { one, file("two!") }, "doc");
		assertEquals("one", read(DspaceNewUtil.getFileBySn(ids[0])));
		// two! is four bytes, returned as an Integer.
		assertEquals(Integer.valueOf(4), DspaceNewUtil.getFileSizeBySn(ids[1]));
		// the same file again, even for another item of that collection, keeps its id
		assertEquals(ids[0], DspaceNewUtil.sendFileWithYear("2013", "A01", one, "other"));

		// A stream upload takes a file name along with the content.
		String sn = DspaceNewUtil.sendFile("2013", "A02", "s.txt", new ByteArrayInputStream("stream".getBytes(UTF_8)), "doc");
		assertEquals("stream", read(DspaceNewUtil.getFileBySn(sn)));
		String[] again = DspaceNewUtil.sendFile("2013", "A02", new String[] { "s.txt", "t.txt" },
				new InputStream[] { new ByteArrayInputStream("stream".getBytes(UTF_8)), new ByteArrayInputStream("new".getBytes(UTF_8)) }, "doc");
		// The first stream repeats earlier content and keeps its id; t.txt gets a new one.
		assertEquals(sn, again[0]);
		assertEquals("new", read(DspaceNewUtil.getFileBySn(again[1])));

		// Without a year argument the file is still stored and readable by its id.
		String thisYear = DspaceNewUtil.sendFile("A03", file("now"), "doc");
		assertEquals("now", read(DspaceNewUtil.getFileBySn(thisYear)));
	}

	@Test
	public void dspaceNewUtilDeletesAFileAndCollections() throws Exception {
		String sn = DspaceNewUtil.sendFileWithYear("2020", "D01", file("gone"), "doc");
		// true only when something was removed; deleting the same id again gives false.
		assertTrue(DspaceNewUtil.deleteFile(sn));
		assertFalse(DspaceNewUtil.deleteFile(sn));

		String otherYear = DspaceNewUtil.sendFileWithYear("2021", "D01", file("kept"), "doc");
		String d02 = DspaceNewUtil.sendFileWithYear("2020", "D02", file("d02"), "doc");
		String d03 = DspaceNewUtil.sendFileWithYear("2020", "D03", file("d03"), "doc");
		// Removes only D02's 2020 collection; D03 is still readable afterwards.
		DspaceNewUtil.deleteCollection("sys", "D02", "2020");
		assertThrows(DspaceException.class, () -> DspaceNewUtil.getFileBySn(d02));
		assertEquals("d03", read(DspaceNewUtil.getFileBySn(d03)));
		// the next upload for that organisation and year makes the collection anew
		assertEquals("d02", read(DspaceNewUtil.getFileBySn(DspaceNewUtil.sendFileWithYear("2020", "D02", file("d02"), "doc"))));

		// all in place of an organisation removes every 2020 collection, while D01's 2021 file
		// stays.
		DspaceNewUtil.deleteCollection("sys", "all", "2020");
		assertThrows(DspaceException.class, () -> DspaceNewUtil.getFileBySn(d03));
		assertEquals("kept", read(DspaceNewUtil.getFileBySn(otherYear)));
	}
}

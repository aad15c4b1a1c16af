/*
 * Sends mail with MailTool to a GreenMail SMTP server on a dynamic port and inspects what arrives.
 * MailTool takes the port from System properties, and a send with login leaves state there. The
 * per-test reset clears that state and the mailboxes, so each test starts from zero messages. The
 * tests cover HTML bodies, the sender's display name, login, the list form of recipients,
 * attachments, refused recipients and English month names.
 */
package com.galvolor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MailToolTest {
	/**
	 * One server for the class, listening only on the loopback address.
	 */
	private static final GreenMail SMTP = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
	@ClassRule
	public static final TemporaryFolder TMP = new TemporaryFolder();

	@BeforeClass
	public static void start() {
		SMTP.start();
		// Account used by the tests that set a username and password; the others send without
		// login.
		SMTP.setUser("sender@mail.example", "sender", "secret");
		// MailTool reads its settings from the System properties
		System.setProperty("mail.smtp.port", String.valueOf(SMTP.getSmtp().getPort()));
	}

	@AfterClass
	public static void stop() {
		SMTP.stop();
	}

	@Before
	public void reset() throws Exception {
		// Tests read the first received message at index 0, so earlier mail must be gone.
		SMTP.purgeEmailFromAllMailboxes();
		// a send with login leaves mail.smtp.auth in the System properties
		System.getProperties().remove("mail.smtp.auth");
	}

	/**
	 * The subject mixes Chinese and ASCII to check the encoded header comes back intact.
	 */
	private static MailTool mail(String to) {
		MailTool tool = new MailTool();
		tool.setMailServer("127.0.0.1");
		tool.setFrom("sender@mail.example");
		tool.setSubject("月報 report");
		tool.setTo(to);
		return tool;
	}

	@Test
	public void sendsHtmlMailWithoutLogin() throws Exception {
		MailTool tool = mail("boss@mail.example");
		tool.setFromName("差勤系統");
		assertTrue(tool.sendMail("<b>你好</b>"));
		MimeMessage received = SMTP.getReceivedMessages()[0];
		assertEquals("月報 report", received.getSubject());
		assertEquals("差勤系統", ((InternetAddress) received.getFrom()[0]).getPersonal());
		// The body is wrapped in html tags.
		assertEquals("<html><b>你好</b></html>", received.getContent());
	}

	@Test
	public void sendsWithLoginToEachRecipientOfTheListForm() throws Exception {
		// In the list form the leading comma and the underscore before each address are removed,
		// leaving two recipients.
		MailTool tool = mail(",_a@one.example,_b@two.example");
		tool.setUsername("sender");
		tool.setPassword("secret");
		assertTrue(tool.sendMail("list"));
		// one delivery per recipient, both named in the header
		assertEquals(2, SMTP.getReceivedMessages().length);
		// getHeader joins all To values with the given separator.
		assertEquals("a@one.example, b@two.example", SMTP.getReceivedMessages()[0].getHeader("To", ", "));
	}

	@Test
	public void sendsEachAttachedFileUnderItsOwnName() throws Exception {
		File report = TMP.newFile("report.txt");
		FileUtils.writeStringToFile(report, "numbers", StandardCharsets.UTF_8);
		MailTool tool = mail("boss@mail.example");
		tool.setUsername("sender");
		tool.setPassword("secret");
		tool.attachfile(report.getPath());
		// An empty file still becomes its own part.
		tool.attachfile(TMP.newFile("empty.csv").getPath());
		// No text part, so the message holds just the two attachments in the order attached.
		tool.sendWithAttachmentWithoutContent();
		MimeMultipart parts = (MimeMultipart) SMTP.getReceivedMessages()[0].getContent();
		assertEquals(2, parts.getCount());
		assertEquals("report.txt", parts.getBodyPart(0).getFileName());
		assertEquals("numbers", IOUtils.toString(parts.getBodyPart(0).getInputStream(), StandardCharsets.UTF_8));
		assertEquals("empty.csv", parts.getBodyPart(1).getFileName());
	}

	@Test
	public void anEmptyOrMalformedRecipientIsNotSent() {
		// A blank recipient gives false and nothing reaches the server.
		assertFalse(mail(" ").sendMail("nobody"));
		assertEquals(0, SMTP.getReceivedMessages().length);
		MailTool tool = mail("boss@mail.example");
		assertTrue(tool.sendMail("first"));
		// The stray > makes the address unusable; sendMail returns false instead of throwing.
		tool.setTo("clerk@mail.example>");
		assertFalse(tool.sendMail("second"));
		assertEquals(1, SMTP.getReceivedMessages().length);
	}

	@Test
	public void namesMonthsInEnglish() {
		String[] names = { "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec" };
		MailTool tool = new MailTool();
		for (int month = 1; month <= 12; month++) {
			// Months are two digits from 01 to 12; 1 and 13 give an empty string.
			assertEquals(names[month - 1], tool.getMonthEnglishName(String.format("%02d", month)));
		}
		assertEquals("", tool.getMonthEnglishName("1"));
		assertEquals("", tool.getMonthEnglishName("13"));
	}
}

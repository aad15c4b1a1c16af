/*
 * Checks that after LoggingPrintStream.init, lines printed to System.out and System.err become
 * log4j events on the LoggingPrintStream logger. Each message is prefixed with the caller's file
 * name and source line. An in-memory appender collects the events. The finally block restores the
 * original streams and removes the appender so later tests print normally.
 */
package com.galvolor.logging;

import static org.junit.Assert.assertEquals;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class LoggingPrintStreamTest {

	@Test
	public void printedLinesReachTheLogWithTheCallersLine() {
		List<LoggingEvent> events = new ArrayList<LoggingEvent>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				events.add(event);
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger(LoggingPrintStream.class).addAppender(appender);
		// Saved before init replaces them.
		PrintStream out = System.out, err = System.err;
		int line;
		try {
			LoggingPrintStream.init();
			// A fresh Throwable's top frame gives this statement's own source line; plus one is
			// the out println, so both prints must stay directly below it.
			line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
			System.out.println("to the log");
			// println(int) also reaches the log, as the message 42.
			System.err.println(42);
		} finally {
			System.setOut(out);
			System.setErr(err);
			Logger.getLogger(LoggingPrintStream.class).removeAppender(appender);
		}
		assertEquals(2, events.size());
		assertEquals("LoggingPrintStreamTest.java:" + line + " - to the log", events.get(0).getMessage());
		assertEquals("LoggingPrintStreamTest.java:" + (line + 1) + " - 42", events.get(1).getMessage());
	}
}

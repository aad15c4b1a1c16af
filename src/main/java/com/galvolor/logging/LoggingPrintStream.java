/*
 * Redirects System.out and System.err into the commons-logging log; init swaps in two instances,
 * one logging at FATAL and one at ERROR. Each print or println overload funnels into printToLog,
 * which prefixes the text with the caller's source file and line and never writes to the wrapped
 * stream. Inherited methods not overridden here, such as write, still reach the original stream.
 */
package com.galvolor.logging;

import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Print standard / standard error output to the log
 */
public class LoggingPrintStream extends PrintStream {
	private static final Log LOG = LogFactory.getLog(LoggingPrintStream.class);
	private final String LEVEL;
	private static final String LEVEL_FATAL = "FATAL";
	private static final String LEVEL_ERROR = "ERROR";
	/**
	 * Built once around the streams present when the class loads, so calling init again reinstalls
	 * the same instances rather than nesting them.
	 */
	private static final PrintStream OUT = new LoggingPrintStream(System.out, LEVEL_FATAL), ERR = new LoggingPrintStream(System.err, LEVEL_ERROR);

	/**
	 * LoggingPrintStream initialize
	 */
	public static void init() {
		System.setOut(OUT);
		System.setErr(ERR);
	}

	private LoggingPrintStream(OutputStream out, String level) {
		super(out);
		this.LEVEL = level;
	}

	public void print(boolean b) { printToLog(b); }
	public void print(char c) { printToLog(c); }
	public void print(char[] s) { printToLog(new String(s)); }
	public void print(double d) { printToLog(d); }
	public void print(float f) { printToLog(f); }
	public void print(int i) { printToLog(i); }
	public void print(long l) { printToLog(l); }
	public void print(Object obj) { printToLog(obj); }
	public void print(String s) { printToLog(s); }
	public void println(boolean x) { printToLog(x); }
	public void println(char x) { printToLog(x); }
	public void println(char[] x) { printToLog(new String(x)); }
	public void println(double x) { printToLog(x); }
	public void println(float x) { printToLog(x); }
	public void println(int x) { printToLog(x); }
	public void println(long x) { printToLog(x); }
	public void println(Object x) { printToLog(x); }
	public void println(String x) { printToLog(x); }

	private void printToLog(Object o) {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// Index 0 is printToLog and index 1 is the overload, so index 2 is the code that called
		// print or println.
		StackTraceElement trigger = stack[2];
		if (LEVEL_FATAL.equals(LEVEL)) {
			LOG.fatal(trigger.getFileName() + ":" + trigger.getLineNumber() + " - " + o);
		} else if (LEVEL_ERROR.equals(LEVEL)) {
			LOG.error(trigger.getFileName() + ":" + trigger.getLineNumber() + " - " + o);
		}
	}
}

package com.belderex.FIXSecurity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SessionTest
{
	static String captureOut(Runnable r)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try { r.run(); } finally { System.setOut(out); }
		return buffer.toString();
	}

	@Test
	public void mainPrintsSampleWithoutTrailer()
	{
		String out = captureOut(() -> Session.main(new String[0]));
		assertTrue(out.contains("8=FIX.4.1\0019=0078\00135=A\00149=BUYSIDE"));
		assertFalse(out.contains("93=") || out.contains("89=") || out.contains("10="));
	}
}

/*
 * These tests drive two Sessions end to end: BUYSIDE's Session turns clear FIX text into wire
 * text, and SELLSIDE's turns it back. logon must run first, because it creates both sessions and
 * carries out the PGP logon. Later messages on those sessions go out encrypted with a 93=16
 * signature and must arrive exactly as sent. Other tests cover refusals: a logon that cannot be
 * decrypted or encrypted, a changed signature, an unsupported method, and malformed session data.
 */
package com.belderex.FIXSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cryptix.pgp.DecryptException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Test;

//runs with example/ as working directory, where the key rings are
public class SessionTest
{
	static final String LOGON = "8=FIX.4.1\0019=0066\00135=A\00149=BUYSIDE\00156=SELLSIDE\00134=1\00152=20261211-09:30:00\00198=5\001108=30\00110=251\001";
	static final String ORDER2 = "8=FIX.4.1\0019=0123\00135=D\00149=BUYSIDE\00156=SELLSIDE\00134=3\00152=20261211-09:30:02\00111=ORD2\00121=1\00155=MSFT\00154=2\00138=250\00140=2\00144=410.50\00160=20261211-09:30:02\00110=006\001";
	static final String REPORT = "8=FIX.4.1\0019=0091\00135=8\00149=SELLSIDE\00156=BUYSIDE\00134=2\00152=20261211-09:30:03\00137=X1\00117=E1\00111=ORD1\00139=0\00155=IBM\00154=1\00110=011\001";

	Session buyside, sellside;

	//BUYSIDE logs on to SELLSIDE with PGP/DES-MD5; returns what SELLSIDE's Session gives back
	String logon(boolean signed) throws Exception
	{
		// The third argument only changes how BUYSIDE sends; pgpLogonArrivesWithoutRawData shows
		// SELLSIDE gives back the same logon either way.
		buyside = new Session(5001, "BuySidePass", signed);
		sellside = new Session(5001, "SellSidePass");
		String wire = buyside.proccesMessage(LOGON);
		// The logon's session data travels as PGP armoured text in SecureData (91), and the
		// HeartBtInt (108=30) must not appear in clear.
		assertTrue(wire.contains("\00191=-----BEGIN PGP MESSAGE-----"));
		assertFalse(wire.contains("108=30"));
		return sellside.proccesMessage(wire);
	}

	static String captureOut(Runnable r)
	{
		// System.out is restored in finally, so an exception from r cannot leave later output
		// going into the buffer.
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
		// main prints a logon with BodyLength 0078 but no SignatureLength, Signature or CheckSum
		// field.
		assertFalse(out.contains("93=") || out.contains("89=") || out.contains("10="));
	}

	@Test
	public void pgpLogonArrivesWithoutRawData() throws Exception
	{
		// The logon SELLSIDE receives has 108=30 before 98=5, the reverse of the order in LOGON.
		String received = "8=FIX.4.1\0019=0066\00135=A\00149=BUYSIDE\00156=SELLSIDE\00134=1\00152=20261211-09:30:00\001108=30\00198=5\00110=251\001";
		assertEquals(received, logon(false));
		assertEquals(received, logon(true));
	}

	@Test
	public void ordersAndReplyAfterLogonArriveAsSent() throws Exception
	{
		logon(true);
		String wire = buyside.proccesMessage(CryptTest.ORDER);
		// After logon, the order carries a 16-byte signature and its Symbol (55=IBM) is hidden.
		assertTrue(wire.contains("\00193=16\00189=") && !wire.contains("55=IBM"));
		assertEquals(CryptTest.ORDER, sellside.proccesMessage(wire));
		assertEquals(ORDER2, sellside.proccesMessage(buyside.proccesMessage(ORDER2)));
		// Replies flow the other way too: SELLSIDE's execution report reaches BUYSIDE unchanged.
		assertEquals(REPORT, buyside.proccesMessage(sellside.proccesMessage(REPORT)));
	}

	@Test
	public void changedSignatureAlertsAndIsRefused() throws Exception
	{
		logon(false);
		String changed = CryptTest.changeSignature(buyside.proccesMessage(CryptTest.ORDER));
		// A one-element array holds the exception because the lambda can only capture effectively
		// final locals. Catching inside the lambda lets the printed alert still be captured.
		Exception[] thrown = new Exception[1];
		String out = captureOut(() -> {
			try { sellside.proccesMessage(changed); } catch (Exception e) { thrown[0] = e; }
		});
		assertTrue(out.contains("ALERT! message was not authenticared"));
		assertTrue(thrown[0] instanceof MessageNotAuthenticatedException);
	}

	@Test(expected = DecryptException.class)
	public void logonThatCannotBeDecryptedIsRefused() throws Exception
	{
		// A receiving session opened with another passphrase must refuse the PGP logon with
		// DecryptException.
		new Session(5001, "WrongPass").proccesMessage(new Session(5001, "BuySidePass").proccesMessage(LOGON));
	}

	@Test(expected = IOException.class)
	public void logonThatCannotBeEncryptedIsNotSent() throws Exception
	{
		// With 56=NOBODY in place of SELLSIDE, encrypting the logon must fail with IOException, so
		// nothing is returned to send.
		new Session(5001, "BuySidePass").proccesMessage(LOGON.replace("SELLSIDE", "NOBODY"));
	}

	@Test
	public void noEncryptionPassesMessagesThrough() throws Exception
	{
		Session s = new Session(5001, "BuySidePass");
		// EncryptMethod 0 (None) makes the session pass the logon and the later order through
		// unchanged.
		String logon = LOGON.replace("\00198=5\001", "\00198=0\001");
		assertEquals(logon, s.proccesMessage(logon));
		assertEquals(CryptTest.ORDER, s.proccesMessage(CryptTest.ORDER));
	}

	@Test(expected = UnsupportedEncryptMethodException.class)
	public void otherEncryptMethodIsRefused() throws Exception
	{
		// Any EncryptMethod other than 0 or 5, here 2, is refused.
		new Session(5001, "BuySidePass").proccesMessage(LOGON.replace("\00198=5\001", "\00198=2\001"));
	}

	@Test(expected = SessionInfoException.class)
	public void sessionInfoMustBe24Characters() throws Exception
	{
		// "12345678abcdefgh1234567" is 8+8+7 = 23 characters, one short of 24, so it must throw.
		new SessionInfo("12345678abcdefgh1234567");
	}
}

package com.belderex.FIXSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class CryptTest
{
	static final String ORDER = "8=FIX.4.1\0019=0112\00135=D\00149=BUYSIDE\00156=SELLSIDE\00134=2\00152=20261211-09:30:01\00111=ORD1\00121=1\00155=IBM\00154=1\00138=100\00140=1\00160=20261211-09:30:01\00110=200\001";

	@Test
	public void encryptedAndSignedOrderVerifiesAndDecrypts() throws Exception
	{
		SessionInfo info = new SessionInfo(5001);
		Crypt sender = new Crypt(new DESBuffer(info));
		// The receiver's SessionInfo is rebuilt from the sender's raw form, which lets it verify
		// and decrypt what the sender produced.
		Crypt receiver = new Crypt(new DESBuffer(new SessionInfo(info.putInRaw())));
		String wire = sender.Sign(sender.Encrypt(ORDER));
		FIXMessage fix = new FIXMessage(wire);
		// SignatureLength (93) must be 16, the byte length of an MD5 digest. SecureDataLen (90)
		// must match the length of SecureData (91), and the clear Symbol field (55) must be gone.
		assertEquals("16", fix.getValueAtTag(93));
		assertEquals(new Integer(fix.getValueAtTag(90)).intValue(), fix.getValueAtTag(91).length());
		assertEquals(null, fix.getValueAtTag(55));
		Update u = new Update(wire);
		// Update recomputes BodyLength and CheckSum, so equality means the wire already carries
		// correct values.
		assertEquals(u.getBodyLength(), new Integer(fix.getValueAtTag(9)).intValue());
		assertEquals(u.getCheckSum(), new Integer(fix.getValueAtTag(10)).intValue());
		assertTrue(receiver.Verify(wire));
		assertEquals(ORDER, receiver.Decrypt(wire));
		assertFalse(receiver.Verify(changeSignature(wire)));
		// A message that is encrypted but not signed must not verify.
		assertFalse(receiver.Verify(sender.Encrypt(ORDER)));
		//the debug file written on a failed signature leaves the session key out
		new File("debugMD5.in").delete();
		receiver.debugVerify(changeSignature(wire));
		String key = new String(new String(info.DES_Key, CONSTANTS.CONVERTER).getBytes(), CONSTANTS.CONVERTER); //as FileWriter writes it
		assertFalse(new String(Files.readAllBytes(Paths.get("debugMD5.in")), CONSTANTS.CONVERTER).contains(key));
	}

	//changes one byte of the signature (89)
	static String changeSignature(String wire)
	{
		FIXMessage fix = new FIXMessage(wire);
		String sign = fix.getValueAtTag(89);
		// Writing "y" when the first character is already "x" guarantees that the new signature
		// differs.
		return fix.changeValueAtTag(89, (sign.charAt(0) == 'x' ? "y" : "x") + sign.substring(1));
	}

	@Test
	public void updateSetsBodyLengthAndCheckSum()
	{
		//BodyLength: "35=0\001" is 5 characters; CheckSum: the sum of "8=FIX.4.1\0019=0005\00135=0\001" is 1072, mod 256 = 48
		assertEquals("8=FIX.4.1\0019=0005\00135=0\00110=048\001", new Update("8=FIX.4.1\0019=12\00135=0\00110=7\001").finalUpdate());
	}

	@Test
	public void md5HexKeepsTwoDigitsPerByte() throws Exception
	{
		// The MD5 digest of "" contains bytes 0x00 and 0x04, which must print as "00" and "04".
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", new MD5Hex().digest(""));
	}

	@Test
	public void binaryValueReadsOnPastSohAndEquals()
	{
		// The value of 91 is read by the length in 90 (5), so the SOH and '=' inside "a\001=b="
		// are not taken as field boundaries. The CheckSum after it is still parsed normally.
		FIXMessage fix = new FIXMessage("8=FIX.4.1\00190=5\00191=a\001=b=\00110=000\001");
		assertEquals("a\001=b=", fix.getValueAtTag(91));
		assertEquals("000", fix.getValueAtTag(10));
	}
}

/*
 * Applies FIX session security to each message. A message with tag 35 equal to "A" sets the method
 * from tag 98. With method 5, an incoming logon (tag 91 present) is PGP-decrypted to recover the
 * session info, and an outgoing one gets fresh session info and is PGP-encrypted. Later messages
 * reuse the stored method, SessInfo and crypt, and tag 91 decides whether to verify and decrypt or
 * encrypt and sign. Each such message sets the IV to the last 8 characters of its tag 91 and
 * rebuilds crypt, so every IV depends on the message before it.
 */
package com.belderex.FIXSecurity;

import cryptix.pgp.DecryptException;
import cryptix.pgp.InvalidChecksumException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyException;
import xjava.security.WeakKeyException;

public class Session 
{
	/**
	 * Stays 0 until a logon sets it, so messages before any logon pass through unchanged.
	 */
	private int 			EncryptMethod;
	private String  		Passphrase = new String();
	private int 			LOCAL_PORT;
	private SessionInfo 	SessInfo;
	private Crypt 			crypt;
	/**
	 * Used only when the outgoing logon is PGP-encrypted.
	 */
	private boolean			signPGP =false;
	
	public Session(int port, String passphrase)
	{
		LOCAL_PORT = port;
		Passphrase = passphrase;
	}
	
	public Session(int port, String passphrase,boolean ssignPGP)
	{
		LOCAL_PORT = port;
		Passphrase = passphrase;
		signPGP = ssignPGP;
	}
	
	public static void main (String[] args)
	{
		Session s = new Session(0,"");
		s.test();
	}
	
	public String proccesMessage(String msg) throws IOException, 
													InterruptedException,
													UnsupportedEncodingException,
													WeakKeyException,
													InvalidKeyException,
													DecryptException, 
													KeyNotFoundException,
													InvalidChecksumException,
													MessageNotAuthenticatedException,
													SessionInfoException,
													KeyException,
													UnsupportedEncryptMethodException
	{
		FIXMessage msgToProcess = new FIXMessage(msg);
		String ResultString=new String();
		if (msgToProcess.getValueAtTag(35).equals("A"))
		{
				EncryptMethod = new Integer(msgToProcess.getValueAtTag(98)).intValue();
				switch (EncryptMethod)
				{
					case 5://PGP 
						if (msgToProcess.getValueAtTag(91)!=null)
						{//incoming message carrying tag 91
							PGP Pgp = new PGP (msg,Passphrase);
							ResultString = Pgp.Decrypt();
							FIXMessage ResultMsgToProcess = new FIXMessage(ResultString);
							SessInfo = new SessionInfo(ResultMsgToProcess.getValueAtTag(96));
							crypt = new Crypt(new DESBuffer(SessInfo));
							// Tags 95 and 96 go to BufferizeFields. Update then recomputes the
							// body length and checksum of what remains.
							int[] RawDataTags = {95,96};
							BufferizeFields BF = new BufferizeFields(ResultString,RawDataTags);    //remove RawData Fields		
							ResultString = BF.getBufferizedMessage(); 
							Update u = new Update(ResultString);
							return (u.finalUpdate());
						}
						else
						{
							// An outgoing logon creates a new DES key and IV, bound to the local
							// port.
							SessInfo = new SessionInfo(LOCAL_PORT);
							crypt = new Crypt(new DESBuffer(SessInfo));
							PGP Pgp = new PGP (msg,Passphrase,SessInfo);
							return(Pgp.Encrypt(signPGP));
						}							
					case 0://no encryption
						return(msg);
					default:
						throw new UnsupportedEncryptMethodException("The EncryptMethod="+msgToProcess.getValueAtTag(98)+" is not supported");						
				}
				
		}
		else
		{
			switch (EncryptMethod)
			{
				case 5://PGP + cryptix
					if (msgToProcess.getValueAtTag(91)!=null)
					{
						// The signature is checked before any decryption, and a failed check
						// prints debug output and throws.
						if (crypt.Verify(msg)==false)
						{
							System.out.println("ALERT! message was not authenticared");
							crypt.debugVerify(msg);
							throw new MessageNotAuthenticatedException("The signature (89) of the message does not verify");
						}
						ResultString = crypt.Decrypt(msg);
						// The last 8 characters of the received tag 91, one byte per char, become
						// the IV for the next message.
						SessInfo.IVec = msgToProcess.getValueAtTag(91).substring(msgToProcess.getValueAtTag(91).length()-8).getBytes("8859_1");
						crypt = new Crypt(new DESBuffer(SessInfo));
						return(ResultString);						   
					}
					else
					{
						ResultString = crypt.Encrypt(msg);
						ResultString = crypt.Sign(ResultString);
						FIXMessage tmp = new FIXMessage(ResultString);
						// The sender derives the next IV the same way from its own signed output,
						// which keeps both ends in step.
						SessInfo.IVec = tmp.getValueAtTag(91).substring(tmp.getValueAtTag(91).length()-8).getBytes("8859_1");
						crypt = new Crypt(new DESBuffer(SessInfo));
						return (ResultString);
					}				
				case 0://no encryption
					return(msg);
				default:
					throw new UnsupportedEncryptMethodException("The EncryptMethod="+msgToProcess.getValueAtTag(98)+" is not supported");						
				}
		}
	}

	/**
	 * Prints the BufferizeFields result for a sample logon, using the tags in CONSTANTS.TRAILER.
	 */
	public void test()
	{
		System.out.println("");
		BufferizeFields b = new BufferizeFields("8=FIX.4.1\0019=0078\00135=A\00149=BUYSIDE\00156=SELLSIDE\00134=1\00152=20261211-04:00:00\00198=0\001108=30\00193=3\00189=abc\00110=163\001",CONSTANTS.TRAILER);
		System.out.println(b.getBufferizedMessage());
	}
}

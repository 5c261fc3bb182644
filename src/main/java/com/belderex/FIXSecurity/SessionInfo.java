/*
 * Holds 24 bytes of session state: an 8-byte DES key, an 8-byte IV and an 8-byte channel binding
 * made of a port number right-aligned in spaces. An instance is created fresh from a port, copied
 * from another instance, or parsed from the 24-character ISO-8859-1 form. putInRaw writes that
 * form in the same order of key, IV and binding.
 */
package com.belderex.FIXSecurity;

import cryptix.provider.key.DESKeyGenerator;
import cryptix.provider.key.RawKeyGenerator;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import xjava.security.SecretKey;
import java.security.SecureRandom;
import xjava.security.WeakKeyException;

class SessionInfo
{
	public  byte[] DES_Key = new byte[8];
	public  byte[] IVec = new byte[8];
	public  byte[] ChanBinding = new byte[8];
	private int   numOfBrokerFIXEngine;
	private SecretKey DesKey;
	
	public SessionInfo (int port) throws UnsupportedEncodingException
	{
		numOfBrokerFIXEngine =  port;
		String tmp = new Integer(numOfBrokerFIXEngine).toString();
		// Left-pads the port with spaces to 8 characters, so port 9876 becomes four spaces
		// followed by "9876".
		while (tmp.length()!=8)
		{
			tmp = new String(" ").concat(tmp);
		}
	
		ChanBinding =  tmp.getBytes("8859_1");
		
		
		RawKeyGenerator kg = new DESKeyGenerator();
		//GenKey
  		DesKey = kg.generateKey();
		DES_Key = DesKey.getEncoded();
		//gen the Init Vector
		SecureRandom sr = new SecureRandom();
		sr.nextBytes(IVec);
	}
	
	public SessionInfo (SessionInfo s) throws WeakKeyException,
										InvalidKeyException,
										UnsupportedEncodingException
	{
		// Array references are shared, not copied, so the two objects see the same key, IV and
		// binding bytes.
		DES_Key = s.DES_Key; 
		IVec= s.IVec;
		ChanBinding = s.ChanBinding;
		numOfBrokerFIXEngine = s.numOfBrokerFIXEngine;
		RawKeyGenerator kg = new DESKeyGenerator();
		//GenKey
  		DesKey = kg.generateKey(s.DES_Key);
	}	
			
	
	public SessionInfo (String sInfo) throws SessionInfoException,
											WeakKeyException,
											InvalidKeyException,
											UnsupportedEncodingException
	
	{
		// Under ISO-8859-1 each char is one byte, so 24 chars split into the three 8-byte fields.
		if (sInfo.length()!=24)
		{
			throw new SessionInfoException("Invalid size of SessionInfo - " +
											"must be exactly 24 bytes");
		}
		DES_Key     = sInfo.substring(00,   8).getBytes("8859_1");
		IVec        = sInfo.substring(8 ,16).getBytes("8859_1");
		ChanBinding = sInfo.substring(16).getBytes("8859_1");
		// A binding that does not parse as a number leaves the port at 0.
		try
		{
			numOfBrokerFIXEngine = new Integer((new String(ChanBinding,"8859_1")).trim()).intValue();
		}
		catch (Exception e)
		{}
		RawKeyGenerator kg = new DESKeyGenerator();
		//Gen Key
  		DesKey = kg.generateKey(DES_Key);
	}
	
	public SecretKey getDES_Key()
	{
		return(DesKey);
	}
	
	public byte[] getIVec() 
	{
		return (IVec); 
	}
	
	public int getLOCAL_PORT() 
	{
		return numOfBrokerFIXEngine; 
	}
		
	public String putInRaw() throws UnsupportedEncodingException			
	{
		String tmp1 = new String(DES_Key,"8859_1").concat(new String(IVec,"8859_1"));
		return(tmp1.concat(new String(ChanBinding,"8859_1")));
	}

}

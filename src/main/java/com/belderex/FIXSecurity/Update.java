/*
 * Recomputes a FIX message's BodyLength (tag 9) and CheckSum (tag 10). finalUpdate sets the length
 * first because the checksum covers the tag 9 field, and each update re-parses the message.
 */
package com.belderex.FIXSecurity;

class Update 
{
	private FIXMessage FM;
	public Update (String msg)
	{
		FM = new FIXMessage(msg);
	}
	
	public String finalUpdate()
	{
			
		updateBodyLength();
		return(updateCheckSum());
	}
	
	public int getBodyLength()
	{
		String tmp = new String(FM.getFIXProtocol());
		int start,end;
		// end - start counts from the "35=" through the SOH before the last "10=", which is the
		// FIX body length.
		start = tmp.indexOf("\00135=");
		end	  = tmp.lastIndexOf("\00110=");
		return (end - start);
	}
	
	public int getCheckSum()
	{
		int ret =0;
		//initialize String to be enough to check
		String tmp=new String(FM.getFIXProtocol());
		// Drops the final SOH, then trims back to the SOH before "10=", so the sum covers every
		// char up to and including it.
		tmp = tmp.substring(0,tmp.length()-1);
		while (tmp.endsWith("\001")==false)
		{
			tmp = tmp.substring(0,tmp.length()-1);
		}
		for (int i=0;i<tmp.length();i++)
		{
			ret +=tmp.charAt(i);
		}
		
	
		return (ret%256);
	}
	
	public String updateBodyLength()
	{
		String newLen = new Integer(getBodyLength()).toString();
		// Zero-pads to 4 digits, so 78 becomes "0078".
		while (newLen.length()!=4)
		{
			newLen = new String("0").concat(newLen);
		}
		String result = new String(FM.changeValueAtTag(9,newLen));
		FM = new FIXMessage(result);
		return(result);
	}
	
	
	public String updateCheckSum()
	{
		String newCheckSum = new String(new Integer(getCheckSum()).toString());
		// Zero-pads to 3 digits, so 7 becomes "007".
		while (newCheckSum.length()!=3)
		{
			newCheckSum = new String("0").concat(newCheckSum);
		}
		String result = new String (FM.changeValueAtTag(10,newCheckSum));
		FM = new FIXMessage(result);
		return(result);
	}
	
	
}

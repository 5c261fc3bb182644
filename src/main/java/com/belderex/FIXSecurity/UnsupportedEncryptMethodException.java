/*
 * Signals an EncryptMethod value other than 0 or 5.
 */
package com.belderex.FIXSecurity;

class UnsupportedEncryptMethodException extends Exception
{
	public UnsupportedEncryptMethodException(String msg)
	{
		super(msg);
	}

}

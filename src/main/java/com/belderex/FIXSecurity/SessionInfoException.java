/*
 * Signals a session-info string that is not exactly 24 characters.
 */
package com.belderex.FIXSecurity;

class SessionInfoException extends Exception
{
	public SessionInfoException (String msg)
	{
		super(msg);
	}
	
}

package com.belderex.FIXSecurity;

/**Extra Exceptions for the Crypt classes.*/

class MessageNotAuthenticatedException extends java.lang.Exception{
    public MessageNotAuthenticatedException(String Err){
        super(Err);
    }
}

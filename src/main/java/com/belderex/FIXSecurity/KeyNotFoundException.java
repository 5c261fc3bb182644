package com.belderex.FIXSecurity;

/**Extra Exceptions for the Crypt classes.*/
class KeyNotFoundException extends java.lang.Exception{
    public KeyNotFoundException(String Err){
        super(Err);
    }
}

package com.belderex.FIXSecurity;

import cryptix.provider.md.MD5;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**MD5Hex is used to compute hex-encoded MD5 digests of a FIX Message.*/
class MD5Hex{
    public MD5Hex() {}//ends constructor MD5Hex

    /** Method digest gets a message digest, which is then returned in a
        human-readable (hex-encoded) String form.*/

    protected String digest(String message) throws UnsupportedEncodingException{
        MessageDigest md5message=new MD5();//construct a digest
        //Must convert from String type to Byte array type
        String MyString=new String(message);
        byte[] stringBuffer = new byte[MyString.length()];
        byte[] byteMessage = new byte[16];//to digest message, in byte format.


        for(int i=0;i<MyString.length();i++) {
            stringBuffer[i]=(byte)(MyString.charAt(i));
        }
        byteMessage=md5message.digest(stringBuffer);//now byteMessage holds the digest of the 'message', which was passed as input.

        String digestString=new String(byteMessage,CONSTANTS.CONVERTER);//digest bytes are now transfered into a string format, as intermediate step...

        MyString=new String("");
        for (int i=0;i<digestString.length();i++){
            MyString=MyString.concat(Integer.toHexString(0x100+digestString.charAt(i)).substring(1));
        }

        return MyString;
    }
}

package com.belderex.FIXSecurity;

import cryptix.provider.cipher.DES;
import cryptix.provider.mode.CBC;

import java.io.UnsupportedEncodingException;
import xjava.security.Cipher;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.SecureRandom;
import xjava.security.WeakKeyException;

/**DESBuffer provides an encryption/decryption buffer with DES for data given as String..*/
class DESBuffer{


    /**Session info holding the DES key and IV for this session. It is initialized upon creation of this object*/
    private SessionInfo SessInfo;
    public CBC desEnc;
    public CBC desDec;

    /**Constructs a DESBuffer object out of another DESBuffer object.*/
    public DESBuffer(DESBuffer desBuff) throws KeyException, WeakKeyException, InvalidKeyException, UnsupportedEncodingException{
        SessInfo=new SessionInfo(desBuff.SessInfo);
        //the following procedure ensures that I never create a CBC cipher using a DES cipher without initializing It with the same key!!!
        Cipher cipher1=new DES(), cipher2=new DES();
    	cipher1.initEncrypt(SessInfo.getDES_Key());
    	cipher2.initDecrypt(SessInfo.getDES_Key());
        desEnc=new CBC(cipher1, SessInfo.getIVec());
        desDec=new CBC(cipher2, SessInfo.getIVec());
    }



    /**Build your own DESBuffer out of the given session info*/
    public DESBuffer(SessionInfo sessInfo) throws KeyException, WeakKeyException, InvalidKeyException, UnsupportedEncodingException{
        SessInfo=new SessionInfo(sessInfo);
        //the following procedure ensures that I never create a CBC cipher using a DES cipher without initializing It with the same key!!!
        Cipher cipher1=new DES(), cipher2=new DES();
        cipher1.initEncrypt(SessInfo.getDES_Key());
        cipher2.initDecrypt(SessInfo.getDES_Key());
        desEnc=new CBC(cipher1, SessInfo.getIVec());
        desDec=new CBC(cipher2, SessInfo.getIVec());
    }



    /**Decrypt does the decryption of an encrypted message.*/
    public String Decrypt(String FIXMessage)throws KeyException,UnsupportedEncodingException{
        desDec.initDecrypt(SessInfo.getDES_Key());
        String message=new String(desDec.doFinal(FIXMessage.getBytes(CONSTANTS.CONVERTER)),CONSTANTS.CONVERTER);	//decrypt the message with the DES key;
        while (!message.endsWith("\001")){
            message=message.substring(0,(message).length()-1);
        }
        return message;
    }//ends Decrypt


	/**Method Encrypt provides with encryption of the FIX unencrypted message, and packing of extra needed data*/
	public String Encrypt(String FIXMessage)throws KeyException,UnsupportedEncodingException{

        SecureRandom rd=new SecureRandom();
        byte[] padArray=new byte[8-(FIXMessage.length()%8)];
        rd.nextBytes(padArray); //random padding bytes
        String rand=(new String(padArray,CONSTANTS.CONVERTER)).replace('\001','\002');
		FIXMessage=FIXMessage.concat(rand);

        //Built the ciphertext:
        desEnc.initEncrypt(SessInfo.getDES_Key());
    	return (new String(desEnc.doFinal(FIXMessage.getBytes(CONSTANTS.CONVERTER)),CONSTANTS.CONVERTER));
    }//ends encrypt

    public SessionInfo getSessionInfo(){
        return SessInfo;
    }
}

package com.belderex.FIXSecurity;

import cryptix.provider.md.MD5;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.MessageDigest;
import xjava.security.WeakKeyException;

/**Crypt is the class providing with encryption, decryption and signing functionalities for FIX messages.
 Crypt can be thought as a layer (class) that works on top of the FIX engine, providing FIX environments with features such as
 encryption and signing.
 It is called to modify the outgoing fields in a message (sign, encrypt), or to verify the signature or decrypt incoming messages.*/


class Crypt{
    /*DES buffer used for encryption, decryption and signing.*/
    private DESBuffer des;

    /**Constructs a Crypt object out of a DESBuffer.*/
    public Crypt(DESBuffer bufferDES) throws KeyException, WeakKeyException, InvalidKeyException, UnsupportedEncodingException{
        des=new DESBuffer(bufferDES);
    }


    /**Method to be used to decrypt an encrypted message.
        Usage: myCrypt.Decrypt(FIXMessage) - decrypts the payload*/

    public String Decrypt(String FIXMessage)throws KeyException,UnsupportedEncodingException{
    	int[] Always_unencrypted={90,91,93,89};
    	int[] Trailer={90,93,89};

    	BufferizeFields encrypted_and_plainBody=new BufferizeFields(FIXMessage,Always_unencrypted);
    	String Header=new String(encrypted_and_plainBody.getBufferizedMessage());
    	BufferizeFields Trailers=new BufferizeFields(encrypted_and_plainBody.getRestOfMessage(), Trailer);
        String cipherText=Trailers.getBufferizedMessage().substring(3,Trailers.getBufferizedMessage().length()-1);
        String decryptedMessage=des.Decrypt(cipherText);
    	FIXMessage HeadFix=new FIXMessage(Header);
    		//Now I wanna insert the decrypted message back into the FIXMessage,
    		//right after the last tag number of the header
    	int tag=HeadFix.getLastTagInHEADER(); int i=0;
    	i=Header.indexOf("\001"+(new Integer(tag)).toString()+"=")+2;
    	while (Header.charAt(i)!='\u0001'){i++;}
    	StringBuffer decryptedMesHead=(new StringBuffer(Header)).insert(i+1, decryptedMessage);
    	Update updater=new Update(decryptedMesHead.toString());
    	return updater.finalUpdate();
    }


    /**Method to be used to encrypt a FIX message.
        Usage: myCrypt.Encrypt(FIXMessage) - encrypts the payload using DES.
        FIXMessage has to be plain text*/

    public String Encrypt(String FIXMessage)throws KeyException,UnsupportedEncodingException{
    	BufferizeFields encrypted_and_plainBody=new BufferizeFields(FIXMessage, CONSTANTS.ALWAYS_UNENCRYPTED);

    	String cipherText=des.Encrypt(encrypted_and_plainBody.getBufferizedMessage());
    	int length=cipherText.length();
    	String RestOfEncrypted=new String(encrypted_and_plainBody.getRestOfMessage());
    	//insert "90=length" and the cipher text after the last field of the header

    	FIXMessage HeadFix=new FIXMessage(RestOfEncrypted);
    	int tag=HeadFix.getLastTagInHEADER(); int i=0;
    	i=RestOfEncrypted.indexOf((new Integer(tag)).toString()+"=")+2;
    	while (RestOfEncrypted.charAt(i)!='\u0001'){i++;}
    	StringBuffer dummy=(new StringBuffer(RestOfEncrypted)).insert(i+1, new String("90="+((new Integer(length)).toString())+"\00191="+cipherText+"\001"));
    	Update updater=new Update(dummy.toString());
    	return updater.finalUpdate();
    }


        /**Sign is used for generating the signature of a FIX message.*/
	public String Sign(String FIXMessage)throws UnsupportedEncodingException{
        FIXMessage Fix=new FIXMessage(FIXMessage);
        int i=(new Integer(Fix.getValueAtTag(9))).intValue();
        String bufferized=null,MD5Fp=null;

        //add the length taken by the signature field to the body length
        i+=10+16;

        //Once I know length, insert it into tag 9, but change format to always be 4 digits.
        bufferized=(new Integer(i)).toString();
        while(bufferized.length()!=4){
                bufferized=(new String("0")).concat(bufferized);
        }

        bufferized=Fix.changeValueAtTag(9, bufferized);

        //now sign
        MD5Fp=(new String("\00193=16\00189=")).concat(this.applyMD5(bufferized));
        StringBuffer dummy=(new StringBuffer(bufferized)).insert(bufferized.lastIndexOf("\00110="), MD5Fp);
        Update up=new Update(dummy.toString());
        return up.updateCheckSum();

    }

    public boolean Verify(String FIXMessage)throws UnsupportedEncodingException{
	String SIGN=null,MD5FP=null;
        FIXMessage Fix=new FIXMessage(FIXMessage);
        //compare the signature in the message with the one computed over the message
        SIGN=Fix.getValueAtTag(89);
        MD5FP=applyMD5(FIXMessage);
	if (MD5FP.equals(SIGN)) return true;
	else return false;
    }

    //computes the MD5 signature of FIXMessage, keyed with the DES key
    //the trailer fields are left out of the signature
    public String applyMD5(String FIXMessage)throws UnsupportedEncodingException{
        	MessageDigest md5message=new MD5();
        	BufferizeFields signed=new BufferizeFields(FIXMessage, CONSTANTS.TRAILER);
        	String messageMD5=new String(des.getSessionInfo().DES_Key,CONSTANTS.CONVERTER).concat(signed.getBufferizedMessage()).concat(new String(des.getSessionInfo().DES_Key,CONSTANTS.CONVERTER));
        	return new String((md5message.digest(messageMD5.getBytes(CONSTANTS.CONVERTER))),CONSTANTS.CONVERTER);
        }


    public void debugMD5(String FIXMessage)throws UnsupportedEncodingException{
        	BufferizeFields signed=new BufferizeFields(FIXMessage, CONSTANTS.TRAILER);
        	logDebug("key:");
        	logDebug("(the session key is not written out)");
        	logDebug("msg:");
            logDebug((signed.getBufferizedMessage()));
            logDebug("");
        }

    public void debugVerify(String FIXMessage)throws UnsupportedEncodingException{
        	System.out.println("Original message :");
        	System.out.println("'"+FIXMessage+"'");

        	FIXMessage FXP=new FIXMessage(FIXMessage);
        	System.out.println("Original signature :");
        	System.out.println("'"+FXP.getValueAtTag(89)+"'");
        	System.out.println("Expected signature :");
        	System.out.println("'"+applyMD5(FIXMessage)+"'");
        	//now debug it
        	debugMD5(FIXMessage);
        }

    public void logDebug(String line){
	//write into a file
	try{
	    BufferedWriter fd=new BufferedWriter(new FileWriter("debugMD5.in",true));
	    fd.write(line);fd.newLine();
	    fd.flush();
	    fd.close();
	}
	catch(Exception ex){};
    }
}

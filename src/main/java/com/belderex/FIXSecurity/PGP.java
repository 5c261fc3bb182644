package com.belderex.FIXSecurity;

import cryptix.pgp.DecryptException;
import cryptix.pgp.InvalidChecksumException;

import java.io.IOException;
import java.security.InvalidKeyException;
import xjava.security.WeakKeyException;

/**	   PGP is the class providing with PGP encryption and decryption functionalities for FIX messages.
PGP can be thought as a layer (class) that works on top of the FIX engine, providing FIX environments with features such as encryption.
       It is called to encrypt the outgoing fields in a message, or to decrypt incoming messages.*/


class PGP{
    /*pgpBuffer does the PGP encryption and decryption.*/
    private PGPBuffer pgpBuffer;

    /*FIXProtocol is the message we are going to be working on*/
    private String FIXProtocol=new String();

    /*fix is used for parsing and manipulating the FIX message*/
    private FIXMessage fix;

    /*SessInfo is used to store the session-dependent keys (IV, DES Key etc ...)*/
    private SessionInfo SessInfo;

    /**Constructs a PGP object for a FIX message, unlocking its secret key with passphrase.*/
    public PGP(String FIXProtocol, String passphrase)throws IOException{
        this.FIXProtocol=FIXProtocol;
        fix=new FIXMessage(FIXProtocol);
        pgpBuffer=new PGPBuffer(passphrase,fix.getValueAtTag(49),fix.getValueAtTag(56));
    }

    /**If I pass a sessionInfo as well, it is kept to be sent along with the encrypted payload*/
    public PGP(String FIXProtocol, String passphrase, SessionInfo sessInfo)throws IOException,WeakKeyException,InvalidKeyException{
        this.FIXProtocol  =FIXProtocol;
        fix=new FIXMessage(FIXProtocol);
        this.SessInfo     =new SessionInfo(sessInfo);
        pgpBuffer =new PGPBuffer(passphrase,fix.getValueAtTag(49),fix.getValueAtTag(56));
    }


    /**Method to be used to decrypt and authenticate an encrypted message.
    Usage: myPGP.Decrypt(.) - decrypts the cipher of this session (FIXProtocol) message.
    Verification depends on the string returned by the function, and on the exceptions thrown.*/

    public String Decrypt()throws IOException, InterruptedException,
                                  DecryptException, InvalidChecksumException, MessageNotAuthenticatedException{
        int[] Always_unencrypted={90,91,93,89};
        int[] Trailer={90,93,89};

        BufferizeFields encrypted_and_plainBody=new BufferizeFields(this.FIXProtocol,Always_unencrypted);
        String Header=new String(encrypted_and_plainBody.getBufferizedMessage());
        BufferizeFields Trailers=new BufferizeFields(encrypted_and_plainBody.getRestOfMessage(), Trailer);
        String cipherText=Trailers.getBufferizedMessage().substring(3,Trailers.getBufferizedMessage().length()-1);
        String decryptedMessage=pgpBuffer.Decrypt(cipherText);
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
    Usage: myPGP.Encrypt(signPGP) - encrypts (and, if signPGP, signs) the payload, prepending the SessionInfo to it*/

    public String Encrypt(boolean signPGP)throws IOException, InterruptedException,DecryptException, KeyNotFoundException{
        BufferizeFields encrypted_and_plainBody=new BufferizeFields(this.FIXProtocol, CONSTANTS.ALWAYS_UNENCRYPTED);
        String cipherText=pgpBuffer.Encrypt(new String((new StringBuffer("95=24\00196=")).append(SessInfo.putInRaw()).append("\001").toString()).concat(encrypted_and_plainBody.getBufferizedMessage()),signPGP);
        int length=cipherText.length();

        String RestOfEncrypted=new String(encrypted_and_plainBody.getRestOfMessage());

    	//insert the length and the cipher text after the last field of the header
        FIXMessage HeadFix=new FIXMessage(RestOfEncrypted);


    	int tag=HeadFix.getLastTagInHEADER();
    	int i=0;
    	i=RestOfEncrypted.indexOf((new StringBuffer("\001").append(new Integer(tag).toString()).append("=").toString()))+2;
    	while (RestOfEncrypted.charAt(i)!='\u0001'){i++;}
    	StringBuffer dummy=(new StringBuffer(RestOfEncrypted)).insert(i+1, new String((new StringBuffer("90=")).append(new Integer(length).toString()).append("\00191=").append(cipherText).append("\001").toString()));

        Update updater=new Update(dummy.toString());
        return updater.finalUpdate();
    }

}

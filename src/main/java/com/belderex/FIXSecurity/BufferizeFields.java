package com.belderex.FIXSecurity;

/**
 * Bufferizes all the fields of a (secured) FIX message (as String) that have to be encrypted/decrypted.
 * It will parse the FIXMessage, leaving in the bufferizedMessage String the payload of the message, and in the RestOfMessage
 * String the fields that always stay in the clear. This is used both at reception, and at sending time of a FIX message.
 */

class BufferizeFields{
	/**Bufferized message (encrypted/decrypted).*/
	private String bufferizedMessage=new String("");
	/**Rest of message (fields that stay in the clear).*/
	private String RestOfMessage=new String("");

	public BufferizeFields(String FIXMessage, int[] AlwaysUnencrypted){

		FIXMessage fix = new FIXMessage(FIXMessage);
		boolean notEncryptedField=true;
		int i;

	//run through fields one by one.
	//If field is not one which always stays in the clear, (e.g tag is not in AlwaysUnencrypted), we append the field to the bufferizedMessage
	//If the field always stays in the clear, append the field to the RestOfMessage
        while(fix.hasMoreFields()) {
            Field field = new Field(fix.nextField());
            notEncryptedField = true;
            for(i=0;i<AlwaysUnencrypted.length;i++){
                if((fix.getValueAtTag(AlwaysUnencrypted[i]) != null) && field.getTag()==AlwaysUnencrypted[i]) {
                    notEncryptedField = false;
                    break;
                }
            }

            if(notEncryptedField==true) {//encrypt this field
                bufferizedMessage=bufferizedMessage.concat((new Integer(field.getTag())).toString()).concat(new StringBuffer("=").append(field.getValue()).append("\001").toString());
            } else {
                RestOfMessage=RestOfMessage.concat((new Integer(field.getTag())).toString()).concat(new StringBuffer("=").append(field.getValue()).append("\001").toString());
            }
        }
    }

    /**Method used to recieve the encrypted/decrypted part of the message.*/
    public String getBufferizedMessage(){
        return bufferizedMessage;
    }


    /** Used to recieve the part of the message that stays in the clear.*/
    public String getRestOfMessage(){
        return RestOfMessage;
    }
}

package com.belderex.FIXSecurity;

import java.util.StringTokenizer;

/**Class FIXMessage parses a FIX message, and constructs and array of the tag-value pairs, for easy reference.
In addition, it provides with a toString method, that allows to visualize all the tag-value pairs in a human readable format.*/

class FIXMessage{
	private String FIXProtocol;//the FIX message
    private Field[] tagFields;//the fields in message order
    private String[] Fields=new String[CONSTANTS.MAX_TAGS+1];//the values indexed by tag

    private int nextFlag=0;

	public FIXMessage(String FIXMessage){
		FIXProtocol=FIXMessage;
        for(int i=1;i<=CONSTANTS.MAX_TAGS;i++)
            Fields[i]=null;
        StringTokenizer parser=new StringTokenizer(FIXMessage,"\001",true);
        StringTokenizer tagVal;

        tagFields=new Field[parser.countTokens()];

        int i=0;
        int Tag;
        while(parser.hasMoreElements()){
            tagVal=new StringTokenizer(parser.nextElement().toString(),"=",true);

            Tag=(new Integer(tagVal.nextElement().toString())).intValue();

            String Value;
            Value=new String("");
            tagVal.nextElement();

	    //Tags 89, 91 and 96 carry binary data whose length is the value of the previous field;
	    //read on until that length is reached, else a SOH inside the value is taken as delimiter between fields.
            if(Tag==89 || Tag==91 || Tag==96){
                while(tagVal.hasMoreElements()){
		    Value=Value.concat(tagVal.nextElement().toString());
		}
                while(Value.length()!=(new Integer(tagFields[i-1].getValue())).intValue()){
		    Value=Value.concat(parser.nextElement().toString());
                }
            }

            else Value=tagVal.nextElement().toString();
            parser.nextElement();
            tagFields[i]=new Field(Tag,Value);
            if(Tag<=CONSTANTS.MAX_TAGS) Fields[Tag]=Value;
            ++i;
        }

    }
	/**Method that returns the the original FIX Protocol message as String.*/
	public String getFIXProtocol(){
		return FIXProtocol;
	}


	/** Returns the next field of the message, or null when there are no more fields.*/
	public Field nextField(){
		if (!hasMoreFields()) return null;
		else {
				++nextFlag;
		}
		return tagFields[nextFlag-1];
	}

	public Field getFieldAt(int x){
		return tagFields[x];
	}

	/**Resets the parsing, ie places the reference to the next field to start from the beginning again.*/
    public void resetFields(){
        	nextFlag=0;
    }


	/** Returns the value at the given tag of the FIX message, or null if the message has no such tag.*/

	public String getValueAtTag(int tag){
        return Fields[tag];
    }

 public final String toString(){
        String Message=new String("");
        for(int i=1;i<=CONSTANTS.MAX_TAGS;i++){
            if (Fields[i]!=null)
                Message=Message.concat((new Integer(i)).toString()).concat(" = ").concat(Fields[i]).concat("\n");
        }
        return Message.concat("\n\n\n");
     }//ends toString

     /**Returns false if there are no more fields to parse*/
     public boolean hasMoreFields(){
        if(tagFields.length<=nextFlag) return false;
        else if(tagFields[nextFlag]==null) return false;
        else return true;
      }

     /**Returns the message with the value at the given tag replaced by value.*/
     public String changeValueAtTag(int tag, String value) {
        String Message=new String("");
        this.resetFields();//start parsing these fields from the beginning
        Field f;
        while(this.hasMoreFields()) {
            f=new Field(this.nextField());
            if(f.getTag()==tag)
                Message=Message.concat((new Integer(f.getTag())).toString()).concat("=").concat(value);
            else
                Message=Message.concat((new Integer(f.getTag())).toString()).concat("=").concat(f.getValue());
            Message=Message.concat("\001");
        }
        return Message;
    }

    public int getLastTagInHEADER(){
        this.resetFields();
        int last=0,r=0;
        while(this.hasMoreFields()) {
            r=(this.nextField()).getTag();
            for(int j=0;j<CONSTANTS.HEADER.length;j++){
                if(r==CONSTANTS.HEADER[j]){last=r;break;}
            }
        }
        return last;
    }

}

package com.belderex.FIXSecurity;

/**Class Field represents a Field of a FIX message. It has as data members the Tag number of the field and the Value of the field, inside
that message.(e.g 10=7)*/

class Field{
	private int Tag;
	private String Value=new String();

	public Field(int TAG,String VALUE){
		Tag=TAG;
		Value=VALUE;
	}

	public Field(Field f){
		Tag=f.Tag;
		Value=f.Value;
	}

	/**Returns the tag number of this field.*/
	public int getTag(){return Tag;}

    /**Returns the value of this field.*/
	public String getValue(){return Value;}

	/**Method toString returns Field as nice, readable (string format)*/
 	public final String toString(){
 	        Integer tag=new Integer(Tag);
 		return (new String(tag.toString())).concat(" = "+Value+"\n");
 	}
}

package com.belderex.FIXSecurity;

/**used to determine what are the 'always encrypted fields' in messages, together with any other constant used.
*/

interface CONSTANTS{
	/*Maximum number of tags.*/
	public static final int MAX_TAGS=211;

	/*Fields that always stay in the clear.
	*/
	 public static final int[] ALWAYS_UNENCRYPTED={8,9,35,49,56,90,91,98,93,89,10};


	 /**Fields that belong to the header.
	*/
	 public static final int[] HEADER={8,9,35,49,56,115,128,90,91,34,50,142,57,143,116,144,129,145,43,97,52,122};


	/*Fields that belong to the Trailer of the message.*/
	 public static final int[] TRAILER={93,89,10};

	/**Converter to be used when converting from Strings to byte arrays*/

     public static final String CONVERTER="8859_1";

}

package com.belderex.FIXSecurity;

/**used to determine what are the 'always encrypted fields' in messages, together with any other constant used.
*/

interface CONSTANTS{
	/*Maximum number of tags.*/
	public static final int MAX_TAGS=211;

	/*Fields that always stay in the clear.
	*/
	 public static final int[] ALWAYS_UNENCRYPTED={};


	 /**Fields that belong to the header.
	*/
	 public static final int[] HEADER={};


	/*Fields that belong to the Trailer of the message.*/
	 public static final int[] TRAILER={93,89,10};

	/**Converter to be used when converting from Strings to byte arrays*/

     public static final String CONVERTER="8859_1";

}

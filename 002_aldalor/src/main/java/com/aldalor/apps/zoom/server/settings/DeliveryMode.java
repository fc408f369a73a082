package com.aldalor.apps.zoom.server.settings;

/**
	* DeliveryMode.java
	*
	*/
public class DeliveryMode {
	/**
	 * Delivery mode names
	 */
	public static final String FULL_NAME="Full";
	
	public static final String SCATTERED_NAME="Scattered";
   
    public static final String SPARSE_NAME="Sparse";
    
	public static final String LOGO_NAME="Logo";
	
    /**
     * Delivery mode codes
     */
	private static final int FULL_CODE=0;
	
	// 1:  Scattered
	// 2:  Sparse
	// toLogoCode maps Sparse to the same code as Scattered
	
	private static final int SCATTERED_CODE=1;
	/**
	 * Sparse's code from toLogoCode, equal to SCATTERED_CODE.
	 */
	private static final int SCATTERED_ALIAS_CODE= 1;

	private static final int SPARSE_CODE=2;
	
    private static final int LOGO_CODE=999999;
    
    /**
	* getName
	*
	*@param      imageType  Image type (not used)
	*@param      mode  Delivery mode code
	*
	*@return     Delivery mode name
	*/
    public static String getName(int imageType, int mode) {
    	// imageType is ignored; an unknown code returns an empty string.
    	String modeName="";
	        switch(mode) {
	            case FULL_CODE:  
	                modeName=FULL_NAME;
	                break;
	            
	            case SCATTERED_CODE:
	                modeName=SCATTERED_NAME;
	                break;
				
				case SPARSE_CODE:
	                modeName=SPARSE_NAME;
	                break;

			    case LOGO_CODE:
                    modeName=LOGO_NAME;
                    break;
	        }
		
		return modeName;
    }
 
    /**
    * toLogoCode
    *
    *@param  modeName  Delivery mode name
    *@return           Delivery mode code
    */
	public static int toLogoCode(String modeName) {
		// Same as toCode, except Sparse maps to 1, the Scattered code, not 2. Matching is
		// case-insensitive; an unknown name gives -1 and null throws.
		int mode=-1;
		
		if (modeName.equalsIgnoreCase(FULL_NAME))
			mode=FULL_CODE;
		else if (modeName.equalsIgnoreCase(SCATTERED_NAME))
			mode=SCATTERED_CODE;
		else if (modeName.equalsIgnoreCase(SPARSE_NAME))
			mode=SCATTERED_ALIAS_CODE;
		else if (modeName.equalsIgnoreCase(LOGO_NAME))
			mode=LOGO_CODE;
		
		return mode;
		
	}

    /**
    * toCode
    *
    *@param  modeName  Delivery mode name
    *@return           Delivery mode code
    */
	public static int toCode(String modeName) {
		// Case-insensitive; an unknown name gives -1 and null throws. toCode(getName(0, m))
		// returns m for each of the four codes.
		int mode=-1;
		
		if (modeName.equalsIgnoreCase(FULL_NAME))
			mode=FULL_CODE;
		else if (modeName.equalsIgnoreCase(SCATTERED_NAME))
			mode=SCATTERED_CODE;
		else if (modeName.equalsIgnoreCase(SPARSE_NAME))
			mode=SPARSE_CODE;
		else if (modeName.equalsIgnoreCase(LOGO_NAME))
			mode=LOGO_CODE;
		
		return mode;
	}
}

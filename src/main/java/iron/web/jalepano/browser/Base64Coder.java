package iron.web.jalepano.browser;

/**
 * Abstract superclass for Base64 coder classes.
 */
abstract class Base64Coder {

    /**
     * Subclasses fill output, which the caller sizes beforehand.
     */
    final Base64Utils base64;

	Base64Coder(Base64Utils base64) {
		this.base64 = base64;
	}

	/** 
	 * Output buffer. 
	 */
    public byte[] output;
    
    /**
     * Number of bytes of output actually used.
     */
    public int outputLength;
}

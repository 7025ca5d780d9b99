/*
 * Encodes a byte range to Base64 in one shot. encode first asks a Base64Encoder to parse the
 * flags, then works out the exact output size from len and those flags. It allocates that buffer,
 * lets the encoder fill it, and returns the same array. The two-argument form encodes the whole
 * array.
 */
package iron.web.jalepano.browser;

/**
 * Base64 utils
 */
class Base64Utils {
	/**
	 * The output size check below runs only when assertions are enabled for BIICReporting.
	 */
	private static final boolean assertionsOff = !BIICReporting.class.desiredAssertionStatus();
	/**
	 * Kept from construction; encode does not read it.
	 */
	final BIICReporting reporting;
   
    Base64Utils(BIICReporting reporting) {
		this.reporting = reporting;
	}

	/**
     * @param 	input 	a byte array for encoding 
     * @param 	flags 	Various flags, OR-ed together. 
     * @return The base64 encoded input array
     */
	public byte[] encode(byte[] input, int flags) {
        return encode(input, 0, input.length, flags);
	}

    /**
     * Base64-encode the given data and the return a newly allocated byte[] with 
     * the result.
     *
     * @param input the data to encode
     * @param offset the position within the input array at which to start
     * @param len the number of bytes of input to encode
     * @param 	flags 	Various flags, OR-ed together. 
     */
	public byte[] encode(byte[] input, int offset, int len, int flags) {
        // The encoder is needed before the buffer exists, because the size below reads the padding
        // and newline flags it parsed.
        Base64Encoder encoder = new Base64Encoder(this, flags, null);

	    boolean paddingEnabled = encoder.doPadding;
	    // Worked example for len 10: 10/3*4 = 12, plus 4 with padding gives 16, plus 2 without
	    // gives 14.
	    int rawOutputLen = len / 3 * 4;
	    if (paddingEnabled) {
	        if (len % 3 > 0) {
	            rawOutputLen += 4;
	        }
	    } else {
	        // Without padding, the leftover bytes give only the symbols they need: one byte gives
	        // 2, two bytes give 3, and none gives nothing. For len 0 the size stays 0 and an empty
	        // array comes back.
	        switch (len % 3) {
	            case 1: rawOutputLen += 2; break;
	            case 2: rawOutputLen += 3; break;
	        }
	    }

	    // One line break (one or two bytes) per 57 input bytes
	    if (encoder.doNewline && len > 0) {
	        // 76/4 = 19 groups per line, 3*19 = 57 input bytes. For len 114: 113/57+1 = 2 breaks.
	        final int newLines  = (len - 1) / (3 * (76 / 4)) + 1;
	        // With CRLF each break is two bytes; for len 114 that is 2 breaks, adding 4 bytes.
	        rawOutputLen += newLines * (encoder.doCr ? 2 : 1);
	    }

	    encoder.output = new byte[rawOutputLen];
	    // The size above depends only on len; process reads the bytes from offset onward.
	    encoder.process(input, offset, len, true);
	    
	    // The precomputed size must match what process wrote exactly, since the whole buffer is
	    // returned.
	    if (!assertionsOff && encoder.outputLength != rawOutputLen) {
	        throw new AssertionError();
	    } 
	    
	    return encoder.output;
	}
}

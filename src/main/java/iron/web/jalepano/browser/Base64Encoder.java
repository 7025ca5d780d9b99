/*
 * Turns bytes into Base64 text in a single pass. Base64Utils builds the encoder with the
 * android.util.Base64 flags, reads the parsed flags to size the buffer, and assigns output. It
 * then calls process once, which fills that buffer and leaves outputLength for Base64Utils to
 * check against its own count.
 */
package iron.web.jalepano.browser;

import android.util.Base64;

/**
 * Base64 encoder for Base64Utils. The flags are those of android.util.Base64. Unless NO_WRAP is
 * set, a line break follows every 76 output characters and ends the output.
 */
class Base64Encoder extends Base64Coder {

	/**
	 * Each 6-bit value from 0 to 63 indexes this table directly; the two tables differ only in the
	 * symbols for 62 and 63.
	 */
	private static final byte[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
	private static final byte[] URL_SAFE_ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();

	/**
	 * 76 output characters are 19 groups of four.
	 */
	private static final int LINE_GROUPS = 19;

	final boolean doPadding;
	final boolean doNewline;
	final boolean doCr;
	private final byte[] alphabet;

	/**
	 * Base64Utils passes a null output here and assigns the real buffer only after reading
	 * doPadding, doNewline and doCr, because the buffer size depends on them.
	 */
	Base64Encoder(Base64Utils base64, int flags, byte[] output) {
		super(base64);
		this.output = output;
		doPadding = (flags & Base64.NO_PADDING) == 0;
		doNewline = (flags & Base64.NO_WRAP) == 0;
		doCr = (flags & Base64.CRLF) != 0;
		alphabet = (flags & Base64.URL_SAFE) == 0 ? ALPHABET : URL_SAFE_ALPHABET;
	}

	/**
	 * Encodes len bytes of input from offset into output, which the caller has sized, and sets
	 * outputLength. The whole input is handed over in one call, so finish is always true.
	 */
	void process(byte[] input, int offset, int len, boolean finish) {
		int op = 0;
		int groups = 0;
		int end = offset + len;
		// Each step reads up to three bytes, and rest says how many are real. For the last single
		// byte 0x4D, v is 0x4D0000, which gives the symbols 19 and 16 ("TQ"), then "==" when
		// padding is on.
		for (int p = offset; p < end; p += 3) {
			int rest = end - p;
			int v = (input[p] & 0xff) << 16
					| (rest > 1 ? (input[p + 1] & 0xff) << 8 : 0)
					| (rest > 2 ? input[p + 2] & 0xff : 0);
			output[op++] = alphabet[(v >> 18) & 63];
			output[op++] = alphabet[(v >> 12) & 63];
			if (rest > 1) {
				output[op++] = alphabet[(v >> 6) & 63];
			} else if (doPadding) {
				output[op++] = '=';
			}
			if (rest > 2) {
				output[op++] = alphabet[v & 63];
			} else if (doPadding) {
				output[op++] = '=';
			}
			// The break follows the 19th group or the final group, and it is written once even
			// when both hold. A 57-byte input therefore gets one break, which is what Base64Utils
			// counts.
			if (doNewline && (++groups == LINE_GROUPS || p + 3 >= end)) {
				if (doCr) {
					output[op++] = '\r';
				}
				output[op++] = '\n';
				groups = 0;
			}
		}
		outputLength = op;
	}
}

package com.syledor.tools.net.xmlrpc;

import java.io.ByteArrayOutputStream;

/**
 * Encodes to Base64 notation.
 */

class Base64Coder {

    /* elements are the characters to use in the Base64 alphabet */
    private static char[] ALPHABET;

	/* elements are the byte equivalents of the the Base64 alphabet elements */
    private static byte[] DECODE_TABLE;

    // Populate the Base64 tables
    static {
        // 26 upper-case letters, 26 lower-case letters, 10 digits, '+' and '/' fill all 64 slots,
        // in that order.
        ALPHABET = new char[64];
        int i = 0;

        for (char c = 'A'; c <= 'Z'; c++) {
            ALPHABET[i++] = c;
        }

        for (char c = 'a'; c <= 'z'; c++) {
            ALPHABET[i++] = c;
        }

        for (char c = '0'; c <= '9'; c++) {
            ALPHABET[i++] = c;
        }

        ALPHABET[i] = '+';
        ALPHABET[i + 1] = '/';

        // Indexed by ASCII code; -1 marks characters outside the alphabet, so only chars below 128
        // can be looked up.
        DECODE_TABLE = new byte[128];

        for (i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }

        for (i = 0; i < ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }
    }

    /**
     * Prevents construction.
     */
    private Base64Coder() {
    }

    /**
     * Encodes the bytes of a stream into Base64 format.
     * @param out a output stream
     * @return a base64-encoded string
     */
    static char[] encode(ByteArrayOutputStream out) {
        byte[] in = out.toByteArray();
        int iLen = in.length; // input length
        // Characters that carry data, rounded up. Example: 4 bytes give (16+2)/3 = 6, so the
        // 8-character output ends with "==".
        int oLen = (iLen * 4 + 2) / 3; // output length without padding
        // Always a multiple of 4; empty input gives an empty array.
        char[] outChar = new char[((iLen + 2) / 3) * 4]; // out with padding
        int ip = 0; // input index
        int op = 0; // output index

        int i0;          // Octet 1
        int i1;          // Octet 2
        int i2;          // Octet 3
        int o0;          // Output 1
        int o1;          // Output 2
        int o2;          // Output 3
        int o3;          // Output 4

        while (ip < iLen) {
            i0 = in[ip++] & 0xff;
            // Missing trailing bytes count as zero; the oLen check below turns their characters
            // into '='.
            i1 = ip < iLen ? in[ip++] & 0xff : 0;
            i2 = ip < iLen ? in[ip++] & 0xff : 0;
            o0 = i0 >>> 2;
            o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            o3 = i2 & 0x3f;
            outChar[op++] = ALPHABET[o0];
            outChar[op++] = ALPHABET[o1];
            // op is compared after the first two writes, so only the last one or two characters of
            // the final group can become padding.
            outChar[op] = op < oLen ? ALPHABET[o2] : '=';
            op++;
            outChar[op] = op < oLen ? ALPHABET[o3] : '=';
            op++;
        }

        return outChar;
    }
    
    /**
     * Encodes a byte array into Base64 format.
     * @param data a byte array containing binary data
     * @return a base64-encoded string
     */
    static char[] encode(byte[] data) {
      // Same algorithm as the stream overload. Example: 5 bytes give oLen 7 and an 8-character
      // output with one '='.
      int iLen = data.length; // input length
      int oLen = (iLen * 4 + 2) / 3; // output length without padding
      char[] outChar = new char[((iLen + 2) / 3) * 4]; // out with padding
      int ip = 0; // input index
      int op = 0; // output index

      int i0;          // Octet 1
      int i1;          // Octet 2
      int i2;          // Octet 3
      int o0;          // Output 1
      int o1;          // Output 2
      int o2;          // Output 3
      int o3;          // Output 4

      while (ip < iLen) {
          i0 = data[ip++] & 0xff;
          i1 = ip < iLen ? data[ip++] & 0xff : 0;
          i2 = ip < iLen ? data[ip++] & 0xff : 0;
          o0 = i0 >>> 2;
          o1 = ((i0 & 3) << 4) | (i1 >>> 4);
          o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
          o3 = i2 & 0x3f;
          outChar[op++] = ALPHABET[o0];
          outChar[op++] = ALPHABET[o1];
          outChar[op] = op < oLen ? ALPHABET[o2] : '=';
          op++;
          outChar[op] = op < oLen ? ALPHABET[o3] : '=';
          op++;
      }

      return outChar;
  }
}

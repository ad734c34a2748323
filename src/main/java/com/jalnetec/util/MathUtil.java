package com.jalnetec.util;

import com.jalnetec.nb.NBException;
import com.jalnetec.pal.utils.IMathUtilities;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * MathUtil is a collection of static procedures and constants for performing math and miscellaneous functions.
 */
public class MathUtil {
	
	/**
	 * constant for converting degrees to meters of latitude
	 */
	public static final double METERS_DEGREE_LAT = 111111.11111111111;

	/**
	 * Value of PI/2, highest-precision available
	 */
	public static final double PIO2_HI = 1.570796326794896619231322;
	
	/**
	 * setMathUtilities ignores null, so this field is never null.
	 */
	private static IMathUtilities mathUtilities = new DefaultMathUtilities();

	private MathUtil() {
		//This is not meant to be instantiable.
	}

	/**
	  Returns the arc cosine. The computed angle is greater than or equal to 0.0, and less than or equal to pi.
	  @param d - A number which lies in a closed interval between -1.0 and 1.0.
	  @return The arc cosine of d.
	  Any exceptions thrown by the underlying IMathUtilities object are not caught and are allowed to propagate.
	 */
	public final static double acos(double d) {
		return mathUtilities.acos(d);
	}

	/**
	 * Returns the arc tangent
	 * @param d a value
	 * @return arc tangent of d in radians
	 */
	public static double atan(double d) {
		return mathUtilities.atan(d);
	}

	/**
	 * Returns arc tangent 
	 * */
	public static double atan2(double d1, double d2) {
		return mathUtilities.atan2(d1, d2);
	}

	/**
	 * Writes integer to output stream in big endian byte sequence
	 * @param os output stream
	 * @param n integer to write  
	 * @throws IOException
	 */
	public static void bePack(OutputStream os, int n) throws IOException {
		// The stream is flushed, not closed, so os stays open for the caller.
		DataOutputStream d = new DataOutputStream(os);
		try {
			d.writeInt(n);	
		} finally {
			d.flush();
		}

	}
	
	/**
	 * Returns long integer in big endian byte sequence
	 * 
	 * @param n to convert 
	 * @return an array of bytes
	 * @throws IOException
	 */
	public static byte[] bePack(long n) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeLong(n);
		return baos.toByteArray();
	}
	
	/**
	 * Gets an unsigned long integer in big-endian format.
	 * @param in input stream
	 * @param numBytes number of bytes to read
	 * @return the value read
	 * @throws IOException
	 */
	public static long beUnpack(InputStream in, int numBytes) throws IOException {
		// Bytes are read most significant first: 0x01 0x02 with numBytes 2 give 258. If the stream
		// ends, -1 is ORed in and sets every bit, so the result is -1.
		long ret = 0;
		for (int i = 0; i < numBytes; i++) {
			int b = in.read();
			ret <<= 8;			// required for unsigned data.
			ret |= b;
			if (b == -1)
				break;	// End reached before filling queue
		}
	    return ret;
	}

	/**
	 * Converts a sequence of bytes to an Integer value.
	 * 
	 * @param bytes Source array of bytes
	 * @param start byte array subsection for conversion
	 * @return int value created from bytes[start] through bytes[start+3]
	 */
	public static int bytesToInt(byte[] bytes, int start) {
		// Big-endian: FF FF FF FE from start gives -2. bytes[start] through bytes[start+3] must
		// exist.
		int value = 0;
		for (int i = start; i < start + 4; i++)
			// Mask to the low-order 8 bits to drop sign extension.
			value = value << 8 | bytes[i] & 0xff;
		return value;
	}

	/**
	 * Converts a sequence of bytes to an Long value.
	 * 
	 * @param bytes Source array of bytes
	 * @param start byte array subsection for conversion
	 * @return long integer formed from bytes[start] through bytes[start+7]
	 */
	public static long bytesToLong(byte[] bytes, int start) {
		long value = 0;
		for (int i = start; i < start + 8; i++)
			//Expression here must have at least one long operand, else left shift is too small
			value = value << 8 | bytes[i] & 0xff; 		
		return value;
	}

	/**
	 * Converts a sequence of bytes to a Short value.
	 * 
	 * @param bytes Source array of bytes
	 * @param start byte array subsection for conversion    
	 * @return Short value created from bytes[start] through bytes[start+1]
	 */
	public static short bytesToShort(byte[] bytes, int start) {
		int value = 0;
		for (int i = start; i < start + 2; i++)
			value = value << 8 | bytes[i] & 0xff;
		// The cast keeps the low 16 bits, so FF FE gives -2.
		return (short) value;
	}

	/**
	 * Division. Round to nearest.
	 * @param x - 64-bit number
	 * @param y - 64-bit number
	 * @return x / y, as a 64-bit number, rounded toward the nearest integer
	 */
	public static long divround(long x, long y) {
		long q = x / y;
		long r = x % y;
		// q moves one step away from zero when the remainder reaches half of y: 7/2 gives 4, 9/4
		// gives 2. A y of 0 throws ArithmeticException.
		if (Math.abs(r) >= Math.abs(y) - Math.abs(r))
			q += (x < 0) == (y < 0) ? 1 : -1;
		return q;
	}

	/**
	 * Compares subsections of two byte arrays for equality.
	 * 
	 * @param a1 First byte array to compare with a2.
	 * @param a1start the starting offset of a1.
	 * @param a2 Second byte array to compare with a1.
	 * @param a2start the starting offset of a2.
	 * @param nbytes the number of bytes to be compared.
	 * @return Returns true if arrays are equal, equivalent(null == null),
	 * else false.
	 */
	public static boolean equals(byte[] a1, int a1start, byte[] a2, int a2start, int nbytes) {
		if (a1 == null)
			return a2 == null;
		if (a2 == null)
			return false;
		// An offset must index an existing element, so an empty array throws even when nbytes is
		// 0.
		if (a1start < 0 || a1start >= a1.length)
			throw new IndexOutOfBoundsException("offset1");
		if (a2start < 0 || a2start >= a2.length)
			throw new IndexOutOfBoundsException("offset2");
		if (nbytes < 0 || nbytes > a1.length - a1start || nbytes > a2.length - a2start)
			throw new IndexOutOfBoundsException("numBytes");
		
		for (int i = 0; i < nbytes; i++)
			if (a1[a1start + i] != a2[a2start + i])
				return false;
		return true;
	}
	
	
	/**
	 * Compares two byte arrays for equality.
	 * 
	 * @param a1 First byte array to compare with a2.
	 * @param a2 Second byte array to compare with a1.
	 * @return Returns true if arrays are equal, equivalent(null == null), else false.
	 */
	public static boolean equals(byte[] a1, byte[] a2) {
		if (a1 == null)
			return a2 == null;
		if (a2 == null)
			return false;
		int l1 = a1.length;
		if (l1 != a2.length)
			return false;

		for (int i = 0; i < l1; i++)
			if (a1[i] != a2[i])
				return false;
		return true;
	}

	/**
	 * Raises the base of the natural logarithms to a power
	 * @param x the power to raise the constant to
	 * @return e to x
	 */
	public static double exp(double x) {
		return mathUtilities.exp(x);
	}

	/**
	 * Raises the base of the natural logarithms to a power and subtracts one.
	 * @param x the power to raise the constant to
	 * @return e to x - 1
	 */
	public static double expMinusOne(double x) {
		return mathUtilities.expMinusOne(x);
	}
	
	/**
	 * Debugging utility: formats a 32-bit float bit pattern as a decimal string
	 */
	public static String fixedIntToString(int s32) {
		int s = 1;
		
		if (s32 >> 31 != 0) {
			s = -1;
		}

		// Bits 23-30 hold the exponent biased by 127, as in an IEEE 754 single. For example,
		// 0x40400000 (3.0f) has exponent 128, so e = 1. Its mantissa is 0xC00000, giving digits
		// "11.000..." and an integer part of 3.
		int exp = (s32 >> 23) & 0xff;
		int e = exp - 127;
		long m;
		
		if (exp == 0) {
			m = ((s32 & ((1 << 23) - 1)) << 1);
		} else {
			// Normal numbers get the implicit leading 1 as bit 23.
			m = (s32 & ((1 << 23) - 1)) | (1 << 23);
		}
		
		String ret = "";
		int j = 0;
		
		for (int i = 23; i >= 0; i--,j++) {
			ret += String.valueOf(((m >> i) & 1) == 0 ? '0' : '1');
	
			if (j == e) {
				ret += '.';
			}
		}
	
		// Extract the integer component
		int beg = ret.indexOf('.') - 1;
		long ip = 0;
		int factor = 1;
		
		for (int i = beg; i >= 0; i--) {
			if (ret.charAt(i) == '1') {
				ip += factor;
			}
			
			factor *= 2;
		}
	
		// Calculate the fraction component
		beg = ret.indexOf('.');
		beg++;
	
		int fraclen = ret.length() - beg;
		fraclen = Math.min(fraclen, 18);	// protect against overflow
		
		long fp = 0;
		// Fraction bit k adds 10^18 / 2^k, so fp counts units of 10^-18. A first fraction bit of 1
		// adds 500000000000000000.
		long fb = 1000000000000000000L;
		
		j = 0;
	
		for (int i = beg; i < beg + fraclen; i++, j++) {
			fb /= 2;
			if (ret.charAt(i) == '1') {
				fp += fb;
			}
		}
	
		return s < 0 ? "-" + String.valueOf(ip) + "." + String.valueOf(fp + 1000000000000000000L).substring(1) : String.valueOf(ip) + "." + String.valueOf(fp + 1000000000000000000L).substring(1);
	}	

	/**
	 * Converts int n into an array of bytes starting at array position start
	 * @param n integer with a maximum of 4 bytes
	 * @param buffer array receiving bytes
	 * @param start byte position to start writing at 
	 */
	public static void intToBytes(int n, byte[] buffer, int start) {
		// Big-endian, with the lowest byte written last: 0x01020304 puts 1 at buffer[start] and 4
		// at buffer[start+3].
		for (int i = start+3; i >= start; i--) {
			buffer[i] = (byte) n;
			n >>>= 8;  
		}
	}

	/**
	* Returns the natural logarithm.
	* 
	* @param a - A value.
	* @return The natural logarithm of a.
	*/
	public static double log(double a) {
		return mathUtilities.log(a);
	}

	/**
	 * Returns the smallest i with 2^i >= s: 5 gives 3, 8 gives 3, 1 gives 0. Zero and negative
	 * input give 0. The l > 0 test stops the loop once the shift reaches the sign bit.
	 */
	public static int logbceil(long s) {
		if (s == 0) {
			return 0;
		}
		long l = 1;
		int i = 0;
		while (l < s && l > 0) {
			i++;
			l <<= 1;
		}
	
		return i;	
	}

	/**
	 * Converts long n into an array of bytes starting at array position start
	 * @param n long integer with a maximum of 8 bytes
	 * @param buffer array receiving bytes
	 * @param start byte position to start writing at 
	 */
	public static void longToBytes(long n, byte[] buffer, int start) {
		for (int i = start + 7; i >= start; i--) {
			buffer[i] = (byte) (n & 0xff);
			n >>>= 8;  //unsigned shift due to high order signed bit. 
		}
	}

	/**
	 * Packs a 64-bit integer into a four-byte floating point byte array
	 * @param d 64-bit integer
	 * @return four-byte byte array  
	 */
	public static byte[] pack4(long d) {
		// Encode in number sign and magnitude form
		int s = 0;
		// Layout is 1 sign bit, 8 exponent bits biased by 127, and 23 mantissa bits. For example,
		// 5 gives e = 3 and mantissa (10 - 8) * 2^23 / 8 = 0x200000. The stored exponent is then
		// 129, so the bytes are 40 A0 00 00, the float 5.0.
		if (d < 0) {
			s = 1;
		}

		if (s != 0) {
			d = -d;
		}

		// Store the log2 of the input number
		int e = logbceil(d);
		long m = 0;
		
		if (d != 0) {
			m = 1L << e;
			// For 2^(e-1) < d <= 2^e, (2d - 2^e) / 2^e is the fraction after the leading 1 of d /
			// 2^(e-1), in the range 0 to 1.
			m = divround((d * 2 - m) * (1 << 23), m);
	
			// Did the mantissa overflow when rounded?
			if ((m >> 23) != 0) {
				e++;
				m = 0;
			}
			// The value is 2^(e-1) times 1.fraction, so the biased exponent is (e - 1) + 127.
			e += 126;
		} else {
			// Zero packs as all-zero bytes.
			e = 0;	
		}

		return new byte[] { 
			(byte)((s << 7) | (e >> 1)),
			(byte)(((e & 1) << 7) | (m >> 16)),
			(byte)((m >> 8) & 0xff),
			(byte)(m & 0xff) 
		};
	}

	/**
	 * Sets mathematical utilities
	 * @param mathUtilities IMathUtilities
	 */
	public static void setMathUtilities(IMathUtilities mathUtilities) {
		if (mathUtilities != null)
			MathUtil.mathUtilities = mathUtilities;
	}

	/**
	 * Converts short n into an array of bytes starting at array position start
	 * @param n integer with a maximum of 2 bytes
	 * @param buffer array receiving bytes
	 * @param start byte position to start writing at 
	 */
	public static void shortToBytes(short n, byte[] buffer, int start) {
		for (int i = start+1; i >= start; i--) {
			buffer[i] = (byte) n;
			n >>>= 8;  
		}
	}

	/**
	 * Returns the hyperbolic sine of a double value. The hyperbolic sine of x
	 * is defined to be (e^(x)-e^(-x))/2 where e is Euler's number.
	 * 
	 * @param arg
	 *            the argument to take the hyperbolic sine of
	 * @return the hyperbolic sine of the argument
	 */
	public static double sinh(double arg) {
		return mathUtilities.sinh(arg);
	}

	/**
	 * For encoding small numbers into a byte array
	 * 
	 * @param s36 number to pack
	 * @return arbitrary length byte array
	 * @throws NBException if the number is negative
	 */
	public static byte[] uintPack(long s36) throws NBException {
		if (s36 < 0) {
			throw new NBException(98, "com.nim.util.IntPack being asked to pack a negative: " + s36);
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			for (;;) {
				// Seven bits per byte, lowest group first: 300 packs as 0x2C, 0x82. Zero packs as
				// the single byte 0x80.
				long b = s36 & 127;
				s36 >>= 7;
				if (s36 > 0) {
					baos.write((byte) b);
				} else {
					// high bit marks the last byte
					baos.write((byte) b | 128);
					break;
				}
			}
			return baos.toByteArray();
		}
	}

	/**
	 * Reads an unsigned integer packed 7 bits per byte, lowest group first;
	 * a byte with the high bit set ends the number.
	 * 
	 * @param in input stream
	 * @return the unpacked value
	 * @throws IOException
	 */
	public static long uintUnpack(InputStream in) throws IOException {
		return uintUnpack(in, null);
	}

	/**
	 * Reads an unsigned integer packed 7 bits per byte, lowest group first;
	 * a byte with the high bit set ends the number.
	 * 
	 * @param in input stream
	 * @param nread if not null, element 0 is incremented for each read attempt
	 * @return the unpacked value
	 * @throws IOException
	 */
	public static long uintUnpack(InputStream in, int[] nread) throws IOException {
		// 0x2C 0x82 unpack to 44 + (2 << 7) = 300.
		long n = 0;
		int i = 0;
		for (;;) {
			int b = in.read();				
			if (nread != null)
				nread[0]++;
			// A stream that ends early returns the bits read so far; nread still counts the failed
			// read.
			if (b == -1)
				break;	// End reached before filling queue
			n |= ((long) (b & 0x7f)) << 7 * i;
			i++;
			if ((b & 0x80) != 0)
				break;
		}
		return n;
	}
	
	/**
	 * Unpacks a 64-bit integer from a four-byte floating point byte array
	 * @param ba four byte array
	 * @return 64-bit integer  
	 */
	public static long unpack4(byte[] ba) {
		long d = 0;
		int s = (ba[0] >> 7) & 1;
		long e = ((ba[0] & 127) << 1) | (long) ((ba[1] >> 7) & 1);
		long m = ((ba[1] & 127) << 16) | ((long) (ba[2] & 0xff) << 8) | (long) (ba[3] & 0xff);

		// Exponents below 127 mean magnitudes under 1, which unpack as 0.
		if (e < 127) {
			d = 0;
		} else {
			long icv = 1L << (e - 127);
			// Bits below the integer part are truncated. For example, 40 A0 00 00 gives icv 4 and
			// offset 4 * 0x200000 / 2^23 = 1, so the result is 5.
			long offset = (m * icv) / (1 << 23);
			d = (icv + offset);

			if (s != 0) {
				d = -d;
			}
		}

		return d;
	}

}

/*
 * Reads unsigned values of 1 to 32 bits from a byte array, most significant bit first, with
 * bytePos as the current byte and bitPos as how many of its bits, 0 to 7, are already used.
 */
package bits;

public final class BitReader
{
	private final byte[] data;
	private int bytePos;
	private int bitPos;


	public BitReader(byte[] data)
	{
		this.data = data;
	}


	public int bitsRemaining()
	{
		return ( (this.data.length - this.bytePos) * 8) - this.bitPos;
	}


	public int getBitPos()
	{
		return this.bitPos;
	}


	public int getBytePos()
	{
		return this.bytePos;
	}


	public int readBits(int bitsToRead)
	{
		if ( (bitsToRead < 1) || (bitsToRead > 32) || (bitsToRead > bitsRemaining()))
			throw new IllegalArgumentException(String.valueOf(bitsToRead));
		int value = 0;
		// finish the partially read current byte first
		if (this.bitPos > 0)
		{
			int bitsLeftInByte = 8 - this.bitPos;
			int firstByteBits = bitsLeftInByte;
			if (bitsToRead < firstByteBits)
				firstByteBits = bitsToRead;
			// Takes the bits right after those already read: with bitPos 3 and 10 bits wanted,
			// this reads the low 5 bits, then 5 more come from the top of the next byte, leaving
			// bitPos at 5.
			int shift = bitsLeftInByte - firstByteBits;
			int mask = (0xFF >> (8 - firstByteBits)) << shift;
			value = (this.data[this.bytePos] & mask) >> shift;
			bitsToRead -= firstByteBits;
			this.bitPos += firstByteBits;
			if (this.bitPos == 8)
			{
				this.bitPos = 0;
				this.bytePos++;
			}
		}

	   	while (bitsToRead >= 8)
		{
			value = value << 8 | (this.data[this.bytePos] & 0xFF);
			this.bytePos++;
			bitsToRead -= 8;
		}

	   	if (bitsToRead > 0)
	  		{
	  		int shift = 8 - bitsToRead;
	  		int mask = (0xFF >> shift) << shift;
	   		int remainingValue = (this.data[this.bytePos] & mask) >> shift;
	  		value = value << bitsToRead | remainingValue;
	  		this.bitPos += bitsToRead;
	  		}

		return value;
	}
}

/*
 * Stores a fixed number of bits packed into an int array, with bit i held in word i / 32 at
 * position i & 31, counting from the least significant bit. Single bits are set and tested
 * directly, while nextSetBit, nextClearBit and isRange work on whole words with masks rather than
 * bit by bit. reverse rebuilds the array so that bit i moves to size - 1 - i. equals and hashCode
 * both cover the size and every word, so bits beyond size also count in comparisons.
 */
package bits;

import java.util.Arrays;

public final class BitArray implements Cloneable
{
	private int size;
	private int[] bits;


	public BitArray()
	{
		this.size = 0;
		// Holds one word even for size zero, where newBits(0) would give an empty array.
		this.bits = new int[1];
	}


	public BitArray(int size)
	{
		this.size = size;
		this.bits = newBits(this.size);
	}


	BitArray(int[] bits, int size)
	{
		// Keeps the given array itself, so clone passes in a copy to avoid two instances sharing
		// words.
		this.bits = bits;
		this.size = size;
	}


	private static int[] newBits(int size)
	{
		// Rounds up to whole words: size 33 gives (33 + 31) / 32 = 2 words, and size 32 gives 1.
		return new int[ (size + 31) / 32];
	}


	public void clear()
	{
		int max = this.bits.length;
		for (int i = 0; i < max; i++)
			this.bits[i] = 0;
	}


	@Override
	public BitArray clone()
	{
		return new BitArray((int[]) this.bits.clone(), this.size);
	}


	public boolean get(int i)
	{
		return (this.bits[i / 32] & (1 << (i & 0x1F))) != 0;
	}


	public int[] getBits()
	{
		return this.bits;
	}


	public int nextSetBit(int i)
	{
		if (i >= this.size)
			return this.size;
		int x = i / 32;
		int j = this.bits[x];
		// Clears the bits below i in its word: for i = 5, (1 << 5) - 1 is 0x1F, and its complement
		// keeps bits 5 to 31.
		j &= ~ ( (1 << (i & 0x1F)) - 1);
		while (j == 0)
		{
			x++;
			if (x == this.bits.length)
				return this.size;
			j = this.bits[x];
		}
		i = x * 32 + Integer.numberOfTrailingZeros(j);
		// Reaching the end of the array and finding a set bit past size both report size.
		return (i > this.size ? this.size : i);
	}


	@Override
	public boolean equals(Object o)
	{
		if (! (o instanceof BitArray))
			return false;
		BitArray bitArray = (BitArray) o;
		return (this.size == bitArray.size) && Arrays.equals(this.bits, bitArray.bits);
	}


	public int nextClearBit(int i)
	{
		if (i >= this.size)
			return this.size;
		int x = i / 32;
		int j = ~this.bits[x];
		j &= ~ ( (1 << (i & 0x1F)) - 1);
		while (j == 0)
		{
			x++;
			if (x == this.bits.length)
				return this.size;
			j = ~this.bits[x];
		}
		i = x * 32 + Integer.numberOfTrailingZeros(j);
		return (i > this.size ? this.size : i);
	}


	public int getSize()
	{
		return this.size;
	}


	public boolean isRange(int start, int end, boolean value)
	{
		if (end < start)
			throw new IllegalArgumentException();
		if (end == start)
			return true;
		// end is exclusive, and making it inclusive gives each word's last bit: start 3 and end 40
		// check bits 3 to 31 of word 0 and bits 0 to 7 of word 1.
		end--;
		int firstInt = start / 32;
		int lastInt = end / 32;
		for (int i = firstInt; i <= lastInt; i++)
		{
			int firstBit = i > firstInt ? 0 : start & 0x1F;
			int lastBit = i < lastInt ? 31 : end & 0x1F;
			int mask;
			if ( (firstBit == 0) && (lastBit == 31))
			{
				mask = -1;
			}
			else
			{
				mask = 0;
				for (int j = firstBit; j <= lastBit; j++)
				{
					mask |= 1 << j;
				}
			}
			if ( (this.bits[i] & mask) != (value ? mask : 0))
				return false;
		}
		return true;
	}


	@Override
	public int hashCode()
	{
		return 31 * this.size + Arrays.hashCode(this.bits);
	}


	public void reverse()
	{
		int[] newBits = new int[this.bits.length];
		int len = (this.size - 1) / 32;
		for (int i = 0; i <= len; i++)
		{
			long x = this.bits[i];
			x = ( (x >> 1) & 0x55555555L) | ( (x & 0x55555555L) << 1);
			x = ( (x >> 2) & 0x33333333L) | ( (x & 0x33333333L) << 2);
			x = ( (x >> 4) & 0x0f0f0f0fL) | ( (x & 0x0f0f0f0fL) << 4);
			x = ( (x >> 8) & 0x00ff00ffL) | ( (x & 0x00ff00ffL) << 8);
			x = ( (x >> 16) & 0x0000ffffL) | ( (x & 0x0000ffffL) << 16);
			newBits[len - i] = (int) x;
		}
		// when the size is not a multiple of 32, shift the reversed words down by the padding
		if (this.size != (len + 1) * 32)
		{
			int mask = 1;
			int firstInt = newBits[0];
			int hff = (len + 1) * 32 - this.size;
		   for (int i = 0; i < (31 - hff); i++)
			{
				mask = (mask << 1) | 1;
			}
			// The mask keeps only the low 32 - hff bits, undoing the sign extension of >>; for
			// size 40, hff is 24 and the mask is 0xFF.
			int hNew = (firstInt >> hff) & mask;
			for (int i = 1; i < len + 1; i++)
			{
			    int n = newBits[i];
			    newBits[i - 1] = hNew | (n << (32 - hff));
			    hNew = (n >> hff) & mask;
			 }
			 newBits[len] = hNew;
		}
		this.bits = newBits;
	}


	public void set(int i)
	{
		this.bits[i / 32] |= 1 << (i & 0x1F);
	}


	public void setWord(int i, int word)
	{
		this.bits[i / 32] = word;
	}


	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder(this.size);
		for (int i = 0; i < this.size; i++)
		{
			if ( (i & 0x7) == 0)
			{
				b.append(' ');
			}
			b.append(get(i) ? 'X' : '.');
		}
		return b.toString();
	}
}

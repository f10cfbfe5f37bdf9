/*
 * Wraps an int of flag bits, testing whether every bit of a mask is set and switching given bits
 * on or off.
 */
package app.settings2;

public class Bitmask {
	
	public int bits;
	
	public Bitmask(int bits) {
		this.bits=bits;
	} 
	
	public int getBits() {
		return bits;
	}
	
	public boolean hasBits(int bitmask) {
		return (this.bits & bitmask)==bitmask;
	}
	
	public void updateFlag(int flagToUpdate,boolean on) {
		this.bits=on ? this.bits | flagToUpdate : this.bits & ~flagToUpdate;
	}
	
	public void setBits(int bits) {
		this.bits=bits;
	}
}

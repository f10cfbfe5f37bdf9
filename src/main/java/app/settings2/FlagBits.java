/*
 * Gives named getters and setters for single bits of the inherited int, one for each power of two
 * from 1 to 128. Each method passes its bit to the mask test or mask update of the base class.
 * Getters and setters share the one bits field, so a setter changes what later getters report and
 * leaves all other bits as they were.
 */
package app.settings2;

public class FlagBits extends Bitmask{ 
	public FlagBits(int bits) {
		super(bits);
	} 
	 
	//0000000000000000000000000000000000000000000000000000000000000100
	public boolean isFlag4() { 
		// Example: with bits 6 (binary 110), hasBits(4) yields true, while isFlag1 would yield
		// false.
		return hasBits(4);
	}
	
	
	//0000000000000000000000000000000000000000000000000000000000100000
	public boolean isFlag32() { 
		return hasBits(32);
	}
	
	
  //0000000000000000000000000000000000000000000000000000000001000000
	public boolean isFlag64() { 
		return hasBits(64);
	}	
	
	//0000000000000000000000000000000000000000000000000000000000000010
	public boolean isFlag2() { 
		return hasBits(2);
	}	
	
	//0000000000000000000000000000000000000000000000000000000000000001
	public boolean isFlag1() { 
		return hasBits(1);
	}
	
	
	//0000000000000000000000000000000000000000000000000000000000010000
	public boolean isFlag16() { 
		return hasBits(16);
	}
	
	
	//0000000000000000000000000000000000000000000000000000000010000000
	public boolean isFlag128() { 
		return hasBits(128);
	}	
	
	
	  //0000000000000000000000000000000000000000000000000000000000001000
	public boolean isFlag8() { 
		return hasBits(8);
	}	
	
	
	//0000000000000000000000000000000000000000000000000000000000000100 
	public void setFlag4(boolean on) {
		// Example: with bits 6, setFlag4(false) ANDs with ~4 and leaves 2, and setFlag4(true) ORs
		// the bit back in to give 6 again.
		updateFlag(4,on);
	}
	
	 
	 //0000000000000000000000000000000000000000000000000000000000100000
	public void setFlag32(boolean on) {
		updateFlag(32,on);
	}
	
	
  //0000000000000000000000000000000000000000000000000000000001000000
	public void setFlag64(boolean on) {
		updateFlag(64,on);
	}	
	
	//0000000000000000000000000000000000000000000000000000000000000010
	public void setFlag2(boolean on) {
		updateFlag(2,on);
	}	
	
	 
	/**
	 * Sets or clears the lowest bit, value 1, leaving the higher flags untouched.
	 */
	public void setFlag1(boolean on) {
		updateFlag(1,on);
	}
	
	 //0000000000000000000000000000000000000000000000000000000000010000
	public void setFlag16(boolean on) {
		updateFlag(16,on);
	}
	
	
	//0000000000000000000000000000000000000000000000000000000010000000
	public void setFlag128(boolean on) {
		updateFlag(128,on);
	}	
	
	
	  //0000000000000000000000000000000000000000000000000000000000001000
	public void setFlag8(boolean on) {
		updateFlag(8,on);
	} 
}

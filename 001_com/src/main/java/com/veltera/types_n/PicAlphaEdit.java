/*
 * Stores alphanumeric-edited values by walking the expanded picture one position per byte. Data
 * positions X, A and 9 (plus G and N when copying from another Memory) take the next source byte,
 * while B, / and 0 insert a space, slash or zero without consuming source. Both set variants first
 * blank the whole field, so unfilled positions stay spaces except 9 positions, which get 0.
 * Clearing editEnabled makes every position behave like A, giving a plain left-justified copy;
 * internalSet does this for the length of one move when PictureAnalyzer.storeValueWithoutEdit is
 * set.
 */
package com.veltera.types_n;

import com.veltera.rts.IPicAlphaEdit;
import com.veltera.rts.Memory;
import com.veltera.types.PictureAnalyzer;

public final class PicAlphaEdit extends PicX implements IPicAlphaEdit, EncBytes {

	private static final long serialVersionUID = 123L;

	/**
	 * One-byte source used by setZero.
	 */
	private static final byte[] zeros = { C_0 };
	
	/**
	 * Picture with its repeat counts expanded, indexed in step with the field's bytes from
	 * curOffset, so it needs at least end - curOffset characters.
	 */
	private char[] picture;
	protected int len;
	/**
	 * Exclusive end position of the field's bytes; updateEnd refreshes it.
	 */
	protected int end;

	private boolean editEnabled = true;
	
	//subordinate
	public PicAlphaEdit(Memory memory, int offset, int length,
			int[] dimensions,int[] dimensionsSize, String name, String pic,
			boolean isDecPointComma) {
		super(memory, offset, length, dimensions, dimensionsSize, name, 
			  isDecPointComma, false);
		this.picture = PictureAnalyzer.expandParenthesis(pic).toCharArray();
		this.len = getLen();
		end = getEnd();
	}

	//subordinate
	public PicAlphaEdit(CobolVar cv, int offset, int length,
			int[] dimensions,int[] dimensionsSize, String name, String pic,
			boolean isDecPointComma) {
		super(cv, offset, length, dimensions, dimensionsSize, name, 
			  isDecPointComma, false);
		this.picture = PictureAnalyzer.expandParenthesis(pic).toCharArray();
		this.len = getLen();
		end = getEnd();
	}
	
	public boolean set(String value) {
		// The text is encoded with the platform default charset before editing.
		return set(value.getBytes());
	}
	
	public boolean set(byte[] val) {
		return set(val, 0, val.length, true);
	}
	
	/**
	 * Once the source runs out, X and A positions stay blank and 9 positions get 0, and picture
	 * characters not listed in the switch also stay blank; picture "99/99" with source "12" gives
	 * "12/00".
	 */
	public boolean set(byte[] val, int off, int totLen, boolean padding) {
		int total = 0;
		int index = 0;
		Memory mem = getMemory();
		for (int i = curOffset; i < end; i++) {
			mem.put(i, C_SPACE);
		}
		int pictureIndex = 0;
		for (int i = curOffset; i < end; i++, pictureIndex++) {
			switch (editEnabled ? picture[pictureIndex] : 'A') {
			case 'X':
			case 'A':
				if (index < totLen) {
					mem.put(i, val[off+index++]);
				}
				break;
			case '9':
				if (index < totLen) {
					mem.put(i, val[off+index++]);
				} else {
					mem.put(i, C_0);
				}
				break;
			case 'B':
				mem.put( i, C_SPACE);
				break;
			case '/':
				mem.put(i, C_SLASH);
				break;
			case '0':
				mem.put(i, C_0);
				break;
			}
		}

		return total != 0 && index < totLen;
	}
	
	public void setAllZero() {
		setAll(C_0);
	}

	public void setLowValues() {
		setAll((byte)0x0);
	}

	public void setHighValues() {
		setAll((byte)0xFF);
	}
	
	/**
	 * Data positions, including picture characters not otherwise listed, get value, while B, / and
	 * 0 keep their insertion characters; high values on "XX/X" fill every byte with 0xFF except
	 * the slash.
	 */
	private void setAll(byte value) {
		Memory mem = getMemory();
		int pictureIndex = 0;
		for (int i = curOffset; i < end; i++, pictureIndex++) {
			switch (editEnabled ? picture[pictureIndex] : 'A') {
			case 'X':
			case 'A':
				mem.put(i, value);
				break;
			case '9':
				mem.put(i, value);
				break;
			case 'B':
				mem.put( i, C_SPACE);
				break;
			case '/':
				mem.put(i, C_SLASH);
				break;
			case '0':
				mem.put(i, C_0);
				break;
			default:
				mem.put(i, value);
				break;
			}
		}
		
	}


	/**
	 * Only the first data position receives the 0 from zeros; later 9 positions become 0 and later
	 * X or A positions stay blank, so "XX9" becomes "0 0".
	 */
	public void setZero() {
		set(zeros, 0, 1, true);
	}

	public void setSpace() {
		setAll(C_SPACE);
	}

	/**
	 * Editing is switched off around the move and switched back on afterwards.
	 */
	void internalSet(CobolVar cv) {
		if (PictureAnalyzer.storeValueWithoutEdit) {
			editEnabled = false;
			cv.moveTo(this);
			editEnabled = true;
		} else {
			cv.moveTo(this);
		}
	}

	/**
	 * Same editing as the byte-array version, but reads from another Memory and also treats G and
	 * N as data positions.
	 */
	public boolean set(Memory origMem, int off, int totLen, boolean padding) {
		int total = 0;
		int index = 0;
		Memory mem = getMemory();
		for (int i = curOffset; i < end; i++) {
			mem.put(i, C_SPACE);
		}
		int pictureIndex = 0;
		for (int i = curOffset; i < end; i++, pictureIndex++) {
			switch (editEnabled ? picture[pictureIndex] : 'A') {
			case 'X':
			case 'A':
			case 'G':
			case 'N':
				if (index < totLen) {
					mem.put(i, origMem.get(off+index++));
				}
				break;
			case '9':
				if (index < totLen) {
					mem.put(i, origMem.get(off+index++));
				} else {
					mem.put(i, C_0);
				}
				break;
			case 'B':
				mem.put( i, C_SPACE);
				break;
			case '/':
				mem.put(i, C_SLASH);
				break;
			case '0':
				mem.put(i, C_0);
				break;
			}
		}

		return total != 0 && index < totLen;
	}
	
	public void defaultInitialize() {
		setSpace();
	}
	
	protected int getCategory() {
		return ALPHANUMERIC_EDITED;
	}

	protected void updateEnd() {
		end = getEnd();
	}

	public String getPicture() {
		return new String(picture);
	}

	public void enableEdit() {
		editEnabled = true;
	}

	public void disableEdit() {
		editEnabled = false;
	}
	
}

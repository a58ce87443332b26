package com.veltera.types;

import com.veltera.rts.IPicAlphaEdit;

public final class PicAlphaEdit extends PicX implements IPicAlphaEdit, EncBytes {

	private static final long serialVersionUID = 123L;

	/**
	 * A one-byte source holding the zero character, used by setZero.
	 */
	private static final byte [] zeros = { C_0 };

	private char []picture; // the editing picture

	protected int len;
	protected int end;

	private boolean editEnabled = true;

	public PicAlphaEdit(byte [] memory, int offset, int length, int[] occurs, int[] factor,
						String name, String pic, boolean decPointComma)
	/*============================================================================*
	 * memory        : the memory assigned to the var
	 * offset        : the memory offset
	 * length        : the var length
	 * occurs        : number of array dimensions and appropriate dimension size
	 * factor        : length of elementary attribute
	 * name          : the optional name of this var
	 * pic           : the picture string, parentheses are expanded here
	 * decPointComma : true when decimal point is comma
	 *============================================================================*/
		   {
		super(memory, offset, length, occurs, factor, name, decPointComma, false);

		// Picture symbols are stored expanded, one character per byte, e.g. "X(3)B" becomes
		// "XXXB", so each index matches one memory byte.
		this.picture = PictureAnalyzer.expandParenthesis(pic).toCharArray();
		this.len = getLen();
		this.end = getEnd();
	}

	public PicAlphaEdit(CobolVar var, int offset, int length, int[] occurs, int[] factor,
						String name, String pic, boolean decPointComma)
	/*============================================================================*
	 * var           : the variable whose memory is assigned to the var
	 * offset        : the memory offset
	 * length        : the var length
	 * occurs        : number of array dimensions and appropriate dimension size
	 * factor        : the factor
	 * name          : the optional name of this var
	 * pic           : the picture string, parentheses are expanded here
	 * decPointComma : true when decimal point is comma
	 *============================================================================*/
	{
		super(var, offset, length, occurs, factor, name, decPointComma, false);

		this.picture = PictureAnalyzer.expandParenthesis(pic).toCharArray();
		this.len = getLen();
		this.end = getEnd();
	}

	public boolean set(String str) {
		return set(str.getBytes());
	}

	public boolean set(byte[] b) {
		return set(b, 0, b.length, true);
	}

	public void setAllZero() {
		setAll(C_0);
	}

	public void setLowValues() {
		setAll((byte) 0);
	}

	public void setHighValues() {
		setAll((byte) 0xFF);
	}


/*
 ============================================================================
 * Fill all positions with <sc>, keeping the editing insertion characters.
 *============================================================================*
 */
	private void setAll(byte sc)
		    {
		byte[] mem = getMemory();
		int o = curOffset;
		int i = 0;
		
		while (o < end) {
			// With editing off every position is treated as 'A', so the constant fills the whole
			// field, insertion positions too.
			switch (editEnabled ? picture[i] : 'A') {
			case '0':
				mem[o] = C_0;
				break;
			case 'B':
				mem[o] = C_SPACE;
				break;
			case '/':
				mem[o] = C_SLASH;
				break;
			default:
				// Data positions get the fill byte; '0', 'B' and '/' keep their insertion
				// characters.
				mem[o] = sc;
				break;
			}
			o++;
			i++;
		}
	}

	public void setZero() {
		set(zeros, 0, 1, true);
	}

	public void setSpace() {
		setAll(C_SPACE);
	}

	void internalSet(CobolVar v) {
		// When storeValueWithoutEdit is set, editing is turned off for this one move and turned
		// back on afterwards.
		if (PictureAnalyzer.storeValueWithoutEdit) {
			editEnabled = false;
			v.moveTo(this);
			editEnabled = true;
		} else {
			v.moveTo(this);
		}
	}
	
	
/*
 ============================================================================
 * Move dim bytes of b, starting at offs, to the memory address of this.
 *============================================================================*
 */
	public boolean set(byte[] b, int offs, int dim, boolean directSource)
		    {

		byte[] target = getMemory();
		boolean ret = false;

		int o = curOffset;

		while (o < end) {
			// Clears the field first, so data positions the source does not reach stay spaces.
			target[o++] = C_SPACE;
		}

		// number of source bytes already copied
		int n = 0;
		for (o = curOffset; o < end; o++) {
			switch (editEnabled ? picture[o-curOffset] : 'A') {
			case 'A':
			case 'X':
				if (n < dim) {
					// Source bytes go into data positions in order; once the source runs out,
					// 'A'/'X' positions keep their space, while '9' positions get '0'.
					target[o] = b[offs + n++];
				}
				break;
			case '0':
				target[o] = C_0;
				break;
			case '9':
				if (n < dim) {
					target[o] = b[offs + n++];
				} else {
					target[o] = C_0;
				}
				break;
			case 'B':
				target[o] = C_SPACE;
				break;
			case '/':
				target[o] = C_SLASH;
				break;
			// Other picture characters leave the space written by the first loop.
			default:
				break;
			}
		}

		// ret is never set to true here, so this always returns false.
		return ret && n < dim;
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

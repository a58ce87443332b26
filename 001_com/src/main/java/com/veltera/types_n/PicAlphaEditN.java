package com.veltera.types_n;

import com.veltera.rts.IPicAlphaEdit;
import com.veltera.rts.Memory;
import com.veltera.types.PictureAnalyzer;

/**
 * National alphanumeric edited item: PicAlphaEdit's editing on two-byte characters.
 */
public class PicAlphaEditN extends PicN implements IPicAlphaEdit {
	private static final long serialVersionUID = 123L;

	private final char[] picture;
	private boolean editEnabled = true;

	public PicAlphaEditN(Memory mem, int offset, int len, int[] dimensionsSize, int[] dimensions,
			String name, String pic, boolean decPointComma) {
		super(mem, offset, len, dimensionsSize, dimensions, name, decPointComma, false);
		picture = PictureAnalyzer.expandParenthesis(pic).toCharArray();
	}

	public PicAlphaEditN(CobolVar parent, int offset, int len, int[] dimensionsSize, int[] dimensions,
			String name, String pic, boolean decPointComma) {
		super(parent, offset, len, dimensionsSize, dimensions, name, decPointComma, false);
		picture = PictureAnalyzer.expandParenthesis(pic).toCharArray();
	}

	/**
	 * The characters of val go into the data positions in order; 'B', '0' and '/' positions
	 * get their insertion character, data positions left over stay spaces ('9' ones zeros).
	 */
	public boolean set(byte[] val, int srcBegin, int byteCount, boolean fill) {
		if (isFinal)
			return true;
		char[] src = byteToChar(new MemoryFast(val), srcBegin, byteCount);
		char[] out = new char[getLength()];
		for (int i = 0, n = 0; i < out.length; i++) {
			char p = editEnabled && i < picture.length ? picture[i] : 'X';
			switch (p) {
			case 'B':
				out[i] = ' ';
				break;
			case '0':
			case '/':
				out[i] = p;
				break;
			default:
				out[i] = n < src.length ? src[n++] : p == '9' ? '0' : ' ';
			}
		}
		byte[] b = charToByte(out, new byte[out.length * 2], 0, out.length * 2);
		getMemory().set(curOffset, b, 0, Math.min(b.length, getLen()));
		return false;
	}

	protected int getCategory() {
		return ALPHANUMERIC_EDITED;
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

/*
 * Captures a numeric or PicX variable as a Serializable value and rebuilds an equivalent variable
 * with toCobolVar; the numeric flag decides which of the stored fields matter.
 */
package com.veltera.gui;

import com.veltera.types.CobolNum;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

import java.io.Serializable;

public class JavaBeanParam implements Serializable {

	private static final long serialVersionUID = 1L;
	private final CobolNum num;
	private final int intLen;
	private final int decLen;
	private final boolean decimalPointComma;
	private final byte[] bytes;
	private final boolean numeric;

	public JavaBeanParam(NumericVar var) {
		this(var.num(), var.intLength(), var.scale(), 
				var.isDecimalPointComma(), null, true);
	}
	
	public JavaBeanParam(PicX x) {
		this(null, 0, 0, false, x.getBytes(), false);
	}
	
	/**
	 * Both public constructors go through here: the numeric one leaves bytes null, and the PicX
	 * one leaves num null with zero lengths.
	 */
	private JavaBeanParam(CobolNum num, int intLen, int decLen,
			boolean decimalPointComma, byte[] bytes, boolean isNumeric) {
		this.num = num;
		this.intLen = intLen;
		this.decLen = decLen;
		this.decimalPointComma = decimalPointComma;
		this.bytes = bytes;
		this.numeric = isNumeric;
	}
	
	/**
	 * The PicX branch builds a new PicX over the stored bytes.
	 */
	public CobolVar toCobolVar() {
		return numeric
				? NumericVar.literal(num, intLen, decLen, decimalPointComma)
				: new PicX(bytes);
	}
}

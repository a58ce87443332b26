/*
 * Single shared, stateless builder that forwards each request for an alphanumeric or national
 * string literal, hex or repeating ALL form, named resource or figurative constant to the runtime
 * factory.
 */
package com.veltera.java.generator_n;

import com.veltera.rts_n.Factory;
import com.veltera.types_n.LiteralAll;
import com.veltera.types_n.LiteralAllN;
import com.veltera.types_n.PicN;
import com.veltera.types_n.PicX;

public class StrConst {
	private final static StrConst inst = new StrConst();

	private StrConst () {
	}

	public final static StrConst getInstance () {
		return inst;
	}

	public PicX get(String val) {
		return Factory.getStrLiteral(val);
	}

	public PicX getHex(String val) {
		return Factory.getStrLiteralH(val);
	}

	public LiteralAll getAll(String val) {
		return Factory.getAllLiteral(val);
	}

	public LiteralAll getAllHex(String val) {
		return Factory.getAllLiteralH(val);
	}

	public PicN getNat(String val) {
		return Factory.getStrLiteralN(val);
	}

	public PicN getNatHex(String val) {
		return Factory.getStrLiteralNH(val);
	}

	public LiteralAllN getAllNat(String val) {
		return Factory.getAllLiteralN(val);
	}

	public LiteralAllN getAllNatHex(String val) {
		return Factory.getAllLiteralNH(val);
	}

	/**
	 * getRes returns the alphanumeric form of a resource, getResNat the national one.
	 */
	public PicX getRes(String name) {
		return Factory.getResourceX(name);
	}

	public PicN getResNat(String name) {
		return Factory.getResource(name);
	}

	/**
	 * A new one-element array holds zero, so the repeated pattern is a single zero byte;
	 * HIGH_VALUES below repeats the byte 0xff instead.
	 */
	public LiteralAll LOW_VALUES() {
		return Factory.getAllLiteral(new byte[1]);
	}

	public LiteralAll HIGH_VALUES() {
		return Factory.getAllLiteral(new byte[]{ (byte) 0xff });
	}

	/**
	 * SPACES gives the repeating ALL form, SPACE a single alphanumeric literal.
	 */
	public LiteralAll SPACES() {
		return Factory.getFigurativeAllSpace();
	}

	public PicX SPACE() {
		return Factory.getFigurativeSpace();
	}

	public LiteralAll QUOTES() {
		return Factory.getFigurativeQuote();
	}
}

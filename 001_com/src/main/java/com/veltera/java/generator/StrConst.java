/*
 * One shared instance builds alphanumeric, hexadecimal and national literals, their ALL repeating
 * forms, resources and figurative constants, each call delegating to Factory.
 */
package com.veltera.java.generator;

import com.veltera.rts.Factory;
import com.veltera.types.LiteralAll;
import com.veltera.types.LiteralAllN;
import com.veltera.types.PicN;
import com.veltera.types.PicX;

public class StrConst
{
	private final static StrConst inst = new StrConst();

	private StrConst()
	{
	}

	public final static StrConst getInstance()
	{
		return inst;
	}

	public PicX get(String val)
	{
		return Factory.getStrLiteral(val);
	}

	public PicX getHex(String val)
	{
		return Factory.getStrLiteralH(val);
	}

	public LiteralAll getAll(String val)
	{
		return Factory.getAllLiteral(val);
	}

	public LiteralAll getAllHex(String val)
	{
		return Factory.getAllLiteralH(val);
	}

	public PicN getNat(String val)
	{
		return Factory.getStrLiteralN(val);
	}

	public PicN getNatHex(String val)
	{
		return Factory.getStrLiteralNH(val);
	}

	public LiteralAllN getAllNat(String val)
	{
		return Factory.getAllLiteralN(val);
	}

	public LiteralAllN getAllNatHex(String val)
	{
		return Factory.getAllLiteralNH(val);
	}
	
	/**
	 * Resources are looked up by name through Factory; getRes yields PicX and getResNat yields
	 * PicN.
	 */
	public PicX getRes(String name) 
	{
		return Factory.getResourceX(name);
	}

	public PicN getResNat(String name) 
	{
		return Factory.getResource(name);
	}

	public LiteralAll LOW_VALUES()
	{
		// LOW-VALUES is ALL over a single byte, which new byte[1] leaves zero-filled.
		return Factory.getAllLiteral(new byte[1]);
	}

	public LiteralAll HIGH_VALUES()
	{
		// HIGH-VALUES repeats one byte with every bit set; the cast is needed because 255 lies
		// outside Java's signed byte range.
		return Factory.getAllLiteral(new byte[]{ (byte)255 });
	}

	public LiteralAll SPACES()
	{
		return Factory.getFigurativeAllSpace();
	}
	
	public PicX SPACE()
	{
		return Factory.getFigurativeSpace();
	}
	
	public LiteralAll QUOTES()
	{
		return Factory.getFigurativeQuote();
	}
}

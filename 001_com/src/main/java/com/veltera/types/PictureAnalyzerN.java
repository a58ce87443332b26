package com.veltera.types;

/**
 * Picture of a national numeric edited item (PicNumEditN); positions are characters.
 */
public class PictureAnalyzerN extends PictureAnalyzer {

	public PictureAnalyzerN(String pic, boolean decPointComma, String currencySign, char currencyChar) {
		super(pic, decPointComma, currencySign, currencyChar);
	}
}

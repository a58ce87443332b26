package com.veltera.rts;

/**
 * The advancing kinds of WRITE ... ADVANCING as generated code passes them to writeAdvancing:
 * after or before the record, by lines, to a new page or to a channel. The output classes also
 * take 7 (lines only, no record) and 8 (a new page only).
 */
public interface IOConstants {
	int ADVANCING_AFTER = 1;
	int ADVANCING_BEFORE = 2;
	int ADVANCING_AFTER_PAGE = 3;
	int ADVANCING_BEFORE_PAGE = 4;
	int ADVANCING_AFTER_CHNL = 5;
	int ADVANCING_BEFORE_CHNL = 6;
}

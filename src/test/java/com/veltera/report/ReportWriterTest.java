package com.veltera.report;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.io.DataStream;
import com.veltera.io.PrinterFile;
import com.veltera.rts.ICobolVar;
import com.veltera.types.PicDisplay;
import com.veltera.types.PicX;

/**
 * A report as a compiled program declares and runs it (REPORT SECTION through addGroup and
 * addVar, INITIATE, GENERATE, TERMINATE), written to a print file.
 */
class ReportWriterTest {
	@TempDir
	Path dir;

	/** an item of a line: len bytes from column col (1-based) */
	static PicX alnum(byte[] line, int col, int len) {
		return new PicX(line, col - 1, len, null, null, null, false, false);
	}

	static PicDisplay num(byte[] mem, int off, int len) {
		return new PicDisplay(mem, off, len, 0, false, null, null, null, 0, false, false, false);
	}

	@Test
	void headingsDetailLinesAndTotals() throws Exception {
		Path out = dir.resolve("sales.txt");
		PicX rec = new PicX(new byte[30], false), name = new PicX(new byte[200], false);
		name.set(out.toString());
		PrinterFile file = new PrinterFile("SALES", 30, rec, 30, false);

		// working storage: the item sold and its amount; the report's counters
		PicX wsItem = new PicX(new byte[10], false);
		PicDisplay wsAmount = num(new byte[5], 0, 5);
		PicDisplay lineCounter = num(new byte[3], 0, 3), pageCounter = num(new byte[3], 0, 3);

		// RD SALES PAGE 20 HEADING 1 FIRST DETAIL 3.
		ReportWriter rw = new ReportWriter(30).setPage(20).setHeading(1).setFirstDetail(3);
		// 01 TYPE PH LINE 1. 05 COLUMN 1 VALUE "SALES REPORT".
		byte[] ph = new byte[30];
		java.util.Arrays.fill(ph, (byte) ' ');
		PicX phLine = new PicX(ph, false);
		rw.addGroup(2, 1, 0);
		PicX title = alnum(ph, 1, 12);
		title.set("SALES REPORT");
		rw.addVar(new ReportVariable(5, title).setLine(1, phLine).setColumn(1));
		// 01 DL TYPE DE LINE PLUS 1. 05 COLUMN 1 PIC X(10) SOURCE WS-ITEM. 05 COLUMN 12 PIC 9(5) SOURCE WS-AMOUNT.
		byte[] de = new byte[30];
		java.util.Arrays.fill(de, (byte) ' ');
		PicX deLine = new PicX(de, false);
		ReportGroup dl = rw.addGroup(4, 0, 0);
		rw.addVar(new ReportVariable(5, alnum(de, 1, 10)).setSource(wsItem)
				.setLine(ReportWriter.LINE_PLUS | 1, deLine).setColumn(1));
		rw.addVar(new ReportVariable(5, num(de, 11, 5)).setSource(wsAmount).setColumn(12));
		// 01 TYPE CF FINAL. 05 LINE PLUS 2 COLUMN 1 VALUE "TOTAL". 05 COLUMN 12 PIC 9(5) SUM WS-AMOUNT.
		byte[] cf = new byte[30];
		java.util.Arrays.fill(cf, (byte) ' ');
		PicX cfLine = new PicX(cf, false);
		rw.addGroup(5, 0, 0);
		PicX total = alnum(cf, 1, 5);
		total.set("TOTAL");
		rw.addVar(new ReportVariable(5, total).setLine(ReportWriter.LINE_PLUS | 2, cfLine).setColumn(1));
		rw.addVar(new ReportVariable(5, num(cf, 11, 5)).setSum(new ICobolVar[] { wsAmount }, null).setColumn(12));

		file.open(name, DataStream.OPEN_OUTPUT, 0);
		rw.initiate(file, name, lineCounter, pageCounter);
		String[][] sales = { { "APPLES", "120" }, { "BREAD", "35" }, { "CHEESE", "410" } };
		for (String[] s : sales) {
			wsItem.set(s[0]);
			wsAmount.set(Integer.parseInt(s[1]));
			rw.generate(dl);
		}
		rw.terminate();
		file.close();

		List<String> lines = Files.readAllLines(out);
		assertEquals("SALES REPORT", lines.get(0).trim());
		assertEquals("APPLES     00120", lines.get(2).trim());
		assertEquals("BREAD      00035", lines.get(3).trim());
		assertEquals("CHEESE     00410", lines.get(4).trim());
		assertEquals("TOTAL      00565", lines.get(6).trim(), String.join("\n", lines));
	}
}

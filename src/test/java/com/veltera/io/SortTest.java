package com.veltera.io;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.SortKey;
import com.veltera.rts.SortKeyItem;
import com.veltera.types.PicX;

/**
 * DynamicJavaSort, which IsSort drives (IsSortTest runs IsSort itself), sorting a
 * line sequential file by the keys given into another.
 */
class SortTest {
	@TempDir
	Path dir;

	@Test
	void sortsByAnAlphanumericAndADescendingNumericKey() throws Exception {
		Path in = dir.resolve("in.txt"), out = dir.resolve("out.txt");
		Files.write(in, List.of("b 10x", "a 02y", "b 07z", "a 15w", "a 0sv"));
		PicX rec = new PicX(new byte[5], false), sortRec = new PicX(new byte[5], false);
		PicX inName = new PicX(in.toString()), outName = new PicX(out.toString());
		SortKey key = new SortKey();
		// FIELDS=(1,1,CH,A,3,2,ZD,D): the letter ascending, then the signed number descending ("0s" is -03)
		key.keyArray = new SortKeyItem[] { new SortKeyItem(false, 16, 0, 1, 0, key),
				new SortKeyItem(true, 3, 2, 2, 0, key) };
		DynamicJavaSort sort = new DynamicJavaSort();
		int rc = sort.initSort(dir.resolve("work").toString(), sortRec, key,
				new CobolFile[] { new LineSequentialDFile("IN", 5, rec, 5, false, DataStream.ACCESS_SEQUENTIAL) },
				new ICobolVar[] { inName },
				new CobolFile[] { new LineSequentialDFile("OUT", 5, rec, 5, false, DataStream.ACCESS_SEQUENTIAL) },
				new ICobolVar[] { outName });
		assertEquals(1, rc);
		assertEquals(List.of("a 15w", "a 02y", "a 0sv", "b 10x", "b 07z"), Files.readAllLines(out));
	}
}

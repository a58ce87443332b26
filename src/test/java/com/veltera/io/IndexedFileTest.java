package com.veltera.io;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.rts.ICobolVar;
import com.veltera.types.PicX;

/** An indexed file with a primary and an alternate key, through the runtime's file classes. */
class IndexedFileTest {
	@TempDir
	Path dir;

	// 01 CUST-REC. 05 CUST-ID PIC X(5). 05 CUST-CITY PIC X(5). 05 CUST-NAME PIC X(10).
	final byte[] mem = new byte[20];
	final ICobolVar rec = new PicX(mem, 0, 20, null, null, "CUST-REC", false, false),
			id = new PicX(mem, 0, 5, null, null, "CUST-ID", false, false),
			city = new PicX(mem, 5, 5, null, null, "CUST-CITY", false, false),
			name = new PicX(new byte[200], false);

	IndexFile file() {
		IndexFile f = new IndexFile("CUSTOMERS", 20, rec, 20, false, DataStream.ACCESS_DYNAMIC);
		f.key(new ICobolVar[] { id }, false).key(new ICobolVar[] { city }, true);
		return f;
	}

	void write(IndexFile f, String r) {
		rec.set(r);
		f.write(false, 20);
	}


	@Test
	void writeReadStartRewriteDeleteWithStatuses() {
		name.set(dir.resolve("customers").toString());
		IndexFile f = file();
		f.open(name, DataStream.OPEN_OUTPUT, 0);
		write(f, "00003ROMA three");
		write(f, "00001MILANone");
		write(f, "00002ROMA two");
		f.close();

		f.open(name, DataStream.OPEN_IO, 0);
		id.set("00002");
		f.readKey(new ICobolVar[] { id }, false, null);
		assertEquals("00002ROMA two       ", rec.toString());

		// START on the alternate key >= ROMA, then READ NEXT in key order (duplicates as written)
		city.set("ROMA");
		f.start(new ICobolVar[] { city }, 7, 0);
		f.readNext(false, (ICobolVar) null);
		assertEquals("00003", id.toString());
		f.readNext(false, (ICobolVar) null);
		assertEquals("00002", id.toString());

		rec.set("00001PARISone-new");
		f.rewrite(false, 20);
		id.set("00001");
		f.readKey(new ICobolVar[] { id }, false, null);
		assertEquals("00001PARISone-new   ", rec.toString());

		id.set("00003");
		f.delete();
		id.set("00003");
		assertThrows(InvalidKeyException.class, () -> f.readKey(new ICobolVar[] { id }, false, null));
		assertEquals("23", f.getFileStatus());

		rec.set("00002XXXXXdup");
		assertThrows(InvalidKeyException.class, () -> f.write(false, 20));
		assertEquals("22", f.getFileStatus());

		// READ NEXT on the primary key past the end
		id.set("00002");
		f.start(new ICobolVar[] { id }, 7, 0);
		f.readNext(false, (ICobolVar) null);
		assertThrows(AtEndException.class, () -> f.readNext(false, (ICobolVar) null));
		assertEquals("10", f.getFileStatus());
		f.close();
		assertEquals("00", f.getFileStatus());
	}
}

package IT.gallaza.isam;

/**
 * The index file, version 1: the layout of version 2 with record numbers and node addresses four
 * bytes wide.
 */
class TreeManager32 extends TreeManager64 {

	TreeManager32(OSFile file, boolean gen) {
		super(file, gen, 4);
		version = 1;
	}
}

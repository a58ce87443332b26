package IT.gallaza.isam;

/** Open modes, read modes and error numbers of IS-AM (the values com.veltera.intf.DIsam uses too). */
public interface IsamConst {
	int ISINPUT = 0x0000;
	int ISOUTPUT = 0x0001;
	int ISINOUT = 0x0002;
	int ISLOCK = 0x0100;
	int ISAUTOLOCK = 0x0200;
	int ISMANULOCK = 0x0400;
	int ISEXCLLOCK = 0x0800;
	int ISWAIT = 0x1000;
	/** read: fail when another holds the record locked, but take no lock */
	int ISTESTLOCK = 0x2000;

	int ISFIRST = 0;
	int ISLAST = 1;
	int ISNEXT = 2;
	int ISPREV = 3;
	int ISCURR = 4;
	int ISEQUAL = 5;
	int ISGREAT = 6;
	int ISGTEQ = 7;
	int ISLESS = 8;
	int ISLTEQ = 9;

	int ISDUPS = 1;

	int EDUPL = 100;
	int ENOTOPEN = 101;
	int EBADARG = 102;
	int EBADKEY = 103;
	int EBADFILE = 105;
	int ELOCKED = 107;
	int EKEXISTS = 108;
	int EENDFILE = 110;
	int ENOREC = 111;
	int ENOCURR = 112;
	int EFLOCKED = 113;
}

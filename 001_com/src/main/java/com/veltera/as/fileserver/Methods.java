/*
 * Describes the wire signatures of the file server's remote calls: each static CorbaArg array
 * lists one call's arguments by type code, and the constructor registers every array under a call
 * name in the inherited method table. FileServerThread builds one table per connection around that
 * connection's FileServerImpl and passes both to the IIOP listener. Most tables begin with the
 * same long, short, long prefix whose entries carry flag 2, followed by the call's own fields;
 * version, init, checkver, exit and call do not. The call table nests a struct type inside a
 * sequence type to describe a variable list of parameters.
 */
package com.veltera.as.fileserver;

import IT.gallaza.iiop.Corba;
import IT.gallaza.iiop.CorbaArg;
import IT.gallaza.iiop.CorbaMethod;
import IT.gallaza.iiop.MethodTable;
import IT.gallaza.iiop.TCKindDesc;

/**
 * File server method table.
 */

public class Methods extends MethodTable implements Corba {
	private boolean shutdown = false;

	/**
	 * Set once by the constructor, and null when the no-argument constructor is used.
	 */
	private final FileServerImpl fsi;

	/** make parameters description */
	private static CorbaArg[] make_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), 	// 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), 	// 2
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1),// 3 file name
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1),// 4 key info
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1),// 5 stat name
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1),// 6 stat type
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1),// 7 global stat
			new CorbaArg((TCKindDesc) TCD_Principal, 0L, 1) 
			// 8
	};
	
	/**
	 * After the shared prefix, open takes a file name, two shorts and a string, all with flag 1,
	 * for seven entries.
	 */
	private static CorbaArg[] open_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1),// 3
			new CorbaArg((TCKindDesc) TCD_short, 0L, 1), // 4
			new CorbaArg((TCKindDesc) TCD_short, 0L, 1), // 5
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1)
	}; // 6 stat type

	/**
	 * close, unlock and sync share this exact layout: the prefix plus one long file id with flag
	 * 1.
	 */
	private static CorbaArg[] close_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1)
	}; // 3 file id

	/**
	 * write and rewrite match element by element: file id, a Principal buffer, a long length and a
	 * boolean status, each with flag 1.
	 */
	private static CorbaArg[] write_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 3 file id
			new CorbaArg((TCKindDesc) TCD_Principal, 0L, 1),// 4 buffer
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 5 lngth
			new CorbaArg((TCKindDesc) TCD_boolean, 0L, 1)
	}; // 6 status

	/**
	 * Although its contents equal write_params, this is a separate array, so editing one call's
	 * layout leaves the other unchanged.
	 */
	private static CorbaArg[] rewrite_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 3 file id
			new CorbaArg((TCKindDesc) TCD_Principal, 0L, 1),// 4 buffer
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 5 lngth
			new CorbaArg((TCKindDesc) TCD_boolean, 0L, 1)
	};

	/**
	 * Unlike write, delete ends at the Principal block and carries no length or status.
	 */
	private static CorbaArg[] delete_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 3 file id
			new CorbaArg((TCKindDesc) TCD_Principal, 0L, 1)
	}; // 4 information

	/**
	 * read, next and previous share this seven-entry layout and differ only in the buffer's flag:
	 * 3 here, 2 for next and previous.
	 */
	private static CorbaArg[] read_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 3 file id
			new CorbaArg((TCKindDesc) TCD_Principal, 0L, 3),// 4 buffer
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 5 lngth
			new CorbaArg((TCKindDesc) TCD_short, 0L, 1)
	}; // 6 status

	private static CorbaArg[] next_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 3 file id
			new CorbaArg((TCKindDesc) TCD_Principal, 0L, 2),// 4 buffer
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 5 lngth
			new CorbaArg((TCKindDesc) TCD_short, 0L, 1)
	}; // 6 status

	private static CorbaArg[] previous_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 3 file id
			new CorbaArg((TCKindDesc) TCD_Principal, 0L, 2),// 4 buffer
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 5 lngth
			new CorbaArg((TCKindDesc) TCD_short, 0L, 1)
	}; // 6 status

	/**
	 * start follows the read layout but inserts a long key id between length and status, giving
	 * eight entries, and its buffer has flag 1.
	 */
	private static CorbaArg[] start_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 3 file id
			new CorbaArg((TCKindDesc) TCD_Principal, 0L, 1),// 4 buffer
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 5 lngth
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 6 key id
			new CorbaArg((TCKindDesc) TCD_short, 0L, 1)
	}; // 7 status

	private static CorbaArg[] unlock_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1)
	}; // 3 file id

	private static CorbaArg[] sync_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1)
	}; // 3 file id

	private static CorbaArg[] remove_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1)
	}; // 3 file name

	/**
	 * removeEx adds a second string to remove's single name, giving five entries; by the trailing
	 * notes the first is left unresolved and the second is resolved.
	 */
	private static CorbaArg[] removeEx_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1),// 3 file name (don't resolve)
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1)
	}; // 4 file name (resolved)

	private static CorbaArg[] rename_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1),// 3 old
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1)
	}; // 4 new

	/**
	 * renameEx adds a third string after rename's old and new names, giving six entries.
	 */
	private static CorbaArg[] renameEx_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1),// 3 old (don't resolve)
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1),// 4 new (the resolved original)
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1)
	}; // 5 new (do resolve)

	/**
	 * Here the Principal block follows a long status and carries flag 2. The length comes after it
	 * rather than before it as in read.
	 */
	private static CorbaArg[] info_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 3 file id
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 4 status + os err
			new CorbaArg((TCKindDesc) TCD_Principal, 0L, 2),// 5 information
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1)
	}; // 6 lngth

	/**
	 * begin and rollback carry only the prefix, while commit and recover add one long with flag 1.
	 */
	private static CorbaArg[] begin_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2)
	}; // 2

	private static CorbaArg[] commit_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1)
	}; // 3

	private static CorbaArg[] rollback_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2)
	}; // 2

	private static CorbaArg[] recover_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1)
	}; // 3

	/**
	 * version, init, checkver and exit are the only tables with a single entry and no prefix, each
	 * with flag 2: a string, a Principal, and a long for the last two.
	 */
	private static CorbaArg[] version_params = { new CorbaArg(
			(TCKindDesc) TCD_string, 0L, 2) }; // 0 version

	private static CorbaArg[] init_params = { new CorbaArg(
			(TCKindDesc) TCD_Principal, 0L, 2) // 0
	};

	/**
	 * login takes the prefix, then a string and a Principal, both with flag 1.
	 */
	private static CorbaArg[] login_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1), // 3
			new CorbaArg((TCKindDesc) TCD_Principal, 0L, 1)
	};

	/**
	 * setrec and getrec differ only in the flag on the 64-bit position: 1 here, 2 in getrec.
	 */
	private static CorbaArg[] setrec_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 3 file id
			new CorbaArg((TCKindDesc) TCD_longlong, 0L, 1)
	}; // 4 position

	private static CorbaArg[] getrec_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 0
			new CorbaArg((TCKindDesc) TCD_short, 0L, 2), // 1
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2), // 2
			new CorbaArg((TCKindDesc) TCD_long, 0L, 1), // 3 file id
			new CorbaArg((TCKindDesc) TCD_longlong, 0L, 2)
	}; // 4 position

	private static CorbaArg[] checkver_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2) };

	/** exit parameters description */
	private static CorbaArg[] exit_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2)
	};

	/** call parameters element description */
	static TCKindDesc[] Param_item = {
			(TCKindDesc) TCD_long, 
			(TCKindDesc) TCD_Principal 
	};

	/** call parameters description (15 = struct) */
	static TCKindDesc Param_struct = new TCKindDesc(15, "Param",
			Param_item, 0);

	/**
	 * This is the type chain for the call entry's third argument. Param_item's long and Principal
	 * form the struct Param, this one-element array wraps it, and Param_seq then describes a
	 * sequence of such structs.
	 */
	static TCKindDesc[] Param_struct_seq = { Param_struct };
	// 19 = sequence
	static TCKindDesc Param_seq = new TCKindDesc(19, "ParamSeq",
			Param_struct_seq, 0);

	/**
	 * call exception code: connection not available.
	 */
	public static final int SP_CONN_NOT_AVAIL = -1000;

	/**
	 * call exception code: call not found.
	 */
	public static final int SP_CALL_NOT_FOUND = -1001;

	/**
	 * call exception code: server exception.
	 */
	public static final int SP_SERVER_EXCEPTION = -1002;


	/**
	 * call method parameter description.
	 */
	public static CorbaArg[] call_params = {
			new CorbaArg((TCKindDesc) TCD_long, 0L, 2),
			new CorbaArg((TCKindDesc) TCD_string, 0L, 1),
			new CorbaArg(Param_seq, 0L, 3) };

	/**
	 * Builds the full method table with a null FileServerImpl, so a table can exist without a
	 * backing session object.
	 */
	public Methods() {
		this(null);
	}

	/**
	 * Each put pairs a call name with its argument array. The arrays are static, so every
	 * connection's table refers to the same CorbaArg instances.
	 */
	public Methods(FileServerImpl fsi) {
		this.fsi = fsi;
		// Names run through letter prefixes A to Z and then a_call. O and P each have a plain and
		// an Ex variant, for 29 entries in all. E_exit is also invoked directly on FileServerImpl
		// by FileServerThread when a session ends.
		put(new CorbaMethod("A_make", make_params));
		put(new CorbaMethod("B_open", open_params));
		put(new CorbaMethod("C_close", close_params));
		put(new CorbaMethod("D_init", init_params));
		put(new CorbaMethod("E_exit", exit_params));
		put(new CorbaMethod("F_write", write_params));
		put(new CorbaMethod("G_rewrite", rewrite_params));
		put(new CorbaMethod("H_delete", delete_params));
		put(new CorbaMethod("I_next", next_params));
		put(new CorbaMethod("J_previous", previous_params));
		put(new CorbaMethod("K_read", read_params));
		put(new CorbaMethod("L_start", start_params));
		put(new CorbaMethod("M_unlock", unlock_params));
		put(new CorbaMethod("N_sync", sync_params));
		put(new CorbaMethod("O_remove", remove_params));
		put(new CorbaMethod("O_removeEx", removeEx_params));
		put(new CorbaMethod("P_rename", rename_params));
		put(new CorbaMethod("P_renameEx", renameEx_params));
		put(new CorbaMethod("Q_info", info_params));
		put(new CorbaMethod("R_begin", begin_params));
		put(new CorbaMethod("S_commit", commit_params));
		put(new CorbaMethod("T_rollback", rollback_params));
		put(new CorbaMethod("U_recover", recover_params));
		put(new CorbaMethod("V_version", version_params));
		put(new CorbaMethod("W_login", login_params));
		put(new CorbaMethod("X_setrec", setrec_params));
		put(new CorbaMethod("Y_getrec", getrec_params));
		put(new CorbaMethod("Z_checkver", checkver_params));
		// Outside the read buffer, a_call's last argument is the only one with flag 3, and its
		// type is the Param sequence rather than a primitive.
		put(new CorbaMethod("a_call", call_params));
	}
}

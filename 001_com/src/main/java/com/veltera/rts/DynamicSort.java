package com.veltera.rts;

import com.veltera.io.CobolFile;

/**
 * Contract for a sort or merge engine set up by initSort or initMerge with a key and input and
 * output CobolFile arrays paired with status variables. Further operations release and return
 * records and end input and output, each reporting an int code.
 */
public interface DynamicSort extends IOConstants {
	int initSort(String sortFileName, ICobolVar file_status, 
			SortKey key, 
			CobolFile files_in[], ICobolVar fileStatus_in[],
			CobolFile files_out[], ICobolVar fileStatus_out[]);
	int initMerge(String sortFileName, ICobolVar file_status, 
			SortKey key, 
			CobolFile files_in[], ICobolVar fileStatus_in[],
			CobolFile files_out[], ICobolVar fileStatus_out[]);
	int releaseRecord(int size);
	int endInput();
	int returnRecord();
	int endOutput();
	
	int getCobErrno();
}

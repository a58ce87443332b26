package com.veltera.rts;

/**
 * A key of a file as the file handlers take it: its segments (size and offset in the record) and
 * whether duplicates are allowed.
 */
public class KeyDescription {

	public static class Segment {
		public int size;
		public int offset;
	}

	public final Segment[] segment;
	public boolean duplicates;

	public KeyDescription(int numSegments, boolean dup) {
		this.duplicates = dup;
		segment = new Segment[numSegments];
		for (int i = 0; i < numSegments; i++)
			segment[i] = new Segment();
	}

	public void setSegment(int num, int size, int offset) {
		segment[num].size = size;
		segment[num].offset = offset;
	}

	public int getNumSegments() {
		return segment.length;
	}

	public boolean isDup() {
		return duplicates;
	}

	/** Two keys are equal when their segments are. */
	public boolean equals(Object o) {
		if (!(o instanceof KeyDescription))
			return false;
		KeyDescription kd = (KeyDescription) o;
		if (kd.segment.length != segment.length)
			return false;
		for (int i = 0; i < segment.length; i++)
			if (kd.segment[i].size != segment[i].size || kd.segment[i].offset != segment[i].offset)
				return false;
		return true;
	}

	public int hashCode() {
		int h = segment.length;
		for (Segment s : segment)
			h = h * 31 + s.offset * 7 + s.size;
		return h;
	}

	/** "segments,dup,size,offset,...": the form the file server sends its keys in. */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(segment.length).append(',').append(duplicates ? 1 : 0);
		for (Segment s : segment)
			sb.append(',').append(s.size).append(',').append(s.offset);
		return sb.toString();
	}
}

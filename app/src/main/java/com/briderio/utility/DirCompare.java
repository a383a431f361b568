/*
 * Orders folders before files and treats two entries of the same kind as equal, so a stable sort
 * keeps their earlier order.
 */
package com.briderio.utility;

import java.io.File;
import java.util.Comparator;

public class DirCompare implements Comparator<File> {
	public int compare(File lhs, File rhs) {
		if(lhs.isDirectory() && !rhs.isDirectory())
			return -1;
		else if(!lhs.isDirectory() && rhs.isDirectory())
			return 1;
		else
			return 0;
	}
}

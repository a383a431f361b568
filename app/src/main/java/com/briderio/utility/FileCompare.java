package com.briderio.utility;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, ignoring case.
 */
public class FileCompare implements Comparator<File> {
	public int compare(File lhs, File rhs) {
		return lhs.getName().compareToIgnoreCase(rhs.getName());
	}
}

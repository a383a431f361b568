package com.briderio.foldertree;

import android.os.Bundle;

import java.util.List;

/**
 * One node of a TreeArray: its depth in the tree, whether its children are shown, and how to list
 * them.
 */
public abstract class TreeItem<T> {
	protected int level;
	protected boolean expanded;

	public boolean isExpanded() {
		return expanded;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public abstract List<T> getChildFolder(Bundle options);
}

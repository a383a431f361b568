/*
 * Keeps a tree of TreeItems flattened into one list in display order, with each item followed by
 * the subtree of its expanded descendants. Subclasses fill the list in generateData, which
 * generate runs on a cleared list. Expanding inserts an item's children after it, and collapsing
 * cuts out the deeper run that follows it. Each child's level is set to its parent's level plus
 * one.
 */
package com.briderio.foldertree;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeArray<T extends TreeItem> {
	protected ArrayList<T> data = new ArrayList<T>();
	/**
	 * Passed to every getChildFolder call. Callers change it through getOptions.
	 */
	protected Bundle treeOptions = new Bundle();
	public TreeArray() {
	}
	protected abstract void generateData();

	public void generate() {
		data.clear();
		generateData();
	}
	public Bundle getOptions() {
		return treeOptions;
	}
    
    public int size() {
        return data.size();
    }
    
    /**
     * Appends the item, then, if it is expanded, each child with its own subtree, depth first.
     */
    public void add(T item) {
        data.add(item);
        if(item.isExpanded()) {
            List<T> list = item.getChildFolder(treeOptions);
            for(int i = 0;i < list.size();i++) {
                T child = list.get(i);
                child.setLevel(item.level + 1);
                add(child);
            }
        }        
    }

    /**
     * Returns the index just past the inserted subtree. An expanded item put at 3 with two
     * unexpanded children fills 3, 4 and 5 and returns 6.
     */
    public int add(int index,T item) {
        data.add(index, item);
        index++;
        if(item.isExpanded()) {
            List<T> list = item.getChildFolder(treeOptions);
            for(int i = 0;i < list.size();i++) {
                T child = list.get(i);
                child.setLevel(item.level + 1);
                // The next sibling goes after this child's whole subtree.
                index = add(index,child);
            }
        }
        return index;
    }
    
    public boolean remove(T item) {
        return data.remove(item);
    }

    public void remove(int index) {
        data.remove(index);
    }
    
    /**
     * Inserts the item's children after it, each followed by its own expanded descendants.
     */
    public void expandItem(int index,T item) {
        item.expanded = true;
        index++;
        // Children are inserted only if isExpanded reports true after the flag is set.
        if(item.isExpanded()) {
            List<T> list = item.getChildFolder(treeOptions);
            for(int i = 0;i < list.size();i++) {
                T child = list.get(i);
                child.setLevel(item.level + 1);
                index = add(index,child);
            }
        } 
    }

    /**
     * Removes the following items deeper than the item, stopping at the first one at its level or
     * above. Returns the index where that scan stopped, or 0 when the run reached the end of the
     * list, or the item's own index when it is last.
     */
    public int collapseItem(int index,T item) {
        item.expanded = false;
        int level = item.getLevel();
        int start = index + 1,end = start;
        int max = data.size();
        if(start >= max)
            return index;
        
        while(data.get(end).getLevel() > level) {
            if(++end >= max) {
                end = 0;
                break;
            }
        }
       
        // A single descendant is removed in place. With none, end equals start, and the final
        // branch builds an equal copy of the list.
        if(end - start == 1) {
            //No need for anything more than a simple remove
            data.remove(start);
        } else if(end == 0) {
            //This is last item...
            List<T> before = data.subList(0, start);
            ArrayList<T> newData = new ArrayList<T>(before.size());
            newData.addAll(before);
            // subList is a view of the old list, so its items are copied into a new list before
            // data is replaced.
            data = newData;
        } else {
            List<T> before = data.subList(0, start);
            List<T> after = data.subList(end,data.size());
            ArrayList<T> newData = new ArrayList<T>(before.size()+after.size());
            newData.addAll(before);
            newData.addAll(after);
            data = newData;
        }

        return end;
    }
    
    public T get(int index) {
        return data.get(index);
    }

    /**
     * The live list, not a copy. collapseItem may replace it, and an earlier reference then no
     * longer reflects the tree.
     */
    public ArrayList<T> getArray() {
        return data;
    }
    
    public int indexOf(T item) {
        return data.indexOf(item);
    }
}

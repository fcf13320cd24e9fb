/*
 * Extends LongCareItem with a list of child nodes so items can form a tree of any depth.
 */
package com.obmevo.plugin.substitute.entity;

import java.util.List;

public class LongCareItemTreeNode extends LongCareItem{
    /**
     * Null until set, so a leaf may have either a null or an empty list.
     */
    List<LongCareItemTreeNode> nextLevel;

    public List<LongCareItemTreeNode> getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(List<LongCareItemTreeNode> nextLevel) {
        this.nextLevel = nextLevel;
    }
}

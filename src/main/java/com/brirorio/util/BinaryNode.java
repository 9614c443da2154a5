/*
 * A node of a binary tree that knows its value, its parent, its two children and its depth, with
 * the root at level 0. The parent-taking constructor links the new node into the chosen child slot
 * of that parent and sets its level one deeper. compareTo orders nodes at the same level from left
 * to right by comparing their ancestors upward until they share a parent.
 */
package com.brirorio.util;

public class BinaryNode
    implements Comparable<BinaryNode>
{
    /** 节点的存储元素 */
    Object value;
    /** 父节点 */
    BinaryNode parentNode;
    /** 左孩子节点 */
    BinaryNode leftChildNode;
    /** 右孩子节点 */
    BinaryNode rightChildNode;
    /** 节点所处在的树的层数，根为0层 */
    int level;

    /**
     * 构造函数
     * @param parentNode 父节点
     * @param value 节点存储元素
     * @param left 此节点是父节点的左或右孩子
     */
    public BinaryNode(BinaryNode parentNode, Object value, boolean left)
    {
        this.value = value;
        this.parentNode = parentNode;
        // parentNode must be non-null here because it is dereferenced before the later null check;
        // roots are made with the one-argument constructor. Any child already in that slot is
        // replaced without its parent link being cleared.
        if (left)
        {
            parentNode.leftChildNode = this;
        }
        else
        {
            parentNode.rightChildNode = this;
        }

        leftChildNode = null;
        rightChildNode = null;
        level = 0;
        if (parentNode != null)
        {
            // Example: a child of the root gets level 1, and a child of that node gets level 2.
            level = parentNode.level + 1;
        }
    }

    /**
     * 构造函数
     * @param value Object 节点值
     */
    public BinaryNode(Object value)
    {
        this.value = value;
        parentNode = null;
        leftChildNode = null;
        rightChildNode = null;
        level = 0;
    }

    /**
     * 获得节点值
     * @return Object
     */
    public Object getValue()
    {
        return value;
    }

    /**
     * 设置节点值
     * @param value Object
     */
    public void setValue(Object value)
    {
        this.value = value;
    }

    /**
     * 获得父节点
     * @return BinaryNode
     */
    public BinaryNode getParentNode()
    {
        return parentNode;
    }

    /**
     * 设置父节点
     * @param parentNode BinaryNode
     */
    public void setParentNode(BinaryNode parentNode)
    {
        // Only this node's level is recomputed; the new parent's child links and the levels of
        // this node's descendants are not updated. A null parent leaves the level unchanged.
        this.parentNode = parentNode;
        if (parentNode != null)
        {
            level = parentNode.level + 1;
        }
    }

    /**
     * 获得左孩子节点
     * @return BinaryNode
     */
    public BinaryNode getLeftChildNode()
    {
        return leftChildNode;
    }

    /**
     * 设置左孩子节点
     * @param leftChildNode BinaryNode
     */
    public void setLeftChildNode(BinaryNode leftChildNode)
    {
        // Only the link is set; the child's parentNode and level are not changed.
        this.leftChildNode = leftChildNode;
    }

    /**
     * 获得右孩子节点
     * @return BinaryNode
     */
    public BinaryNode getRightChildNode()
    {
        return rightChildNode;
    }

    /**
     * 设置右孩子节点
     * @param rightChildNode BinaryNode
     */
    public void setRightChildNode(BinaryNode rightChildNode)
    {
        this.rightChildNode = rightChildNode;
    }

    /**
     * 获得该节点处在哪一层
     * @return int
     */
    public int getLevel()
    {
        return level;
    }

    /**
     * 设置该节点处在哪一层
     * @param level int
     */
    public void setLevel(int level)
    {
        this.level = level;
    }

    /**
     * 比较大小，排序置用
     * @param n BinaryNode
     * @return int
     */
    public int compareTo(BinaryNode n)
    {
        if (this == n)
        {
            return 0;
        }
        // Nodes without a parent compare equal to everything, so the ordering is meaningful only
        // for non-root nodes on the same level.
        if (parentNode != null && n.parentNode != null)
        {
            if (parentNode == n.parentNode)
            {
                // Siblings: the left child sorts first, and any node that is not its parent's left
                // child sorts after.
                if (this == parentNode.leftChildNode)
                {
                    return -1;
                }
                else
                {
                    return 1;
                }
            }
            else
            {
                // Different parents: order follows the parents' order, applied recursively. For
                // example, with root R, left child A and right child B, any child of A sorts
                // before any child of B because A sorts before B.
                return parentNode.compareTo(n.parentNode);
            }
        }
        return 0;
    }

}

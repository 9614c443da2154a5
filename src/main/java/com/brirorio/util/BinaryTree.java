package com.brirorio.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Groups the nodes by level in ht, each list kept in left-to-right order. maxLevel is the deepest
 * level added so far.
 */
public class BinaryTree
{
    /** 根节点 */
    BinaryNode root;
    /** 树里面的所有节点 */
    Hashtable<Integer, List<BinaryNode>> ht = new Hashtable<Integer, List<BinaryNode>>();
    /** 树的最大深度 */
    int maxLevel = 0;

    /**
     * 构造函数
     * @param value Object 根节点值
     */
    public BinaryTree(Object value)
    {
        root = new BinaryNode(value);
        List<BinaryNode> list = new ArrayList<BinaryNode>();
        list.add(root);
        ht.put(0, list);
    }

    /**
     * 增加节点
     * @param parent BinaryNode 父节点
     * @param value Object 节点元素
     * @param left boolean 此节点放在父节点左边还是右边
     */
    public void addNode(BinaryNode parent, Object value, boolean left)
    {
        BinaryNode node = new BinaryNode(parent, value, left);
        List<BinaryNode> list = ht.get(node.getLevel());
        if (list == null)
        {
            list = new ArrayList<BinaryNode>();
            ht.put(node.getLevel(), list);
        }
        list.add(node);
        // Sorting after each add keeps the level list in left-to-right order.
        Collections.sort(list);
        if (maxLevel < node.getLevel())
        {
            maxLevel = node.getLevel();
        }
    }

    /**
     * 获得根节点
     * @return BinaryNode
     */
    public BinaryNode getRoot()
    {
        return root;
    }

    /**
     * 根据层数获得所有本层次的节点
     * @param level int
     * @return List
     */
    public List<BinaryNode> getListByLevel(int level)
    {
        // Returns null for a level with no nodes.
        return ht.get(level);
    }

}

/*
 * Holds one GeneralTree row as a branch whose children are loaded lazily, one query per branch,
 * the first time retrieveBranch runs. Display state (the expanded flag and level) lives on each
 * branch; toLineTree flattens the expanded part into a row list, and search and updateBranch only
 * see children already loaded.
 */
package com.britera.tree;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.util.ArrayList;

public class Branch extends Node
{
  /**
   * Filled once by retrieveBranch, ordered by Code.
   */
  ArrayList<Branch> SubNodeList = new ArrayList();

  boolean expanded = false;

  boolean branchRetrieved = false;

  int level = 0;

  /**
   * ID stays 0 from Node(), so this loads rows whose ParentID is 0, and ParentID -1 makes isRoot
   * true.
   */
  public Branch() throws DBException
  {
    ParentID = -1;
    retrieveBranch();
  }

  public Branch(int ID)
    throws DBException
  {
    super(ID);
  }
  public Branch(Node node) throws DBException {
    super(node.ID, node.ParentID, node.Name, node.Description, node.Code);
  }

  public static Branch getBridgeBranch()
    throws DBException
  {
    return new Branch(1);
  }

  public boolean isRetrieved()
  {
    return branchRetrieved;
  }

  public void displayExpanded() {
    expanded = true;
  }

  public void displayUnexpanded()
  {
    expanded = false;
  }

  public boolean isExpanded()
  {
    return expanded;
  }

  public boolean isEmpty()
  {
    return SubNodeList.isEmpty();
  }

  public int subNodeNumber()
  {
    return SubNodeList.size();
  }

  public Branch getSubNode(int index)
  {
    return (Branch)SubNodeList.get(index);
  }

  public int getLevel()
  {
    return level;
  }

  /**
   * An unloaded branch is never a leaf, since its children are not yet known.
   */
  public boolean isLeaf()
  {
    if ((branchRetrieved) && (isEmpty())) return true;
    return false;
  }

  public void retrieveBranch()
    throws DBException
  {
    if (branchRetrieved) return;

    Database database = null;
    try
    {
      database = new Database();

      String sql = "select ID, ParentID, Name, Description, Code from GeneralTree ";
      sql = sql + " where ParentID = " + getID();
      sql = sql + " order by Code";

      ResultSet rs = database.queryAll(sql);

      while (rs.next()) {
        Node node = new Node(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4), rs.getInt(5));
        SubNodeList.add(new Branch(node));
      }
    } catch (Exception e) {
      throw new DBException(e, "\u59ab\ufffd\ufffd\u7ef1\u3220\u74d9\u947a\u509c\u5063\u9352\u6944\u3003\u9351\u6d2a\u654a\u9286\ufffd\ufffd", "Branch.RtrieveSubNodeList");
    } finally {
      if (database != null) database.close();
    }

    // Set only after the loop finishes, so a failed load leaves the flag false.
    branchRetrieved = true;
  }

  /**
   * Loads one level ahead so each child's isLeaf is meaningful before that child is shown.
   */
  public void retrieveNextLevelBranch()
    throws DBException
  {
    if (!branchRetrieved) retrieveBranch();

    for (int i = 0; i < subNodeNumber(); i++)
    {
      Branch branch = getSubNode(i);
      branch.retrieveBranch();
    }
  }

  public Branch search(int ID)
  {
    if (this.ID == ID) return this;

    for (int i = 0; i < subNodeNumber(); i++)
    {
      Branch branch = getSubNode(i).search(ID);

      if (branch != null) return branch;
    }
    return null;
  }

  public ArrayList<Branch> toLineTree()
  {
    ArrayList linelist = new ArrayList();

    // The root gets level 0 and each visited child its parent's level plus one; children of
    // collapsed branches are skipped and keep their old level.
    level = 0;
    _ToLineList(linelist, this);

    return linelist;
  }

  private static void _ToLineList(ArrayList<Branch> linelist, Branch branch)
  {
    linelist.add(branch);

    if (!branch.isExpanded()) return;

    for (int i = 0; i < branch.subNodeNumber(); i++)
    {
      Branch subBranch = branch.getSubNode(i);

      subBranch.level = branch.level + 1;

      _ToLineList(linelist, subBranch);
    }
  }

  /**
   * Loads and expands the whole subtree, issuing a query for every unloaded branch.
   */
  public void expandAll()
    throws DBException
  {
    expanded = true;

    if (!branchRetrieved) retrieveBranch();

    for (int i = 0; i < subNodeNumber(); i++)
    {
      Branch subBranch = getSubNode(i);

      subBranch.expandAll();
    }
  }

  public void updateBranch(int ID, String Name, String Description, int Code)
    throws DBException
  {
    // The ID must be in the already-loaded subtree; search returns null otherwise.
    Branch branch = search(ID);

    branch.setName(Name);
    branch.setDescription(Description);
    branch.setCode(Code);
    branch.updateNode();
  }
}

package com.util;

import com.brirorio.database.DBException;

import java.util.ArrayList;

/**
 * page 是用来读取分页信息的接口
 * DefaultNumberPerPage 表示默认的每页数量
 * 继承page 需要使用上面的常量作为每页默认的数量。
 * getPage 读取制定页面的数据。 
 */
public interface page {
  /**
   * Interface fields are implicitly public static final, so every implementer shares this single
   * value.
   */
  int DefaultNumberPerPage = 15;
  
  /**
   * 设置每页显示的记录数量
   */
  void setNumberPerPage(int numberPerPage);
  /**
   * 返回记录总数。
   */
  int getTotalNumber() throws DBException;
  /**
   * 用作页显示时，总页数
   */
  int getTotalPageNumber() throws DBException;
  /**
   * 用作页显示时，某个特定页数中的记录
   */
  ArrayList<? extends Object> getPage(int page) throws DBException;
}

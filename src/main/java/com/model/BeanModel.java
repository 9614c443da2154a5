/*
 * Base for beans that keep column values in a map keyed by column name rather than in fields.
 */
package com.model;

import java.util.Hashtable;

/**
 * BeanModel是表映射JAVA对象的基类
 * 数据库表的字段名称作为java bean属性的注册名称，注册字段名一律要大写（目的是为了配合sql server）。
 * 要求java bean属性的名称和数据库字段名一致。
 * 需要封装表的java数据类实现BeanModel。
 */
public abstract class BeanModel {
  
  /**
   * This is a Hashtable, so a null column or value throws NullPointerException.
   */
  Hashtable<String, Object> ht = new Hashtable<String, Object>();
  public void setValue(String column,Object obj) {
    ht.put(column, obj);
  }
  public Object getValue(String column) {
    return ht.get(column);
  }
  
  public static BeanModel getInstance() {
    return null;
  }

}

package com.model;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.ResultSet;

/**
 * DAOModel是 读取表相关信息，包装java bean的工具类的基类
 * 需要封装 表的读取操作工具类继承 DAOModel，                         
 *  并且实现 getColumns 方法，返回表字段的定义(格式c1,c2,c3)，
 *           getTables 方法，返回表的名称，
 *           keyCondition 返回表查询数据时，主键的限定条件，
 *           setBeanValue 封装java bean的某个属性值，
 *           getCondition 方法，返回不包括主键的默认条件。
 */

public abstract class DAOModel<T extends BeanModel> {

/**
 * 返回表字段定义的字符串
 * @return 表字段定义的字符串
 */
  public abstract String getColumns();
/**
 * 返回读取数据的表名
 * @return  表名
 */
  public abstract String getTables();
/**
 * 返回主键的查询条件 
 * @param keyValue 主键值
 * @return 主键的查询条件
 */
  public abstract String keyCondition(Object keyValue);
/**
 * 设置bean 中某个属性值                                                                    
 * @param bean 需要封装的java bean
 * @param rs  排好序rs中的一个属性值被设置到bean中
 */
  public abstract void setBeanValue(T bean,ResultSet rs);
/**                                                                    
 * 返回不包括关键字的限制条件
 * @return 返回默认的查询条件
 */
  public abstract String getCondition();
/**                                                                    
 * 返回key对应的记录                                                                   
 * @param key 主键值
 * @return 主键值对应的记录对象
 */
  public T getBean(Object key) throws DBException {
    // Assigned before the try so the finally block can close the connection on every path.
    Database db = null;
    try {
      db = new Database();
      // Builds "select <columns> from <tables> where <condition> and <key condition>".
      // getCondition must return a complete predicate, because an empty one leaves "where  and
      // ..." behind.
      String sql = "select "+getColumns()+" from "+getTables(); 
      sql += " where "+getCondition()+" and "+keyCondition(key);
      ResultSet rs = db.queryAll(sql);
      // Only the first matching row is used. No row, or any exception, makes the method return
      // null.
      if(rs.next()) {
        T bean = (T)BeanModel.getInstance();
        setBeanValue(bean,rs);
        return bean;
      }
    } catch(Exception e) {
      return null;
    } finally {
      db.close();
    }
    return null;
  }
}

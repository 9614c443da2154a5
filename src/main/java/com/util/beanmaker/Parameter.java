package com.util.beanmaker;

/**
 * 类文件的成员变量(参数)
 */
public class Parameter {

	/**
	 * 属性类型名称
	 */
	String Classname;
	/**
	 * 属性变量名称
	 */
	String Dataname;
	/**
	 * 默认值
	 */
	String Default;
	
	/**
	 * 默认空构造类
	 */
	public Parameter(){
		
	}
	/**
	 * 
	 * @param Classname String,属性类型名称
	 * @param Dataname String,属性变量名称
	 */
	public Parameter(String Classname,String Dataname){
		// Default stays null here; only the three-argument constructor or setDefault sets it.
		this.Classname=Classname;
		this.Dataname=Dataname;
	}
	
	/**
	 * 
	 * @param Classname String,属性类型名称
	 * @param Dataname String,属性变量名称
	 * @param Default String,默认值
	 */
	public Parameter(String Classname,String Dataname,String Default){
		this.Classname=Classname;
		this.Dataname=Dataname;
		this.Default=Default;
	}
	
	/**
	 * 设定属性类型名称
	 */
	public void setClassname(String Classname){
		this.Classname=Classname;
	}
	
	/**
	 * 设定属性变量名称
	 */
	public void setDataname(String Dataname){
		this.Dataname=Dataname;
	}
	
	/**
	 * 设定默认值
	 */
	public void setDefault(String Default){
		this.Default=Default;
	}
	
	/**
	 * 获取属性类型名称
	 */
	public String getClassname(){
		return this.Classname;
	}
	
	/**
	 * 获取属性类型名称，首字母大写，其余小写
	 */
	public String getUClassname(){
		// Throws on an empty Classname and on null. Only the first letter is raised and the rest
		// are lowered, e.g. "hashMap" gives "Hashmap".
		return this.Classname.substring(0,1).toUpperCase()+this.Classname.substring(1).toLowerCase();
	}
	
	/**
	 * 获取属性变量名称
	 */
	public String getDataname(){
		return this.Dataname;
	}
	
	/**
	 * 获取默认值
	 */
	public String getDefault(){
		return this.Default;
	}
	
}

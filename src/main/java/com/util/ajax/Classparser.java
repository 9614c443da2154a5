/*
 * Calls a static method reflectively and renders its return value as text, using XML for object
 * results. invoke chooses the rendering from the method's declared return type and from the value
 * returned: object arrays and non-scalar results go to toXMLString, while null, strings and boxed
 * scalars come back as plain text. toXMLString walks each object's public getters, uses the
 * DataField list through getFieldName to rename fields, and builds the document with addElement
 * and addTextElement. testfunction and testbeanfunction are static methods with String parameters,
 * the shape invoke can call.
 */
package com.util.ajax;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class Classparser {

    public void parse(String classname) throws Exception {
    }

    /**
     * Matches the method by the runtime classes of args and calls it with a null receiver, so the
     * target must be public and static and take exactly those parameter types.
     */
    public String invoke(String classname, String method, Object[] args, ArrayList<DataField> datafieldlist)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IOException,
            InvocationTargetException {
        // 加载类
        Class<?> c = Class.forName(classname);
        // 获得参数类型
        Class argtype[] = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            argtype[i] = args[i].getClass();
        }
        // 获得方法
        Method m = c.getMethod(method, argtype);
        Class<?> returnType = m.getReturnType();
        String result_string = null;
        String return_classname = returnType.getName();
        // Class names of reference-type arrays start with [L, e.g. [Ljava.lang.String;, so only
        // object arrays take this branch. A primitive array such as int[] (name [I) falls through
        // to the single-object case below.
        if (return_classname.startsWith("[L")) {
            result_string = toXMLString((Object[]) m.invoke(null, args),datafieldlist);
        } else {
            Object result = m.invoke(null, args); // 执行方法
            // A void method or a null return value both give [void].
            if (result == null)
                result_string = "[void]";// = [void,null]
            else if (result instanceof String)
                result_string = result.toString();
            else if (result instanceof Integer)
                result_string = result.toString();
            else if (result instanceof Long)
                result_string = result.toString();
            else if (result instanceof Float)
                result_string = result.toString();
            else if (result instanceof Double)
                result_string = result.toString();
            else if (result instanceof Boolean)
                result_string = result.toString();
            else if (result instanceof Character)
                result_string = result.toString();
            else if (result instanceof Byte)
                result_string = result.toString();
            else {
                // Any Iterable is flattened in iteration order, so a List of two beans gives two
                // Object elements; any other value is wrapped as a one-element array.
                Object[] objects = null;
                if (result instanceof Iterable) {
                    Iterator<?> iter = ((Iterable<?>) result).iterator();
                    ArrayList<Object> list = new ArrayList<Object>();
                    while (iter.hasNext()) {
                        list.add(iter.next());
                    }
                    objects = list.toArray();
                } else
                    objects = new Object[] { result };
                result_string = toXMLString(objects,datafieldlist);
            }
        }
        return result_string;
    }

    /**
     * Builds <XMLString> with one <Object> child per entry. A String entry gets Classname String
     * and its Value. Any other entry gets its full class name and one <Field> with Name and Value
     * for each public no-argument method that has a mapped name or starts with get. Unmapped
     * getClass is skipped, and a null return is written as an empty Value. Entries must not be
     * null, since getClass is called on them.
     */
    public String toXMLString(Object[] objects,ArrayList<DataField> datafieldlist) throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, IOException, InvocationTargetException {
        XmlDocument doc = new XmlDocument();
        Element root = doc.createElement("XMLString");
        doc.appendChild(root);
        for (int k = 0; k < objects.length; k++) {
            Object object = objects[k];
            // 获得XML元素，设置类名及字段名和值
            Element objectroot = addElement(doc, root, "Object");
            if (!(object instanceof String)) {
                addTextElement(doc, objectroot, "Classname", object.getClass().getName());
                Class<?> c = object.getClass();
                Method ms[] = c.getMethods();
                // 补充类名和方法名
                String classname = c.getName();
                for (int i = 0; i < ms.length; i++) {
                    String methodname = ms[i].getName();
                    // 获得字段名
                    String jsname = getFieldName(datafieldlist,classname, methodname);
                    // Looks up the full method name first, then the name without get. With no
                    // mapping, getName on any class yields a field named Name.
                    if (jsname == null && methodname.startsWith("get")) {
                        if (methodname.equals("getClass"))
                            continue;
                        jsname = getFieldName(datafieldlist,classname, methodname.substring(3));
                        if (jsname == null)
                            jsname = methodname.substring(3);
                    }
                    if (jsname != null) {
                        Class ps[] = ms[i].getParameterTypes();
                        // Methods that take arguments are left out, even when they are mapped.
                        if (ps.length == 0) { //get方法，无参数
                            Object result = ms[i].invoke(object);
                            Element element = addElement(doc, objectroot, "Field");
                            addTextElement(doc, element, "Name", jsname);
                            addTextElement(doc, element, "Value", result==null?"":result.toString());
                        }
                    }
                }
            } else {
                addTextElement(doc, objectroot, "Classname", "String");
                addTextElement(doc, objectroot, "Value", object.toString());
            }
        }
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        OutputStreamWriter outWriter = new OutputStreamWriter(outStream);
        // GB2312 is the encoding name handed to doc.write. Closing the writer flushes its buffered
        // characters into outStream before the stream is read, and trim strips surrounding
        // whitespace.
        doc.write(outWriter, "GB2312");
        outWriter.close();
        outStream.flush();
        return outStream.toString().trim();
    }

    /**
     * Searches the list in order and returns the JSname of the first DataField that matches both
     * the class name and the method name, or null when none does. With duplicates, the earlier
     * entry wins.
     */
    private String getFieldName(ArrayList<DataField> datafieldlist,String classname, String methodname) {
        Iterator iterator = datafieldlist.iterator();
        while (iterator.hasNext()) {
            DataField datafield = (DataField) iterator.next();
            if (datafield.equal(classname, methodname))
                return datafield.getJSname();
        }
        return null;
    }

    private Element addElement(XmlDocument doc, Element parent, String elementName) {
        Element subElement = doc.createElement(elementName);
        parent.appendChild(subElement);
        return subElement;
    }

    private void addTextElement(XmlDocument doc, Element pe, String Name, String value) {
        Element se = doc.createElement(Name);
        pe.appendChild(se);
        Text tRow = doc.createTextNode(value);
        se.appendChild(tRow);
    }

    /**
     * A static String-in, String-out method that invoke can call: testfunction("x") returns s1 =
     * x.
     */
    public static String testfunction(String s1) {
        return new StringBuilder("s1 = ").append(s1).toString();
    }

    /**
     * Returns a one-element list, so invoke renders it as XML; arguments x, y and z give one
     * TestBean built from [A]x, [B]y and [C]z.
     */
    public static ArrayList<TestBean> testbeanfunction(String s1, String s2, String s3) {
        ArrayList<TestBean> tb = new ArrayList<TestBean>();
        tb.add(new TestBean(new StringBuilder("[A]").append(s1).toString(), new StringBuilder("[B]").append(s2).toString(), new StringBuilder(
                "[C]").append(s3).toString()));
        return tb;
    }
}

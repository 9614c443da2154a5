/*
 * Dispatches JSON POST requests to static Java methods named in a configuration file. init parses
 * WEB-INF/ajaxjsonaction.xml once into the static actiontable, which maps each action name to a
 * class, a method and field mappings. doPost reads the request body, looks up the action named by
 * arg0, gathers the remaining string arguments and passes them to invoke. invoke finds the method
 * reflectively, calls it and turns the return value into JSON text, which doPost writes back as
 * GBK output. init must have run before doPost, since doPost only reads actiontable.
 */
package com.util.ajax;

import com.brirorio.common.SiteUser;
import com.brirorio.database.ExceptionLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class AjaxJsonActionServlet extends HttpServlet {
    private static final long serialVersionUID = -5826373112204190271L;

    static final String CONTENT_TYPE = "text/html; charset=GBK";

    /**
     * Shared by every instance of the servlet; it is filled in init and read in doPost. As a
     * Hashtable, its methods are synchronized and it rejects null keys and values.
     */
    static Hashtable<String, Action> actiontable = new Hashtable<String, Action>();

    /**
     * Inside this servlet the name Action means this inner class, not the package-level class of
     * the same name, so actiontable holds instances of this one. Its no-argument constructor
     * starts an empty field list, which init then replaces through setDataFieldList.
     */
    class Action {
        String Actionname;

        String Classname;

        String Methodname;

        ArrayList<DataField> DataFieldList;

        public Action() {
            DataFieldList = new ArrayList<DataField>();
        }

        public Action(String Actionname, String Classname, String Methodname) {
            this.Actionname = Actionname;
            this.Classname = Classname;
            this.Methodname = Methodname;
        }

        public void setActionname(String Actionname) {
            this.Actionname = Actionname;
        }

        public void setClassname(String Classname) {
            this.Classname = Classname;
        }

        public void setMethodname(String Methodname) {
            this.Methodname = Methodname;
        }

        public void setDataFieldList(ArrayList<DataField> DataFieldList) {
            this.DataFieldList = DataFieldList;
        }

        public String getActionname() {
            return Actionname;
        }

        public String getClassname() {
            return Classname;
        }

        public String getMethodname() {
            return Methodname;
        }

        public ArrayList<DataField> getDataFieldList() {
            return DataFieldList;
        }

    }

    /**
     * Builds actiontable from the XML file under the web root: each action element gives one
     * Action, and its action-field children become DataField entries. An action-name seen twice
     * keeps the later entry, and every action needs an action-name because Hashtable.put refuses a
     * null key. Any parse or read failure is logged and rethrown as a ServletException naming the
     * file, so the servlet does not start.
     */
    public void init() throws ServletException {
        ServletContext context = getServletConfig().getServletContext();
        String path = context.getRealPath("/");
        // Adds a trailing separator only when the real path uses the platform separator and does
        // not already end with one, e.g. /app becomes /app/, so the WEB-INF part joins correctly.
        if (path.indexOf(File.separatorChar) != -1 && path.charAt(path.length() - 1) != File.separatorChar)
            path = path + File.separatorChar;

        String file = new StringBuilder("WEB-INF").append(File.separatorChar).append("ajaxjsonaction.xml").toString();
        String actionfilename = path + file;
        File xmlfile = new File(actionfilename);
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            FileInputStream sin = new FileInputStream(xmlfile);
            Document doc = db.parse(sin);
            Element root = doc.getDocumentElement();
            NodeList nodelist = root.getElementsByTagName("action");
            for (int i = 0; i < nodelist.getLength(); i++) {
                Element contents = (Element) nodelist.item(i);
                Action method = new Action();
                method.setActionname(getNodeValue(contents, "action-name"));
                method.setClassname(getNodeValue(contents, "action-class"));
                method.setMethodname(getNodeValue(contents, "action-method"));
                ArrayList<DataField> fieldlist = new ArrayList<DataField>();
                NodeList xmlfields = contents.getElementsByTagName("action-field");
                for (int j = 0; j < xmlfields.getLength(); j++) {
                    Element xmlfield = (Element) xmlfields.item(j);
                    DataField datafield = new DataField();
                    datafield.setJSname(getNodeValue(xmlfield, "js-name"));
                    datafield.setClassname(getNodeValue(xmlfield, "class-name"));
                    datafield.setMethod(getNodeValue(xmlfield, "method-name"));
                    fieldlist.add(datafield);
                }
                method.setDataFieldList(fieldlist);
                actiontable.put( method.getActionname(), method);
            }
        } catch (ParserConfigurationException pe) {
            ExceptionLog.log(pe);
            throw new ServletException(new StringBuilder("Parser Configuration Error: ").append(actionfilename)
                    .toString());
        } catch (FileNotFoundException fe) {
            ExceptionLog.log(fe);
            throw new ServletException(new StringBuilder("File Not Found: ").append(actionfilename).toString());
        } catch (IOException fe) {
            ExceptionLog.log(fe);
            throw new ServletException(new StringBuilder("IO Error: ").append(actionfilename).toString());
        } catch (SAXException fe) {
            ExceptionLog.log(fe);
            throw new ServletException(new StringBuilder("SAX Error: ").append(actionfilename).toString());
        }
    }

    /**
     * Returns the text of the first descendant element named NodeName, or null when there is none;
     * for <js-name>foo</js-name> it returns foo. The element's first child must be a text node,
     * because that child is cast to Text.
     */
    private String getNodeValue(Element parent, String NodeName) {
        NodeList nodelist = parent.getElementsByTagName(NodeName);
        if (nodelist.getLength() >= 1) {
            Element e = (Element) nodelist.item(0);
            Text t = (Text) e.getFirstChild();
            return t.getNodeValue();
        }
        return null;
    }

    /**
     * Expects a JSON object body such as {"arg0":"act","arg1":"a","arg2":"b"}: arg0 names the
     * action and arg1 onward become string arguments. An unknown action raises a ServletException.
     * A failure inside invoke is logged, and its message is sent as the response instead.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        HttpSession session = request.getSession();
        SiteUser user = (SiteUser) session.getAttribute("user");

        ServletInputStream inputStream = request.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] line = new byte[512];
        int length;
        // Copies the whole body in 512-byte chunks until read stops returning data, then decodes
        // the collected bytes as UTF-8.
        while ((length = inputStream.read(line)) > 0) {
            bos.write(line, 0, length);
        }
        String jsonstring = bos.toString("utf-8");
        net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(jsonstring);

        String classname = null;
        String methodname = null;
        // A missing arg0 makes getString throw a JSONException, which propagates out of doPost.
        String actionname = jsonObject.getString("arg0");
        Action action = actiontable.get(actionname);
        if (action == null)
            throw new ServletException(new StringBuilder("Action not define: ").append(actionname).toString());
        classname = action.getClassname();
        methodname = action.getMethodname();

        ArrayList<String> arglist = new ArrayList<String>();
        int i = 1;
        // Collects arg1, arg2 and so on until the first missing key after arg1. A missing arg1
        // alone is skipped, so {arg0, arg2:b} yields [b]. With {arg0, arg1:a, arg3:c} the result
        // is [a], because the gap at arg2 ends the loop.
        while (true) {
            String arg = null;
            try {
                arg = (String) jsonObject.getString("arg" + i);
            } catch (JSONException je) {
                arg = null;
            }
            if (arg == null && i > 1)
                break;
            if (arg != null)
                arglist.add(arg);
            i++;
        }

        // Every element is a String, so invoke looks for a method with exactly that many String
        // parameters.
        Object[] args = new Object[arglist.size()];
        for (i = 0; i < arglist.size(); i++) {
            args[i] = (Object) arglist.get(i);
        }

        String result = null;
        try {
            result = invoke(classname, methodname, args);
        } catch (Exception e) {
            ExceptionLog.log(e);
            e.printStackTrace();
            result = e.getMessage();
        }
        // reset clears buffered output and headers before the GBK content type is set. result is
        // null only when the caught exception had no message, and then the literal ["null"] is
        // sent.
        response.reset();
        response.setContentType("text/html; charset=gbk");
        PrintWriter writer = response.getWriter();
        if(result != null){
            String result_string = result.toString();
            writer.print(result_string);
        }else writer.print("[\"null\"]");
        writer.close();
        return;
    }

    /**
     * Loads classname, matches a public method by name and by the runtime classes of args, and
     * calls it with a null receiver, so the target must be static. The return value is tried first
     * as a JSONArray, then as a JSONObject, and last as a {"text"} wrapper around its toString.
     * Each form has carriage returns turned into spaces and line feeds removed. Lookup failures
     * are logged, printed and rethrown.
     */
    public String invoke(String classname, String method, Object[] args) throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class<?> c = null;
        try {
            c = Class.forName(classname);
        } catch (ClassNotFoundException e) {
            ExceptionLog.log(e);
            System.out.println(new StringBuilder("指定的类不存在或无法加载：").append(classname).toString());
            throw e;
        }
        // getMethod needs exact parameter types, so a String argument only matches a String
        // parameter, not Object or CharSequence.
        Class[] argtype = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            argtype[i] = args[i].getClass();
        }
        Method m = null;
        try {
            m = c.getMethod(method, argtype);
        } catch (NoSuchMethodException e) {
            ExceptionLog.log(e);
            System.out.println(new StringBuilder("指定的方法不存在：").append(classname).append(".").append(method).toString());
            throw e;
        }
        // An exception thrown by the target arrives wrapped in an InvocationTargetException, which
        // propagates to doPost.
        Object result = m.invoke(null, args);
        try{
            JSONArray jobject=JSONArray.fromObject(result);
            return jobject.toString().replaceAll("\r", " ").replaceAll("\n", "")
            .replaceAll("\"", "\\\"");
        }catch(Exception e){
            // The JSONArray attempt failed, so the class, the method and the raw result are logged
            // before a JSONObject is tried.
            ExceptionLog.log(new StringBuilder(String.valueOf(classname)).append(".").append(method).append(":").append(result).toString());
            try{
                JSONObject jobject=JSONObject.fromObject(result);
                return jobject.toString().replaceAll("\r", " ").replaceAll("\n", "")
                .replaceAll("\"", "\\\"");
            }catch(Exception e2){
                // A result that fits neither JSON form and whose toString gives ok is returned as
                // {"ok"}.
                return new StringBuilder("{\"").append(result.toString().replaceAll(
                "\r", " ").replaceAll("\n", "").replaceAll("\"", "\\\""))
                .append("\"}").toString();
            }
        }
    }

    public void destroy() {
    }

}

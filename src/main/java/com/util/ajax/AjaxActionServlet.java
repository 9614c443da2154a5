/*
 * Dispatches AJAX POST requests to methods configured in WEB-INF/ajaxaction.xml. init parses that
 * file once into the shared actiontable, which maps each action name to a class, a method and a
 * list of field descriptors. doPost reads a JSON body and finds the target either by its "action"
 * key or by an explicit classname and method pair that must match a configured entry. It then
 * collects the arg0, arg1, … strings and passes everything to Classparser.invoke. The result, or a
 * text form of its exception, is written back as GBK text/html, with "[null]" printed for a null
 * result.
 */
package com.util.ajax;

import com.brirorio.common.SiteUser;
import com.brirorio.database.ExceptionLog;
import com.brirorio.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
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

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class AjaxActionServlet extends HttpServlet {
    private static final long serialVersionUID = 2739033616614715986L;

    static final String CONTENT_TYPE = "text/html; charset=GBK";

    /**
     * Static, so all instances of this servlet share one table. init fills it and doPost reads it;
     * a later action with the same name replaces an earlier one.
     */
    static Hashtable<String, Action> actiontable = new Hashtable<String, Action>();

    /**
     * Loads every action element from WEB-INF/ajaxaction.xml under the web app root. Parser, file
     * and XML errors are logged and rethrown as a ServletException naming the file, so a bad
     * configuration stops the servlet from starting.
     */
    public void init() throws ServletException {
        ServletContext context = getServletConfig().getServletContext();
        String path = context.getRealPath("/");
        // Adds a separator only when the path uses one and lacks it at the end, e.g. "/srv/app"
        // becomes "/srv/app/".
        if (path.indexOf(File.separatorChar) != -1 && path.charAt(path.length() - 1) != File.separatorChar)
            path = path + File.separatorChar;

        String file = new StringBuilder("WEB-INF").append(File.separatorChar).append("ajaxaction.xml").toString();

        String actionfilename = path + file;
        System.out.println(new StringBuilder("to Process ajax action file:").append(file).toString());
        File xmlfile = new File(actionfilename);
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            FileInputStream sin = new FileInputStream(xmlfile);
            Document doc = db.parse(sin);
            Element root = doc.getDocumentElement();
            // getElementsByTagName searches all descendants, so action elements are found at any
            // depth.
            NodeList nodelist = root.getElementsByTagName("action");
            for (int i = 0; i < nodelist.getLength(); i++) {
                Element contents = (Element) nodelist.item(i);
                Action method = new Action();
                method.setActionname(getNodeValue(contents, "action-name"));
                method.setClassname(getNodeValue(contents, "action-class"));
                method.setMethodname(getNodeValue(contents, "action-method"));
                ArrayList<DataField> fieldlist = new ArrayList<DataField>();
                // Field descriptors keep document order, and each value comes from the first
                // matching child element.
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
                // getNodeValue gives null when action-name is absent, and Hashtable rejects a null
                // key, so every action needs a name.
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
        System.out.println("End Processing ajax action file.");
    }

    /**
     * Returns the text of the first descendant named NodeName, or null if there is none; the
     * element's first child is cast to Text, so it must begin with text.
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

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        HttpSession session = request.getSession();
        SiteUser user = (SiteUser) session.getAttribute("user");
        if (user == null) {
            String s = "信息：没有用户信息。";
        }

        // The whole body is buffered in 512-byte chunks, and read returns -1 at end of stream,
        // which ends the loop.
        ServletInputStream inputStream = request.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] line = new byte[512];
        int length;
        while ((length = inputStream.read(line)) > 0) {
            bos.write(line, 0, length);
        }
        String jsonstring = bos.toString("utf-8");
        net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(jsonstring);

        String classname = null;
        String methodname = null;
        ArrayList<DataField> datafieldlist = null;

        // 可能执行freeaction
        String actionname = null;
        try {
            // json-lib's getString throws on a missing key; the exception is swallowed, so
            // actionname stays null and the classname/method path is taken.
            actionname = (String) jsonObject.getString("action");
        }catch(Exception e) {};
        if(actionname == null) {
            // 执行unknownaction，检查是否有classname和methodname
            classname = (String) jsonObject.getString("classname");
            methodname = (String) jsonObject.getString("method");
            if (classname == null || methodname == null) {
                Logger.log(this,
                        new StringBuilder("No Action: ").append(jsonstring).toString());
                throw new javax.servlet.ServletException("No Action");
            }
            // 只能执行ajaxaction.xml中定义的方法
            boolean defined = false;
            // The pair passes if any configured action has the same class and method, whatever its
            // name; e.g. "a.B" with "run" passes when some entry maps to a.B.run. The call then
            // gets an empty field list instead of that entry's fields.
            for (Action action : actiontable.values())
                defined |= classname.equals(action.getClassname()) && methodname.equals(action.getMethodname());
            if (!defined) {
                Logger.log(this,
                        new StringBuilder("Action not define: ").append(classname).append(".").append(methodname).append(" from ").append(jsonstring).toString());
                throw new ServletException(new StringBuilder("Action not define: ").append(classname).append(".").append(methodname).toString());
            }
            // 已获得classname和methodname，创建datafielldlist
            datafieldlist = new ArrayList<DataField>();
        }else {
            // knownaction
            Action action = (Action) actiontable.get(actionname);
            if (action == null) {
                Logger.log(this,
                        new StringBuilder("Action not define: ").append(actionname).append(" from ").append(jsonstring).toString());
                throw new ServletException(new StringBuilder("Action not define: ").append(actionname).toString());
            }
            classname = action.getClassname();
            methodname = action.getMethodname();
            datafieldlist = action.getDataFieldList();
        }

        // Collects arg0, arg1, … in order, stopping at the first missing key after arg0. With arg0
        // to arg2 present there are three arguments; with only arg1 and arg2 there are two, arg1
        // first.
        ArrayList<String> arglist = new ArrayList<String>();
        int i = 0;
        while (true) {
            String arg = null;
            try {
                arg = (String) jsonObject.getString("arg" + i);
            } catch (JSONException je) {
                arg = null;
            }
            if (arg == null && i > 0)
                break;
            if (arg != null)
                arglist.add(arg);
            i++;
        }

        Object[] args = new Object[arglist.size()];
        for (i = 0; i < arglist.size(); i++) {
            args[i] = (Object) arglist.get(i);
        }

        Classparser cp = new Classparser();
        String result = null;
        try {
            result = cp.invoke(classname, methodname, args,datafieldlist);
        } catch (Exception e) {
            ExceptionLog.log(e);
            result =  new StringBuilder("invoke:").append(e.toString())
                    .append(classname).append(".").append(methodname)
                    .append("(").append(args[0]).append(") from: ").append(jsonstring).toString();
            Logger.log(this,result,e);
        }
        // Clears any buffered data and headers before the content type is set.
        response.reset();
        // The result is encoded as GBK, while the request body was decoded as UTF-8.
        response.setContentType("text/html; charset=gbk");
        PrintWriter writer = response.getWriter();
        if(result != null){
            String result_string = result.toString();
            writer.print(result_string);
        }else writer.print("[null]");
        writer.close();
        return;
    }

    /**
     * Releases nothing; the static actiontable keeps its entries.
     */
    public void destroy() {
    }
}

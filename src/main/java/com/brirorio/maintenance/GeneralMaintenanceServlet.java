/*
 * Saves a submitted maintenance form: the "Class" parameter selects a GeneralMaintenance
 * definition by index, each of its columns is read from the request by update name into a
 * GeneralMaintenanceResult, and that result is passed to save. On success it redirects to the
 * general manager page with the same class and the fid when given; on failure it logs and
 * redirects to the error page.
 */
package com.brirorio.maintenance;

import com.brirorio.database.ExceptionLog;
import com.brirorio.log.Logger;
import com.brirorio.util.Tools;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GeneralMaintenanceServlet extends HttpServlet {

	private static final long serialVersionUID = -4338771682641190790L;
	private static final String CONTENT_TYPE = "text/html; charset=GBK";

	public void init() throws ServletException {
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);
		GeneralMaintenance gm;
		GeneralMaintenanceColumn column;
		String Class = request.getParameter("Class");
		String fid = request.getParameter("fid");
		int index = Integer.parseInt(Class);
		gm = GeneralMaintenance.getGeneralMaintenance(index);
		GeneralMaintenanceResult argument = new GeneralMaintenanceResult();
		String argumentvalue;
		for (int columnIndex = 0; columnIndex < gm.getColumnCount(); columnIndex++) {
			column = gm.getColumn(columnIndex);
			argumentvalue = request.getParameter(column
					.getUpdateName());
			if (argumentvalue != null)
				argumentvalue = Tools._T(argumentvalue);
			// a checkbox parameter is only sent when it is checked
			if (column.isBoolean()) {
				if (argumentvalue != null)
					argumentvalue = "1";
				else
					argumentvalue = "0";
			}
			// Fields are added in column order, so position i of the result matches column i of
			// gm.
			argument.add(new GeneralMaintenanceResultField(argumentvalue,
					column));
		}
		String error = "";
			try {
				gm.save(argument);
			} catch (Exception e) {
				ExceptionLog.log(e);
				error = e.toString();
				Logger.log(this, error);
				response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
				return;
			}
			response.sendRedirect("../manager/manager_general.jsp?class=" + Class
					+ (fid != null ? "&fid=" + fid : ""));
	}

	public void destroy() {
	}

}

/*
 * Accepts a multipart weather form post, saves one day's weather record and sends the browser back
 * to the input page for that date. doPost parses the body with SmartUpload, reads the fields from
 * SmartUpload's own request wrapper, fills defaults for missing optional fields and passes them to
 * Weather.addWeather. A failure in parsing or in saving redirects to the shared error page with
 * the message URL-encoded.
 */
package com.brirorio.util;

import com.brirorio.log.Logger;
import com.cymera.SmartRequest;
import com.cymera.SmartUpload;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveWeatherServlet extends HttpServlet {
	
	public static final long serialVersionUID = 1L;

	public void init() throws ServletException {
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String error = "";

		SmartUpload			mySmartUpload = new SmartUpload();
		mySmartUpload.initialize(getServletConfig(), request, response);
		// The cap is 500 × 1024 × 1024 = 524,288,000 bytes; the L suffix makes the product a long.
		mySmartUpload.setMaxFileSize(500*1024*1024L);

		try{
			mySmartUpload.upload();
		}catch(Exception e){
			error = "出错：无法提交数据。" + e.toString();
			Logger.log(this, error);
			response.sendRedirect("../pageerr.jsp?error="+Tools.URLencoder(error));
			return;
		}
				
		// Form fields are taken from SmartUpload's wrapper, which is filled only after upload()
		// has run.
		SmartRequest sRequest = mySmartUpload.getRequest();

		String WeatherDate=sRequest.getParameter("WeatherDate");
		String Status = sRequest.getParameter("Status");
		String HighTemperature = sRequest.getParameter("HighTemperature");
		String LowTemperature = sRequest.getParameter("LowTemperature");
		String Wind = sRequest.getParameter("Wind");
		String Description = sRequest.getParameter("Description");
		String Memo = sRequest.getParameter("Memo");

		if(Status==null) Status="";
		// Temperatures default to "0" rather than to an empty string like the text fields;
		// WeatherDate gets no default and is passed on as read.
		if(HighTemperature==null) HighTemperature="0";
		if(LowTemperature==null) LowTemperature="0";
		if(Wind==null) Wind="";
		if(Description==null) Description="";
		if(Memo==null) Memo="";

		try{
			Weather.addWeather(WeatherDate, Status, Wind, Description, Memo, HighTemperature, LowTemperature);
		}catch (Exception ex) {
			error = "保存天气信息出错。" + ex.toString();
			Logger.log(this, error);
			response.sendRedirect("../pageerr.jsp?error="+Tools.URLencoder(error));
			return;
		}

		// On success the date is sent back so the input page reopens on the same day.
		response.sendRedirect("../weatherinput.jsp?date="+WeatherDate);
		return;
	}

	public void destroy(){
	}
}

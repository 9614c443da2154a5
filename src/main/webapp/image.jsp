<%@ page import="util.image.ImageMaker,java.awt.image.BufferedImage,java.io.InputStream,java.io.OutputStream,javax.imageio.ImageIO" %><%!
public void jspInit() {
	ImageMaker.initTable();
}
%><%
// The images that util.image.ImageMaker makes, chosen by tp (e.g. board, bdc, matchorg); an
// unknown tp gives the maker's message image.
ImageMaker maker = ImageMaker.getImageMaker(request.getParameter("tp"));
maker.init(request);
InputStream in = maker.getImageStream();
String ext = maker.getExtenstion() == null ? "png" : maker.getExtenstion();
response.setContentType("image/" + (ext.equalsIgnoreCase("jpg") ? "jpeg" : ext.toLowerCase()));
out.clear();
out = pageContext.pushBody();
OutputStream os = response.getOutputStream();
if (in != null) {
	byte[] buffer = new byte[8192];
	for (int n; (n = in.read(buffer)) > 0;)
		os.write(buffer, 0, n);
	in.close();
} else
	ImageIO.write(maker.getImage(), ext, os);
maker.distroy();
%>

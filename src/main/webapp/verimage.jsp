<%@ page contentType="image/jpeg" import="java.awt.*,java.awt.image.BufferedImage,java.util.Random,javax.imageio.ImageIO" %><%
// The captcha: four digits drawn on an image; the code is kept in session Login_Image_Code.
response.setHeader("Cache-Control", "no-cache");
response.setDateHeader("Expires", 0);
Random random = new Random();
String code = String.format("%04d", random.nextInt(10000));
session.setAttribute("Login_Image_Code", code);

BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
Graphics2D g = image.createGraphics();
g.setColor(new Color(230, 230, 230));
g.fillRect(0, 0, 60, 20);
for (int i = 0; i < 40; i++) {
	g.setColor(new Color(160 + random.nextInt(60), 160 + random.nextInt(60), 160 + random.nextInt(60)));
	int x = random.nextInt(60), y = random.nextInt(20);
	g.drawLine(x, y, x + random.nextInt(12), y + random.nextInt(12));
}
g.setFont(new Font("Serif", Font.BOLD, 18));
for (int i = 0; i < 4; i++) {
	g.setColor(new Color(20 + random.nextInt(110), 20 + random.nextInt(110), 20 + random.nextInt(110)));
	g.drawString(code.substring(i, i + 1), 13 * i + 6, 16);
}
g.dispose();
out.clear();
out = pageContext.pushBody();
ImageIO.write(image, "JPEG", response.getOutputStream());
%>

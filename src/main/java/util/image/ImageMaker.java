/*
 * Defines image generators picked by a string id, with a static table mapping ids to them.
 * initTable registers makers supplied by several analysis and organization classes, and
 * getImageMaker looks ids up in that table, so initTable must run before lookups or every id falls
 * back to the message maker. A registered maker is one shared instance handed to every caller of
 * its id. The fallback draws a text message onto a grey 800x600 image rather than failing.
 */
package util.image;

import com.brirorio.match.analysis.StartingLayout3DAO;
import com.brirorio.match.analysis.StartingLayout4DAO;
import com.brirorio.match.analysis.StartingLayoutDAO;
import com.brirorio.match.analysis.StartingStep3DAO;
import com.brirorio.match.analysis.StartingStepDAO;
import com.brirorio.match.organization.BnSearcher;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Hashtable;

import javax.servlet.ServletRequest;

/*
 * 生成图片的抽象类。
 */
public abstract class ImageMaker {
	public abstract void init(ServletRequest request) throws Exception;
	
	public void init(String msg) {
	}
	
	public abstract String getName() throws Exception;
	public abstract BufferedImage getImage() throws Exception;
	public abstract InputStream getImageStream() throws Exception;
	public abstract String getExtenstion() throws Exception;
	public abstract void distroy();
	
	static Hashtable<String,ImageMaker> ht=new Hashtable<String,ImageMaker>();
	public static void initTable() {
		addMaker("matchorg",BnSearcher.getImageMaker());
		addMaker("boardcorner",StartingStepDAO.getImageMaker());
		addMaker("board",StartingLayoutDAO.getImageMaker());
		addMaker("board3",StartingLayout3DAO.getImageMaker());
		addMaker("board4",StartingLayout4DAO.getImageMaker());
		addMaker("bdc",StartingStep3DAO.getImageMaker(3));
		addMaker("bdc1",StartingStep3DAO.getImageMaker(1));
		addMaker("bdc2",StartingStep3DAO.getImageMaker(2));
		addMaker("bdc3",StartingStep3DAO.getImageMaker(3));
	}
	/**
	 * The first maker registered for an id is kept, and a later addMaker with the same id is
	 * ignored, so initTable does not replace makers added before it.
	 */
	public static void addMaker(String id,ImageMaker maker) {
		if(ht.get(id)==null) {
			ht.put(id, maker);
		}
	}
	/*
	 * 根据id获得一个图片生成器。
	 * id不存在时返回一个显示错误信息的生成器
	 */
	public static ImageMaker getImageMaker(String id) {
		ImageMaker imagemaker=null;

			// A null id yields a prompt to name the image type (tp), and an unknown id such as
			// "abc" yields "abc" followed by a not-found note; a new message maker is built for
			// each such call.
			if(id==null || (imagemaker=ht.get(id))==null) {
				imagemaker=getMessageMaker();
				imagemaker.init(id==null?"应指定图像类型：tp":id+"不存在");
			}
			return imagemaker;
	}

	
	/**
	 * Each call builds a fresh maker whose text comes from init(String); init(ServletRequest) and
	 * distroy do nothing and getImageStream returns null, so callers must draw it through
	 * getImage.
	 */
	public static ImageMaker getMessageMaker(){
		return new ImageMaker() {
			String msg;
			public void distroy(){}

			public String getExtenstion() throws Exception {
				return "png";
			}

			// Needs a non-empty message from init(String) first, since TextLayout rejects null or
			// empty text.
			public BufferedImage getImage() throws Exception {
				BufferedImage bi=new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB);
				Graphics2D g=bi.createGraphics();
				g.setBackground(Color.GRAY);
				g.clearRect(0, 0, 800, 600);
				
				g.setColor(Color.red);
				TextLayout tl=new TextLayout(msg,new Font("宋体",Font.PLAIN,16),g.getFontRenderContext());
				Rectangle2D rt=tl.getBounds();
				// Centres the text by its bounds: a 200x16 box is drawn at x=(800-200)/2=300 and
				// y=(600-16)/2=292, with y taken as the baseline.
				tl.draw(g, (int)((800-rt.getWidth())/2), (int)((600-rt.getHeight())/2));
				g.dispose();
				
				return bi;
			}

			public InputStream getImageStream() throws Exception {
				return null;
			}

			public String getName() throws Exception {
				return "error"; 
			}

			public void init(ServletRequest request)throws Exception{}
			
			public void init(String msg) {
				this.msg=msg;
			}

			
		};
	}
}

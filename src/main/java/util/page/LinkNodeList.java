/*
 * Keeps a breadcrumb trail of links; every method locks the instance, and the reset methods swap
 * in a fresh list.
 */
package util.page;

import java.util.ArrayList;
import java.util.List;

public class LinkNodeList {
	List<LinkNode> list = new ArrayList<LinkNode>();
	public synchronized void addNode(String URL, String Title) {
		LinkNode n;
		for (int i = 0; i < list.size(); i++) {
			n = list.get(i);
			// Revisiting a title cuts the trail back to that node and keeps its stored URL: adding
			// B to the trail A, B, C leaves A, B.
			if (n.Title.equals(Title)) {
				// keep the matching node, drop everything after it
				for (int j = i + 1, size = list.size(); j < size; j++)
					list.remove(i + 1);
				return;
			}
		}
		list.add(new LinkNode(URL, Title));
	}
	public synchronized void clear() {
		list = new ArrayList<LinkNode>();
	}
	public synchronized void clearOne() {
		list = new ArrayList<LinkNode>();
		list.add(new LinkNode("index.jsp", "首页"));
	}
	public synchronized void clearManagerOne() {
		list = new ArrayList<LinkNode>();
		list.add(new LinkNode("manager.jsp", "管理首页"));
	}
	public synchronized String getLinkString() {
		String link = "";
		for (LinkNode n : list) {
			// Each node, the first one included, is preceded by the escaped separator " >> "; an
			// empty trail gives "".
			link = new StringBuilder(link)
			.append("&nbsp;&gt;&gt;&nbsp;").append(n.getHref())
			.toString();
		}
		return link;
	}
}

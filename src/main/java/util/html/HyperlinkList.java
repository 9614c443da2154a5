/*
 * Keeps an ordered list of Hyperlink children that refuses repeated addresses, with every method
 * synchronized on the list object.
 */
package util.html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 超链接列表
 *
 */
public class HyperlinkList implements Serializable {
	private static final long serialVersionUID = 2646668153814362405L;
	List<Hyperlink> list;
	
	public HyperlinkList(){
		list=new ArrayList<Hyperlink>();
	}

	/**
	 * 附加超链接对象
	 * @param link
	 */
	public synchronized boolean addHyperlink(Hyperlink link){
		for(int index=0;index<list.size();index++){
			Hyperlink lk=list.get(index);
			if(lk.getURL().equals(link.getURL()))
				return false;
		}
		list.add(link);
		return true;
	}

	public synchronized int size() {
		return list.size();
	}

	public synchronized Hyperlink get(int index) {
		return list.get(index);
	}

	public synchronized void remove(int index) {
		list.remove(index);
	}

	public synchronized ListIterator<Hyperlink> getListIterator() {
		// Iterates a snapshot copy taken under this lock, not the backing list.
		return new ArrayList<Hyperlink>(list).listIterator();
	}

}

package util.html;

/**
 * Callback given each page's text, returning the handler's result.
 */
public interface Pagehook {
	/**
	 * 接受Page页面的内容，返回处理结果
	 * @param URL
	 * @param pagestring
	 * @param identity
	 * @param genealogy
	 */
	public String handle(String identity, String URL, String pagestring, int genealogy);
}

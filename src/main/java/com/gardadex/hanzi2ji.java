package com.gardadex;

/**
 * The GB2312 level-2 hanzi (rows 0xD8 to 0xF7), in the layout of hanzi1ji.
 */
class hanzi2ji {

	/**
	 * Calling hanzi1ji.table also initialises hanzi1ji, so the level-1 table is built as well.
	 */
	static String[] duizhao = hanzi1ji.table(0xd8, 0xf7);
}

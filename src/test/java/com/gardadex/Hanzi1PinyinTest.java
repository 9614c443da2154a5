package com.gardadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Hanzi1PinyinTest {

	@Test
	public void givesInitialsAndFullPinyinOfPlayerNames() {
		assertEquals('g', Hanzi1Pinyin.getShenmu1('古'));
		assertEquals("GuLi", Hanzi1Pinyin.getHanziQuanPin("古 力"));
		assertEquals('c', Hanzi1Pinyin.getShenmu1('常'));
		assertEquals("ChangHao", Hanzi1Pinyin.getHanziQuanPin("常昊"));
		assertTrue(Hanzi1Pinyin.pinEqual("ChangHao", "ch"));
		// 畑 is in neither GB2312 level.
		assertEquals('*', Hanzi1Pinyin.getShenmu1('畑'));
		assertEquals("畑Tian", Hanzi1Pinyin.getHanziQuanPin("畑田"));
	}
}

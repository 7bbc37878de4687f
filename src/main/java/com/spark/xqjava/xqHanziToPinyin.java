/*
 * Builds every pinyin spelling of a string by combining, character by character, all the toneless
 * lowercase readings pinyin4j gives.
 */
package com.spark.xqjava;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 汉字转小写拼音（pinyin4j），多音字的各种读法以逗号分隔，如 "重庆" 为 "zhongqing,chongqing"
 */
public class xqHanziToPinyin {

	public static String getPinyinToLowerCase(String city) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		List<String> results = new ArrayList<String>();
		// Seeding with one empty string makes empty input return "" and lets the first character's
		// readings start the product.
		results.add("");
		for (char c : city.toCharArray()) {
			// A set, because readings that differ only by tone become equal once tones are
			// dropped.
			LinkedHashSet<String> readings = new LinkedHashSet<String>();
			try {
				String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (all != null) {
					for (String s : all) readings.add(s);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (readings.isEmpty()) {
				// Characters with no reading, such as "A" or "3", pass through lowercased.
				readings.add(String.valueOf(c).toLowerCase());
			}
			List<String> next = new ArrayList<String>();
			// Each step multiplies the count: three characters with two readings each give eight
			// spellings.
			for (String head : results) {
				for (String r : readings) next.add(head + r);
			}
			results = next;
		}
		StringBuilder sb = new StringBuilder();
		for (String s : results) {
			if (sb.length() > 0) sb.append(',');
			sb.append(s);
		}
		return sb.toString();
	}
}

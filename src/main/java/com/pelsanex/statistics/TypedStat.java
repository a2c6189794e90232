/*
 * Plain holder for a type label and four counters, with no behavior of its own.
 */
package com.pelsanex.statistics;

//统计结构封装类
public class TypedStat {
	public String TYPE;
	
	public int countA;
	public int countB;
	public int countC;
	public int countD;
}

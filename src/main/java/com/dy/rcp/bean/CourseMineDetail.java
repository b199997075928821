/*
 * Holds counts and credits for one course: a type code, chapter, section and paper counts, two
 * credit values, a join count and a start time. Every int field reads 0 until its setter runs.
 */
package com.dy.rcp.bean;

public class CourseMineDetail
{
	private int cType;
	private int chapterCnt;
	private int credit;
	private int credit2;
	private int joinCount; 
	private int paperCnt;
	private int sectionCnt;
	private String startTime;

	/**
	 * The accessor pair spells the name CType while the field is cType, so both methods must be
	 * renamed together to stay matched.
	 */
	public void setCType(int cType) {
		this.cType = cType;
	}
	public void setChapterCnt(int chapterCnt) {
		this.chapterCnt = chapterCnt;
	}
	public void setCredit(int credit) {
		this.credit = credit;
	}
	public void setCredit2(int credit2) {
		this.credit2 = credit2;
	}
	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}
	public void setPaperCnt(int paperCnt) {
		this.paperCnt = paperCnt;
	}
	public void setSectionCnt(int sectionCnt) {
		this.sectionCnt = sectionCnt;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public int getCType() {
		return cType;
	}
	public int getChapterCnt() {
		return chapterCnt;
	}
	public int getCredit() {
		return credit;
	}
	public int getCredit2() {
		return credit2;
	}
	public int getJoinCount() {
		return joinCount;
	}
	public int getPaperCnt() {
		return paperCnt;
	}
	public int getSectionCnt() {
		return sectionCnt;
	}
	/**
	 * The start time is kept as a String, and no parsing or format check happens here.
	 */
	public String getStartTime() {
		return startTime;
	}
}

/*
 * Groups one chapter entry with the section entries under it; callers set the chapter and append
 * sections one at a time.
 */
package com.dy.rcp.bean;

import java.util.ArrayList;
import java.util.List;

public class ContentsBean
{
	CourseDirectoryData.CourseItem	chapter;
	List<CourseDirectoryData.CourseItem> 	sections;
	public ContentsBean()
	{
		// The list starts empty so addSections works at once. Passing null to setSections makes
		// any later addSections call throw NullPointerException.
		this.sections = new ArrayList<CourseDirectoryData.CourseItem>();
	}
	public void addSections(CourseDirectoryData.CourseItem path) {
		sections.add(path);
	}
	public CourseDirectoryData.CourseItem getChapter() {
		return chapter;
	}
	public void setChapter(CourseDirectoryData.CourseItem chapter) {
		this.chapter = chapter;
	}
	public List<CourseDirectoryData.CourseItem> getSections() {
		return sections;
	}
	public void setSections(List<CourseDirectoryData.CourseItem> sections) {
		this.sections = sections;
	}
	
	
	
	
}

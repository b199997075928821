/*
 * Carries one purchase order: buyer and seller ids, the course bought, its total price, a token, a
 * type code and an order number. The string type code becomes the CourseType enum when read, and
 * prices are formatted to two decimal places.
 */
package com.dy.rcp.bean;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class OrderCourse implements Serializable
{
	public static final String ORDER = "order_course";
	public static enum CourseType
	{
		course ,//课程
		questionBank ,//题库
		activity, // 活动
	}
	private static final long serialVersionUID = -544077492371490898L;
	private int buyer;
	private int seller;
	private int courseId;//课程或者题库的id
	private String courseName;//课程或者题库的名称
	private float totalPrice;//总价格
	private String token;//token
	private String courseType;//课程，题库标识
	private String orderNumber;
	private int bankId;
	private String linkId;
	public String getLinkId() {
		return linkId;
	}
	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}
	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}
	// "20"：题库，"30"：活动，其余：课程
	public CourseType getCourseType(){
		
		// courseType must be set first, because a null value makes equals throw
		// NullPointerException. Any code other than "20" or "30", such as "10", maps to course.
		return courseType.equals("20")?CourseType.questionBank: courseType.equals("30")?CourseType.activity:CourseType.course;
	}
	
	public static String getPriceFormat( double price)
	{
		// A new DecimalFormat is built on each call. "0.00" always shows two decimals, so 5 gives
		// "5.00" and 0.125 gives "0.12" under the default half-even rounding. The decimal
		// separator comes from the default locale.
		NumberFormat nf = new DecimalFormat("0.00");
		return nf.format(price);
	}
	public String getTotalPriceFormat(){
		// The float total is widened to double first, so 19.9f arrives as about 19.8999996 and
		// still formats as "19.90".
		return getPriceFormat(getTotalPrice());
	}
	public OrderCourse()
	{
		super();
	}
	/**
	 * orderNumber and linkId are not taken here, so they stay null until their setters run.
	 */
	public OrderCourse(int buyer, int seller, int courseId, String courseName,
			float totalPrice, String token, String courseType, int bankId)
	{
		super();
		this.buyer = buyer;
		this.seller = seller;
		this.courseId = courseId;
		this.courseName = courseName;
		this.totalPrice = totalPrice;
		this.token = token;
		this.courseType = courseType;
		this.bankId = bankId;
	}
	public int getBuyer() {
		return buyer;
	}
	public void setBuyer(int buyer) {
		this.buyer = buyer;
	}
	public int getSeller() {
		return seller;
	}
	public void setSeller(int seller) {
		this.seller = seller;
	}
	public int getCourseId() {
		return courseId;
	}
	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}
	public String getCourseName() {
		return courseName;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	public float getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public void setBankId(int bankId) {
		this.bankId = bankId;
	}
	public int getBankId() {
		return bankId;
	}
	

}

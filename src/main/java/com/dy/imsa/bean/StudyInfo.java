package com.dy.imsa.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * What a teacher sees of a student's study (rcp usr/guide-merge and usr/help-merge), in the JSON names the server
 * gives, and the time helpers of the study-time chart (times in seconds; chart type 0 in minutes up to an hour,
 * 1 in hours up to a day).
 */
public class StudyInfo {
	public static final int TYPE_MINUTE = 0;
	public static final int TYPE_HOUR = 1;

	static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/** The unit that fits the longest day of the chart. */
	public static int getMaxTimeType(List<StudyProgressChartItem> items) {
		long max = 0;
		for (StudyProgressChartItem i : items) {
			max = Math.max(max, i.time);
		}
		return max > 3600 ? TYPE_HOUR : TYPE_MINUTE;
	}

	/** The label of the i-th (1..4) horizontal line of the chart. */
	public static String getFormatTime(int i, int type) {
		return type == TYPE_HOUR ? i * 6 + "小时" : i * 15 + "分钟";
	}

	/** The chart's top value in the unit of type. */
	public static float getTotalTimeValueByType(int type) {
		return type == TYPE_HOUR ? 24 : 60;
	}

	/** The student as the user server knows them. */
	public static class UserInfo {
		private String usr;
		private String userSex;
		private int userAge;
		private String userAddr;
		private List<UserInfoAttr> attrs = new ArrayList<UserInfoAttr>();

		public String getUsr() {
			return usr;
		}

		public String getUserSex() {
			return userSex;
		}

		public int getUserAge() {
			return userAge;
		}

		public String getUserAddr() {
			return userAddr;
		}

		public List<UserInfoAttr> getAttrs() {
			return attrs;
		}

		/** One named detail of the student. */
		public static class UserInfoAttr {
			private String a_name;
			private String s_val;

			public String getA_name() {
				return a_name;
			}

			public String getS_val() {
				return s_val;
			}
		}
	}

	/** A course the student takes. */
	public static class StudyCourse {
		private String cid;
		private String name;
		private String imgs;

		public String getCid() {
			return cid;
		}

		public String getName() {
			return name;
		}

		public String getFirstImageUrl() {
			return firstImage(imgs);
		}
	}

	static String firstImage(String imgs) {
		if (imgs == null || imgs.trim().isEmpty()) {
			return null;
		}
		return imgs.split(",")[0].trim();
	}

	/** A course the student may like. */
	public static class GuessInterest {
		private String id;
		private String name;
		private String imgs;
		private String userName;
		private int user;
		private String status;
		private String courseType;
		private int linkId;
		private float totalPrice;
		private int joinCnt;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImgs() {
			return imgs;
		}

		public String getFirstImageUrl() {
			return firstImage(imgs);
		}

		public String getUserName() {
			return userName;
		}

		public int getUser() {
			return user;
		}

		public String getStatus() {
			return status;
		}

		public String getCourseType() {
			return courseType;
		}

		public int getLinkId() {
			return linkId;
		}

		public float getTotalPrice() {
			return totalPrice;
		}

		public String getTotalPriceFormat() {
			return totalPrice > 0 ? "¥" + totalPrice : "免费";
		}

		public int getJoinCnt() {
			return joinCnt;
		}
	}

	/** What the student searched for. */
	public static class SearchRecords {
		private List<SearchRecord> list = new ArrayList<SearchRecord>();

		public List<SearchRecord> getList() {
			return list;
		}

		public static class SearchRecord {
			private long time;
			private int cnt;
			private Data data;

			public Data getData() {
				return data;
			}

			public String getCnt() {
				return cnt + "次";
			}

			public String getFormatTime() {
				return format(time);
			}

			public static class Data {
				private String searchKey;

				public String getSearchKey() {
					return searchKey;
				}
			}
		}
	}

	/** Which courses the student looked at. */
	public static class BrowseRecords {
		private List<BrowseRecord> list = new ArrayList<BrowseRecord>();

		public List<BrowseRecord> getList() {
			return list;
		}

		public static class BrowseRecord {
			private long time;
			private Data data;

			public Data getData() {
				return data;
			}

			public String getFormatTime() {
				return format(time);
			}

			public static class Data {
				private String courseName;
				private List<String> tags = new ArrayList<String>();
				private float price;

				public String getCourseName() {
					return courseName;
				}

				public String getFormatTags() {
					StringBuilder sb = new StringBuilder();
					for (String t : tags) {
						sb.append(sb.length() > 0 ? " / " : "").append(t);
					}
					return sb.toString();
				}

				public String getFormatPrice() {
					return price > 0 ? "¥" + price : "免费";
				}
			}
		}
	}

	/** How far the student is in the course. */
	public static class StudyProgress {
		private int finishSectionCount;
		private int totalSectionCount;
		private String costStudyTime;

		public int getFinishSectionCount() {
			return finishSectionCount;
		}

		public int getTotalSectionCount() {
			return totalSectionCount;
		}

		public String getCostStudyTime() {
			return costStudyTime;
		}
	}

	/** One day of the study-time chart: time studied, in seconds. */
	public static class StudyProgressChartItem {
		private long day;
		private long time;

		public String getFormatTime() {
			return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(day));
		}

		public float getFormatStudyTime(int type) {
			return type == TYPE_HOUR ? time / 3600f : time / 60f;
		}
	}

	/** The student's posts in the course (DISCUSS, QUESTION, NOTE). */
	public static class StudyTrends {
		private List<StudyTrend> list = new ArrayList<StudyTrend>();

		public List<StudyTrend> getList() {
			return list;
		}

		public static class StudyTrend {
			private String uName;
			private String type;
			private long time;
			private Ext ext;

			public String getuName() {
				return uName;
			}

			public String getType() {
				return type;
			}

			public Ext getExt() {
				return ext;
			}

			public String getFormatTime() {
				return format(time);
			}

			public static class Ext {
				private String MSG;

				public String getMSG() {
					return MSG;
				}
			}
		}
	}

	/** The student's comments on the course; attrs.SCROE 1 bad, 2 middle, 3 good. */
	public static class CourseComments {
		private List<CourseComment> list = new ArrayList<CourseComment>();

		public List<CourseComment> getList() {
			return list;
		}

		public static class CourseComment {
			private String msg;
			private long time;
			private Attrs attrs;

			public String getMsg() {
				return msg;
			}

			public Attrs getAttrs() {
				return attrs;
			}

			public String getFormatTime() {
				return format(time);
			}

			public static class Attrs {
				private String SCROE;

				public String getSCROE() {
					return SCROE;
				}
			}
		}
	}

	/** The teachers' impressions of the student. */
	public static class UserEvaluation {
		private ArrayList<Evaluation> list = new ArrayList<Evaluation>();

		public ArrayList<Evaluation> getList() {
			return list;
		}

		public void setList(ArrayList<Evaluation> list) {
			this.list = list;
		}
	}

	/** One impression. */
	public static class Evaluation implements Serializable {
		private String style;

		public String getStyle() {
			return style;
		}

		public void setStyle(String style) {
			this.style = style;
		}
	}
}

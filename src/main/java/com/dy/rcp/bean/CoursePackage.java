/*
 * Maps the get-package answer in three levels: packages, each package's attribute groups, and each
 * group's entries.
 */
package com.dy.rcp.bean;

import java.util.List;

/**
 * A course's packages (get-package): each with its name, price, description and what it holds, grouped by kind
 * (type "40": the directory).
 */
public class CoursePackage {
	private List<DataEntity> data;

	public List<DataEntity> getData() {
		return data;
	}

	/**
	 * One package: its name, price as a float, description (discribe) and its attribute groups.
	 */
	public static class DataEntity {
		private String name;
		private float price;
		private String discribe;
		private List<AttrsEntity> attrs;

		public String getName() {
			return name;
		}

		public float getPrice() {
			return price;
		}

		public String getDiscribe() {
			return discribe;
		}

		public List<AttrsEntity> getAttrs() {
			return attrs;
		}

		/**
		 * A group of a package's contents; its type tells its kind, such as "40" for the
		 * directory, and content lists its entries.
		 */
		public static class AttrsEntity {
			private String name;
			private String type;
			private List<ContentEntity> content;

			public String getName() {
				return name;
			}

			public String getType() {
				return type;
			}

			public List<ContentEntity> getContent() {
				return content;
			}

			/**
			 * One entry of a group; its time slots and teacher names each come as a single string.
			 */
			public static class ContentEntity {
				private String name;
				private String discribe;
				private String timeGroup;
				private String teacherName;

				public String getName() {
					return name;
				}

				public String getDiscribe() {
					return discribe;
				}

				public String getTimeGroup() {
					return timeGroup;
				}

				public String getTeacherName() {
					return teacherName;
				}
			}
		}
	}
}

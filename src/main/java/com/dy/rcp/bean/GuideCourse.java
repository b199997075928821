/*
 * Describes a guided course: ids, join and connection counts, a name, a comma-separated image
 * string and users with their roles. getFirstImageUrl picks the first image out of that string.
 */
package com.dy.rcp.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 导学课
 */
public class GuideCourse {
 private long id;
 private long cid;
 private long join;
 private long conn;
 private String name;
 private String imgs;
 private List<UsersEntity> users;
public void setId(long id) {
 this.id = id;
}
public void setCid(long cid) {
 this.cid = cid;
}
public void setJoin(long join) {
 this.join = join;
}
public void setConn(long conn) {
 this.conn = conn;
}
public void setName(String name) {
 this.name = name;
}
public void setImgs(String imgs) {
 this.imgs = imgs;
}
public void setUsers(List<UsersEntity> users) {
 this.users = users;
}
public long getId() {
 return id;
}
public long getCid() {
 return cid;
}
public long getJoin() {
 return join;
}
public long getConn() {
 return conn;
}
public String getName() {
 return name;
}
public String getImgs() {
 return imgs;
}
public List<UsersEntity> getUsers() {
 return users;
}

/**
 * 获取逗号前面的作为图片的路径
 */
public String getFirstImageUrl(){
	// Returns null when imgs is null or empty, the whole string when it has no comma, and
	// otherwise the text before the first comma. For example, "a.jpg,b.jpg" gives "a.jpg", while
	// ",b.jpg" gives an empty string because the comma sits at index 0.
	String url = null;
	if(!TextUtils.isEmpty(imgs)){
		if(imgs.contains(",")){
			int index = imgs.indexOf(",");
			try {
				url = imgs.substring(0, index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			url = imgs;
		}
	}
	return url;
}
public static class UsersEntity {
 private long id;
 private String role;
public void setId(long id) {
 this.id = id;
}
public void setRole(String role) {
 this.role = role;
}
public long getId() {
 return id;
}
public String getRole() {
 return role;
}
}

}

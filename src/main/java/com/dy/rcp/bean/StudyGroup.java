/*
 * Holds a user's contact groups and turns the friendGrp list of AddressGroup entries into flat
 * lists for display. getAllStudyGroup takes the first group of type GRP and lists its chat groups
 * before its course groups, each block led by a title string. getAllPerson gathers teacher,
 * student and default groups by role, with a title before each, and getAllPersonItem returns the
 * same users without the titles. The Object lists mix String titles with AddressGroupItem entries,
 * so code that reads them must check each element's type.
 */
package com.dy.rcp.bean;

import java.util.ArrayList;
import java.util.List;

public class StudyGroup {

    private String id;
    private String name;
    private String img;
    private String type;
    private String alias;
    private String role;
    private String uuid;
    private List<AddressGroup> friendGrp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<AddressGroup> getFriendGrp() {
        return friendGrp;
    }

    public void setFriendGrp(List<AddressGroup> friendGrp) {
        this.friendGrp = friendGrp;
    }

    @Override
    public String toString() {
        return "StudyGroup{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", type='" + type + '\'' +
                ", alias='" + alias + '\'' +
                ", role='" + role + '\'' +
                ", uuid='" + uuid + '\'' +
                ", friendGrp=" + friendGrp +
                '}';
    }

    /**
     * Returns null rather than an empty list when friendGrp is empty, when no group has type GRP,
     * when that group has no users, or when none of its users is a CHAT_GRP or COURSE_GRP entry.
     * Only the first GRP group is used. Example: users COURSE_GRP a, CHAT_GRP b, CHAT_GRP c yield
     * [chat title, b, c, course title, a].
     */
    public List<Object> getAllStudyGroup() {
        List<Object> array = new ArrayList<Object>();
        if (getFriendGrp() == null || getFriendGrp().size() == 0) return null;
        AddressGroup target = null;
        for (AddressGroup ag : getFriendGrp()) {
            if ("GRP".equals(ag.getgType())) {
                target = ag;
                break;
            }
        }
        if (target == null || target.getUsers() == null || target.getUsers().size() == 0) return null;
        boolean hasAddStudyTitle = false;
        boolean hasAddCustomTitle = false;
        // Two separate passes keep every chat entry ahead of every course entry, whatever their
        // order in users; the flags add each title at most once.
        for (AddressGroup.AddressGroupItem agi : target.getUsers()) {
            if ("CHAT_GRP".equals(agi.getType())) {
                if (!hasAddCustomTitle){
                    array.add("我的讨论组");
                    hasAddCustomTitle = true;
                }
                array.add(agi);
            }
        }
        for (AddressGroup.AddressGroupItem agi : target.getUsers()) {
            if ("COURSE_GRP".equals(agi.getType())) {
                if (!hasAddStudyTitle){
                    array.add("课程群组");
                    hasAddStudyTitle = true;
                }
                array.add(agi);
            }
        }
        if (array == null || array.size() == 0) array = null;
        return array;
    }

    /**
     * Unlike getAllStudyGroup, this never returns null. Three passes fix the order: T-GRP groups
     * when isTeacher is false, then S-GRP groups when it is true, then DEFAULT groups either way.
     * Each matching group adds its own title, so two DEFAULT groups give two titles. Example: with
     * isTeacher true and groups DEFAULT [d1], S-GRP [s1, s2], T-GRP [t1], the result is [student
     * title, s1, s2, friend title, d1].
     */
    public List<Object> getAllPerson(boolean isTeacher) {
        List<Object> array = new ArrayList<Object>();
        if (getFriendGrp() == null || getFriendGrp().size() == 0) return array;
        for (AddressGroup target : getFriendGrp()) {
            // Null groups and groups with null or empty users are skipped, so no title is added
            // without users after it.
            if (target != null && "T-GRP".equals(target.getgType()) && !isTeacher) {
                if (target.getUsers() != null && target.getUsers().size() != 0) {
                    array.add("我的老师");
                    for (AddressGroup.AddressGroupItem agi : target.getUsers()) {
                        array.add(agi);
                    }
                }
            }
        }
        for (AddressGroup target : getFriendGrp()) {
            if (target != null && "S-GRP".equals(target.getgType()) && isTeacher) {
                if (target.getUsers() != null && target.getUsers().size() != 0) {
                    array.add("我的学生");
                    for (AddressGroup.AddressGroupItem agi : target.getUsers()) {
                        array.add(agi);
                    }
                }
            }
        }

        for (AddressGroup target : getFriendGrp()) {
            if (target != null && "DEFAULT".equals(target.getgType())) {
                if (target.getUsers() != null && target.getUsers().size() != 0) {
                    array.add("我的好友");
                    for (AddressGroup.AddressGroupItem agi : target.getUsers()) {
                        array.add(agi);
                    }
                }
            }
        }
        return array;
    }


    /**
     * 获取各分组中的所有用户，不含分组标题。
     *
     * @param isTeacher 是否是老师
     * @return 用户列表
     */
    public List<AddressGroup.AddressGroupItem> getAllPersonItem(boolean isTeacher) {
        // Same selection and order as getAllPerson without the titles, so with isTeacher true the
        // student users come first. A user present in two groups appears twice, because nothing
        // removes duplicates.
        List<AddressGroup.AddressGroupItem> array = new ArrayList<AddressGroup.AddressGroupItem>();
        if (getFriendGrp() == null || getFriendGrp().size() == 0) return array;
        for (AddressGroup target : getFriendGrp()) {
            if (target != null && "T-GRP".equals(target.getgType()) && !isTeacher) {
                if (target.getUsers() != null && target.getUsers().size() != 0) {
                    for (AddressGroup.AddressGroupItem agi : target.getUsers()) {
                        array.add(agi);
                    }
                }
            }
        }
        for (AddressGroup target : getFriendGrp()) {
            if (target != null && "S-GRP".equals(target.getgType()) && isTeacher) {
                if (target.getUsers() != null && target.getUsers().size() != 0) {
                    for (AddressGroup.AddressGroupItem agi : target.getUsers()) {
                        array.add(agi);
                    }
                }
            }
        }

        for (AddressGroup target : getFriendGrp()) {
            if (target != null && "DEFAULT".equals(target.getgType())) {
                if (target.getUsers() != null && target.getUsers().size() != 0) {
                    for (AddressGroup.AddressGroupItem agi : target.getUsers()) {
                        array.add(agi);
                    }
                }
            }
        }
        return array;
    }
}

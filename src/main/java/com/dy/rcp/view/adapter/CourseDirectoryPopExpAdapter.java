/*
 * Turns two kinds of course directory data into a two-level list of CourseSection chapters with
 * child sections, and binds them to an ExpandableListView in one of two looks. The first
 * constructor groups a flat list of T1 and T2 items into chapters. The second copies an already
 * nested directory. isDetail picks the layouts and holder types in getGroupView and getChildView.
 * In the non-detail look, row clicks call back into the context as a CourseContentActivity, and
 * each chapter's isopen flag drives its icons and colors.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcp.bean.CourseDirectoryData;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 课程详情页的目录适配器
 */
@SuppressWarnings("WeakerAccess")
public class CourseDirectoryPopExpAdapter extends BaseExpandableListAdapter {
    //数据源
    /** 课程详情页外部适配器的数据 */
    @SuppressWarnings("WeakerAccess,unused")
    public static class CourseSection {
        public String tid; //对应CourseDirectoryData.CourseItem的id
        public String name;//对应CourseDirectoryData.CourseItem的content
        public boolean ischapter;//判断是否是根节点
        public String url;
        public boolean isopen = false;//判断是否是打开状态
        /**
         * Set true only by the CourseDirectory constructor, and only for the first child of each
         * chapter.
         */
        public boolean noted = false;
        /**
         * Set true only by the CourseDirectory constructor, and only for the second child of each
         * chapter.
         */
        public boolean maded = false;
        /**
         * Values 0 to 4 pick a node drawable in the view methods. Both constructors set 1 for the
         * first entry and 4 for the second, and leave 0 otherwise.
         */
        public int Timeconsuming = 0;//决定节点图标
        public List<CourseSection> childsection = new ArrayList<>();
    }

    /**
     * Null when a constructor returns early. getGroupCount then reports 0, so the list asks for no
     * group views.
     */
    private List<CourseSection> resultList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Scratch references to the section being bound. The click listeners read resultList by
     * position instead, because every later bind overwrites these fields.
     */
    private CourseSection groupSection;
    private CourseSection childSection;
    private boolean isDetail;

    /**
     * Call this before the list creates its first row and do not change it afterwards. Recycled
     * rows keep the holder type of the layout they were inflated with, and the casts in the view
     * methods expect the current mode.
     */
    public void setIsDetail(boolean isDetail) {
        this.isDetail = isDetail;
    }


    /**
     * @param data 新课程详情的目录数据
     */
    public CourseDirectoryPopExpAdapter(Context context,CourseDirectoryData data) {
        // With null data, context and inflater stay unset and resultList stays null.
        if (data == null) return;
        this.context = context;
        inflater = LayoutInflater.from(context);
        resultList = new ArrayList<>();
        // Placeholder for the current chapter. Any T2 items that come before the first T1 are
        // attached to this untitled, non-chapter section.
        CourseSection courseSection = new CourseSection();
        List<CourseDirectoryData.CourseItem> conList = data.getItems();
        if (conList==null || conList.size()<1)return;
        // A chapter is added when its run ends. For types T1 a, T2 b, T2 c, T1 d, T1 e: a collects
        // b and c and is added at c, because the next type differs. d is added at itself, because
        // the next item is also T1. e is added as the last item. The result is [a, d, e].
        for (int i = 0; i < conList.size(); i++) {
            CourseDirectoryData.CourseItem section = conList.get(i);
            if ("T1".equals(section.getT())) {    //一级标题
                courseSection = new CourseSection();
                courseSection.tid = section.getI();
                courseSection.name = section.getC().getTitle();
                courseSection.ischapter = true;
                // The icon index follows the item position, not the chapter count, so only a T1 at
                // item 0 or item 1 gets icon 1 or 4.
                if (i == 0) {
                    courseSection.Timeconsuming = 1;
                }
                if (i == 1) {
                    courseSection.Timeconsuming = 4;
                }
            } else if ("T2".equals(section.getT())){ //二级标题
                CourseSection childCourseSection = new CourseSection();
                childCourseSection.tid = section.getI();
                childCourseSection.name = section.getC().getTitle();
                childCourseSection.ischapter = false;
                // A T2 is attached to the most recent T1, or to the placeholder if no T1 has come
                // yet.
                courseSection.childsection.add(childCourseSection);
            }
            //尚未遍历到最后一个元素
            if (i < conList.size() - 1) {
                //如果当前对象的类型与下一个类型相同并且类型为一级标题或者当前对象的类型与下一个类型不相同并且类型为二级标题,把父标题加入数据源中
                if (conList.get(i).getT().equals(conList.get(i + 1).getT()) && "T1".equals(conList.get(i).getT())) {
                    resultList.add(courseSection);
                } else if (!conList.get(i).getT().equals(conList.get(i + 1).getT()) && "T2".equals(conList.get(i).getT())) {
                    resultList.add(courseSection);
                }
            } else if (i == conList.size() - 1) {  //遍历到最后
                resultList.add(courseSection);
            }
        }
    }


    /**
     * @param data 新课程阅读页的目录数据
     */
    public CourseDirectoryPopExpAdapter(Context context,CourseDirectory data) {
        // data itself must be non-null, because only its data member is checked.
        if (data.data == null) return;
        this.context = context;
        inflater = LayoutInflater.from(context);
        resultList = new Vector<>();

        List<CourseDirectory.DirectoryItem> conList = data.data.items;
        if (conList == null) return;

        for (int i = 0; i < conList.size(); i++) {
            CourseSection group = new CourseSection();
            CourseDirectory.DirectoryItem section = conList.get(i);
            group.tid = section.tid;
            group.name = section.name;
            group.ischapter = true;
            if (i == 0) {
                group.Timeconsuming = 1;
            }
            if (i == 1) {
                group.Timeconsuming = 4;
            }

            // Every directory item needs a non-null childItems list. An empty list gives a chapter
            // with no children.
            for (int j = 0; j < section.childItems.size(); j++) {
                CourseSection child = new CourseSection();
                CourseDirectory.DirectoryItem childSection = section.childItems.get(j);
                child.tid = childSection.tid;
                child.name = childSection.name;
                child.ischapter = false;
                // Child icons and the noted and maded flags follow the child index within each
                // chapter, so the first two children of every chapter get them.
                if (j == 0) {
                    child.Timeconsuming = 1;
                    child.noted = true;
                }
                if (j == 1) {
                    child.Timeconsuming = 4;
                    child.maded = true;
                }
                group.childsection.add(child);
            }
            resultList.add(group);
        }
    }

    /**
     * 获取数据源
     */
    public List<CourseSection> getResultlist() {
        // When unset, this returns a fresh empty list without storing it, so additions to that
        // list never reach the adapter.
        return resultList == null ? new ArrayList<>() : resultList;
    }

    /**
     * 设置数据源
     */
    public void setResultlist(List<CourseSection> resultlist) {
        // Does not notify the list, so callers must call notifyDataSetChanged after replacing the
        // data.
        resultList = resultlist;
    }

    @Override
    public int getGroupCount() {
        return resultList == null ? 0 : resultList.size();
    }

    @Override
    public CourseSection getGroup(int groupPosition) {
        // Returns null when no data is set. The position must be below getGroupCount.
        return resultList == null ? null : resultList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return resultList == null ? 0 : groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        ViewHolderContent holderContent = null;
        groupSection = resultList.get(groupPosition);
        if (convertView == null) {
            if (isDetail) {
                convertView = LayoutInflater.from(context).inflate(R.layout.contration_content, null);
                holderContent = new ViewHolderContent();
                holderContent.im = (ImageView) convertView.findViewById(R.id.img_sensing);
                holderContent.name = (TextView) convertView.findViewById(R.id.chapters_name);
                holderContent.head_link = (TextView) convertView.findViewById(R.id.contration_head_link);
                convertView.setTag(holderContent);
            } else {
                convertView = inflater.inflate(R.layout.item_pop_left_course_content_chapter, null);
                holder = new GroupHolder();
                holder.rel_pop_item = (RelativeLayout) convertView.findViewById(R.id.rel_course_directory_pop_item);
                holder.iv_group_line_top = (ImageView) convertView.findViewById(R.id.linetop);
                holder.iv_group_line_node = (ImageView) convertView.findViewById(R.id.sectionView);
                holder.tv_group_content = (TextView) convertView.findViewById(R.id.chapter_section);
                holder.iv_group_more = (ImageView) convertView.findViewById(R.id.more_ico);
                convertView.setTag(holder);
            }

        } else {
            if (isDetail) {
                holderContent = (ViewHolderContent) convertView.getTag();
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

        }
        if (!isDetail) {
            // The top connector line is hidden on the first chapter, so the line starts at that
            // node.
            if (groupPosition == 0) {
                holder.iv_group_line_top.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_group_line_top.setVisibility(View.VISIBLE);
            }

            // A chapter named defaultContent is displayed with the fixed title 引言 instead.
            if ("defaultContent".equals((groupSection.name))) {
                holder.tv_group_content.setText("引言");
            } else {
                holder.tv_group_content.setText(groupSection.name);
            }
            // Only values 0 to 4 set an image. Any other value keeps whatever the recycled row
            // last showed.
            switch (groupSection.Timeconsuming) {
                case 0:
                    holder.iv_group_line_node.setImageResource(R.drawable.introduce_chapter);
                    break;
                case 1:
                    holder.iv_group_line_node.setImageResource(R.drawable.chapterview1);
                    break;
                case 2:
                    holder.iv_group_line_node.setImageResource(R.drawable.chapterview2);
                    break;
                case 3:
                    holder.iv_group_line_node.setImageResource(R.drawable.chapterview3);
                    break;
                case 4:
                    holder.iv_group_line_node.setImageResource(R.drawable.chapterview4);
                    break;
                default:
                    break;
            }

            // The more icon shows whether the chapter has children. For an open chapter, the up
            // arrow replaces it below.
            if (groupSection != null && Tools.isNotEmpty(groupSection.childsection)) {
                holder.iv_group_more.setImageResource(R.drawable.more_charp);
            } else {
                holder.iv_group_more.setImageResource(R.drawable.more_item);
            }

            // Every bind of an open chapter calls expandGroupItem on the context, so the context
            // must be a CourseContentActivity in this look. The row also gets the click background
            // and white text.
            if (groupSection.isopen) {
                ((CourseContentActivity) context).expandGroupItem(groupPosition, false);
                holder.iv_group_more.setImageResource(R.drawable.more_up);
                holder.rel_pop_item.setBackgroundColor(context.getResources().getColor(R.color.course_study_pop_item_text_click));
                holder.tv_group_content.setTextColor(Color.WHITE);
            } else {
                holder.iv_group_more.setImageResource(Tools.isNotEmpty(groupSection.childsection) ? R.drawable.more_charp : R.drawable.more_item);
                holder.rel_pop_item.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.tv_group_content.setTextColor(context.getResources().getColor(R.color.course_study_pop_item_text_default));
            }
            final int position = groupPosition;
            // The listener is replaced on every bind so that it holds the current position. It
            // toggles isopen, passes the expanded state seen at bind time to expandGroupItem, then
            // rebinds all rows so icons and colors follow the new flag.
            holder.iv_group_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CourseSection data = resultList.get(position);
                    data.isopen = !data.isopen;
                    if (isExpanded) {
                        ((CourseContentActivity) context).expandGroupItem(groupPosition, true);
                    } else {
                        ((CourseContentActivity) context).expandGroupItem(groupPosition, false);
                    }
                    notifyDataSetChanged();
                }
            });
            //点击章节名称进入内容页
            holder.tv_group_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CourseContentActivity) context).hidePopGoWebview(resultList.get(position));
                }
            });
        } else {
            // In the detail look, the arrow points down for an expanded chapter and up for a
            // collapsed one.
            if (isExpanded) {
                holderContent.im.setImageResource(R.drawable.course_jiantou_down);
            } else {
                holderContent.im.setImageResource(R.drawable.course_jiantou_up);
            }
            if ("defaultContent".equals(groupSection.name)) {
                holderContent.name.setText("引言");
            } else {
                holderContent.name.setText(groupSection.name);
            }
        }
        return convertView;
    }

    /**
     * Holder shared by group and child rows in the detail look. head_link maps to different views
     * in the two layouts, and tv_botton_link is found only for child rows.
     */
    class ViewHolderContent {
        TextView name;
        ImageView im;
        TextView head_link;
        TextView tv_botton_link;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Needs resultList to be set. With a group count of 0, the list does not call this.
        return resultList.get(groupPosition).childsection.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the data or the chapter's child list is null. childPosition must be in
        // range.
        return resultList == null
            || resultList.get(groupPosition).childsection == null
            ? null : resultList.get(groupPosition).childsection.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return resultList == null ? 0 : childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder = null;
        ViewHolderContent holder = null;
        // Both positions must be in range, because the data is read directly.
        childSection = resultList.get(groupPosition).childsection.get(childPosition);

        if (convertView == null) {
            if (isDetail) {
                //新课程详情目录子布局
                convertView = inflater.inflate(R.layout.item_contration, null);
                holder = new ViewHolderContent();
                holder.name = (TextView) convertView.findViewById(R.id.tv_bar);
                holder.head_link = (TextView) convertView.findViewById(R.id.contration_botton_link);
                holder.tv_botton_link = (TextView) convertView.findViewById(R.id.contration_head_link_botton);
                convertView.setTag(holder);
            } else {
                convertView = inflater.inflate(R.layout.item_pop_left_course_content, null);
                childHolder = new ChildHolder();
                childHolder.rel_child_pop_item = (RelativeLayout) convertView.findViewById(R.id.rel_course_directory_pop_item);
                childHolder.iv_child_line_top = (ImageView) convertView.findViewById(R.id.linetop);
                childHolder.iv_child_line_node = (ImageView) convertView.findViewById(R.id.sectionView);
                childHolder.tv_child_content = (TextView) convertView.findViewById(R.id.chapter_section);
                childHolder.iv_child_more = (ImageView) convertView.findViewById(R.id.more_ico);
                convertView.setTag(childHolder);
            }

        } else {
            if (isDetail) {
                holder = (ViewHolderContent) convertView.getTag();
            } else {
                childHolder = (ChildHolder) convertView.getTag();

            }
        }

        if (!isDetail) {
            childHolder.tv_child_content.setText(childSection.name);
            childHolder.iv_child_more.setImageResource(R.drawable.more_item);
            // Child text uses the default color while its chapter is open and the click color
            // while it is closed, which is the reverse of the group row.
            if (resultList.get(groupPosition).isopen) {
                childHolder.tv_child_content.setTextColor(context.getResources().getColor(R.color.course_study_pop_item_text_default));
            } else {
                childHolder.tv_child_content.setTextColor(context.getResources().getColor(R.color.course_study_pop_item_text_click));
            }
            // Same rule as for groups, using the section drawables. Values outside 0 to 4 leave
            // the recycled image in place.
            switch (childSection.Timeconsuming) {
                case 0:
                    childHolder.iv_child_line_node.setImageResource(R.drawable.introduce_chapter);
                    break;
                case 1:
                    childHolder.iv_child_line_node.setImageResource(R.drawable.sectionview1);
                    break;
                case 2:
                    childHolder.iv_child_line_node.setImageResource(R.drawable.sectionview2);
                    break;
                case 3:
                    childHolder.iv_child_line_node.setImageResource(R.drawable.sectionview3);
                    break;
                case 4:
                    childHolder.iv_child_line_node.setImageResource(R.drawable.sectionview4);
                    break;
                default:
                    break;
            }
        } else {
            holder.name.setText(childSection.name);
            // The bottom link is shown only under the last child of a chapter and hidden on every
            // other recycled row.
            if (isLastChild) {
                holder.tv_botton_link.setVisibility(View.VISIBLE);
            } else {
                holder.tv_botton_link.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves selectable, so the list delivers child clicks.
        return true;
    }

    /**
     * Holder for chapter rows in the non-detail look. iv_group_more also carries the toggle
     * listener.
     */
    class GroupHolder {
        ImageView iv_group_line_top;
        ImageView iv_group_more;
        ImageView iv_group_line_node;
        TextView tv_group_content;
        RelativeLayout rel_pop_item;
    }

    class ChildHolder {
        ImageView iv_child_line_top;
        ImageView iv_child_more;
        ImageView iv_child_line_node;
        TextView tv_child_content;
        RelativeLayout rel_child_pop_item;
    }


}

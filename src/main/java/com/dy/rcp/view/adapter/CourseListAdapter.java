/*
 * Shows Course objects one row per course, with every occurrence of the current key highlighted in
 * red inside the course name. changeCourseList swaps in new data and rebuilds the static URLS
 * array from each course's image string. setKey sets the text that highlight marks for each bound
 * row. A non-null key must be set before rows are bound, and callers notify the adapter after
 * changing data.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dy.imsa.bean.Course;
import com.dy.rcp.util.ImageTools;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cny.awf.view.ImageView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CourseListAdapter extends BaseAdapter {

    /**
     * Indexed like courseList. Holds each course's full comma-separated image string and is
     * rebuilt by every changeCourseList call.
     */
    public static String[] URLS;
    protected static final Logger L = LoggerFactory.getLogger(CourseListAdapter.class);

    private Context context;

    private ArrayList<Course> courseList = new ArrayList<Course>();
    private LayoutInflater inflater;
    /**
     * 首次载入标志
     */
    private boolean mFirstIn;
    /**
     * 截取课程名称的开始字段index
     */
    private int mStart;
    /**
     * 截取课程名称的结束字段index
     */
    private int mEnd;

    /**
     * Replaces the list reference without copying it and without notifying the view.
     */
    public void changeCourseList(ArrayList<Course> courseArrayList) {
        this.courseList = courseArrayList;
        //保存每个课程的图片地址
        URLS = new String[courseArrayList.size()];
        for (int i = 0; i < courseArrayList.size(); i++) {
            URLS[i] = courseArrayList.get(i).getImgs();
        }
    }

    public CourseListAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * Holds the styled name only between computing it and setting it on the title.
     */
    private SpannableStringBuilder textBuilder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Course course = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_course_item_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.layout_course_item_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.layout_course_item_name);
            viewHolder.hot = (RatingBar) convertView.findViewById(R.id.layout_course_item_hot);
            viewHolder.peopleNum = (TextView) convertView.findViewById(R.id.layout_course_item_peoplenum);
            viewHolder.teacher = (TextView) convertView.findViewById(R.id.layout_course_item_teacher);
            viewHolder.price = (TextView) convertView.findViewById(R.id.layout_course_item_price);
            // highlight runs in both branches, so a recycled row gets the name for its new
            // position.
            textBuilder = highlight(courseList.get(position).getName(), getKey());
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            textBuilder = highlight(courseList.get(position).getName(), getKey());
        }
        course = courseList.get(position);

        String imagePath = "";
        // Only the first comma-separated entry is loaded. For example, imgs of a.jpg,b.jpg loads
        // a.jpg at list size.
        if (course.getImgs() != null && course.getImgs().split(",") != null) {
            imagePath = course.getImgs().split(",")[0];
        }
        if (!imagePath.equals("")) {
            String url = courseList.get(position).getImgs();
            //设置ImageView对象的标签
            viewHolder.image.setTag(url);
            viewHolder.image.setUrl(ImageTools.TableListImageSize(imagePath));
        } else {
            // A null URL clears any image that a recycled row may still show.
            viewHolder.image.setUrl(null);
        }

        viewHolder.title.setText(textBuilder);
        viewHolder.teacher.setText(course.getUserName());
        viewHolder.hot.setRating(course.getScore());
        viewHolder.peopleNum.setText(Integer.toString(course.getJoinCnt()));
        // A total price of 0 shows 免费. Any other value is prefixed with Y:.
        viewHolder.price.setText(course.getTotalPrice() == 0 ? "免费" : "Y:" + course.getTotalPrice());
        return convertView;
    }

    /**
     * 高亮关键字
     */
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int getCount() {
        return courseList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Course.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView title;
        TextView teacher;
        RatingBar hot;
        TextView peopleNum;
        TextView price;
        ImageView image;
    }

    /**
     * Pattern.quote makes the key match literally, so characters such as + or . in a search key
     * are not treated as regex syntax. A null target throws from Pattern.quote.
     */
    public static SpannableStringBuilder highlight(String text, String target) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        CharacterStyle span;
        // 关键字按字面匹配
        Pattern p = Pattern.compile(Pattern.quote(target));
        Matcher m = p.matcher(text);
        while (m.find()) {
            // A span object can be attached only once, and setting it again moves it, so each
            // match needs its own span or only the last match would turn red.
            span = new ForegroundColorSpan(Color.RED);// 需要重复！
            spannable.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}

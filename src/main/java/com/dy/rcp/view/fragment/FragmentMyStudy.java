/*
 * Hosts two FragmentMyCourse instances, one for joined courses (type 10) and one for question
 * banks (type 20), and swaps them in the activity_fragment_container view. Two title-bar TextViews
 * looked up in the host activity act as tabs, and groupType records which instance is shown. Both
 * instances stay in fields, and FragmentMyCourse keeps its own root view, so a list loaded in one
 * tab is still there when the user switches back.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.rcpsdk.R;

/**
 * 说明：我的学习界面
 */
public class FragmentMyStudy extends Fragment implements View.OnClickListener {

    private static final int LOAD_DATA = 10;
    private static final int REFRESH_DATA = 11;

    /**
     * 我参加的课程
     */
    public static final int TYPE_COURSE = 10;
    /**
     * 我参加的题库
     */
    public static final int TYPE_BANK = 20;
    /**
     * 当前选中的课程or题库
     */
    public int groupType = TYPE_COURSE;

    private TextView myCourse;
    private TextView myBank;
    private FragmentMyCourse myCourseFragment;
    private FragmentMyCourse myBankFragment;

    private boolean isInitLoadMore;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_fragment_container, container, false);
            // Both children are created once per host and reused, so each keeps its list between
            // tab switches.
            if (myCourseFragment == null) {
                //我参加的课程
                myCourseFragment = FragmentMyCourse.newInstance(TYPE_COURSE);
            }
            if (myBankFragment == null) {
                //我参加的题库
                myBankFragment = FragmentMyCourse.newInstance(TYPE_BANK);
            }
            setFragmentByGroupType();//设置课程or题库
            initViews();
            initClick();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void setFragmentByGroupType() {
        // Runs only on the first onCreateView and adds the child; later switches use
        // replaceFragmentByGroupType instead.
        Fragment fragment = groupType == TYPE_COURSE ? myCourseFragment : myBankFragment;

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.activity_fragment_container, fragment)
                .commit();
    }

    private void replaceFragmentByGroupType() {
        Fragment fragment = groupType == TYPE_COURSE ? myCourseFragment : myBankFragment;

        // replace takes the shown child out of the container and puts the other in, using the
        // activity's fragment manager rather than a child manager.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_fragment_container, fragment)
                .commit();
    }

    /**********
     * 查找标题栏的课程/题库切换控件 <br>
     **********/
    public void initViews() {
        // These views are searched in the host activity, not in rootView, so its layout must
        // contain both ids or initClick throws.
        myBank = (TextView) getActivity().findViewById(R.id.tv_title_left);
        myCourse = (TextView) getActivity().findViewById(R.id.tv_title_right);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_title_left) {
            // Clicking the tab that is already selected does nothing, so the same fragment is
            // never replaced by itself.
            if (groupType != TYPE_COURSE) {
                groupType = TYPE_COURSE;
                setSelectTitle(myBank, myCourse);
                replaceFragmentByGroupType();
            }
        } else if (id == R.id.tv_title_right) {
            if (groupType != TYPE_BANK) {
                groupType = TYPE_BANK;
                // The first argument is styled as selected: here the tv_title_right view, which
                // stands for the bank list.
                setSelectTitle(myCourse, myBank);
                replaceFragmentByGroupType();
            }
        }
    }

    private void initClick() {
        myBank.setOnClickListener(this);
        myCourse.setOnClickListener(this);
    }

    /**
     * 设置选中标题栏样式
     *
     * @param select   选中的标题
     * @param unSelect 未选中的标题
     */
    private void setSelectTitle(TextView select, TextView unSelect) {
        select.setTextColor(getResources().getColor(R.color.white));
        select.setBackgroundResource(R.drawable.shape_round_title_for_im_child);
        unSelect.setTextColor(getResources().getColor(R.color.title_for_im_unselect));
        unSelect.setBackgroundResource(0);
    }
}

/*
 * Inflates the teacher home guide layout, finds the balance and income rows, the student, course
 * and comment tiles and the service rows, and makes this fragment the click listener for eleven of
 * them. Every click arrives at onClick, which tells the views apart by comparing resource ids. The
 * host activity is cached only in onActivityCreated, after the view already exists, so the view
 * setup cannot depend on it.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.activity.TeacherMainActivity;
import com.dy.rcpsdk.R;

public class FragmentTeacherMainGuide extends Fragment implements View.OnClickListener {

    private TeacherMainActivity activity;

    private RelativeLayout rltBalance;

    private TextView tvBalance;

    private RelativeLayout rltIncome;

    private TextView tvIncome;

    private LinearLayout lltStudent;

    private LinearLayout lltCourse;

    private LinearLayout lltComment;

    private RelativeLayout rltOnline;

    private RelativeLayout rltIm;

    private RelativeLayout rltQa;

    private RelativeLayout rltExam;

    private RelativeLayout rltTeach;

    private RelativeLayout rltActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment call returns no view, so its result is discarded and the layout is
        // inflated below instead.
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflating with a null root returns a detached view whose layout params from the XML root
        // are not applied; the fragment manager attaches it to the container itself.
        View mainView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_teacher_main_guide, null);

        // Views must be found and listeners set before the view is returned, or the first taps
        // would reach no listener.
        assignViews(mainView);
        return mainView;
    }

    /**
     * Each cast must match the view type in fragment_teacher_main_guide; a wrong type throws
     * ClassCastException, and a missing id leaves a null that fails at setOnClickListener below.
     */
    private void assignViews(View view) {

        rltBalance = (RelativeLayout) view.findViewById(R.id.rlt_balance);
        tvBalance = (TextView) view.findViewById(R.id.tv_balance);
        rltIncome = (RelativeLayout) view.findViewById(R.id.rlt_income);
        tvIncome = (TextView) view.findViewById(R.id.tv_income);
        lltStudent = (LinearLayout) view.findViewById(R.id.llt_student);
        lltCourse = (LinearLayout) view.findViewById(R.id.llt_course);
        lltComment = (LinearLayout) view.findViewById(R.id.llt_comment);
        rltOnline = (RelativeLayout) view.findViewById(R.id.rlt_online);
        rltIm = (RelativeLayout) view.findViewById(R.id.rlt_im);
        rltQa = (RelativeLayout) view.findViewById(R.id.rlt_qa);
        rltExam = (RelativeLayout) view.findViewById(R.id.rlt_exam);
        rltTeach = (RelativeLayout) view.findViewById(R.id.rlt_teach);
        rltActivity = (RelativeLayout) view.findViewById(R.id.rlt_activity);


        // The two TextViews only receive values, so only the eight RelativeLayout rows and three
        // LinearLayout tiles get this fragment as their listener.
        rltBalance.setOnClickListener(this);
        rltIncome.setOnClickListener(this);
        rltOnline.setOnClickListener(this);
        rltIm.setOnClickListener(this);
        rltQa.setOnClickListener(this);
        rltExam.setOnClickListener(this);
        rltTeach.setOnClickListener(this);
        rltActivity.setOnClickListener(this);
        lltStudent.setOnClickListener(this);
        lltComment.setOnClickListener(this);
        lltCourse.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be a TeacherMainActivity; before this callback the field
        // is still null.
        activity = (TeacherMainActivity) this.getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        // library module: resource ids are not constant, so no switch
        int id = view.getId();
        // Ids are compared one by one in an if chain, and the first matching branch handles the
        // click.
        if (id == R.id.rlt_top) {
        } else if (id == R.id.rlt_balance) {
        } else if (id == R.id.rlt_income) {
        } else if (id == R.id.llt_student) {
        } else if (id == R.id.llt_course) {
        } else if (id == R.id.llt_comment) {
        } else if (id == R.id.rlt_online) {
        } else if (id == R.id.rlt_im) {
        } else if (id == R.id.rlt_qa) {
        } else if (id == R.id.rlt_exam) {
        } else if (id == R.id.rlt_teach) {
        } else if (id == R.id.rlt_activity) {
        }
    }
}

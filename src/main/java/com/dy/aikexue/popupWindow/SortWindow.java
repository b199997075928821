/*
 * A dropdown popup listing five exam sort options, and the selection drives a reload in
 * SearchExamFragment. The constructor inflates the layout and builds the adapter, wires the item
 * click listener, sizes the window and then attaches the adapter. A click stores the row in the
 * static lastSelectedPos, writes the matching sort code into SearchExamFragment.sortType, keeps
 * the label in TypeName and dismisses. The dismiss listener then resets the fragment's page,
 * restores the arrow icon, requests sorted exams and shows the label.
 */
package com.dy.aikexue.popupWindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.aikexue.R;
import com.dy.aikexue.adapter.SortListAdapter;
import com.dy.aikexue.fragment.SearchExamFragment;

import java.util.ArrayList;
import java.util.List;

public class SortWindow extends PopupWindow {
    private View conentView;
    private Activity context;
    String[] sortTypes = new String[]{"综合排序", "人气排序", "发布时间", "价格从高到低", "价格从低到高"};

    /**
     * The calls must run in this order, because initListener and initData use the list view and
     * adapter that initViews creates.
     */
    public SortWindow(Activity context) {
        super(context);
        this.context = context;
        initViews();
        initListener();
        initPopupWindow();
        initData();
    }

    private void initListener() {
        sortListView.setOnItemClickListener(typeClickListener);
    }

    private void initData() {
        sortListView.setAdapter(sortListAdapter);
    }

    private ListView sortListView;

    private SortListAdapter sortListAdapter;

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popwindow_sort, null);

        sortListView = (ListView) conentView.findViewById(R.id.pop_sortList);
        sortListAdapter = new SortListAdapter(context, getData());
    }

    /**
     * 获取数据
     */
    private List<String> getData() {
        List<String> data = new ArrayList<String>();
        data.add("综合排序");
        data.add("人气排序");
        data.add("发布时间");
        data.add("价格由高到低");
        data.add("价格由低到高");
        return data;
    }

    /**
     * 初始化popWindow
     */
    private void initPopupWindow() {
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        // The display width is applied below so the popup spans the full screen width.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽

        this.setWidth(w);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Together with the non-null background set below, focus and outside touch let a tap
        // outside the popup or the back key dismiss it.
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // This runs on every dismissal, including toggling closed without a pick, so the exams are
        // then reloaded with the unchanged sortType and the previous label.
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                ImageView icon = (ImageView) context.findViewById(R.id.icon_sort);
                if (icon != null) {
                    SearchExamFragment.initPage();
                    icon.setImageResource(R.drawable.putaway_btn_3x);
                    SearchExamFragment.getSortExam();
                    TextView sortType = (TextView) context.findViewById(R.id.sortType);
                    sortType.setText(TypeName);
                }
            }
        });
    }

    /**
     * 显示popWindow
     */
    public void showPopupWindow(View parent) {
        ImageView icon = (ImageView) context.findViewById(R.id.icon_sort);
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 0);
            icon.setImageResource(R.drawable.dropdown_btn_3x);
        } else {
            // A second call while showing closes the popup, which fires the dismiss listener.
            this.dismiss();
        }
    }

    /**
     * It is static, so the selected row survives new SortWindow instances.
     */
    public static int lastSelectedPos = 0;


    AdapterView.OnItemClickListener typeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (lastSelectedPos != position) {
                lastSelectedPos = position;
            }
            // This redraws the rows after the selection changes.
            sortListAdapter.notifyDataSetChanged();
            // 排序类型编码，与sortTypes一一对应
            final int[] sortTypeArrays = new int[]{1, 100, 200, 300, -300};
            // The position indexes both arrays, so their order must match the list: position 3
            // gives 300 and position 4 gives -300.
            SearchExamFragment.sortType = sortTypeArrays[position];
            TypeName = sortTypes[position];
            // Dismissing triggers the reload, so sortType and TypeName have to be set first.
            dismiss();
        }
    };

    /**
     * It is static and starts at the first option's label, so the label shown persists across
     * popups.
     */
    private static String TypeName = "综合排序";
}

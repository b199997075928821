/*
 * Drop-down filter with two lists: categories on the left, led by "所有类别", and the tags of the
 * chosen category on the right, each list led by a "全部" entry. State lives in public static
 * fields. filterTags holds each category's tags; _filterTags holds the same lists with a fresh
 * "全部" header, plus a combined "所有类别" list. tagStatus marks each category "0" (nothing chosen) or
 * "1", and data is the list shown on the right. The tag FilterBean objects are shared by all these
 * lists, so toggling one shows everywhere. On dismiss, the chosen tag names go into
 * SearchExamFragment.tags and a new search starts.
 */
package com.dy.aikexue.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.R;
import com.dy.aikexue.activity.MainActivity;
import com.dy.aikexue.adapter.FilterListAdapter;
import com.dy.aikexue.adapter.SortTypeAdapter;
import com.dy.aikexue.beans.FilterBean;
import com.dy.aikexue.beans.FilterNamesBean;
import com.dy.aikexue.fragment.SearchExamFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterWindow extends PopupWindow {
    /**
     * Incremented or decremented on each tag toggle, and reset to 0 when a list is cleared.
     */
    public static int selectedCount = 0;
    private Activity context;
    private View conentView;
    private ListView filterLeftListView;
    private ListView filterRightListView;
    private ImageView reset, ok;

    /**
     * Index into _NamesList; 0 is the combined "所有类别" entry.
     */
    private int lastSelectedPos = 0;
    private SortTypeAdapter sortAdapter;
    private FilterListAdapter sortListAdapter;

    /**
     * Category name to its tags, without a header entry; hasSelectedTag scans these lists from
     * index 0.
     */
    public static Map<String, List<FilterBean>> filterTags = new HashMap<String, List<FilterBean>>();
    /**
     * The same tags with a "全部" header at index 0, plus the key "所有类别" for the combined list.
     */
    public static Map<String, List<FilterBean>> _filterTags = new HashMap<String, List<FilterBean>>();
    /**
     * Must hold an entry for every category and for "所有类别"; getAllKind, getRightData and
     * checkNoSelected read entries without a null check.
     */
    public static Map<String,String> tagStatus = new HashMap<String,String>();
    /**
     * The list currently bound to the right-hand adapter; click positions index into it.
     */
    public static List<FilterBean> data = new ArrayList<FilterBean>();

    List<String> Names;
    List<FilterNamesBean> _NamesList;

    public FilterWindow(Activity context) {
        super(context);
        this.context = context;
        // The views must exist before the popup setup and the listeners use them; initData comes
        // last because it binds the adapters.
        initViews();
        initPopupWindow();
        initListener();
        initData();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popwindow_filter, null);
        filterLeftListView = (ListView) conentView.findViewById(R.id.pop_filterLeft);
        filterRightListView = (ListView) conentView.findViewById(R.id.pop_fifterRight);
        reset = (ImageView) conentView.findViewById(R.id.reset);
        ok = (ImageView) conentView.findViewById(R.id.ok);
    }

    private void initListener() {
        filterLeftListView.setOnItemClickListener(typeClickListener);
        filterRightListView.setOnItemClickListener(tagClickListener);
        reset.setOnClickListener(resetListener);
        ok.setOnClickListener(okListener);
    }

    private void initData() {
        // Rebuilds every category from SearchExamFragment.Categories and resets each category's
        // status to "0", so a new window starts with nothing chosen.
        getData();
        sortAdapter = new SortTypeAdapter(context, _NamesList);
        filterLeftListView.setAdapter(sortAdapter);

        refreshRightData();
    }

    AdapterView.OnItemClickListener typeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The previous entry is unselected, and the right list rebuilt, only when a different
            // category was clicked.
            _NamesList.get(position).setSelected(true);
            if (lastSelectedPos != position) {
                _NamesList.get(lastSelectedPos).setSelected(false);
                lastSelectedPos = position;
                refreshRightData();
            }
            sortAdapter.notifyDataSetChanged();
        }
    };

    AdapterView.OnItemClickListener tagClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            FilterBean sortKind = data.get(position);
            // The header at index 0 names the list being shown, which is "所有类别" when the combined
            // list is visible.
            String TypeName = data.get(0).getTypeName();
            String TagName = sortKind.getTagName();
            // Choosing "全部" marks the category "0"; checkNoSelected below then unselects the
            // list's other tags.
            if (TagName.equals("全部")) {
                tagStatus.put(TypeName,"0");
            } else {
                boolean hasSelected = sortKind.isSelected();
                sortKind.setSelected(!hasSelected);
                selectedCount = hasSelected? --selectedCount:++selectedCount;

                // The header is skipped here. If none of this list's tags is still chosen, every
                // category is scanned, and "所有类别" drops to "0" only when no tag is chosen
                // anywhere.
                if (!hasSelectedTag(data, 1)){
                    tagStatus.put(TypeName,"0");
                    boolean anyCategorySelected = false;
                    for (List<FilterBean> tags : filterTags.values()) {
                        anyCategorySelected = anyCategorySelected || hasSelectedTag(tags, 0);
                    }
                    if (!anyCategorySelected) {
                        tagStatus.put("所有类别","0");
                    }
                }else {
                    // Any chosen tag marks both its list and the combined entry "1" and turns off
                    // the "全部" header.
                    tagStatus.put(TypeName,"1");
                    tagStatus.put("所有类别","1");
                    data.get(0).setSelected(false);
                }
            }
            //由于无法更新数据源,所以更改"所有类别"中相应数据状态
            if (TypeName.equals("所有类别")&& !TagName.equals("全部")) {
                // The bean is shared, so it is already toggled; this loop only ensures that a
                // selection made in the combined list marks its own category "1". A deselection
                // there leaves that category's status unchanged.
                String OriginTypeName = sortKind.getTypeName();
                List<FilterBean> tags = filterTags.get(OriginTypeName);
                for(int i=1;i<tags.size();i++){
                    if (tags.get(i).getTagName().equals(TagName)){
                        if (sortKind.isSelected()){
                            tags.get(i).setSelected(true);
                            tagStatus.put(OriginTypeName,"1");
                        }
                        break;
                    }

                }
            }
            checkNoSelected(TypeName);
            sortListAdapter.notifyDataSetChanged();
        }
    };

    View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // checkNoSelected then sets every status to "0" and clears the visible list, and
            // updateTags empties SearchExamFragment.tags and resets the label.
            tagStatus.put("所有类别","0");
            checkNoSelected("所有类别");
            updateTags();
            sortListAdapter.notifyDataSetChanged();

        }
    };

    View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The filter is applied by the dismiss listener, not here.
            dismiss();
        }
    };

    private void refreshRightData() {
        // Builds new headers for each category, selected when the category's status is "0", then
        // the combined list; after that the visible list and a new adapter are bound.
        getRightData();

        getAllKind();

        FilterNamesBean filterNamesBean= _NamesList.get(lastSelectedPos);
        String name = filterNamesBean.get_Names();

        data = _filterTags.get(name);
        sortListAdapter = new FilterListAdapter(context, data);
        filterRightListView.setAdapter(sortListAdapter);
    }

    private List<FilterBean> getAllKind(){
        List<FilterBean> allKind = new ArrayList<FilterBean>();
        List<FilterBean> _allKind = new ArrayList<FilterBean>();
        // Stays true only while every category is "0". E.g. with statuses "0" and "1", all becomes
        // false, the combined header is unselected and "所有类别" is set to "1".
        boolean all = true;
        for (Map.Entry<String, List<FilterBean>> tags : filterTags.entrySet()) {
            _allKind.addAll(tags.getValue());
            if (!all || tagStatus.get(tags.getKey()).equals("1")){
                all = false;
            }
        }
        allKind.add(new FilterBean(all ? true : false, "全部", "所有类别"));
        allKind.addAll(_allKind);
        tagStatus.put("所有类别",all? "0": "1");
        _filterTags.put("所有类别", allKind);
        return allKind;
    }

    private void getRightData() {

        for (Map.Entry<String, List<FilterBean>> sameKindTag : filterTags.entrySet()) {
            List<FilterBean> _sameKindTag = new ArrayList<FilterBean>();
            // A new header is made on each rebuild, so header states come only from tagStatus.
            _sameKindTag.add(new FilterBean(tagStatus.get(sameKindTag.getKey()).equals("0") ? true : false, "全部", sameKindTag.getKey()));
            _sameKindTag.addAll(sameKindTag.getValue());
            _filterTags.put(sameKindTag.getKey(), _sameKindTag);
        }
    }

    private void getData() {
        Names = new ArrayList<String>();
        _NamesList = new ArrayList<FilterNamesBean>();
        _NamesList.add(new FilterNamesBean("所有类别", false));
        for (String name : SearchExamFragment.Categories.keySet()) {
            Names.add(name);
            _NamesList.add(new FilterNamesBean(name, false));
        }
        for (Map.Entry<String, List<String>> tags : SearchExamFragment.Categories.entrySet()) {
            List<FilterBean> _sameKindTag = new ArrayList<FilterBean>();
            List<FilterBean> sameKindTag = new ArrayList<FilterBean>();
            _sameKindTag.add(new FilterBean(true, "全部", tags.getKey()));
            for (String tag : tags.getValue()) {
                // The same bean goes into both lists, which keeps selection shared between them.
                FilterBean fb = new FilterBean(false, tag, tags.getKey());
                sameKindTag.add(fb);
                _sameKindTag.add(fb);
            }
            filterTags.put(tags.getKey(), sameKindTag);
            _filterTags.put(tags.getKey(), _sameKindTag);

            tagStatus.put(tags.getKey(),"0");
        }
    }

    private void initPopupWindow() {
        int height = context.getWindowManager().getDefaultDisplay().getHeight();
        int width = context.getWindowManager().getDefaultDisplay().getWidth();

        this.setContentView(conentView);
        // Full display width, with height fitted to the content.
        this.setWidth(width);
        this.setHeight(LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);
        // Focusable and outside-touchable, so a tap outside dismisses the window; the transparent
        // background below is set along with this.
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(0x00000000);

        this.setBackgroundDrawable(dw);
        //popwindow消失监听方法
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ImageView icon = (ImageView) context.findViewById(R.id.icon_filter);
                // Nothing is applied unless the activity's layout contains the filter icon.
                if (icon != null) {

                    SearchExamFragment.initPage();
                    icon.setImageResource(R.drawable.putaway_btn_3x);
                    // An empty filterTags means the categories never loaded, so they are fetched
                    // again instead of running a search.
                    if (filterTags.size()<=0){//加载失败，需要重新加载分类信息
                        SearchExamFragment.getCategories();
                        Toast.makeText(MainActivity.activity, "请检查网络连接", Toast.LENGTH_LONG).show();
                    }else {
                        updateTags();
                        SearchExamFragment.getSortExam();
                    }

                }
            }
        });

    }

    private void updateTags(){

        TextView filterType = (TextView) context.findViewById(R.id.filterType);
        // Status "0" clears the search tags. Otherwise each chosen tag of the combined list is
        // added, skipping the header.
        if (tagStatus.get("所有类别").equals("0")){
            SearchExamFragment.tags.clear();
            filterType.setText("所有类别");
        }else{
            List<FilterBean> allTags = _filterTags.get("所有类别");
            for (int i=1;i<allTags.size();i++){
                if (allTags.get(i).isSelected()){
                    SearchExamFragment.tags.add(allTags.get(i).getTagName());
                }
            }
            // Exactly one tag shows its own name as the label; more than one shows "多重筛选".
            if (SearchExamFragment.tags.size()==1){
                filterType.setText(SearchExamFragment.tags.get(0));
            }else {
                filterType.setText("多重筛选");
            }
        }
    }

    /**
     * 显示popupWindow
     */
    public void showPopupWindow(View parent) {
        ImageView icon = (ImageView) context.findViewById(R.id.icon_filter);
        // Acts as a toggle: shows the window offset by half the parent's layout width, or
        // dismisses it if already showing.
        if (!this.isShowing()) {
            this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 0);
            icon.setImageResource(R.drawable.dropdown_btn_3x);
        } else {
            this.dismiss();
        }
    }

    /**
     * Pass start 1 for lists that lead with a "全部" header, and 0 for the header-less lists in
     * filterTags.
     */
    private boolean hasSelectedTag(List<FilterBean> tags, int start) {
        for (int i = start; i < tags.size(); i++) {
            if (tags.get(i).isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only when TypeName's status is "0". For "所有类别" every status is reset first. It then
     * clears the visible data list rather than the list named by TypeName, and because the tags
     * are shared, clearing the combined list unselects them in every category.
     */
    public static void checkNoSelected(String TypeName){
        boolean NoSelected = tagStatus.get(TypeName).equals("0");
        if (NoSelected){
            if (TypeName.equals("所有类别")){
                for (Map.Entry<String, String> status : tagStatus.entrySet()) {
                    tagStatus.put(status.getKey(),"0");
                }
            }
            data.get(0).setSelected(true);
            for (int i=1;i<data.size();i++){
                data.get(i).setSelected(false);
                selectedCount = 0;
            }
        }
    }

}

/*
 * Shows up to three side-by-side ListViews for picking a path through a tree of BeanSelectKeyValue
 * items, where the item chosen in one column supplies the next column's rows through getSubList.
 * setDatas reads the beans' isSelect flags to find the current path and stores its positions and
 * names in fields. dealShowLayerCount then attaches one ClickLayerAdapter per shown column. On a
 * click, the flags at that layer and below are cleared, the clicked bean is marked, the next
 * column is refilled and the ClickLayerListener gets the item name and the comma-joined path.
 * Selection lives both in the beans' flags and in the *_lastPosition fields, which must stay in
 * step, and setDatas must run before any click because onItemClick reads the lists and adapters it
 * fills.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.bean.BeanSelectKeyValue;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;

import java.util.List;

import org.cny.awf.net.http.H;

/**
 * @classify 多级选择设置页面
 */
public class SelectMultiLayerView<T extends BeanSelectKeyValue> extends RelativeLayout implements AdapterView.OnItemClickListener {

    /**
     * Kept for inflating the layout and item rows.
     */
    private Context context;
    public ListView lv_one;
    public ListView lv_two;
    public ListView lv_three;
    /**
     * Rows of the three columns; twoList and threeList are sublists of the selected items above
     * them and may be null.
     */
    private List<T> oneList;
    private List<T> twoList;
    private List<T> threeList;
    /**
     * Positions of the current selection in each column; clearLayerSelectValue uses them to unset
     * the previous choice before a new one is marked.
     */
    private int one_lastPosition;
    private int two_lastPosition;
    private int three_lastPosition;
    private int lastLayer;//记录上一级
    private ClickLayerAdapter adapter_one;
    private ClickLayerAdapter adapter_two;
    private ClickLayerAdapter adapter_three;
    private String oneLayerName;
    private String twoLayerName;
    private String threeLayerName;
    /**
     * Number of columns in use; a column whose layer is below this count is drawn as a parent
     * column by the adapter.
     */
    protected int layerCount;//几级显示

    public SelectMultiLayerView(Context context) {
        this(context, null);
    }

    public SelectMultiLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    protected void initViews() {
        // Passing this as the root attaches the layout to this RelativeLayout, so the returned
        // view is this view and the lookups below search it.
        View support_select_layer = LayoutInflater.from(context).inflate(R.layout.view_select_multi_layer, this);
        lv_one = (ListView) support_select_layer
                .findViewById(R.id.lv_select_one);
        lv_two = (ListView) support_select_layer
                .findViewById(R.id.lv_select_two);
        lv_three = (ListView) support_select_layer
                .findViewById(R.id.lv_select_three);
        // All three lists share one listener; onItemClick tells them apart by comparing the parent
        // with each field.
        lv_one.setOnItemClickListener(this);
        lv_two.setOnItemClickListener(this);
        lv_three.setOnItemClickListener(this);
    }

    private void initDatas() {
        // Resets the positions and names so nothing from an earlier data set carries over;
        // position 0 is the fallback when a layer has no selected item.
        one_lastPosition = 0;
        two_lastPosition = 0;
        three_lastPosition = 0;
        oneLayerName = null;
        twoLayerName = null;
        threeLayerName = null;
    }

    public void setDatas(List<T> datas) {
        setDatas(datas, 1);
    }

    /**
     * Walks the selected path from the top, taking the first selected item on each layer. The
     * deepest layer reached goes into lastLayer, which stays 1 even when nothing is selected.
     * layerCount is expected to be 1 to 3; the one-argument overload shows one layer. Any other
     * value matches no case in dealShowLayerCount and attaches no adapter.
     */
    public void setDatas(List<T> datas, int layerC) {
        //初始化参数
        initDatas();
        // Example: top list [A, B] with B selected, B's sublist [x, y] with y selected, y's
        // sublist null. The walk gives one_lastPosition 1, two_lastPosition 1, threeList null and
        // lastLayer 2.
        oneList = datas;
        layerCount = layerC;
        lastLayer = 1;
        if (oneList != null) {
            int i;
            for (i = 0; i < oneList.size(); i++) {
                if (oneList.get(i).isSelect()) {
                    one_lastPosition = i;
                    lastLayer = 1;
                    oneLayerName = oneList.get(i).getName();
                    twoList = oneList.get(i).getSubList();
                    if (twoList != null) {
                        for (int j = 0; j < twoList.size(); j++) {
                            if (twoList.get(j).isSelect()) {
                                two_lastPosition = j;
                                lastLayer = 2;
                                twoLayerName = twoList.get(j).getName();
                                threeList = twoList.get(j).getSubList();
                                if (threeList != null) {
                                    for (int k = 0; k < threeList.size(); k++) {
                                        if (threeList.get(k).isSelect()) {
                                            threeLayerName = threeList.get(k).getName();
                                            three_lastPosition = k;
                                            lastLayer = 3;
                                            break;
                                        }
                                    }
                                    break;
                                }
                            } else {
                                threeList = null;
                            }
                        }
                    }
                    break;
                } else {
                    // An unselected item clears twoList, so if no top item is selected, twoList
                    // ends up null and column two shows no rows.
                    twoList = null;
                }
            }
            // Attaches adapters and makes every enabled column VISIBLE; the branches below then
            // hide the columns deeper than the selected path.
            dealShowLayerCount(layerCount);
            // INVISIBLE keeps an enabled but empty column's width, while GONE removes columns
            // beyond layerCount. With layerCount 3 and lastLayer 1, columns two and three are
            // INVISIBLE.
            if (lastLayer == 1) {
                lv_one.setVisibility(View.VISIBLE);
                if (layerCount >= 2) {
                    lv_two.setVisibility(View.INVISIBLE);
                } else {
                    lv_two.setVisibility(View.GONE);
                }
                if (layerCount >= 3) {
                    lv_three.setVisibility(View.INVISIBLE);
                } else {
                    lv_three.setVisibility(View.GONE);
                }
            } else if (lastLayer == 2) {
                lv_one.setVisibility(View.VISIBLE);
                lv_two.setVisibility(View.VISIBLE);
                if (layerCount >= 3) {
                    lv_three.setVisibility(View.INVISIBLE);
                } else {
                    lv_three.setVisibility(View.GONE);
                }
            } else if (lastLayer == 3) {
                lv_one.setVisibility(View.VISIBLE);
                lv_two.setVisibility(View.VISIBLE);
                lv_three.setVisibility(View.VISIBLE);
            }
        } else {//暂无数据
            lv_one.setVisibility(View.GONE);
            lv_two.setVisibility(View.GONE);
            lv_three.setVisibility(View.GONE);
            // A null list hides all columns and shows a short empty-data toast; an empty but
            // non-null list still goes through the normal path.
            CToastUtil.toastShort(H.CTX, "暂无数据");
        }
    }

    /**
     * 设置显示几级
     */
    private void dealShowLayerCount(int layer) {
        // Any layer value other than 1, 2 or 3 matches no case, so no adapter is set.
        switch (layer) {
            case 1:
                setListViewWithLayer(View.VISIBLE, View.GONE, View.GONE, true);
                adapter_one = setEveryAdapter(lv_one, adapter_one, oneList, 1);
                lv_one.setSelection(one_lastPosition);
                break;
            case 2:
                setListViewWithLayer(View.VISIBLE, View.VISIBLE, View.GONE, false);
                // In two-column mode column two is the last one and gets the highlight background;
                // the three-column case resets it to white because the same view may have been
                // shown with another layerCount before.
                lv_two.setBackgroundColor(getResources().getColor(R.color.color_green_light1));
                adapter_one = setEveryAdapter(lv_one, adapter_one, oneList, 1);
                adapter_two = setEveryAdapter(lv_two, adapter_two, twoList, 2);
                lv_one.setSelection(one_lastPosition);
                lv_two.setSelection(two_lastPosition);
                break;
            case 3:
                setListViewWithLayer(View.VISIBLE, View.VISIBLE, View.VISIBLE, false);
                lv_two.setBackgroundColor(getResources().getColor(R.color.color_white));
                lv_three.setBackgroundColor(getResources().getColor(R.color.color_green_light1));
                adapter_one = setEveryAdapter(lv_one, adapter_one, oneList, 1);
                adapter_two = setEveryAdapter(lv_two, adapter_two, twoList, 2);
                adapter_three = setEveryAdapter(lv_three, adapter_three, threeList, 3);
                lv_one.setSelection(one_lastPosition);
                lv_two.setSelection(two_lastPosition);
                lv_three.setSelection(three_lastPosition);
                break;
        }
    }

    /**
     * 设置显示的ListView布局
     */
    protected void setListViewWithLayer(int one, int two, int three, boolean isOnlyOneLayer) {
        // A single column gets a divider and a left padding of dip2px(10); multi-column mode drops
        // both so the columns sit flush.
        if (isOnlyOneLayer) {
            lv_one.setDividerHeight(1);
            lv_one.setPadding(CTools.dip2px(H.CTX, 10), 0, 0, 0);
        } else {
            lv_one.setDividerHeight(0);
            lv_one.setPadding(0, 0, 0, 0);
        }
        lv_one.setVisibility(one);
        lv_two.setVisibility(two);
        lv_three.setVisibility(three);
    }

    /**
     * 分别对三个listview进行赋值
     */
    protected ClickLayerAdapter setEveryAdapter(ListView listView, ClickLayerAdapter adapter, List<T> list, int curLayer) {
        // Setting VISIBLE here is why setDatas adjusts visibility after dealShowLayerCount.
        listView.setVisibility(View.VISIBLE);
        // The adapter is created once per column and later only given a new list. Callers must
        // store the returned adapter for it to be reused.
        if (adapter == null) {
            adapter = new ClickLayerAdapter(context, list, curLayer);
        } else {
            adapter.setCurList(list);
        }
        // Re-setting the adapter plus notifyDataSetChanged redraws the rows for the new list,
        // which may be null and then shows nothing.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return adapter;
    }

    public class ClickLayerAdapter extends BaseAdapter {
        private Context context;
        private List<T> curList;
        private int curLayer;

        public ClickLayerAdapter(Context context, List<T> curList, int layer) {
            this.context = context;
            this.curList = curList;
            curLayer = layer;
        }

        public void setCurList(List<T> curList) {
            this.curList = curList;
        }

        @Override
        public int getCount() {
            // A null list is shown as zero rows, so getView and dealDatas are never asked for a
            // row of a null list.
            return curList != null ? curList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null instead of throwing.
            return curList != null && curList.size() > position ? curList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated with a null parent, so the row uses its own layout params; the holder
                // is cached in the tag for recycled rows.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_select_text, null);
                viewHolder = new ViewHolder();
                viewHolder.lin_select_text = (LinearLayout) convertView
                        .findViewById(R.id.lin_select_text);
                viewHolder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_select_name);
                viewHolder.iv_select = (ImageView) convertView
                        .findViewById(R.id.iv_select_true);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            dealDatas(viewHolder, position);
            return convertView;
        }

        private void dealDatas(ViewHolder viewHolder, int position) {
            T bean = curList.get(position);
            viewHolder.tv_name.setText(bean.getName());
            if (bean.isSelect()) {
                // curLayer < layerCount means this is a parent column: its selected row is shaded
                // with no check mark. In the last column a selected row shows the check mark.
                if (curLayer < layerCount) {
                    viewHolder.iv_select.setVisibility(View.GONE);
                } else {
                    viewHolder.iv_select.setVisibility(View.VISIBLE);
                }
                viewHolder.lin_select_text
                        .setBackgroundColor(getResources()
                                .getColor(R.color.color_green_light1));
                viewHolder.tv_name
                        .setTextColor(getResources().getColor(R.color.color_green_default));
            } else {
                if (curLayer < layerCount) {
                    viewHolder.iv_select.setVisibility(View.GONE);
                    viewHolder.lin_select_text
                            .setBackgroundColor(getResources()
                                    .getColor(R.color.color_white));
                } else {
                    // In the last column an unselected row keeps the check mark's space with
                    // INVISIBLE and the same shaded background as the column.
                    viewHolder.iv_select.setVisibility(View.INVISIBLE);
                    viewHolder.lin_select_text
                            .setBackgroundColor(getResources()
                                    .getColor(R.color.color_green_light1));
                }
                viewHolder.tv_name
                        .setTextColor(getResources().getColor(R.color.color_font_grey));
            }
            // A single-column list overrides the background set above with white and left-aligns
            // the text.
            if (layerCount == 1) {
                viewHolder.lin_select_text
                        .setBackgroundColor(getResources()
                                .getColor(R.color.color_white));
                viewHolder.tv_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }


        class ViewHolder {
            private LinearLayout lin_select_text;
            private TextView tv_name;
            private ImageView iv_select;
        }
    }

    /**
     * Clears the old selection from this layer down before marking the new bean, so each column
     * keeps at most one flagged item along the path.
     */
    private void dealClick(List<T> list, int position, ClickLayerAdapter adapter, int layer) {
        clearLayerSelectValue(layer);
        T bean = list.get(position);
        bean.setSelect(true);
        adapter.setCurList(list);
        adapter.notifyDataSetChanged();
        if (clickLayerListener != null) {
            // Builds the path from the stored names, adding a deeper name only when it is
            // non-empty. Example: names "A", "x", null give "A,x"; a third name is added only
            // after a second one.
            StringBuilder sb0 = new StringBuilder();
            sb0.append(oneLayerName);
            if (twoLayerName != null && !"".equals(twoLayerName)) {
                sb0.append(",").append(twoLayerName);
                if (threeLayerName != null && !"".equals(threeLayerName)) {
                    sb0.append(",").append(threeLayerName);
                }
            }
            // The listener gets the top list, whose beans now carry the updated select flags for
            // the whole tree.
            clickLayerListener.click(bean.getName(), sb0.toString(), layer, oneList);
        }
    }

    /**
     * 清空当前层级选中对象及下级选中对象
     */
    private void clearLayerSelectValue(int curLayer) {
        T bean;
        T childBean;
        T childChildBean;
        switch (curLayer) {
            case 1:
                // Case 1 unsets the old top item and, if still in range, the old items in columns
                // two and three.
                bean = oneList.get(one_lastPosition);
                bean.setSelect(false);
                if (twoList != null && twoList.size() > two_lastPosition) {
                    childBean = twoList.get(two_lastPosition);
                    childBean.setSelect(false);
                    if (threeList != null && threeList.size() > three_lastPosition) {
                        childChildBean = threeList.get(three_lastPosition);
                        childChildBean.setSelect(false);
                    }
                }
                // In two-column mode the click refills column two, so its highlight background is
                // restored.
                if (layerCount == 2) {
                    lv_two.setBackgroundColor(getResources().getColor(R.color.color_green_light1));
                }
                break;
            case 2:
                // lastLayer >= 2 means a second-layer item was chosen, so two_lastPosition points
                // at a flagged bean in twoList.
                if (lastLayer >= 2) {
                    childBean = twoList.get(two_lastPosition);
                    childBean.setSelect(false);
                    if (threeList != null && threeList.size() > three_lastPosition) {
                        childChildBean = threeList.get(three_lastPosition);
                        childChildBean.setSelect(false);
                    }
                    if (layerCount == 3) {
                        lv_three.setBackgroundColor(getResources().getColor(R.color.color_green_light1));
                    }
                }
                break;
            case 3:
                // Only a third-layer selection leaves a flagged bean in threeList to clear.
                if (lastLayer >= 3) {
                    childChildBean = threeList.get(three_lastPosition);
                    childChildBean.setSelect(false);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == lv_one) {
            // Names are set before dealClick so the path it reports ends with the clicked item.
            // The position field is updated after it, because clearLayerSelectValue needs the old
            // position.
            oneLayerName = oneList.get(position).getName();
            twoLayerName = null;
            threeLayerName = null;
            dealClick(oneList, position, adapter_one, 1);
            one_lastPosition = position;
            if (layerCount > 1) {
                // Column two is refilled from the clicked item's sublist. Column three is emptied
                // with a null list, since no second-layer item is chosen yet.
                twoList = oneList.get(position).getSubList();
                setEveryAdapter(lv_two, adapter_two, twoList, 2);
                if (layerCount > 2) {
                    setEveryAdapter(lv_three, adapter_three, null, 3);
                }
            }
            // The click resets lastLayer to this layer, so a later click in a deeper column only
            // clears what lies below this choice.
            lastLayer = 1;
        } else if (parent == lv_two) {
            twoLayerName = twoList.get(position).getName();
            threeLayerName = null;
            dealClick(twoList, position, adapter_two, 2);
            two_lastPosition = position;
            if (layerCount > 2) {
                threeList = twoList.get(position).getSubList();
                setEveryAdapter(lv_three, adapter_three, threeList, 3);
            }
            lastLayer = 2;
        } else {
            // Any click not from lv_one or lv_two is taken as a column-three click.
            threeLayerName = threeList.get(position).getName();
            dealClick(threeList, position, adapter_three, 3);
            three_lastPosition = position;
            lastLayer = 3;
        }
    }

    /**
     * itemName is the clicked item, layerName the comma-joined path from layer one, clickLayer is
     * 1 to 3 and allLayerList is the top list.
     */
    public interface ClickLayerListener<T extends BeanSelectKeyValue> {
        void click(String itemName, String layerName, int clickLayer, List<T> allLayerList);
    }

    /**
     * While null, clicks only update the lists and no one is notified.
     */
    private ClickLayerListener clickLayerListener;

    public void setClickLayerListener(ClickLayerListener clickLayerListener) {
        this.clickLayerListener = clickLayerListener;
    }


}

/*
 * Serves both lists of SelectCityActivity. Level 0 shows the picked path keys, where a tap deletes
 * the key. Levels 1 to 3 show one level of the city tree, where a tap either opens the next level
 * or adds a pick. Picks are managed by addToHas, which keeps the list free of a key together with
 * its ancestors or descendants and caps it at MAX_SELECT_NUM. After each change the adapter calls
 * back into the activity to update the count, redraw and post the list.
 */
package com.dy.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.sdk.R;
import com.dy.sdk.activity.SelectCityActivity;
import com.dy.sdk.bean.CommonInfoBean;

import java.util.ArrayList;
import java.util.List;

public class SelectCityAdapter extends RecyclerView.Adapter<SelectCityAdapter.Vh> {

    private Context mContext;
    private SelectCityActivity mActivity;
    private List<String> mList;
    /**
     * 0 means the picked list; 1 to 3 are the tree depth.
     */
    private int mLevel = 0;
    /**
     * Must be set before level-1 or level-2 rows are bound, because judgeMoreLevel and ClickItem
     * read its level-2 and level-3 maps.
     */
    private CommonInfoBean mInfoBean;

    public SelectCityAdapter(SelectCityActivity context, int level, CommonInfoBean levelBean) {
        mActivity = context;
        mInfoBean = levelBean;
        this.mLevel = level;
        mContext = mActivity;
        mList = new ArrayList<>();
    }

    public SelectCityAdapter(SelectCityActivity context, int level) {
        this(context, level, null);
    }

    public SelectCityAdapter(SelectCityActivity context) {
        this(context, 0);
    }

    public void setBean(CommonInfoBean mBean) {
        this.mInfoBean = mBean;
    }

    /**
     * Ignores null, and also its own list, since clearing mList and then adding mList back would
     * leave it empty.
     */
    public void refresh(List<String> list) {
        if (list == null)
            return;
        if (mList == list)
            return;
        this.mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();

    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.common_layout_select_city_item, parent, false);

        return new Vh(view);
    }

    public List<String> getData() {


        return mList;
    }

    @Override
    public void onBindViewHolder(Vh holder, int position) {
        String str = mList.get(position);
        if (str == null)
            str = "";

        if (mLevel == 0) {
            setLevel0Data(holder, str);

        } else {
            setOtherLevelData(holder, position, str);
        }

    }

    /**
     * 设置其他等级数据
     */
    private void setOtherLevelData(Vh holder, int position, String data) {
        holder.clickItem.key = data;

        String cityKey;
        if (TextUtils.isEmpty(mActivity.getTopLevelCity()))
            cityKey = data;
        else
            cityKey = mActivity.getTopLevelCity() + "@" + data;
        boolean isShow = judgeMoreLevel(holder, data, cityKey);

        // Level 1 is left alone; deeper levels hide the divider on the first row.
        if (mLevel > 1) {
            if (position == 0) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        }
        boolean isCheck = mActivity.isCheck(data.equals(mContext.getString(R.string.common_ended)) ? mActivity.getTopLevelCity() : cityKey);
        if (isCheck) {
            holder.tvTitle.setEnabled(true);
        } else {
            holder.tvTitle.setEnabled(false);
        }
        if (isCheck) {
            if (isShow) {
                holder.imgAction.setVisibility(View.VISIBLE);
                holder.imgAction.setImageResource(R.drawable.common_right_arrow);
            } else {
                holder.imgAction.setVisibility(View.VISIBLE);
                holder.imgAction.setImageResource(R.drawable.img_hook_green);
            }
        } else {
            if (isShow) {
                holder.imgAction.setImageResource(R.drawable.common_right_arrow);
                holder.imgAction.setVisibility(View.VISIBLE);
            } else {
                holder.imgAction.setVisibility(View.GONE);
            }
        }

        holder.tvTitle.setText(data);

    }

    /**
     * 判断是否还有下一级数据
     */
    private boolean judgeMoreLevel(Vh holder, String data, String cityKey) {
        boolean isShow;
        if (mLevel == 3) {
            isShow = false;

        } else {
            CommonInfoBean.CityLevel info = null;
            if (data.equals(mContext.getString(R.string.common_ended))) {
                isShow = false;
                holder.imgAction.setVisibility(View.INVISIBLE);
            } else {
                if (mLevel == 1) {
                    info = mInfoBean.getData().getLevel2().get(data);
                } else if (mLevel == 2)
                    info = mInfoBean.getData().getLevel3().get(cityKey);
                if (info != null && info.getTags() != null && !info.getTags().isEmpty()) {
                    isShow = true;
                    holder.imgAction.setVisibility(View.VISIBLE);
                } else {
                    isShow = false;
                    holder.imgAction.setVisibility(View.INVISIBLE);
                }
            }
        }
        return isShow;
    }

    /**
     * 设置level0的数据
     */
    private void setLevel0Data(Vh holder, String data) {
        holder.clickDelete.key = data;

        if (data.contains("@")) {
            String[] split = data.split("@");
            String last = split[split.length - 1];
            holder.tvTitle.setText(last);
        } else {
            holder.tvTitle.setText(data);
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * 添加到已选着的城市列表
     */
    private void addHas(String data) {
        mActivity.addToHas(data);
    }


    /**
     * 处理添加
     */
    public void addToHas(String data) {

        if (data == null)
            return;
        if (data.equals(mContext.getString(R.string.common_national))) {
            mList.clear();
            mList.add(data);
        } else {
            List<String> copyList = new ArrayList<>();
            copyList.addAll(mList);
            List<String> removeList = new ArrayList<>();
            for (int i = 0; i < copyList.size(); i++) {
                String item = copyList.get(i);
                if (copyList.contains(data)) {
                    if (removeList == null)
                        removeList = new ArrayList<>();
                    removeList.add(data);
                } else {
                    if (item.startsWith(data + "@") || data.startsWith(item + "@") || item.equals(mContext.getString(R.string.common_national))) {
                        removeList.add(item);
                    }
                }
            }
            if (removeList != null)
                copyList.removeAll(removeList);
            copyList.add(data);
            // Checks after appending, so a pick that replaces a related key is still allowed when
            // the list is full.
            if (copyList.size() > SelectCityActivity.MAX_SELECT_NUM) {
                String str = String.format(mContext.getString(R.string.selectCityNotMAx), SelectCityActivity.MAX_SELECT_NUM);
                Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
                return;
            } else {
                mList.clear();
                mList.addAll(copyList);
            }

        }

        // Count, redraw and posting of the list happen only on a successful change.
        mActivity.setHasData(mList.size());
        notifyDataSetChanged();
        mActivity.save();

    }


    class Vh extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView imgAction;
        View line;
        ClickItem clickItem;
        ClickDelete clickDelete;


        public Vh(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            imgAction = (ImageView) itemView.findViewById(R.id.imgAction);
            line = itemView.findViewById(R.id.line);
            // Level 3 rows never lead deeper, so the icon starts invisible.
            if (mLevel == 3) {
                imgAction.setVisibility(View.INVISIBLE);
            }
            // Each holder keeps one listener whose key is set on every bind, so a recycled row
            // acts on the key of its current row.
            if (mLevel == 0) {
                imgAction.setImageResource(R.drawable.common_circle_delete);

                itemView.setOnClickListener(clickDelete = new ClickDelete());
            } else {
                itemView.setOnClickListener(clickItem = new ClickItem());

            }
        }
    }

    class ClickDelete implements View.OnClickListener {
        private String key;

        @Override
        public void onClick(View v) {
            if (key == null)
                return;

            // Removes the first equal entry. The level list is then redrawn to drop its check, and
            // the count and posted list are updated.
            mList.remove(key);

            notifyDataSetChanged();
            mActivity.updateSelectListUi();
            mActivity.updateSelectSize();
            mActivity.save();
        }
    }

    class ClickItem implements View.OnClickListener {
        String key;

        @Override
        public void onClick(View v) {
            ArrayList<String> selectData = mActivity.getHasSelectData();

            if (mLevel == 1) {
                if (key.equals(mContext.getString(R.string.common_national))) {
                    addHas(key);
                } else {
                    CommonInfoBean.CityLevel cityLevel = mInfoBean.getData().getLevel2().get(key);
                    if (cityLevel != null && cityLevel.getTags() != null && !cityLevel.getTags().isEmpty()) {
                        mActivity.startActivity(SelectCityActivity.getJumpIntent(mContext, selectData, cityLevel, mLevel + 1, mInfoBean));
                    } else {
                        String name = key;
                        addHas(name);
                    }

                }
            } else if (mLevel < 3) {
                String nextKey = mActivity.getTopLevelCity() + "@" + key;
                if (key.equals(mContext.getString(R.string.common_ended))) {
                    addHas(mActivity.getTopLevelCity());
                } else {
                    CommonInfoBean.CityLevel level3 = mInfoBean.getData().getLevel3().get(nextKey);
                    if (level3 != null && level3.getTags() != null && !level3.getTags().isEmpty()) {
                        mActivity.startActivity(SelectCityActivity.getJumpIntent(mContext, selectData, level3, mLevel + 1, mInfoBean));
                    } else {
                        addHas(nextKey);
                    }

                }

            } else {
                String oldKey;
                if (key.equals(mContext.getString(R.string.common_ended)))
                    oldKey = mActivity.getTopLevelCity();
                else
                    oldKey = mActivity.getTopLevelCity() + "@" + key;
                addHas(oldKey);
            }
            // Redraws this list so check marks follow any pick made above.
            notifyDataSetChanged();


        }
    }
}

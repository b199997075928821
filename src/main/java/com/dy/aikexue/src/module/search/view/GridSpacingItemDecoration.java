/*
 * Adds bottom spacing under the last row of a two-column RecyclerView grid; space is given in dp
 * and converted to pixels for each item.
 */
package com.dy.aikexue.src.module.search.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldeza.util.ScreenUtil;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public GridSpacingItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //底部留白的判断
        boolean need = resetItemHeight(parent.getChildLayoutPosition(view), parent.getAdapter().getItemCount());
        if (need) {
            outRect.bottom = ScreenUtil.dip2px(parent.getContext(), space);
        } else {
            outRect.bottom = 0;
        }
    }

    /**
     * @param position 获取Item的确切位置
     * @param sum      获取该RecyclerView页面中的Item 个数
     * @return true表示需要在item根部设置留白，反之false
     */
    private boolean resetItemHeight(int position, int sum) {
        boolean bottom = false;
        // With an odd count only the last item sits alone in the last row, so sum 5 gives position
        // 4. With an even count the last two do, so sum 6 gives positions 4 and 5. With sum 0 no
        // position matches.
        if (sum % 2 == 1 && position == sum - 1) {
            bottom = true;
        } else if (sum % 2 == 0 && (position == sum - 2 || position == sum - 1)) {
            bottom = true;
        }
        return bottom;
    }
}

/*
 * A single-line search box that shows a drop-down of hot keywords when touched and runs a search
 * on Enter or when a keyword is picked. The keyword list is requested once while the view is built
 * and copied into mHotKeyList, which the adapter reads. Every search goes through
 * doSearch(String), which closes the keyboard and popup. It then opens the exam browse activity,
 * or, if an ExamListFragment was set, has that fragment search in place, and finally notifies the
 * OnSearchListener.
 */
package com.dy.aikexue.src.module.search.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.ScreenUtil;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.bean.ListSearchRecord;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.search.activity.AKXExamBrowseActivity;
import com.dy.aikexue.src.module.search.adapter.HotKeyAdapter;
import com.dy.aikexue.src.module.search.fragment.ExamListFragment;

import java.util.ArrayList;
import java.util.List;

public class AXKSearchEditView extends AppCompatEditText {

    private HotKeyAdapter mAdapter;
    private Context mContext;
    private List<String> mHotKeyList;
    private ListView mListView;
    private HttpDataGet<ListSearchRecord> mDataGet;
    private ExamListFragment mExamListFragment = null ;
    private OnSearchListener mSearchListener = null ;
    public void setExamListFragment(ExamListFragment examListFragment) {
        mExamListFragment = examListFragment ;
    }
    public void setSearchListener(OnSearchListener searchListener){
        mSearchListener = searchListener ;
    }
    private PopupWindow mPopupWindow = null ;
    /**
     * Offsets for showAsDropDown, set in initPopupWindow: 80dp to the left of and 10dp below the
     * box's bottom-left corner.
     */
    private int mPopOffsetX ;
    private int mPopOffsetY ;


    public AXKSearchEditView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public AXKSearchEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init();
    }

    private void init(){
        setPadding(ScreenUtil.dip2px(mContext,20),0,0,0);
        setBackgroundResource(R.drawable.shape_round_stroke_brown);

        //只能单行
        setMaxLines(1);
        setMaxHeight(8);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        //监听
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts focus, keyboard and popup; returning false lets the
                // EditText still handle the touch itself.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    requestFocus();
                    showSoftKeyBoard();
                    showPopupWindow(true);
                }
                return false;
            }
        });

        addTextChangedListener(new TextWatcher() {
            String pre ;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the text from before each change so that a typed newline can be undone.
                pre = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A trailing newline means Enter was typed: "abc" plus Enter becomes "abc\n",
                // which is replaced by the saved "abc", and then "abc" is searched. The watcher is
                // removed around setEditText so that setting the text does not re-enter this
                // method.
                if(s.toString().endsWith("\n")){
                    removeTextChangedListener(this);
                    setEditText(pre);
                    addTextChangedListener(this);
                    doSearch(pre);
                }
            }
        });

        //初始化热词列表
        initPopupWindow();
    }

    private void initPopupWindow() {
        View contentView = View.inflate(mContext,R.layout.rcp_popupwindow_search_hotkey,null);
        // Created focusable and given a background drawable so that touches outside it can dismiss
        // it.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mPopOffsetX = -ScreenUtil.dip2px(mContext,80) ;
        mPopOffsetY = ScreenUtil.dip2px(mContext,10) ;


        mListView = (ListView) contentView.findViewById(R.id.lv_hot_key);
        mListView.setDivider(null);
        mHotKeyList = new ArrayList<>();
        mAdapter = new HotKeyAdapter(mContext, mHotKeyList);
        mAdapter.setOnItemClickListener(new HotKeyAdapter.OnItemClickListener() {
            @Override
            public void click(View view, String item) {
                // Picking a hot keyword searches it directly and puts it into the box first.
                doSearch(item);
            }
        });
        mListView.setAdapter(mAdapter);
        mPopupWindow.setOutsideTouchable(true);

        // The keyword request starts here, once, during construction.
        initData();
    }

    private void showPopupWindow(boolean isShow){
        if(!isShow){
            if(mPopupWindow.isShowing())
                mPopupWindow.dismiss();
        }else{
            // Shown as a drop-down, then made non-focusable and updated so the change takes effect
            // and typed keys keep going to this box rather than the popup.
            mPopupWindow.showAsDropDown(this,mPopOffsetX,mPopOffsetY);
            mPopupWindow.setFocusable(false);
            mPopupWindow.update();
        }
    }

    private void initData(){
        mDataGet = AKXApiServer.api().listSearchRecord();
        mDataGet.register(new Obs());
        mDataGet.execute();
    }

    class Obs extends ObserverAdapter<ListSearchRecord>{
        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
        }

        @Override
        public void onNext(ListSearchRecord listSearchRecord) {
            super.onNext(listSearchRecord);
            // Only a successful response fills the list; onError just defers to ObserverAdapter,
            // so a failed request leaves the keyword list empty.
            setData(listSearchRecord);
        }
    }

    private void showSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }

    }

    public void doSearch() {
        // Searches the current text, trimmed.
        doSearch(getText().toString().trim());
    }

    private void doSearch(String key) {
        hideSoftKeyBoard();
        setEditText(key);
        showPopupWindow(false);
        // Without a fragment, the key goes to a new AKXExamBrowseActivity in search mode. With a
        // fragment, an empty key lists everything and any other key is searched in place.
        if(mExamListFragment==null){
            Intent intent = AKXExamBrowseActivity.getJumpIntent(mContext, ExamListFragment.TYPE_FRAGMENT_SEARCH_EXAM_DO, key, "搜索实验");
            mContext.startActivity(intent);
            if(mSearchListener!=null){
                mSearchListener.OnSearchComplete();
            }
        }else{
            if(TextUtils.isEmpty(key)){
                mExamListFragment.listAllExamAndPackages();
            }else{
                mExamListFragment.searchKey(key) ;
            }
            if(mSearchListener!=null){
                mSearchListener.OnSearchComplete();
            }
        }
    }

    public void setEditText(String text){
        if(text!=null){
            // Null is ignored. The text is trimmed and the cursor is moved to its end; getText
            // returns an Editable, which is Spannable, so the cast holds.
            setText(text.trim());
            CharSequence info = getText();
            Spannable spannable = (Spannable)info;
            Selection.setSelection(spannable, info.length());
        }
    }

    private void setData(ListSearchRecord listSearchRecord){
        List<String> hotkeyStringlist = new ArrayList<>();
        List<ListSearchRecord.DataBean.ListBean> source = listSearchRecord.getData().getList();
        // A null list leaves the current keywords shown; each entry contributes only its key.
        if(source!=null){
            for (ListSearchRecord.DataBean.ListBean item:source) {
                hotkeyStringlist.add(item.getKey());
            }
            updateHotkeyListView(hotkeyStringlist);
        }

    }

    private void updateHotkeyListView(List<String> stringList){
        if(stringList!=null){
            // Mutates mHotKeyList in place because the adapter was built on that very list object;
            // assigning a new list would leave the adapter showing the old one.
            mHotKeyList.clear();
            mHotKeyList.addAll(stringList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called after every doSearch, whichever branch ran.
     */
    public interface OnSearchListener{
        void OnSearchComplete();
    }

}

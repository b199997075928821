/*
 * Fragment that shows a course's introduction entries as a vertical list inside a
 * LinearLayoutForListView. onCreateView reads the course id from the host activity's intent,
 * builds or reuses rootView and its adapter, and detaches rootView from any earlier parent.
 * onResume starts a fetch only while courseIntroducetList is empty. Cached and fresh responses
 * both go through dealData, which replaces the shared list and pushes it to the adapter. On an
 * error with no cached body, a no-internet view is added, and its reload hook retries once the
 * device is online again.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dy.rcp.bean.CourseIntroduce;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.LinearLayoutForListView;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.VPIntroduceAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentVPIntroduce extends Fragment{

    private      Logger   L           = LoggerFactory.getLogger(FragmentVPIntroduce.class);
    private LinearLayoutForListView                rootView;
    private VPIntroduceAdapter                                       introduceAdapter;
    /**
     * Shared by the callback and onResume: dealData fills it, and its emptiness decides whether
     * onResume fetches again.
     */
    private     ArrayList<CourseIntroduce>        courseIntroducetList = new ArrayList<>();
    /**
     * Public so a caller can supply an instance before onCreateView; it is only created here when
     * still null.
     */
    public      Dysso                             sso;
    private int                                   courseId;                 // 课程id.
    private FragmentActivity                      context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.info("create FragmentIntroduce----------");
        // Defaults to 0 when the intent has no "id" extra, and the request is then made for id 0.
        courseId = getActivity().getIntent().getIntExtra("id", 0);
        if (sso == null) {
            sso = Dysso.createInstance(getActivity());
        }
        // Must be set before initRootView, because the adapter is constructed with this context.
        context = getActivity();
        initRootView();
        // 移除已存在盒子.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // onCreateView runs before onResume, so H has its application context by the time
        // loadIntroduceData issues a request.
        H.CTX = getActivity().getApplicationContext();
        return rootView;
    }

    /**
     * 初始化根布局.
     */
    private void initRootView(){
        // Reused across view recreation and reload retries, so data already bound survives.
        if (rootView == null) {
            rootView = new LinearLayoutForListView(getActivity());
        }
        rootView.setOrientation(LinearLayout.VERTICAL);

        if (introduceAdapter == null) {
            introduceAdapter = new VPIntroduceAdapter(context);
        }

        // Runs on every call, rebinding the adapter even when both objects were reused.
        rootView.setAdapter(introduceAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // After one successful parse the list is non-empty, so returning to the fragment shows the
        // kept data without another request.
        if (courseIntroducetList.size() == 0) {
        // 加载简介数据.
        loadIntroduceData();
        }
    }

    /**
     * One callback instance serves every request, both the first load and reload retries.
     */
    protected HCallback.HCacheCallback cdIntroduceCallBack =
            new HCallback.HCacheCallback() {
                @Override
                public void onCache(CBase req, HResp resp, String cache) throws Exception {
                    super.onCache(req, resp, cache);
                    // Lets a cached body fill the list before or without a network answer.
                    if(cache != null && !"".equals(cache)){
                        dealData(cache);
                    }
                }
                @Override
                public void onSuccess(CBase req, HResp resp, String succ) throws Exception{
                    if(succ != null && !"".equals(succ)){
                        dealData(succ);
                    }
                }

                @Override
                public void onError(CBase req, String cache, Throwable th) throws Exception {
                    // The no-internet view appears only when there is no cached body to fall back
                    // on; with a cache, the error adds nothing.
                    if(cache == null || "".equals(cache)) {
                        View noInternetView = LayoutInflater.from(getActivity()).inflate(R
                                .layout.activity_no_internet, null);
                        rootView.addView(noInternetView);
                        // The reload hook rebuilds the root and repeats the request, but only if
                        // connectivity is present at that moment; otherwise it shows a toast.
                        NetTools.createInstance().onReload(new NetRecoverListener() {

                            @Override
                            public void onReload() {
                                if (InternetUtil.hasInternet(getActivity())) {
                                    initRootView();
                                    loadIntroduceData();
                                } else {
                                    ToastUtil.toastShort("当前网络不可用，请检查");
                                }
                            }
                        }, rootView);
                    }
                }
                public void dealData(String data){
                    Gson gson = new Gson();
                    ArrayList<CourseIntroduce> resultList = null;
                    try{
                        JSONObject jsonObject_al = new JSONObject(data);
                        // For example, {"code":0,"data":[...]} is parsed into CourseIntroduce
                        // items; any other code shows "msg" as a toast. A missing key throws and
                        // is only logged.
                        if (jsonObject_al.getInt("code") == 0) {
                            String    cdIntrodata =  jsonObject_al.get("data").toString();
                            resultList = gson.fromJson(cdIntrodata,new
                                    TypeToken<ArrayList<CourseIntroduce>>()
                            {}.getType());
                        }else{
                            String msg = jsonObject_al.get("msg").toString();
                            ToastUtil.toastShort(msg);
                        }
                    }catch (JSONException e){
                        L.warn("解析服务端返回来的课程简介数据失败",e);
                    }catch (Exception e){
                        L.warn("解析服务端返回来的课程简介数据失败",e);
                    }

                    // resultList stays null on a non-zero code or a parse failure, so the list
                    // already shown is left untouched.
                    if(resultList != null){
                        // Clearing first makes each response replace the entries instead of
                        // appending to those from a cache hit.
                        courseIntroducetList.clear();
                        courseIntroducetList.addAll(resultList);
                        introduceAdapter.changeData(courseIntroducetList);
                        rootView.setAdapter(introduceAdapter);
                    }
                }
            };

    /**
     * 加载简介数据.
     */

    private void loadIntroduceData(){
        // The course id is appended directly to the base URL, followed by a token parameter.
        H.doGet(Config.getCourseIntroduceURL()+courseId + "&token=" + Dysso.getToken(),
                cdIntroduceCallBack);
        // The logged path leaves out the token.
        L.info("简介加载路径----------------------" + Config.getCourseIntroduceURL()+courseId);
    }
}

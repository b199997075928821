/*
 * Shows one or more images full-screen in a swipeable pager, with a page counter, a shortened
 * title and a button that saves the current image to external storage. The static getIntent and
 * getDocIntent builders put the URLs, as a list or an array, into extras along with a start
 * position and a title. onCreate reads them, merges any array into the list and hands the list to
 * SamplePagerAdapter. Each page picks a loader from the path type that CFileTool reports, and
 * relative paths get the IP extra as a prefix. Saving goes through requestPermission first, and
 * only passPermission triggers the save.
 */
package com.dy.sdk.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.photozoom.PhotoView;
import com.dy.sdk.utils.CBitmapTool;
import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.StatusBarTool;
import com.dy.sdk.view.CPhotoViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cny.awf.net.http.H;

/**
 * 类名：CPhotoViewActivity
 * 描述：用于显示单张图片或者是多张图片(详见adapter)
 */

public class CPhotoViewActivity extends CollectActionActivity {

    /**
     * Folder name passed to CFileTool when the save path is built.
     */
    private static final String FOLDERNAME = "kuxiao";        //保存图片的文件夹名
    public static final String PHOTO_URL_LIST = "PhotoUrlList";//图片URL列表
    public static final String PHOTO_URL_ARRAY = "PhotoUrl";//图片URL数组
    public static final String IP = "IP";                    //图片Https父地址
    public static final String POSITION = "Position";        //当前位置
    public static final String ISPICTUREDOC = "isPicDoc";    //是否公告带图片(若是，返回时需要传递当前position)
    public static final String TITLE_CONTENT = "TitleContent";//图片类型描述
    /**
     * Set as the result code by onBackPressed, and only when isPicDoc is true.
     */
    public static final int PhotoResultCode = 99;            //回调ResultCode

    private Context context;
    private TextView tv_page_current;
    private TextView tv_page_count;
    private TextView tv_more;
    private ImageView iv_back;
    private TextView tv_title;
    /**
     * Index of the page on screen; it starts from the POSITION extra, is updated by
     * onPageSelected, and is read when saving and when returning the result.
     */
    private int curPosition;
    private CPhotoViewPager mViewPager;
    private SamplePagerAdapter adapter;
    private LinearLayout lin_page;
    /**
     * Pool of PhotoViews that destroyItem removes; instantiateItem reuses them first-in-first-out.
     */
    private ArrayList<View> recycledViews;
    /**
     * Source for the adapter; after initDatas it also holds any URLs from PHOTO_URL_ARRAY, placed
     * after the list entries.
     */
    private ArrayList<String> photoList = null; //图片URL列表
    private String[] photoUrls = null;
    /**
     * Stays null unless the IP extra is present and is not the text "null"; none of the builders
     * here put that extra.
     */
    private String ip;              //图片Https父地址
    private boolean isPicDoc;
    private String title;
    /**
     * Shared by all instances; resource and file bitmaps are decoded in messages posted here
     * instead of inside instantiateItem.
     */
    public static Handler mHandler = new Handler();

    /**
     * @param activity activity
     * @param path     单个图片的地址
     * @param title    类型描述
     */
    public static Intent getIntent(Context activity, String path, String title) {
        Intent intent = new Intent(activity, CPhotoViewActivity.class);
        ArrayList<String> list = new ArrayList<String>();
        // Wraps the single path in a one-element list, so initDatas hides the page counter.
        list.add(path);
        intent.putStringArrayListExtra(PHOTO_URL_LIST, list);
        intent.putExtra(POSITION, 0);
        intent.putExtra(TITLE_CONTENT, title);
        return intent;
    }


    /**
     * @param activity    activity
     * @param photoList   图片地址列表
     * @param curPosition 当前位置
     * @param title       类型描述
     */
    public static Intent getIntent(Context activity, ArrayList<String> photoList, int curPosition, String title) {
        Intent intent = new Intent(activity, CPhotoViewActivity.class);
        intent.putStringArrayListExtra(PHOTO_URL_LIST, photoList);
        intent.putExtra(POSITION, curPosition);
        intent.putExtra(TITLE_CONTENT, title);
        return intent;
    }

    /**
     * @param activity    activity
     * @param photoUrls   图片地址列表，内容为带host+path的整个Url
     * @param curPosition 当前位置
     * @param title       类型描述
     */
    public static Intent getIntent(Context activity, String[] photoUrls, int curPosition, String title) {
        Intent intent = new Intent(activity, CPhotoViewActivity.class);
        // Stored as a string array; initDatas appends it to the list and creates the list if none
        // was passed.
        intent.putExtra(PHOTO_URL_ARRAY, photoUrls);
        intent.putExtra(POSITION, curPosition);
        intent.putExtra(TITLE_CONTENT, title);
        return intent;
    }

    /**
     * @param activity    activity
     * @param photoList   图片地址列表(不包含https?://域名部分)
     * @param curPosition 当前位置
     * @param title       类型描述
     */
    public static Intent getDocIntent(Context activity, ArrayList<String> photoList, int curPosition, String title) {
        Intent intent = new Intent(activity, CPhotoViewActivity.class);
        intent.putStringArrayListExtra(PHOTO_URL_LIST, photoList);
        intent.putExtra(POSITION, curPosition);
        intent.putExtra(TITLE_CONTENT, title);
        // Only this builder sets ISPICTUREDOC, so only its intents make onBackPressed return the
        // position.
        intent.putExtra(ISPICTUREDOC, true);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_photo_view);
        context = this;
        isPicDoc = getIntent().getBooleanExtra(ISPICTUREDOC, false);
        photoList = getIntent().getStringArrayListExtra(PHOTO_URL_LIST);
        photoUrls = getIntent().getStringArrayExtra(PHOTO_URL_ARRAY);
        curPosition = getIntent().getIntExtra(POSITION, 0);
        title = getIntent().getStringExtra(TITLE_CONTENT);
        String ipUrl = getIntent().getStringExtra(IP);
        // A literal "null" string counts the same as a missing extra.
        if (ipUrl != null && !"null".equals(ipUrl)) ip = ipUrl;
        // Created before initDatas installs the adapter, which reads this list when it builds
        // pages.
        recycledViews = new ArrayList<>();
        // Order matters: initDatas uses the pager and counters found by initViews, and bindEvent
        // adds listeners to the title-bar views found by initTitleBar.
        initViews();
        initTitleBar();
        initDatas();
        bindEvent();
    }

    @Override
    public void passPermission() {
        super.passPermission();
        savePictureToLocal();
    }

    @Override
    public void refusePermission() {
        super.refusePermission();
        CToastUtil.toastLong(H.CTX, "图片保存失败，请到权限设置中允许写入本地文件");
    }

    private void initTitleBar() {
        tv_title = (TextView) findViewById(R.id.tv_top_center);
        iv_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_more = (TextView) findViewById(R.id.tv_top_right);
        View rel_title_photoview = findViewById(R.id.rel_title_photoview);
        StatusBarTool.setTitleColor(rel_title_photoview, this);
        // A null, empty or "null" title shows nothing. A title longer than 10 characters keeps
        // only its first 9 plus "...", so a 12-character title shows 9 characters and three dots.
        if (title == null || "".equals(title) || "null".equals(title)) tv_title.setText("");
        else
            //标题超过10个字时截断，并用...表示
            if (title.length() > 10) tv_title.setText(title.substring(0, 9) + "...");
            else tv_title.setText(title);
        // SAVETOMOBILE is an instance field declared further down, but instance initializers run
        // at construction, so it is set before onCreate calls this.
        tv_more.setText(SAVETOMOBILE);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        mViewPager = (CPhotoViewPager) findViewById(R.id.photo_viewpager);
        lin_page = (LinearLayout) findViewById(R.id.lin_page);
        tv_page_current = (TextView) findViewById(R.id.tv_page_current);
        tv_page_count = (TextView) findViewById(R.id.tv_page_count);
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        try {
            // With only a list, the counter shows its size; with neither list nor array it shows 0
            // and the adapter has no pages.
            if (photoUrls == null) {
                if (photoList == null) {
                    tv_page_current.setText("0");
                    tv_page_count.setText("0");
                } else {
                    // A single image hides the page counter.
                    if (photoList.size() == 1) {
                        lin_page.setVisibility(View.GONE);
                    }
                    tv_page_count.setText("" + photoList.size());
                }
            } else {
                if (photoList == null) {
                    photoList = new ArrayList<>();
                }
                // The array entries go after any list entries, so an intent carrying both gets one
                // combined list.
                photoList.addAll(Arrays.asList(photoUrls));
                if (photoList.size() == 1) {
                    lin_page.setVisibility(View.GONE);
                }
                tv_page_count.setText("" + photoList.size());
            }
            adapter = new SamplePagerAdapter();
            mViewPager.setAdapter(adapter);
            mViewPager.setCurrentItem(curPosition);
            // The counter is one-based: a POSITION of 2 shows "3".
            tv_page_current.setText("" + (photoList == null ? 0 : curPosition + 1));
        } catch (Exception e) {
            // A failure here is only printed, and the screen keeps whatever was set before it.
            e.printStackTrace();
        }
    }

    /**
     * tv_more 保存到手机
     * iv_back 点击返回键
     * mViewPager 点击关闭Activity
     * viewpager 滑动时，更新页码
     */
    private void bindEvent() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A tap on the pager finishes the activity directly and skips onBackPressed, so this path
        // sets no position result.
        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save waits for passPermission, and refusePermission shows a toast instead.
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 99);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps curPosition in step with the pager so that saving and the back result use
                // the page on screen.
                tv_page_current.setText("" + (position + 1));
                curPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * tv_more文字
     */
    private final String SAVETOMOBILE = "保存到手机";
    protected String saveLocalPath;
    private String currentUrl;
    private List<String> savedPhotos;

    /**
     * 保存图片到本地
     */
    private void savePictureToLocal() {
        // With no list, currentUrl keeps its earlier value; that value is null before any save,
        // which gives the failure toast.
        if (photoList != null && photoList.size() > 0) {
            currentUrl = photoList.get(curPosition);
        }
        if (currentUrl == null || "".equals(currentUrl)) {
            CToastUtil.toastShort(H.CTX, "图片保存失败");
        } else {
            // Created on first use; it remembers the URLs saved in this activity instance, so
            // saving the same image again only shows a toast.
            if (savedPhotos == null) savedPhotos = new ArrayList<>();
            if (savedPhotos.contains(currentUrl)) {
                CToastUtil.toastShort(H.CTX, "图片已保存");
            } else {
                // The path is rebuilt for each save. The URL is recorded only when
                // savePhotoToLocal reports success, so a failed save can be tried again.
                saveLocalPath = CFileTool.getNewExternalLocalPath(this, FOLDERNAME, "");
                Boolean isSaveOk = CFileTool.savePhotoToLocal(context, currentUrl, saveLocalPath);
                String s = isSaveOk?
                        "图片成功保存至：" + saveLocalPath :
                        getString(R.string.common_error_save_photo);
                if (isSaveOk) savedPhotos.add(currentUrl);
                CToastUtil.toastShort(H.CTX, s);
            }
        }
    }

    /**
     * 点击back时，如果是公告带图片，返回时需要把position传回去
     */
    @Override
    public void onBackPressed() {
        // Only picture-document intents return a result, which carries the current index under
        // POSITION with PhotoResultCode.
        if (isPicDoc) {
            Intent intent = new Intent();
            intent.putExtra(POSITION, curPosition);
            setResult(PhotoResultCode, intent);
        }
        super.onBackPressed();
    }

    /**
     * 页面销毁时，清空当前页面的ViewPager和Adapter
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the activity's references to the pager and adapter after the base teardown.
        mViewPager = null;
        adapter = null;
        System.gc();
    }

    /**
     * SamplePagerAdapter
     */
    public class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Counts the merged list, giving zero when no images were passed.
            return photoList == null ? 0 : photoList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            final PhotoView photoView ;
            // Reuses the oldest recycled view and clears its bitmap so the previous page's image
            // isn't shown while the new one loads.
            if (recycledViews.isEmpty()) {
                LayoutInflater inflator = LayoutInflater.from(container.getContext());
                photoView = (PhotoView) inflator.inflate(R.layout.item_common_photo_view, null);
            } else {
                photoView = (PhotoView) recycledViews.remove(0);
                photoView.setImageBitmap(null);
            }
            try {
                if (photoList != null && photoList.size() > 0) {
                    // A null or empty entry leaves the page blank, but the page is still added to
                    // the pager.
                    if (photoList.get(position) != null && !"".equals(photoList.get(position))) {
                        // 1: 资源, 2: 本地文件, 3: 完整Url, 其它: 需拼接ip的路径
                        int type_path = CFileTool.getPathType(photoList.get(position));
                        if (type_path == 1) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The entry is looked up by position inside the runnable, so
                                    // photoList is read when the message runs.
                                    Bitmap bitmap = CBitmapTool.getRightBitmap(context, CBitmapTool.TYPE_RES,
                                            photoList.get(position), null);
                                    if (bitmap != null) {
                                        photoView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        } else if (type_path == 2) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bitmap = CBitmapTool.getRightBitmap(context, CBitmapTool.TYPE_FILE,
                                            photoList.get(position), null);
                                    if (bitmap != null) {
                                        photoView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        } else if (type_path == 3) {
                            // Full URLs are loaded as given.
                            photoView.setUrl(photoList.get(position));
                        } else {
                            String newIp = ip.substring(0, ip.length() - 1);
                            String url = newIp + photoList.get(position);
                            photoView.setUrl(url);
                        }
                    }
                } else {
                    Log.i("CPhotoViewActivity", "未发现图片");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sets the pager background to black each time a page is created.
            container.setBackgroundColor(CPhotoViewActivity.this.getResources().getColor(R.color.black));
            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the PhotoView itself, so comparing identity is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed views go into recycledViews, and instantiateItem takes them from the front.
            container.removeView((View) object);
            if (null != object) {
                recycledViews.add((View) object);
            }
        }
    }
}

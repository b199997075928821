/*
 * Screen for reporting content: it lists the reasons from the reportArr string array and sends the
 * chosen one with the token, content type, target id and an optional JSON id list, all taken from
 * the launching intent. Tapping a row moves the single check mark to it and stores its text in
 * str. The send button rejects an empty choice, then issues a GET built by
 * CConfigUtil.getReportUrl and closes the screen without waiting. The outcome is shown only
 * through toasts from HCall, chosen by the code field of the returned JSON.
 */
package com.dy.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.sdk.R;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.utils.StatusBarTool;
import com.dy.sdk.utils.ThemeUtil;
import com.google.gson.Gson;

import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends CollectActionActivity implements AdapterView.OnItemClickListener {

    /**
     * Values callers can pass as type; the string goes unchanged into the report URL.
     */
    public static final String TYPE_COURSE = "course";
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_SCOPE = "scope";
    public static final String TYPE_DISCUSS = "discuss";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_REPLY = "reply";
    public static final String TYPE_GROUP = "group";
    public static final String TYPE_USR = "user";

    /**
     * Bundle keys for the intent extras; MESSAGE carries the serialized id list and is absent when
     * the first getJumpIntent is used.
     */
    private static final String TID = "id";
    private static final String TOKEN = "token";
    private static final String MESSAGE = "message";
    private static final String TYPE = "type";
    private ImageView img_back;
    private RelativeLayout rela_top_not;
    private TextView tv_reportDetail;
    ListView listView;
    Button bt_send;
    String[] strArr;
    /**
     * Text of the chosen reason; it stays empty until a row is tapped, and sending is blocked
     * while it is empty.
     */
    String str = "";

    public static Intent getJumpIntent(String token, String tId, Context context,String type) {
        Intent intent = new Intent(context, ReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(TID, tId);
        bundle.putString(TOKEN, token);
        bundle.putString(TYPE, type);
        intent.putExtras(bundle);
        return intent;
    }
    /**
     * Variant that also reports a list of ids: the list is wrapped in ReportData and serialized
     * with Gson, so ["a","b"] becomes {"data":["a","b"]}.
     */
    public static Intent getJumpIntent(String token, String tId, Context context, List<String> listID,String type) {
        Intent intent = new Intent(context, ReportActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString(TID, tId);
        bundle.putString(TOKEN, token);
        ReportData reportData = new ReportData();
        reportData.setData(listID);
        bundle.putString(MESSAGE,new Gson().toJson(reportData));
        bundle.putString(TYPE,type);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Copied from the intent in initData; only tID gets a default, "", when missing, so the others
     * may be null.
     */
    String tID;
    String token;
    String type;
    String listId;
    String uId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initData();
        initView();
        ReportAdapter adapter = new ReportAdapter(
                strArr, this);
        listView.setAdapter(adapter);
    }

    private void initData() {
        strArr = getResources().getStringArray(R.array.reportArr);
        tID = getIntent().getStringExtra(TID);
        if (tID == null) {
            tID = "";
        }
        token = getIntent().getStringExtra(TOKEN);
        listId = getIntent().getStringExtra(MESSAGE);
        type = getIntent().getStringExtra(TYPE);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        bt_send = (Button) findViewById(R.id.bt_send);
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_reportDetail = (TextView)findViewById(R.id.tv_reportDetail);
        rela_top_not = (RelativeLayout)findViewById(R.id.rela_top_not);

        bt_send.setBackgroundDrawable(ThemeUtil.getButtonSolidSelectDrawable(this));

        StatusBarTool.setTitleColor(rela_top_not,this);
        listView.setOnItemClickListener(this);
        TextView text_message = (TextView)findViewById(R.id.text_message);

        // The extra message view appears only when a non-empty MESSAGE extra was passed, as the
        // list variant of getJumpIntent does.
        if (listId != null&&!(listId.equals(""))) text_message.setVisibility(View.VISIBLE);
        else text_message.setVisibility(View.GONE);

        tv_reportDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReportActivity.this, ReportDetailActivity.class);
                startActivity(intent);
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty str means no reason was picked, so the user is asked to choose one
                // first.
                if (str.equals("")) {
                    CToastUtil.toastShort(ReportActivity.this, getString(R.string.selectReportContent));
                    return;
                }
                loadData();
            }
        });

    }

    public void loadData() {
        // Without a connection nothing is sent and the screen stays open, so the user can try
        // again.
        if (!CTools.hasInternet(this)) {
            Toast.makeText(this, R.string.checkNetWork, Toast.LENGTH_SHORT).show();
            return;
        }

        String url = CConfigUtil.getReportUrl(token, type, tID, listId, str);

        // The request is asynchronous and the activity finishes right after starting it, so HCall
        // shows its toasts after the screen has closed.
        H.doGet(url, new HCall());
        finish();
    }

    class HCall extends HCallback.HCacheCallback {
        /**
         * Network or HTTP failure: shows the generic report error.
         */
        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            Log.e("ReportActivity", "举报失败");
            CToastUtil.toastShort(ReportActivity.this, getString(R.string.reportError));

        }
        /**
         * Maps the code field: 0 shows reportSucceed, 1001 itSBeenReported, 1002
         * theComplaintIsBeingProcessed. Any other code, or a body that is not JSON or lacks an
         * integer code, shows reportError.
         */
        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            try {
                JSONObject json = new JSONObject(s);
                int code = json.getInt("code");
                if (code == 0) {
                    Log.e("ReportActivity", "举报成功");
                    CToastUtil.toastShort(ReportActivity.this, getString(R.string.reportSucceed));
                } else if (code == 1001) {
                    CToastUtil.toastShort(ReportActivity.this, getString(R.string.itSBeenReported));
                } else if (code == 1002) {
                    CToastUtil.toastShort(ReportActivity.this, getString(R.string.theComplaintIsBeingProcessed));
                } else {
                    CToastUtil.toastShort(ReportActivity.this, getString(R.string.reportError));
                    Log.e("ReportActivity", "举报失败");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                CToastUtil.toastShort(ReportActivity.this, getString(R.string.reportError));
                Log.e("ReportActivity", "举报失败");
            }
        }
    }

    /**
     * Single-choice selection done by hand: imageView remembers the check image of the last chosen
     * row, which is hidden before the tapped row's image is shown. getView hides the image
     * whenever a row is bound, so the mark on a recycled row disappears while str keeps the
     * choice.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ReportAdapter.ViewHolder vh = (ReportAdapter.ViewHolder) view.getTag();
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        ImageView im = vh.img;
        im.setVisibility(View.VISIBLE);
        str = vh.tv.getText().toString();

        imageView = vh.img;
    }

    /**
     * Check image of the currently selected row, or null before the first tap.
     */
    ImageView imageView;

    /**
     * Adapter over the reason strings; each item is the string itself and its id is its position.
     */
    public static class ReportAdapter extends BaseAdapter {

        private String[] strArr;
        private Context context;

        public ReportAdapter(String[] strArr, Context context) {
            this.strArr = strArr;
            this.context = context;
        }

        @Override
        public int getCount() {
            return strArr.length;
        }

        @Override
        public Object getItem(int position) {
            return strArr[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through the ViewHolder stored in its tag; only a freshly inflated
         * view gets its pressed-state background (line_color when pressed, white otherwise).
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(
                        context, R.layout.item_repost_layout, null);
                vh = new ViewHolder();
                vh.line = convertView.findViewById(R.id.line);
                vh.tv = (TextView) convertView.findViewById(R.id.tv_1);
                vh.img = (ImageView) convertView.findViewById(R.id.img);
                vh.rootView =  (LinearLayout) convertView.findViewById(R.id.rootView);
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{-android.R.attr.state_pressed},new ColorDrawable(Color.WHITE));
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed},new ColorDrawable(context.getResources().getColor(R.color.line_color)));
                vh.rootView.setBackgroundDrawable(stateListDrawable);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            String str = strArr[position];
            vh.tv.setText(str);
            // Every bound row starts unchecked; only onItemClick shows the mark.
            vh.img.setVisibility(View.GONE);


            // The divider is hidden on the last row; with five reasons, only position 4 has none.
            if (position == (strArr.length -1 )) vh.line.setVisibility(View.GONE);
            else vh.line.setVisibility(View.VISIBLE);

            return convertView;
        }

        /**
         * Cached child views of one row, kept as the row view's tag and read back in onItemClick.
         */
        public static class ViewHolder {
            public View line;
            public LinearLayout rootView;
            public TextView tv;
            public TextView tv_status;
            public ImageView img;
        }

    }

    /**
     * Gson payload for the id list; the field name data becomes the JSON key.
     */
    public static class ReportData {
        List<String> data;
        public void setData(List<String> list) {
            data = list;
        }

        public List<String> getData() {
            return data;
        }
    }
}

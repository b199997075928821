/*
 * Manual test screen whose buttons each launch EbsMainActivity, or RemarkingActivity in one case,
 * with a fixed set of extras. The extras are paperId, bankId, p2bId, aid, status and submitTime,
 * plus isShowExplain set to true only when the launcher's setShow argument is 1. The cases cover
 * normal entry, zero ids, empty status or submit time, extras missing altogether, and several
 * status values. onClick maps each button id to one of the initIntent helpers, and those helpers
 * differ only in which values they put in the Bundle.
 */
package com.dy.ebssdk.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.dy.ebssdk.R;
import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.ebssdk.activity.RemarkingActivity;
import com.dy.ebssdk.util.Paper;

public class TestActivity extends Activity implements OnClickListener{

    /**
     * Button references are kept only so initViews can attach this activity as their click
     * listener; onClick identifies buttons by view id, not by these fields.
     */
    private Button btn1,btn2,btn3,btn4,btn5,btn5_1,btn6,btn7,btn8,btn9,btn10,btn11,btn12;
    private Button btn13_1,btn13_2,btn13_3,btn14_1,btn14_2,btn14_3;
    
    
    /**
     * The layout must be set before initViews runs, because findViewById looks the buttons up in
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebs_test);
        
        initViews();
        
    }

    /**
     * Every button id used here must exist in R.layout.ebs_test; otherwise findViewById returns
     * null and setting the listener fails.
     */
    private void initViews() {
        btn1 = (Button) findViewById(R.id.btn_test1);
        btn2 = (Button) findViewById(R.id.btn_test2);
        btn3 = (Button) findViewById(R.id.btn_test3);
        btn4 = (Button) findViewById(R.id.btn_test4);
        btn5 = (Button) findViewById(R.id.btn_test5);
        btn5_1 = (Button) findViewById(R.id.btn_test5_1);
        btn6 = (Button) findViewById(R.id.btn_test6);
        btn7 = (Button) findViewById(R.id.btn_test7);
        btn8 = (Button) findViewById(R.id.btn_test8);
        btn9 = (Button) findViewById(R.id.btn_test9);
        btn10 = (Button) findViewById(R.id.btn_test10);
        btn11 = (Button) findViewById(R.id.btn_test11);
        btn12 = (Button) findViewById(R.id.btn_test12);
        btn13_1 = (Button) findViewById(R.id.btn_test13_1);
        btn13_2 = (Button) findViewById(R.id.btn_test13_2);
        btn13_3 = (Button) findViewById(R.id.btn_test13_3);
        btn14_1 = (Button) findViewById(R.id.btn_test14_1);
        btn14_2 = (Button) findViewById(R.id.btn_test14_2);
        btn14_3 = (Button) findViewById(R.id.btn_test14_3);
        
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn5_1.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btn10.setOnClickListener(this);
        btn11.setOnClickListener(this);
        btn12.setOnClickListener(this);
        btn13_1.setOnClickListener(this);
        btn13_2.setOnClickListener(this);
        btn13_3.setOnClickListener(this);
        btn14_1.setOnClickListener(this);
        btn14_2.setOnClickListener(this);
        btn14_3.setOnClickListener(this);
        // These three buttons are registered straight from findViewById without a field, since
        // onClick only needs their ids.
        findViewById(R.id.btn_test15).setOnClickListener(this);
        findViewById(R.id.btn_test16).setOnClickListener(this);
        findViewById(R.id.btn_test17).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Buttons 2 and 3 launch the same intent, as do 14_2
        // and 14_3, and 13_2 and 13_3. The 14_x cases pass whatever Paper.ansId holds at click
        // time as aid.
        int id = v.getId();
        if(id == R.id.btn_test1) {
            //查看解析
            initIntent_1(1);
            
        } else if(id == R.id.btn_test2) {
            //开始答题界面 --- 没解析功能
            initIntent_1(2);
            
        } else if(id == R.id.btn_test3) {
            //再次答题界面 
            initIntent_1(2);
            
        } else if(id == R.id.btn_test4) {
            //直接开始Remarking --- 有解析功能
            initIntent_2(1);
            
        } else if(id == R.id.btn_test5) {
            //直接开始Remarking --- 没解析功能
            initIntent_2(2);
            
        } else if(id == R.id.btn_test5_1) {
            //直接开始Remarking --- 没解析功能  转跳新界面
            initIntent_2_1(2);
            
        } else if(id == R.id.btn_test6) {
            //参数paperId为0
            initIntent_3(0 , 35528 , 10332 , 666666 , "1", "0000-00-00 00:00" , 2);
            
        } else if(id == R.id.btn_test7) {
            //参数bankId为0
            //bankId
            initIntent_3(8973 , 0 ,  10332 , 666666 ,  "1" , "0000-00-00 00:00" , 2);
            
        } else if(id == R.id.btn_test8) {
            //参数p2bId为0
            //p2bId
            initIntent_3(8973 , 35528 ,  0 ,666666 ,  "1" , "0000-00-00 00:00" , 2);
            
        } else if(id == R.id.btn_test9) {
            //参数aid为0
            initIntent_3(8973 , 35528 ,  10332 ,0 ,  "1" , "0000-00-00 00:00" , 2);
            
        } else if(id == R.id.btn_test10) {
            //参数status为空
            initIntent_3(8975 , 35528 , 10334 , 0 , "" , "0000-00-00 00:00" , 2);

        } else if(id == R.id.btn_test11) {
            //submitTime 为空
            initIntent_3(8975 , 35528 , 10334 , 0 , "1" , "" , 2);
        } else if(id == R.id.btn_test12) {
            //传无取值的Intent
            Intent intent = new Intent();
            // Launches with no extras at all, so EbsMainActivity sees none of the keys the other
            // cases set.
            intent.setClass(this, EbsMainActivity.class);
            startActivity(intent);
        } else if(id == R.id.btn_test14_1) {
            //ansId不为0的RE_PAPER，有解析
            initIntent_3(9202 , 54692 , 10584 , Paper.ansId , "N" , "0000-00-00 00:00" , 1);
        }else if(id == R.id.btn_test14_2) {
            //ansId不为0,状态为N的RE_PAPER，没有解析
            initIntent_3(9202 , 54692 , 10584 , Paper.ansId , "N" , "0000-00-00 00:00" , 2);
        }else if(id == R.id.btn_test14_3) {
            //ansId不为0的RE_PAPER，没有解析
            initIntent_3(9202 , 54692 , 10584 , Paper.ansId , "N" , "0000-00-00 00:00" , 2);
        }else if(id == R.id.btn_test13_1) {
            //ansId为0的RE_PAPER,有解析
            initIntent_3(9202 , 54692 , 10584 , 0 , "N" , "0000-00-00 00:00" , 1);
        }else if(id == R.id.btn_test13_2) {
            //ansId不为0,并且值无效的RE_PAPER，没有解析
            initIntent_3(9202 , 54692 , 10584 , 6075 , "N" , "0000-00-00 00:00" , 2);
        }else if(id == R.id.btn_test13_3) {
            //ansId不为0,并且值无效的RE_PAPER，没有解析
            initIntent_3(9202 , 54692 , 10584 , 6075 , "N" , "0000-00-00 00:00" , 2);
        }else if(id == R.id.btn_test15) {
            //aId对应的Status为REMARKED
            initIntent_3(1826 , 2543 , 2963 , 3477 , "REMARKED" , "0000-00-00 00:00" , 2);
        }else if(id == R.id.btn_test16) {
            //aId对应的Status为REMARKED
            initIntent_3(1145 , 1192 , 2144 , 1289 , "REMARKED" , "undefined" , 1);
        }else if(id == R.id.btn_test17) {
            //aId对应的Status为N
            initIntent_3(988 , 1139 , 2105 , 1294 , "N" , "0000-00-00 00:00:00" , 2);
        }
    }


    /**
     * Fixed case with paperId 8973, bankId 35528, p2bId 10332, aid 0, status "N" and submitTime
     * "2222-22-22 22:22:22".
     */
    private void initIntent_1(int setShow) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(this, EbsMainActivity.class);
        bundle.putInt("paperId", 8973);
        bundle.putInt("bankId", 35528);
        bundle.putInt("p2bId", 10332);
        bundle.putInt("aid", 0);
        bundle.putString("status", "N");
        bundle.putString("submitTime", "2222-22-22 22:22:22");
        // When setShow is not 1 the isShowExplain key is left out rather than set to false, so the
        // receiver sees the key as absent.
        if(setShow == 1) {
            bundle.putBoolean("isShowExplain", true);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    /**
     * Like initIntent_1, but with paperId 8975, p2bId 10334, status "Remarking" and an all-zero
     * submitTime.
     */
    private void initIntent_2(int setShow) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(this, EbsMainActivity.class);
        bundle.putInt("paperId", 8975);
        bundle.putInt("bankId", 35528);
        bundle.putInt("p2bId", 10334);
        bundle.putInt("aid", 0);
        bundle.putString("status", "Remarking");
        bundle.putString("submitTime", "0000-00-00 00:00:00");
        if(setShow == 1) {
            bundle.putBoolean("isShowExplain", true);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    /**
     * Opens RemarkingActivity directly with only a paper title and a submit time; no ids are
     * passed, and setShow has no effect here.
     */
    private void initIntent_2_1(int setShow) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(this, RemarkingActivity.class);
        bundle.putString("paperTitle", "测试数据——直接Remarking");
        bundle.putString("submitTime", "0000-00-00 00:00:00");
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    /**
     * Generic launcher used by most buttons; every argument goes into the Bundle unchanged, so the
     * test cases can pass zero ids, empty strings or unusual time text.
     */
    private void initIntent_3(int paperId, int bankId , int bd2bIdkId , int aid , String status  ,String submitTime , int setShow) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(this, EbsMainActivity.class);
        bundle.putInt("paperId", paperId);
        bundle.putInt("bankId", bankId);
        // The third argument, bd2bIdkId, is stored under the key "p2bId".
        bundle.putInt("p2bId", bd2bIdkId);
        bundle.putInt("aid", aid);
        bundle.putString("status", status);
        bundle.putString("submitTime", submitTime);
        if(setShow == 1) {
            bundle.putBoolean("isShowExplain", true);
        } 
        intent.putExtras(bundle);
        startActivity(intent);
    }
}

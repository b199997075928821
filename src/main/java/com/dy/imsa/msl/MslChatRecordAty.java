/*
 * Shows a stored chat history: the layout is chosen by the im-theme meta-data value, and the
 * message group and starting index from the intent are handed to the chat view.
 */
package com.dy.imsa.msl;

import android.os.Bundle;

import com.dy.imsa.R;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.util.AndroidSupportUtils;

import org.cny.awf.base.BaseAty;

/**
 * 聊天记录界面
 */
public class MslChatRecordAty extends BaseAty {

	public static final String TARGET_IDX = "target_idx";
	public static final String TARGET_MSG = "target_msg";
	
	protected ImDbI.MsgG mMsgG;
	protected long mIdx;
	
	protected MslChatView mMslChatView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if("aikexue".equals(AndroidSupportUtils.getStringMetaData(this,"im-theme"))){
			setContentView(R.layout.msl_chat_record_aty_for_aikexue);
		} else {
			setContentView(R.layout.msl_chat_record_aty);
		}
		
		mMslChatView = (MslChatView) this.findViewById(R.id.msl_chat_record_msl_chatview);
		
		mMsgG = (ImDbI.MsgG) this.getIntent().getSerializableExtra(TARGET_MSG);
		// A missing index defaults to 0; a missing group closes the screen before the view is set
		// up.
		mIdx = this.getIntent().getLongExtra(TARGET_IDX, 0);
		
		if (mMsgG == null) {
			this.finish();
			return;
		}
		
		mMslChatView.initMsgRecord(mMsgG, mIdx);
	}

}

/*
 * Shows a mixed list of group-header strings, study-group chat entries and friend entries, and
 * opens a chat when an entry is tapped. getItemViewType sorts each element by its runtime class,
 * and getView uses that type to pick one of two row layouts and holder classes. While binding,
 * each chat or friend row is tagged with a chat id: a "G-" prefix plus the group id, or the
 * friend's uuid. onItemClick reads that tag back to start the chat, and unread counts come from
 * the IM database opened in the constructor.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.msl.IM;
import com.dy.imsa.msl.MslChatAtyStarter;
import com.dy.imsa.srv.ImDbI;
import com.dy.rcp.bean.AddressGroup;
import com.dy.rcp.bean.StudyGroupItem;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;

import java.util.List;

import org.cny.awf.view.ImageView;

public class StudyGroupAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	/**
	 * View type codes; getViewTypeCount returns 3 to match them, so ListView only hands back a
	 * recycled row of the same type and the holder casts in getView hold.
	 */
	public final static int TYPE_GROUP = 0;
	public final static int TYPE_ITEM_CHAT = 1;
	public final static int TYPE_ITEM_FRIEND = 2;
	private ImDbI mImDbI;
	private Context mContext;
	private List<Object> mData;

	public StudyGroupAdapter(Context context, List<Object> data) {
		mContext = context;
		mData = data;
		mImDbI = ImDbI.loadDb_(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Object obj = mData.get(position);

		// Strings are section headers; any element that is neither a String nor a StudyGroupItem,
		// including null, is treated as a friend entry.
		if (obj instanceof String) {
			return TYPE_GROUP;
		} else if (obj instanceof StudyGroupItem) {
			return TYPE_ITEM_CHAT;
		}

		return TYPE_ITEM_FRIEND;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		switch (type) {
		case TYPE_GROUP:
			ViewHolderForGroup vhForGroup = null;
			if (convertView != null) {
				vhForGroup = (ViewHolderForGroup) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.create_group_listview_group_item, null);
				vhForGroup = new ViewHolderForGroup();
				vhForGroup.mGroupname = (TextView) convertView
						.findViewById(R.id.create_group_item_name);
				convertView.setTag(vhForGroup);
			}

			try {
				String groupName = (String) mData.get(position);
				vhForGroup.mGroupname.setText(groupName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case TYPE_ITEM_CHAT:
		case TYPE_ITEM_FRIEND:
			ViewHolder vh = null;
			if (convertView != null) {
				vh = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_study_group_listview_item, null);
				vh = new ViewHolder();
				vh.mImageView = (ImageView) convertView
						.findViewById(R.id.study_group_listview_item_img);
				vh.mGroupName = (TextView) convertView
						.findViewById(R.id.study_group_listview_item_name);
				vh.mMessageCount = (TextView) convertView
						.findViewById(R.id.study_group_listview_item_count);
				vh.mLine = convertView
						.findViewById(R.id.study_group_listview_item_line);
				convertView.setTag(vh);
			}

			try {
				// The divider is hidden on the last row and on any row followed by a header; e.g.
				// for ["A", g1, g2, "B", f1] only g1 shows it.
				if (position == this.getCount() - 1) {
					vh.mLine.setVisibility(View.GONE);
				} else if (getItemViewType(position + 1) == TYPE_GROUP) {
					vh.mLine.setVisibility(View.GONE);
				} else {
					vh.mLine.setVisibility(View.VISIBLE);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				if (type == 1) {
					StudyGroupItem data = (StudyGroupItem) mData.get(position);
					if (data != null) {
						vh.mGroupName.setText(data.getGname());
						vh.mImageView.setUrl(data.getImg());

						// A non-numeric group id throws here and is caught below, after the name
						// and image have already been set.
						int uid = Integer.parseInt(data.getChatGrp().getId());
						// Stored under the name view's id so onItemClick can read the chat id back
						// from the row view.
						convertView.setTag(R.id.study_group_listview_item_name,
								"G-" + uid);
						showMsgCount(vh.mMessageCount, "G-" + uid);
					}
				} else {
					AddressGroup.AddressGroupItem data = (AddressGroup.AddressGroupItem) mData
							.get(position);
					if (data != null) {
						vh.mGroupName.setText(data.getName());
						vh.mImageView.setUrl(data.getImg());

						convertView.setTag(R.id.study_group_listview_item_name,
								data.getUuid());
						showMsgCount(vh.mMessageCount, data.getUuid());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		return convertView;
	}

	/**
	 * Shows the unread total for a chat id: e.g. 5 gives a visible "5", while 0 hides the badge.
	 * Any failure in the lookup, including unboxing a null total, also hides it.
	 */
	private void showMsgCount(TextView tv, String uid) {
		try {
			Long sumNoRead = mImDbI.sumNoReadMsg(uid);

			if (sumNoRead > 0) {
				tv.setText("" + sumNoRead);
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setText("");
				tv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			tv.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows never receive this tag, so tapping one yields null and returns without
		// action.
		String uid = (String) view.getTag(R.id.study_group_listview_item_name);
		if (TextUtils.isEmpty(uid)) {
			return;
		} else {
			IM.startChat(mContext, uid,
					new MslChatAtyStarterWithCheckLogin(mContext, false,
							"green"));
		}
	}

	/**
	 * A null argument empties the current list in place, which is the same object the caller
	 * handed in earlier; otherwise the reference is replaced. Both paths then redraw.
	 */
	public void refresh(List<Object> data) {

		if (data == null) {
			mData.clear();
		} else {
			mData = data;
		}

		this.notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView mImageView;
		TextView mGroupName;
		TextView mMessageCount;
		View mLine;
	}

	static class ViewHolderForGroup {
		TextView mGroupname;
	}

	/**
	 * Chat starter that reacts to the result code after the base handling. Code 301 opens the SSO
	 * login with a listener whose callbacks do nothing, any other non-zero code shows a failure
	 * toast, and 0 adds nothing.
	 */
	class MslChatAtyStarterWithCheckLogin extends MslChatAtyStarter {

		public MslChatAtyStarterWithCheckLogin(Context ctx) {
			super(ctx);
		}

		public MslChatAtyStarterWithCheckLogin(Context ctx, boolean isHide,
				String color) {
			super(ctx, isHide, color);
		}

		@Override
		public void onDone(int code, Object args) {
			super.onDone(code, args);

			// 301: not logged in
			if (code == 301) {
				Toast.makeText(mContext, "请重新登录！",
						Toast.LENGTH_SHORT).show();
				Dysso sso = Dysso.createInstance(mContext);
				sso.login(mContext, new SSOListener() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onComplete(SSOHTTP data) {
					}
				});
			} else if (code != 0) {
				Toast.makeText(mContext, "获取用户信息失败",
						Toast.LENGTH_SHORT).show();

			}
		}
	}
}

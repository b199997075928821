package com.dy.rcp.view.temp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.bean.Notify;
import com.dy.imsa.srv.ImDbI;
import com.dy.rcp.util.SingleThread;
import com.dy.rcpsdk.R;
import com.google.gson.Gson;

import org.cny.awf.util.Util;
import org.cny.awf.view.ImageView;
import org.cny.jwf.util.Utils;

public class MslItemN extends RelativeLayout {
	protected ImageView avatar;
	protected TextView title;
	protected TextView text;
	protected TextView time;
	protected TextView notify;

	protected MsL msl;
	protected ImDbI.MsgG mine;
	protected ImDbI.MsgG mg;

	public Handler mHandler = new Handler();

	public MslItemN(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public MslItemN(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MslItemN(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	protected void chk_init() {
		if (this.avatar == null) {
			this.avatar = (ImageView) this.findViewById(R.id.msl_item_n_avatar);
			this.avatar.setShowTime(200);
			this.avatar.setRoundCorner(Util.dip2px(this.getContext(), 3));
			this.title = (TextView) this.findViewById(R.id.msl_item_n_title);
			this.text = (TextView) this.findViewById(R.id.msl_item_n_text);
			this.time = (TextView) this.findViewById(R.id.msl_item_n_time);
			this.notify = (TextView) this.findViewById(R.id.msl_item_n_notify);
		}
	}

	public void update(ImDbI.MsgG mg) {
		this.mg = mg;
		if (Util.isNoEmpty(this.mg.img_g)) {
			this.avatar.setUrl(this.mg.img_g);
		} else {
			// App nopic.
			this.avatar.clear();
		}
		this.title.setText(this.mg.alias_g);
		if (Util.isNoEmpty(this.mg.sender_g)) {
			String tc = "";
			if (mg.t == 101) { // notify msg.
				try {
					Notify notify = Notify.fromJson(new String(mg.c));
					tc = notify.title;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (mg.t == 11) { // new member.
				ImDbI.NewMemberTip nwt = null;
				try {
					nwt = new Gson().fromJson(new String(mg.c), ImDbI.NewMemberTip.class);
				} catch (Exception e) {
				}
				if (nwt != null) {
					if (mine.alias_g != null && mine.alias_g.equals(nwt.getUserName())) {
						tc = String.format(getResources().getString(R.string.msl_chat_group_new_member_own_tip),
								nwt.getUserName(), nwt.getCourseName());
					} else {
						tc = String.format(getResources().getString(R.string.msl_chat_group_new_member_other_tip),
								nwt.getUserName());
					}
				}
			} else {
				tc = new String(this.mg.c);
			}

			if (this.mg.s.equals(mine.id_g)) { // me.
				if (this.mg.t == 0) { // text.
					this.text.setText("我: " + tc);
				} else if (this.mg.t == 2) { // img.
					this.text.setText("我: 图片");
				} else if (this.mg.t == 3) { // file.
					this.text.setText("我: 文件");
				} else if (this.mg.t == 20) { // course.
					this.text.setText("课程推荐");
				}
			} else { // other.
				if (this.mg.isGrp()) {
					if (this.mg.t == 0) { // text.
						this.text.setText(this.mg.sender_g + ": " + tc);
					} else if (this.mg.t == 11) {
						this.text.setText(tc);
					} else if (this.mg.t == 2) { // img.
						this.text.setText(this.mg.sender_g + ": 图片");
					} else if (this.mg.t == 3) { // file.
						this.text.setText(this.mg.sender_g + ": 文件");
					} else if (this.mg.t == 20) { // course.
						this.text.setText("课程推荐");
					}
				} else { // single.
					if (this.mg.t == 0) { // text.
						this.text.setText(tc);
					} else if (this.mg.t == 2) { // img.
						this.text.setText("图片");
					} else if (this.mg.t == 3) { // file.
						this.text.setText("文件");
					} else if (this.mg.t == 10) { // notify
						this.text.setText("你有新的通知");
					} else if (this.mg.t == 20) { // course.
						this.text.setText("课程推荐");
					}
				}
			}
		} else {
			this.text.setText("");// 无内容.
		}
		this.time.setText(Utils.tmsg(this.mg.time_g, false));
		notify.setVisibility(View.INVISIBLE);
		updateNoReadMsg(this.mg.id_g);
	}

	public void updateNoReadMsg(final String id_g) {
		SingleThread.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				long unread = 0l;
				try {
					unread = MslItemN.this.msl.ims.Db().sumNoReadMsg(id_g);
				} catch (Exception e) {
				}
				final long temp = unread;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						updateNotify(id_g, temp);
					}
				});
			}
		});
	}

	public void updateNotify(String id_g, long unread) {
		if (id_g != null && id_g.equals(this.mg.id_g)) {
			if (unread > 0) {
				notify.setText("" + unread);
				notify.setVisibility(View.VISIBLE);
			} else {
				notify.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setMsl(MsL msl) {
		this.msl = msl;
	}

	public ImDbI.MsgG getMine() {
		return mine;
	}

	public void setMine(ImDbI.MsgG mine) {
		this.mine = mine;
	}
}

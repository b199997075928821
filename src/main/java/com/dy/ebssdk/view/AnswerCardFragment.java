/*
 * Shows the answer card list with submit and go-to-next-unanswered buttons, driving a ViewPager
 * passed in at construction. onCreateView inflates the layout once and reuses it, detaching it
 * from any earlier parent, then initView finds the widgets and registers a receiver for
 * Paper.RecordItemBroadcastReceiver broadcasts. Each broadcast invalidates the list adapter so the
 * card redraws. The next button scans the shared Paper.answerCard list and moves the pager to the
 * first unanswered entry's abs; onDestroy unregisters the receiver.
 */
package com.dy.ebssdk.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.activity.QuestionListActivity;
import com.dy.ebssdk.adapter.AnswerCardListAdapter;
import com.dy.ebssdk.util.Paper;
import com.dy.ebssdk.util.Tools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor takes a ViewPager, which lint's ValidFragment check flags; the annotation
 * silences that check.
 */
@SuppressLint("ValidFragment")
public class AnswerCardFragment extends Fragment implements View.OnClickListener {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private final String TAG = "AnswerCardQuestionFragment";
	private View rootView;
	private Context context;

	private ListView allType_ListView;
	private Button alltype_submit;
	private Button alltype_donext;

	private AnswerCardListAdapter qtAnsCardListAdapter;

	private ViewPager viewPager;

	public AnswerCardFragment(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	private void initView(View view) {
		context = getActivity().getApplicationContext();
		allType_ListView = (ListView) view
				.findViewById(R.id.answercard_alltype_list);
		alltype_submit = (Button) view.findViewById(R.id.alltype_submit);
		alltype_donext = (Button) view.findViewById(R.id.alltype_donext);

		// The null check keeps the receiver registered only once, even though onCreateView, and so
		// initView, can run several times on one instance.
		if (recordItemBroadcastReceiver == null) {
			recordItemBroadcastReceiver = new RecordItemBroadcastReceiver();
			IntentFilter intFilter = new IntentFilter();
			intFilter.addAction(Paper.RecordItemBroadcastReceiver);
			// Registered on the root view's context, the same context onDestroy unregisters from.
			view.getContext().registerReceiver(recordItemBroadcastReceiver,
					intFilter);
		}

	}

	private MyDialog builder;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.alltype_submit) {
			// The returned text is put in front of the dialog message.
			String i = QuestionListActivity.showQuestionToast(getActivity());
			builder = new MyDialog(getActivity(),
					getString(R.string.ebs_dialog_title),
					i + getString(R.string.ebs_dialog_msg), null,
					"submit_user_answer");
		}
		if (id == R.id.alltype_donext) {
			int cpos = -1;
			// Entries are scanned in list order: with entries at abs 0, 1, 3 where only the second
			// is unanswered, the pager moves to 1. If every entry is answered, cpos stays -1 and a
			// toast reports it.
			for (int i = 0; i < Paper.answerCard.size(); i++) {
				if (!Paper.answerCard.get(i).isAnswered) {
					cpos = Paper.answerCard.get(i).abs;
					viewPager.setCurrentItem(Paper.answerCard.get(i).abs);
					break;
				}
			}
			if (cpos == -1) {
				Tools.showToast(getActivity(),
						getString(R.string.ebs_toast_all_question_complete));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated once and reused across view recreation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ebs_answercard_question, null);
		}

		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		initView(rootView);

		// A fresh adapter is built each time the view is created.
		qtAnsCardListAdapter = new AnswerCardListAdapter(getActivity());
		allType_ListView.setAdapter(qtAnsCardListAdapter);
		alltype_submit.setOnClickListener(this);
		alltype_donext.setOnClickListener(this);

		return rootView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		rootView.getContext().unregisterReceiver(recordItemBroadcastReceiver);
	}

	RecordItemBroadcastReceiver recordItemBroadcastReceiver;

	public class RecordItemBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra is read as a string and parsed, so a missing or non-numeric value throws
			// NumberFormatException. The index is only logged; the whole list is invalidated
			// regardless.
			int answerIndex = Integer.valueOf(intent
					.getStringExtra("answerIndex"));
			logger.info("{} RecordItemBroadcastReceiver : {}", TAG, answerIndex);
			if (qtAnsCardListAdapter != null) {
				qtAnsCardListAdapter.notifyDataSetInvalidated();
			}
		}
	}
}

/*
 * Holds the exam paper state that the rest of the SDK reads through static fields, and builds the
 * answer card from question groups. makeAnswerCard walks each group's questions, copies their ids,
 * score, type and answers into AnswerCard entries, and marks each right or wrong. Fill and short
 * questions are checked blank by blank in order by RightBlankAnsC; the other types use
 * RightNormAnsC, which ignores order. processQuestion returns its input unchanged.
 */
package com.dy.ebssdk.util;

import android.util.Log;

import com.dy.ebssdk.bean.AnswerCard;
import com.dy.ebssdk.bean.Question;
import com.dy.ebssdk.bean.QuestionGrps;
import com.dy.ebssdk.bean.UserAnswer;

import java.util.ArrayList;
import java.util.List;

public class Paper {

	public static List<QuestionGrps> processQuestion(List<QuestionGrps> qList) {
		return qList;
	}

	/**
	 * 创建答题卡
	 */
	public static List<AnswerCard> makeAnswerCard(List<QuestionGrps> qList) {
		List<AnswerCard> aList = new ArrayList<AnswerCard>();
		// Starts at -1, rises before each question and once more after each group, so groups of 2
		// and 3 questions get abs 0, 1 then 3, 4, 5; AnswerCardFragment uses abs as a ViewPager
		// position.
		int abss = -1;
		for (int i = 0; i < qList.size(); i++) {
			List<Question> qestions = qList.get(i).getQuestions();
			// 循环 题目
			for (int j = 0; j < qestions.size(); j++) {
				AnswerCard ansCard = new AnswerCard();
				abss++;
				ansCard.setAbs(abss);
				ansCard.setqSeq(qestions.get(j).getSeq());
				ansCard.setScore(qestions.get(j).getAnswers().getScore());
				ansCard.setgType(qList.get(i).getName());
				ansCard.setQid(qestions.get(j).getId());
				ansCard.setPaper2qId(qestions.get(j).getP2qId());
				ansCard.setqType(qestions.get(j).getType());
				ansCard.setGid(qestions.get(j).getqGrp());
				// 填空题和简答题按空逐个比较答案
				if (qestions.get(j).getType() == QuestionType.TYPE_FILL
						|| qestions.get(j).getType() == QuestionType.TYPE_SHORT) {
					// The card keeps per-blank lists for these types so they can be compared
					// position by position.
					ansCard.setRanswerList(qestions.get(j).getAnalyze()
							.getBlankCorrentAns());
					ansCard.setAnswerList(qestions.get(j).getAnswers()
							.getBlankUserAns());
					ansCard.isRight = RightBlankAnsC(ansCard.getAnswerList(),
							ansCard.getRanswerList());
				} else {
					ansCard.setRanswerList(qestions.get(j).getAnalyze()
							.getCorrectAns());
					ansCard.setAnswerList(qestions.get(j).getAnswers()
							.getUserAns());
					ansCard.isRight = RightNormAnsC(ansCard.getAnswerList(),
							ansCard.getRanswerList());
				}
				// Answered is decided from getUserAns for every type, including fill and short
				// questions whose card holds getBlankUserAns.
				if (qestions.get(j).getAnswers().getUserAns().size() != 0) {
					ansCard.isAnswered = true;
				}
				aList.add(ansCard);
			}
			abss++;
		}
		return aList;
	}

	public static Boolean RightBlankAnsC(List<String> answerList,
			List<String> ranswerList) {
		// False when the sizes differ or either list is empty; otherwise every position must match
		// and no blank on either side may be an empty string, so ["a","b"] vs ["a","b"] is true
		// but ["a",""] vs ["a",""] is false.
		if (answerList.size() != ranswerList.size()
				|| answerList.size() == 0 || ranswerList.size() == 0)
			return false;
		Log.i("AAAAA", "------------作答答案:" + answerList.size());
		boolean flag = false;
		for (int i = 0; i < answerList.size(); i++) {
			if (!answerList.get(i).equals(ranswerList.get(i))
					|| answerList.get(i).equals("")
					|| ranswerList.get(i).equals("")) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			Log.i("AAAAA", "------------作答答案");
			return true;
		}
		return false;
	}

	public static Boolean RightNormAnsC(List<String> answerList,
			List<String> ranswerList) {
		// Order is ignored and sizes must match: ["B","A"] against ["A","B"] is true. Each user
		// answer only has to appear somewhere in the correct list, so ["A","A"] against ["A","B"]
		// is also true.
		if (answerList.size() != ranswerList.size()
				|| answerList.size() == 0 || ranswerList.size() == 0)
			return false;
		Log.i("AAAAA", "------------作答答案:" + answerList.size());
		boolean flag = false;
		for (int i = 0; i < answerList.size(); i++) {
			if (!ranswerList.contains(answerList.get(i))) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			Log.i("AAAAA", "------------作答答案");
			return true;
		}
		return false;
	}

	/**
	 * makeAnswerCard compares question types against these codes with ==.
	 */
	public static class QuestionType {
		public static int TYPE_RADIO = 10;
		public static int TYPE_CHECK = 20;
		public static int TYPE_PANDUAN = 30;
		public static int TYPE_FILL = 35;
		public static int TYPE_SHORT = 40;
	}

	public static class MODEL {
		public static int ANSWER = 35;
		public static int ANALYSIS = 10;
	}

	public static class StateType {
		public static String REMARKING = "REMARKING";
		public static String REMARKED = "REMARKED";
	}

	/**
	 * Starts in answer mode.
	 */
	public static int Model = MODEL.ANSWER;
	public static boolean isShowLookExplain = false;
	public static String testUserName = "user";
	public static String paperTitle = "";
	public static List<QuestionGrps> questionGrps = new ArrayList<QuestionGrps>();
	/**
	 * Shared with AnswerCardFragment, which scans it to find the first unanswered question.
	 */
	public static List<AnswerCard> answerCard = new ArrayList<AnswerCard>();
	public static List<UserAnswer> userAnswers = new ArrayList<UserAnswer>();

	public static int paperId;
	public static int bankId;
	public static int p2bId;
	public static int ansId;
	/**
	 * Action string AnswerCardFragment registers its receiver for.
	 */
	public static String RecordItemBroadcastReceiver = "android.intent.action.RecordItemBroadcastReceiver";

}

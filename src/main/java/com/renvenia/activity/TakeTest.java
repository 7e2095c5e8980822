/*
 * Runs a reading-comprehension test: onCreate loads one passage and its sub-questions with their
 * answers from the encrypted database, shows the passage in a WebView and shows one question at a
 * time with up to four checkboxes. Each question's state lives in a map in questionList, and
 * questionIndex picks the map that buildSelection and showQuestion read and write. Before any move
 * or submit, buildSelection must run so the on-screen ticks are saved to the current map before
 * questionIndex changes. submitTest scores every map, saves a 0 to 5 rating, then sets showResult
 * so showQuestion redraws questions read-only with colour marking.
 */
package com.renvenia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.renvenia.R;
import com.renvenia.customize.CircularScoreView;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

import util.AdHelper;
import util.AppSettings;
import util.DbHelper;
import util.ScoreAnimation;
import util.TouchEffect;

public class TakeTest extends AppCompatActivity {
	int lessonId;
	/**
	 * Panel height taken from its layout params in onCreate; it is the height that expand and
	 * collapse animate from and back to.
	 */
	int collapsedHeight = 0;
	int questionIndex = 0;
	int questionCount = 0;
	boolean panelExpanded = false; // trang thai panel
	/**
	 * Set once by submitTest and never cleared, so from then on every question is drawn as a
	 * read-only review.
	 */
	boolean showResult = false;
	/**
	 * Each map holds "subQuestion" text, "answer" list, "strCorrect" key and "strSelect" ticks;
	 * both keys use the same four-slot form.
	 */
	private ArrayList<HashMap<String, Object>> questionList;
	private TextView header;
	private TextView questionText;
	private TextView progressText;
	private CheckBox optionACheckBox;
	private CheckBox optionBCheckBox;
	private CheckBox optionCCheckBox;
	private CheckBox optionDCheckBox;
	private WebView contentWebView;
	private ImageButton exitButton;
	private ImageButton submitButton;
	private Button nextButton;
	private Button prevButton;
	private Button zoomButton;
	private LinearLayout contentArea;
	private RelativeLayout answerPanel;
	int packGroupId;

	/**
	 * Encodes the four ticks positionally, each slot holding its option number or 0, so A and C
	 * ticked gives "1;0;3;0", the same form as the "strCorrect" key built in onCreate.
	 */
	private void buildSelection()
	{
		HashMap<String, Object> item = questionList.get(questionIndex);
		String selection = "";
		if(optionACheckBox.isChecked()) {
			selection += "1;";
		} else {
			selection += "0;";
		}
		if(optionBCheckBox.isChecked()) {
			selection += "2;";
		} else {
			selection += "0;";
		}
		if(optionCCheckBox.isChecked()) {
			selection += "3;";
		} else {
			selection += "0;";
		}
		if(optionDCheckBox.isChecked()) {
			selection += "4";
		} else {
			selection += "0";
		}
		item.put("strSelect", selection);
	}

	private void bindViews()
	{
		exitButton = (ImageButton)findViewById(R.id.exit);
		submitButton = (ImageButton)findViewById(R.id.submit);
		nextButton = (Button)findViewById(R.id.next);
		prevButton = (Button)findViewById(R.id.prev);
		zoomButton = (Button)findViewById(R.id.zoom);
		optionACheckBox = (CheckBox)findViewById(R.id.chkAnswerA);
		optionBCheckBox = (CheckBox)findViewById(R.id.chkAnswerB);
		optionCCheckBox = (CheckBox)findViewById(R.id.chkAnswerC);
		optionDCheckBox = (CheckBox)findViewById(R.id.chkAnswerD);
		header = (TextView)findViewById(R.id.lesson_name);
		contentWebView = (WebView)findViewById(R.id.content_page);
		questionText = (TextView)findViewById(R.id.default_subtitle);
		progressText = (TextView)findViewById(R.id.remain_text);
		contentArea = (LinearLayout)findViewById(R.id.content);
		answerPanel = (RelativeLayout)findViewById(R.id.answer_panel);
		exitButton.setOnTouchListener(new TouchEffect());
		nextButton.setOnTouchListener(new TouchEffect());
		prevButton.setOnTouchListener(new TouchEffect());
		zoomButton.setOnTouchListener(new TouchEffect());
		submitButton.setOnTouchListener(new TouchEffect());
		exitButton.setOnClickListener(this::onExitClick);
		nextButton.setOnClickListener(this::onNextClick);
		prevButton.setOnClickListener(this::onPrevClick);
		zoomButton.setOnClickListener(this::onToggleClick);
		submitButton.setOnClickListener(this::onSubmitClick);
	}

	private void showQuestion()
	{
		progressText.setText("Question " + (questionIndex + 1) + "/" + questionCount);
		HashMap<String, Object> map = questionList.get(questionIndex);
		// Removes the first run of digits plus the one character after it, so "3. Which word..."
		// becomes " Which word...", which trim then cleans.
		String subQuestion = ((String)map.get("subQuestion")).replaceFirst("\\d+.","");
		questionText.setText(subQuestion.trim());
		ArrayList<String> _answers = (ArrayList<String>)map.get("answer");
		// setAnimation with an equal start and end alpha is used here only to dim the Previous
		// button to 30% on the first question, or show it fully otherwise.
		if (this.questionIndex == 0)
		{
			this.prevButton.setEnabled(false);
			this.prevButton.setAnimation(new AlphaAnimation(0.3F, 0.3F));
		}
		else
		{
			this.prevButton.setEnabled(true);
			this.prevButton.setAnimation(new AlphaAnimation(1.0F, 1.0F));
		}
		optionACheckBox.setBackgroundColor(Color.TRANSPARENT);
		optionBCheckBox.setBackgroundColor(Color.TRANSPARENT);
		optionCCheckBox.setBackgroundColor(Color.TRANSPARENT);
		optionDCheckBox.setBackgroundColor(Color.TRANSPARENT);
		// Options A to C are filled without a size check, so each question needs at least three
		// answers; D is hidden, not removed, when there are only three.
		if(_answers != null) {
			optionACheckBox.setText(_answers.get(0));
			optionBCheckBox.setText(_answers.get(1));
			optionCCheckBox.setText(_answers.get(2));
			if(_answers.size() > 3) {
				optionDCheckBox.setVisibility(View.VISIBLE);
				optionDCheckBox.setText(_answers.get(3));
			} else {
				optionDCheckBox.setVisibility(View.INVISIBLE);
			}

			// reset
			optionACheckBox.setChecked(false);
			optionBCheckBox.setChecked(false);
			optionCCheckBox.setChecked(false);
			optionDCheckBox.setChecked(false);
			// A question never left still holds the initial "0", which splits to one 0 and ticks
			// nothing; in review mode any ticked option is first painted red.
			String[] _select = String.valueOf(map.get("strSelect")).split(";");
			for(String s : _select) {
				switch (Integer.parseInt(s)) {
					case 1:
						optionACheckBox.setChecked(true);
						if (showResult)
							optionACheckBox.setBackgroundColor(Color.parseColor("#FF9999"));
						break;
					case 2:
						optionBCheckBox.setChecked(true);
						if (showResult)
							optionBCheckBox.setBackgroundColor(Color.parseColor("#FF9999"));
						break;
					case 3:
						optionCCheckBox.setChecked(true);
						if (showResult)
							optionCCheckBox.setBackgroundColor(Color.parseColor("#FF9999"));
						break;
					case 4:
						optionDCheckBox.setChecked(true);
						if (showResult)
							optionDCheckBox.setBackgroundColor(Color.parseColor("#FF9999"));
						break;
				}
			}
		}

		// Correct options are painted green after the red pass, so a correct pick ends green, a
		// wrong pick stays red and a missed correct option shows green but unticked.
		if (showResult) {
			optionACheckBox.setEnabled(false);
			optionBCheckBox.setEnabled(false);
			optionCCheckBox.setEnabled(false);
			optionDCheckBox.setEnabled(false);

			String[] _correct = String.valueOf(map.get("strCorrect")).split(";");
			for (String s: _correct) {
				switch (Integer.parseInt(s)) {
					case 1:
						optionACheckBox.setBackgroundColor(Color.parseColor("#99FF99"));
						break;
					case 2:
						optionBCheckBox.setBackgroundColor(Color.parseColor("#99FF99"));
						break;
					case 3:
						optionCCheckBox.setBackgroundColor(Color.parseColor("#99FF99"));
						break;
					case 4:
						optionDCheckBox.setBackgroundColor(Color.parseColor("#99FF99"));
						break;
				}
			}
		}
	}

	private void onExitClick(View view) {
		finish();
	}

	private void onNextClick(View view) {
		goNext();
	}

	private void onPrevClick(View view) {
		goPrevious();
	}

	private void onToggleClick(View view) {
		toggleAnswerPanel();
	}

	private void onSubmitClick(View view) {
		submitTest();
	}

	private void onFinishConfirm(DialogInterface dlg, int which) {
		submitTest();
	}

	/**
	 * Static because it needs only the dialog it dismisses.
	 */
	private static void onFinishCancel(DialogInterface dlg, int which) {
		dlg.dismiss();
	}

	/**
	 * Closes the score dialog, then passes this activity to AdHelper.showAd.
	 */
	private void onResultContinue(AlertDialog dialog, View v) {
		dialog.dismiss();
		AdHelper.showAd(this, null);
	}

	// thu gọn
	public void collapse(final View view)
	{
		// The height to animate over: content area height minus the panel's initial height, e.g.
		// 800 - 200 = 600.
		final int heightChange = contentArea.getMeasuredHeight() - this.collapsedHeight;
		Animation animation = new Animation()
		{
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				// Goes from full height back to collapsedHeight; at interpolatedTime 0.25 with the
				// 600 change and 200 base, height is 600 * 0.75 + 200 = 650.
				view.getLayoutParams().height = (int)(heightChange * (1.0F - interpolatedTime)) + collapsedHeight;
				view.requestLayout();
			}

			// Returning true tells the framework the animation changes the view's bounds, as each
			// frame resizes the panel.
			public boolean willChangeBounds()
			{
				return true;
			}
		};
		animation.setDuration(1000L);
		view.startAnimation(animation);
	}

	// mở rộng
	public void expand(final View view)
	{
		// Same span as collapse, measured at call time, so a relayout of the content area changes
		// the end height.
		final int heightChange = contentArea.getMeasuredHeight() - this.collapsedHeight;
		Animation animation = new Animation()
		{
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				// Grows from collapsedHeight up to the content area height; halfway with a 600
				// change and 200 base gives 600 * 0.5 + 200 = 500.
				view.getLayoutParams().height = (int)(heightChange * interpolatedTime) + collapsedHeight;
				view.requestLayout();
			}

			public boolean willChangeBounds()
			{
				return true;
			}
		};
		animation.setDuration(1000L);
		view.startAnimation(animation);
	}

	public void showFinishDialog()
	{
		// Not cancelable, so the dialog closes only through Yes, which submits, or No, which
		// dismisses it.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(false);
		alertDialog.setMessage("Do you want to finish?");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", this::onFinishConfirm);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", TakeTest::onFinishCancel);
		alertDialog.show();
	}

	// kiểm tra
	public void submitTest()
	{
		// Saves the current question's ticks first; without this the last answer shown would be
		// scored from its old stored value.
		buildSelection();
		int numCorrect = 0;
		for (int i = 0; i < questionList.size(); i++)
		{
			HashMap<String, Object> item = questionList.get(i);
			String correctKey = String.valueOf(item.get("strCorrect"));
			String selection = String.valueOf(item.get("strSelect"));
			// A question counts only when the whole string matches, so every correct option must
			// be ticked and no wrong one; unvisited questions keep "0" and count wrong.
			if (correctKey.equalsIgnoreCase(selection)) {
				numCorrect++;
			}
		}

		SharedPreferences.Editor editor = getSharedPreferences("MyLessonsFile", MODE_PRIVATE).edit();
		// Stored under "packGroup-lesson" as a 0 to 5 rating, e.g. 7 of 10 correct gives 0.7 * 5 =
		// 3.5.
		editor.putFloat(packGroupId + "-" + lessonId, (numCorrect / (float) questionCount) * 5);
		editor.apply();

		this.showResult = true;
		// Integer percentage rounded down: 2 of 3 gives 200 / 3 = 66.
		int score = numCorrect * 100 / questionCount;
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.score_result, null, false);
		// The lambda captures alertDialog so the Done button can dismiss this same dialog.
		view.findViewById(R.id.btnResultDone).setOnClickListener(v -> onResultContinue(alertDialog, v));
		CircularScoreView scoreView = (CircularScoreView) view.findViewById(R.id.scoreView);
		scoreView.setScore(score);
		Animation animation = new ScoreAnimation(scoreView, score);
		animation.setDuration(2000L);
		scoreView.startAnimation(animation);
		TextView numCorrectTV = (TextView) view.findViewById(R.id.numCorrect);
		TextView numIncorrectTV = (TextView) view.findViewById(R.id.numIncorrect);
		numCorrectTV.setText("CORRECT: " + numCorrect);
		numIncorrectTV.setText("INCORRECT: " + (questionCount - numCorrect));
		alertDialog.setCancelable(false);
		alertDialog.setView(view);
		alertDialog.show();
		// Submit is dimmed and disabled, and showQuestion redraws the current question now that
		// showResult is true.
		submitButton.setEnabled(false);
		submitButton.setAlpha(0.5F);
		showQuestion();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_page);
		// Must run before the queries below because it opens AppSettings.database when it is still
		// null.
		initData(savedInstanceState);
		setRequestedOrientation(AppSettings.orientation(this));

		AdHelper.attach(this);
		bindViews();
		Intent intent = getIntent();
		lessonId = intent.getIntExtra("LessonID", 0);
		packGroupId = intent.getIntExtra("PackGroupID", 0);
		header.setText(intent.getStringExtra("TitleLesson"));

		// load cau hoi va cau tra loi
		String SQL = "SELECT T1.QuestionID AS Question_ID, T1.Content AS Content, T2.SubQuestionID AS SubQuestion_ID, T2.Content AS SubContent " +
				"FROM tblQuestion T1 INNER JOIN tblSubQuestion T2 " +
				"ON T1.QuestionID = T2.QuestionID AND T1.PackGroupID = T2.PackGroupID " +
				"WHERE T1.PackGroupID = " + packGroupId + " AND T1.QuestionID = " + lessonId;

		Cursor cursorQuestion = AppSettings.database.rawQuery(SQL,null);
		// The do-while below reads the first row unconditionally, so the query must return at
		// least one row; the passage Content is taken from that first row.
		cursorQuestion.moveToFirst();
		this.questionList = new ArrayList<>();
		String passage = cursorQuestion.getString(cursorQuestion.getColumnIndex("Content")).trim();

		do {
			questionCount++;
			HashMap<String, Object> item = new HashMap<>();
			item.put("subQuestion", cursorQuestion.getString(cursorQuestion.getColumnIndex("SubContent")).trim());
			SQL = "SELECT * FROM tblAnswer " +
					"WHERE SubQuestionID = " + cursorQuestion.getInt(cursorQuestion.getColumnIndex("SubQuestion_ID")) +
					" AND PackGroupID = " + packGroupId +
					" AND QuestionID = " + lessonId;

			Cursor cursorAnswer = AppSettings.database.rawQuery(SQL, null);
			cursorAnswer.moveToFirst();
			ArrayList<String> answers = new ArrayList<>();
			String strCorrect = "";
			// i is the answer's 1-based position in the cursor's row order, used as its slot
			// number in the key.
			int i = 1;
			do {
				answers.add(cursorAnswer.getString(cursorAnswer.getColumnIndex("Content")).trim());
				// A correct third answer of three builds "0;0;3;" here, padded to "0;0;3;0;"
				// below.
				if (cursorAnswer.getInt(cursorAnswer.getColumnIndex("isCorrect")) == 1) {
					strCorrect += (i) + ";";
				} else {
					strCorrect += "0;";
				}
				i++;
			} while (cursorAnswer.moveToNext());
			cursorAnswer.close();
			// Pads to the four slots buildSelection always writes, so a three-answer key can match.
			for (; i <= 4; i++) strCorrect += "0;";
			// Drops the trailing ";" so the key has the same form as buildSelection's output, e.g.
			// "0;0;3;0".
			item.put("strCorrect", strCorrect.substring(0, strCorrect.length() - 1));
			// Placeholder meaning nothing ticked; showQuestion reads it as no selection.
			item.put("strSelect", "0");
			item.put("answer", answers);
			questionList.add(item);
		} while(cursorQuestion.moveToNext());

		cursorQuestion.close();
		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		contentWebView.getSettings().setTextZoom(100);
		// Wraps the passage in a minimal UTF-8 page for the WebView.
		String html =  "<html>" + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">";
		html = html + "<body>" + passage;
		html = html + "</body></html>";
		// Reload
		contentWebView.loadUrl("about:blank");
		// The asset base URL makes relative paths inside the passage resolve under the app's Data
		// asset folder.
		contentWebView.loadDataWithBaseURL("file:///android_asset/Data/", html, "text/html", "UTF-8", "");

		// chiều cao ban đầu của panel
		collapsedHeight = answerPanel.getLayoutParams().height;
		showQuestion();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Keeps these static settings across recreation; initData puts them back from this bundle.
		savedInstanceState.putString("AUDIO_PATH", AppSettings.audioPath);
		savedInstanceState.putBoolean("DisableAds", AdHelper.disableAds);
	}

	public void goNext()
	{
		// On the last question Next opens the finish dialog instead of moving on.
		if (questionIndex < questionCount - 1)
		{
			buildSelection();
			questionIndex++;
			showQuestion();
		}
		else
		{
			showFinishDialog();
		}
	}

	// load Bundle lich su
	public void initData(Bundle data)
	{
		// A null bundle means a fresh start, so the static settings are left as they are.
		if (data != null)
		{
			AppSettings.audioPath = data.getString("AUDIO_PATH");
			AdHelper.disableAds = data.getBoolean("DisableAds", false);
		}
		if (AppSettings.database == null)
		{
			// SQLCipher native libraries must be loaded before the encrypted database can be
			// opened.
			SQLiteDatabase.loadLibs(this);
			AppSettings.database = DbHelper.open(this, "Data.db").getDatabase();
		}
	}

	public void goPrevious()
	{
		// Does nothing on the first question; the Previous button is also disabled there.
		if (questionIndex > 0)
		{
			buildSelection();
			questionIndex--;
			showQuestion();
		}
	}

	public void toggleAnswerPanel()
	{
		if (this.panelExpanded)
		{
			collapse(answerPanel);
			this.zoomButton.setBackgroundResource(R.drawable.zoom_in);
		}
		else
		{
			expand(answerPanel);
			this.zoomButton.setBackgroundResource(R.drawable.zoom_out);
		}
		// The flag is flipped after the animation starts, so it records the state the panel is
		// moving to.
		this.panelExpanded = !this.panelExpanded;
	}
}

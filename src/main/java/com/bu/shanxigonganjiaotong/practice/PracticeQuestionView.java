/*
 * Renders one practice question into a fixed set of views and grades the learner's picks on
 * screen. reset() blanks and hides everything, then bind() fills in the question text, an optional
 * image or looping video and the A to D option texts. bind() also sorts the question into
 * true/false, single choice or multiple choice and wires the click listeners. Option taps go
 * through onOptionClicked, which records picks through SelectionCallback.saveSelection;
 * single-answer questions are graded on the first pick, while multiple choice waits for the submit
 * button. Grading runs through showAnswers, which colours each option with styleOption and uses
 * isSelectionComplete to decide how the analysis panel appears for the current mode, where
 * "LookTest" disables option taps and "PracticeTest" keeps the analysis hidden.
 */
package com.bu.shanxigonganjiaotong.practice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.activities.LookImageViewActivity;
import com.bu.shanxigonganjiaotong.beans.PracticeTestSingleton;
import com.bu.shanxigonganjiaotong.beans.RandomlyPracticeAnswersData;
import com.bu.shanxigonganjiaotong.beans.RandomlyPracticeData;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * reset() skips any view field that is null, but bind() and the listeners it installs use the
 * views without checks, so every view field must be assigned before bind is called.
 */
public class PracticeQuestionView {

    /**
     * Source of colours and drawables, the host for the toast on a short multiple-choice submit,
     * and the context that launches the full-size image screen.
     */
    Activity activity;

    public RelativeLayout imageLayout;
    public ImageView questionImage;
    public ImageView divider;
    public TextView questionText;

    public RelativeLayout optionALayout;
    public ImageView optionAImage;
    public TextView optionAText;

    public RelativeLayout optionBLayout;
    public ImageView optionBImage;
    public TextView optionBText;

    public RelativeLayout optionCLayout;
    public ImageView optionCImage;
    public TextView optionCText;

    public RelativeLayout optionDLayout;
    public ImageView optionDImage;
    public TextView optionDText;

    public TextView submitButton;
    public LinearLayout optionsContainer;
    public LinearLayout optionsLayout;

    public RelativeLayout analysisLayout;
    public ScrollView scrollView;
    public TextView selectedLetters;
    public RelativeLayout analysisToggle;
    public ImageView arrowIcon;
    public TextView toggleText;
    public LinearLayout analysisContainer;
    public TextView analysisText;

    public VideoView videoView;
    public Uri videoUri;

    RandomlyPracticeData questionData;
    /**
     * 0 for true/false, 1 for single choice and 2 for multiple choice, as set by bind; only the
     * value 2 changes how onOptionClicked behaves.
     */
    int questionType;
    /**
     * Zero-based position of the question; it is shown as index plus one and serves as the key for
     * selectedMap and for both callback methods.
     */
    int questionIndex;
    /**
     * Maps a question index to "true" once its multiple-choice answer has been submitted; after
     * that, onOptionClicked and the submit listener refuse further changes for that index.
     */
    public HashMap<Integer, String> selectedMap = new HashMap<Integer, String>();
    public SelectionCallback callback = null;

    /**
     * The picks for this question as last returned by the callback, starting as the saved answers
     * passed to bind; on single-answer questions a non-empty value blocks a second pick.
     */
    String[] selectedAnswers;
    /**
     * Read as "LookTest", "PracticeTest" or empty; showAnswers leaves the analysis panel untouched
     * for any other value.
     */
    public String mode;

    /**
     * saveSelection receives the current picks and the question index and returns the array this
     * view keeps as selectedAnswers; onSelectionChanged receives the grading result from
     * showAnswers together with the index.
     */
    public interface SelectionCallback {
        public String[] saveSelection(String[] answers, int pos);
        public void onSelectionChanged(Boolean selectedOption, int pos);
    }

    public PracticeQuestionView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Call before bind when a view is reused, so nothing from the previous question shows through;
     * option texts go back to black on white and the letter icons to their unselected images.
     */
    public void reset() {
        // After a multiple-choice submit this map is the same object as PracticeTestSingleton's
        // mHashMapTwo, so a new map is taken here and the shared one keeps its entries.
        selectedMap = new HashMap<Integer, String>();
        // reset data
        questionData = null;
        selectedAnswers = null;

        // hide
        if (analysisLayout != null) {
            analysisLayout.setVisibility(View.INVISIBLE);
        }
        if (submitButton != null) {
            submitButton.setVisibility(View.GONE);
        }
        if (imageLayout != null) {
            imageLayout.setVisibility(View.GONE);
        }
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        if (questionImage != null) {
            // Resource id 0 clears the previous question's picture.
            questionImage.setImageResource(0);
            questionImage.setVisibility(View.GONE);
        }
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }

        // reset
        if (questionText != null) {
            questionText.setText("");
        }
        if (optionALayout != null) {
            optionALayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            optionALayout.setVisibility(View.GONE);
        }
        if (optionBLayout != null) {
            optionBLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            optionBLayout.setVisibility(View.GONE);
        }
        if (optionCLayout != null) {
            optionCLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            optionCLayout.setVisibility(View.GONE);
        }
        if (optionDLayout != null) {
            optionDLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            optionDLayout.setVisibility(View.GONE);
        }
        if (optionAText != null) {
            optionAText.setTextColor(activity.getResources().getColor(R.color.black));
            optionAText.setText("");
        }
        if (optionBText != null) {
            optionBText.setTextColor(activity.getResources().getColor(R.color.black));
            optionBText.setText("");
        }
        if (optionCText != null) {
            optionCText.setTextColor(activity.getResources().getColor(R.color.black));
            optionCText.setText("");
        }
        if (optionDText != null) {
            optionDText.setTextColor(activity.getResources().getColor(R.color.black));
            optionDText.setText("");
        }
        if (optionAImage != null) {
            optionAImage.setImageResource(R.mipmap.pic_no_select_a);
        }
        if (optionBImage != null) {
            optionBImage.setImageResource(R.mipmap.pic_no_select_b);
        }
        if (optionCImage != null) {
            optionCImage.setImageResource(R.mipmap.pic_no_select_c);
        }
        if (optionDImage != null) {
            optionDImage.setImageResource(R.mipmap.pic_no_select_d);
        }
    }

    /**
     * savedAnswers are picks already stored for this question, so revisiting an answered question
     * redraws its colours at once; testMode picks the analysis behaviour and whether taps are
     * accepted.
     */
    public void bind(RandomlyPracticeData questionInfo, int i, SelectionCallback cb, String[] savedAnswers, String testMode) {
        questionData = questionInfo;
        questionIndex = i;
        callback = cb;
        selectedAnswers = savedAnswers;
        mode = testMode;

        // If any of these three fields is null, the question text and option rows are not filled
        // in by this block.
        if (questionData.answerCount != null &&
                questionData.answers != null &&
                questionData.questionContent != null) {
            // Check if it's a single choice or multiple choice question
            if (questionData.answerCount.equals("1") && questionData.answers.size() == 4) {
                // 单选题
                questionType = 1;
                // Index 0 is evaluated as 0+1 before the string is joined, so it shows as "1、 "
                // followed by the type tag and the question text.
                questionText.setText(questionIndex+1 + "、 " + "[单选题] " + questionData.questionContent);
                optionALayout.setVisibility(View.VISIBLE);
                optionBLayout.setVisibility(View.VISIBLE);
                optionCLayout.setVisibility(View.VISIBLE);
                optionDLayout.setVisibility(View.VISIBLE);
            } else if (questionData.answerCount.equals("1") && questionData.answers.size() == 2) {
                // 判断题
                questionType = 0;
                questionText.setText(questionIndex+1 + "、 " + "[判断题] " + questionData.questionContent);
                optionALayout.setVisibility(View.VISIBLE);
                optionBLayout.setVisibility(View.VISIBLE);
                optionCLayout.setVisibility(View.GONE);
                optionDLayout.setVisibility(View.GONE);
            } else {
                // 多选题
                questionType = 2;
                questionText.setText(questionIndex+1 + "、 " + "[多选题] " + questionData.questionContent);
                optionALayout.setVisibility(View.VISIBLE);
                optionBLayout.setVisibility(View.VISIBLE);
                optionCLayout.setVisibility(View.VISIBLE);
                optionDLayout.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
            }
        }
        if (questionData.questionType != null &&
                questionData.questionType.equals("image")) {
            imageLayout.setVisibility(View.VISIBLE);
            questionImage.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            if (questionData.questionImage != null) {
                // load
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(activity,questionData.getImageWidth()/2), AppUtils.dpToPx(activity, questionData.getImageHeight()/2));
                imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                questionImage.setLayoutParams(imageParams);
                ImageLoader2.displayImage(questionData.questionImage, questionImage, R.mipmap.pic_default);

                // The width of 300 is in raw pixels while the height of 5 is converted from dp.
                RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(300, AppUtils.dpToPx(activity, 5.0F));
                divider.setLayoutParams(dividerParams);

                // Tapping the picture opens LookImageViewActivity with the image address passed
                // under the "url" extra.
                questionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, LookImageViewActivity.class);
                        intent.putExtra("url", questionData.questionImage);
                        activity.startActivity(intent);
                    }
                });
            }
        } else {
            imageLayout.setVisibility(View.GONE);
            questionImage.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            // Zero-size params keep the hidden image and divider from holding space when this view
            // is reused for a question without a picture.
            RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(0, 0);
            divider.setLayoutParams(dividerParams);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(0, 0);
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            questionImage.setLayoutParams(imageParams);
        }
        // The video only plays when the type is "film" and a file name is present; otherwise the
        // player is hidden.
        if (questionData.questionType != null &&
                questionData.questionFilm != null &&
                questionData.questionType.equals("film")) {
            videoView.setVisibility(View.VISIBLE);
            // load video
            videoUri = Uri.parse(AppConfig.videoBaseUrl + questionData.questionFilm);
            videoView.setVideoURI(videoUri);
            videoView.start();
            // Looping can only be set on the MediaPlayer once it is prepared, so it is done here
            // and the clip then repeats.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.setLooping(true); // loop
                }
            });
        } else {
            videoView.setVisibility(View.GONE);
        }
        // Starts empty so the option loop below runs zero times when the question has no answer
        // data.
        ArrayList<RandomlyPracticeAnswersData> answers = new ArrayList<RandomlyPracticeAnswersData>();
        if (questionData.GetAnswersData() != null && questionData.GetAnswersData().size() != 0) {
            answers = questionData.GetAnswersData();
        }

        ArrayList<RandomlyPracticeAnswersData> correctAnswers = new ArrayList<RandomlyPracticeAnswersData>();
        if (questionData.GetIsCorrectData() != null && questionData.GetIsCorrectData().size() != 0) {
            correctAnswers = questionData.GetIsCorrectData();
        }

        // Each answer goes to the row of its letter; any letter other than A, B or C lands in the
        // D row.
        for (int index = 0; index < answers.size(); index++) {
            RandomlyPracticeAnswersData answersData = answers.get(index);
            if (answersData.choice.equals("A")) {
                optionAText.setText(answersData.answerContent);
            } else if (answersData.choice.equals("B")) {
                optionBText.setText(answersData.answerContent);
            } else if (answersData.choice.equals("C")) {
                optionCText.setText(answersData.answerContent);
            } else {
                optionDText.setText(answersData.answerContent);
            }
        }

        // values used by the listeners below
        RelativeLayout resultView = analysisLayout;
        LinearLayout charts = analysisContainer;
        String[] selectedItems = selectedAnswers;
        // Both arrays are ordered A to D, matching the slot indexes 0 to 3 used by onOptionClicked
        // and showAnswers.
        TextView[] textviews = {optionAText, optionBText, optionCText, optionDText};
        ImageView[] imageviews = {optionAImage, optionBImage, optionCImage, optionDImage};
        // More than one correct answer means multiple choice; when this is false, styleOption
        // marks the correct option with the right colour and icon whether or not it was chosen.
        Boolean multiSelect = correctAnswers.size() > 1;

        // update view
        if (questionData.answers != null) {
            // Redraws any saved picks; with none, styleOption changes nothing, but
            // isSelectionComplete still returns true for a null or empty selection and the
            // analysis panel is arranged for that result.
            showAnswers(questionData.answers, selectedItems, correctAnswers, textviews, imageviews, multiSelect);
        }

        if (questionData.analysis != null) {
            analysisText.setText(questionData.analysis);
        }

        // 选项事件监听
        final String[] answersItems = selectedAnswers != null && selectedAnswers.length == 4 ? selectedAnswers : new String[4];
        final int[] A = {TextUtils.isEmpty(answersItems[0]) ? 0 : 1};
        final int[] B = {TextUtils.isEmpty(answersItems[1]) ? 0 : 1};
        final int[] C = {TextUtils.isEmpty(answersItems[2]) ? 0 : 1};
        final int[] D = {TextUtils.isEmpty(answersItems[3]) ? 0 : 1};
        ArrayList correctRef = correctAnswers;
        // Each option passes its own one-element flag array, so the anonymous listener can flip
        // it: 0 means off and 1 means on. answersItems holds the chosen letters by slot, A at 0
        // through D at 3, starting from the picks saved for this multiple choice.
        optionALayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mode) && mode.equals("LookTest")) {

                } else {
                    onOptionClicked(A, answersItems, 0, "A", questionData.answers, correctRef, textviews, imageviews, false, optionALayout);
                }
            }
        });

        // Same as option A, for slot 1 and letter B.
        optionBLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mode) && mode.equals("LookTest")) {

                } else {
                    onOptionClicked(B, answersItems, 1, "B", questionData.answers, correctRef, textviews, imageviews, false, optionBLayout);
                }
            }
        });

        // Same as option A, for slot 2 and letter C.
        optionCLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mode) && mode.equals("LookTest")) {

                } else {
                    onOptionClicked(C, answersItems, 2, "C", questionData.answers, correctRef,
                            textviews, imageviews, false, optionCLayout);
                }
            }
        });

        // Same as option A, for slot 3 and letter D.
        optionDLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mode) && mode.equals("LookTest")) {
                } else {
                    onOptionClicked(D, answersItems, 3, "D", questionData.answers, correctRef,
                            textviews, imageviews,false, optionDLayout);
                }
            }
        });

        // 多选提交按钮
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mode) && mode.equals("LookTest")) {
                    // In LookTest mode a tap only points selectedMap at the shared map held by
                    // PracticeTestSingleton.
                    selectedMap = PracticeTestSingleton.getInstance().mHashMapTwo;
                } else {
                    String str = selectedMap.get(questionIndex);
                    // A missing or empty entry means this question has not been submitted yet, so
                    // grading goes ahead.
                    if (str == null || str.equals("")) {
                        // no response

                    } else if (str.equals("true")) {
                        return;
                    }
                    int chosenCount = 0;
                    // Nothing picked yet: no saved selection, which counts as zero picks.
                    String[] answers = selectedAnswers == null ? new String[0] : selectedAnswers;
                    for (int a = 0; a < answers.length; a++) {
                        if (!TextUtils.isEmpty(answers[a])) {
                            chosenCount++;
                        }
                    }

                    // Picks {"A","","C",""} count 2 and are graded; {"A","","",""} counts 1 and
                    // only the toast appears.
                    if (chosenCount > 1) {
                        // selected
                        selectedMap.put(questionIndex, "true");
                        // Publishes the submitted state so that LookTest mode can read it back
                        // through mHashMapTwo.
                        PracticeTestSingleton.getInstance().mHashMapTwo = selectedMap;
                        // update UI
                        boolean haves = showAnswers(questionData.answers, answers, correctRef, textviews, imageviews, true);
                        if (callback != null) {
                            callback.onSelectionChanged(haves, questionIndex);
                        }
                    } else {
                        AppUtils.showToastOnUiThread(activity, "最少选两个答案");
                    }
                }
            }
        });

        // 设置答案解析展开按钮事件监听
        analysisToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the INVISIBLE and VISIBLE states are flipped; a container that is GONE is
                // left alone.
                if (charts != null && charts.getVisibility() == View.INVISIBLE) {
                    charts.setVisibility(View.VISIBLE);
                    toggleText.setText("隐藏");
                    arrowIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.arrow_up));
                } else if (charts != null && charts.getVisibility() == View.VISIBLE) {
                    charts.setVisibility(View.INVISIBLE);
                    toggleText.setText("展开");
                    arrowIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.arrow_down));
                }
            }
        });

        // Joins the correct letters in list order, so correct answers A and C display as "AC".
        StringBuilder answerText = new StringBuilder();
        for (int index = 0; index < correctAnswers.size(); index++) {
            answerText.append(correctAnswers.get(index).choice);
        }
        selectedLetters.setText(answerText.toString());
    }

    /**
     * tag is the option's one-element flag, selectedOptions the four-slot pick array, i the slot
     * and content the letter. Multiple choice toggles the slot and waits for submit, while
     * true/false and single choice accept only the first pick and grade it at once.
     */
    public void onOptionClicked(int[] tag, String[] selectedOptions, int i, String content,
                                ArrayList<RandomlyPracticeAnswersData> answersInfo, ArrayList<RandomlyPracticeAnswersData> correctAnswers, TextView[] texts, ImageView[] images, Boolean multiChoice, RelativeLayout options) {

        if (questionType == 2) {
            if (!TextUtils.isEmpty(mode) && mode.equals("LookTest")) {
                // In LookTest mode the submitted state is read from the shared map before the
                // check below.
                selectedMap = PracticeTestSingleton.getInstance().mHashMapTwo;
            }
            String str = selectedMap.get(questionIndex);
            if (str == null || str.equals("")) {
                // no selected
            } else {
                if (str.equals("true")) {
                    // already submitted, not modified
                    return;
                }
            }

            // Going from off to on stores the letter, saves through the callback and shades the
            // row; going back stores "" rather than null, which both the submit count and
            // isSelectionComplete treat as not chosen.
            if (tag[0] == 0) {
                selectedOptions[i] = content;

                if (callback != null) {
                    selectedAnswers = callback.saveSelection(selectedOptions, questionIndex);
                }
                // item update selection
                options.setBackgroundColor(Color.parseColor("#E5E5E5"));
                // update flags
                tag[0] = 1;
            } else {
                selectedOptions[i] = "";

                // update data
                if (callback != null) {
                    selectedAnswers = callback.saveSelection(selectedOptions, questionIndex);
                }
                // item update selection
                options.setBackgroundColor(activity.getResources().getColor(R.color.white));
                // update flags
                tag[0] = 0;
            }
        } else {
            // A non-empty saved selection means this question was already answered, so later taps
            // change nothing.
            if (selectedAnswers != null && selectedAnswers.length > 0) {
                // already answered
            } else {
                // The pick is saved as a one-element array such as {"B"} and graded against the
                // correct list right away.
                String[] items = {content};

                if (callback != null) {
                    selectedAnswers = callback.saveSelection(items, questionIndex);
                }
                // update view
                Boolean isOk = showAnswers(answersInfo, selectedAnswers, correctAnswers, texts, images, multiChoice);
                if (callback != null) {
                    callback.onSelectionChanged(isOk, questionIndex);
                }
            }
        }
    }

    /**
     * Styles each listed option by its letter, then returns the verdict of isSelectionComplete and
     * arranges the analysis panel from that verdict and the mode.
     */
    public boolean showAnswers(ArrayList<RandomlyPracticeAnswersData> answers, String[] selectedOptions, ArrayList<RandomlyPracticeAnswersData> correctAnswers, TextView[] texts, ImageView[] images, Boolean hasSelectAnswer) {
        if (answers != null && answers.size() > 0) {
            for (int i = 0; i < answers.size(); i++) {
                RandomlyPracticeAnswersData answer = answers.get(i);
                // view
                if (answer.choice != null && answer.choice.equals("A")) {
                    styleOption(selectedOptions, correctAnswers, "A", texts[0], images[0], R.mipmap.pic_select_right_a, R.mipmap.pic_select_wrong_a, hasSelectAnswer);
                } else if (answer.choice != null && answer.choice.equals("B")) {
                    styleOption(selectedOptions, correctAnswers, "B", texts[1], images[1], R.mipmap.pic_select_right_b, R.mipmap.pic_select_wrong_b, hasSelectAnswer);
                } else if (answer.choice != null && answer.choice.equals("C")) {
                    styleOption(selectedOptions, correctAnswers, "C", texts[2], images[2], R.mipmap.pic_select_right_c, R.mipmap.pic_select_wrong_c, hasSelectAnswer);
                } else if (answer.choice != null && answer.choice.equals("D")) {
                    styleOption(selectedOptions, correctAnswers, "D", texts[3], images[3], R.mipmap.pic_select_right_d, R.mipmap.pic_select_wrong_d, hasSelectAnswer);
                }
            }
        }
        // True when nothing is selected or when the picks match the correct set exactly.
        boolean results = isSelectionComplete(correctAnswers, selectedOptions);
        // With no mode, a true result shows the panel with its body collapsed and a false one
        // shows it expanded; PracticeTest hides the panel either way, and LookTest shows it open
        // with the toggle hidden.
        if (results) {
            if (analysisLayout != null) {
                if (TextUtils.isEmpty(mode)) {
                    analysisLayout.setVisibility(View.VISIBLE);
                    analysisContainer.setVisibility(View.INVISIBLE);
                    toggleText.setText("展开");
                } else {
                    if (mode.equals("PracticeTest")) {
                        analysisLayout.setVisibility(View.INVISIBLE);
                    } else if (mode.equals("LookTest")) {
                        analysisLayout.setVisibility(View.VISIBLE);
                        analysisContainer.setVisibility(View.VISIBLE);
                        if (toggleText != null && analysisToggle != null) {
                            toggleText.setVisibility(View.INVISIBLE);
                            analysisToggle.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } else {
            if (analysisLayout != null) {
                if (TextUtils.isEmpty(mode)) {
                    analysisLayout.setVisibility(View.VISIBLE);
                    analysisContainer.setVisibility(View.VISIBLE);
                    toggleText.setText("隐藏");
                } else {
                    if (mode.equals("PracticeTest")) {
                        analysisLayout.setVisibility(View.INVISIBLE);
                    } else if (mode.equals("LookTest")) {
                        analysisLayout.setVisibility(View.VISIBLE);
                        analysisContainer.setVisibility(View.VISIBLE);
                        if (toggleText != null && analysisToggle != null) {
                            toggleText.setVisibility(View.INVISIBLE);
                            analysisToggle.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * choice is the letter of the option being styled. Nothing changes when selectedOptions is null
     * or empty, and a wrong option that was not chosen keeps the look reset() gave it.
     */
    public void styleOption(String[] selectedOptions, ArrayList<RandomlyPracticeAnswersData> correctAnswers, String choice, TextView option, ImageView checkmark, int rightIcon, int wrongIcon, Boolean hasSelectAnswer) {
        // isCorrect becomes true when choice appears among the letters of the correct answers.
        boolean isCorrect = false;
        for (int i = 0; i < correctAnswers.size(); i++) {
            if (correctAnswers.get(i).choice.equals(choice)) {
                isCorrect = true;
                break;
            }
        }
        boolean isSelected = false;
        if (selectedOptions != null && selectedOptions.length > 0) {
            for (int x = 0; x < selectedOptions.length; x++) {
                String selectedOption = selectedOptions[x];
                if (selectedOption != null && selectedOption.equals(choice)) {
                    isSelected = true;
                    break;
                }
            }
            // A correct option gets Road_color_three and the right icon, except when
            // hasSelectAnswer is set and it was not picked; then its text turns
            // Road_color_background_three but the right icon still shows.
            if (isCorrect) {
                if (!hasSelectAnswer) {
                    // Mark the correct option
                    option.setTextColor(activity.getResources().getColor(R.color.Road_color_three));
                    checkmark.setImageResource(rightIcon);
                } else {
                    if (isSelected) {
                        // Correct answer selected
                        option.setTextColor(activity.getResources().getColor(R.color.Road_color_three));
                        checkmark.setImageResource(rightIcon);
                    } else {
                        // Correct answer not selected
                        option.setTextColor(activity.getResources().getColor(R.color.Road_color_background_three));
                        checkmark.setImageResource(rightIcon);
                    }
                }
            } else {
                // This is an incorrect answer
                if (isSelected) {
                    // User selected incorrect answer
                    option.setTextColor(activity.getResources().getColor(R.color.Road_color_background_three));
                    checkmark.setImageResource(wrongIcon);
                }
            }
        }
    }

    /**
     * Returns true when there is no selection, or when the number of chosen letters equals the
     * number of correct answers and every correct letter is found. {"B"} against correct {A} gives
     * chosen 1 and count 0, so false; {"A","B"} against correct {A} gives chosen 2, nothing is
     * counted, and the result is false.
     */
    private Boolean isSelectionComplete(ArrayList<RandomlyPracticeAnswersData> correctAnswers, String[] selectedOptions) {
        // nothing selected yet
        if (selectedOptions == null) {
            // A null or empty array counts as true, so showAnswers treats an unanswered question
            // the same way as a matching one.
            return true;
        }
        if (selectedOptions.length == 0) {
            return true;
        }

        int count = 0;
        // Deselected slots of a multiple choice are "", so only the chosen letters are counted.
        int chosen = 0;
        for (int k = 0; k < selectedOptions.length; k++) {
            if (!TextUtils.isEmpty(selectedOptions[k])) {
                chosen++;
            }
        }
        // count selected options that match a correct answer
        for (int i = 0; i < correctAnswers.size(); i++) {
            for (int k = 0; k < selectedOptions.length; k++) {
                // Matches are only counted when as many letters were chosen as there are correct
                // answers. {"A","","C",""} against correct {A,C} gives 2 and returns true.
                if (correctAnswers.size() == chosen) {
                    String option1 = selectedOptions[k];
                    if (option1 != null) {
                        if (correctAnswers.get(i).choice.equals(option1)) {
                            count++;
                        }
                    }
                }
            }
        }
        // With no correct answers listed, count stays 0, so any non-empty selection that gets here
        // yields true.
        return (count == correctAnswers.size());
    }
}

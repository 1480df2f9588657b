/*
 * Carries one question between the server response, the practice screens and the local store. Both
 * answer lists hold Serializable options, so the whole question can be serialized as one object.
 * The accessors only read and write the public fields, so an unset field stays null, or 0 for the
 * image size.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One practice question as the server sends it; field names are the JSON keys. CollectAndWrongTestData
 * is its database twin, with every value as a String.
 */
public class RandomlyPracticeData implements Serializable {
    public String questionId;
    public String questionContent;
    public String questionImage;
    // 图片宽高（int），题目类型为 "image" 时使用
    public int imageHeight;
    public int imageWidth;
    public String questionFilm;
    // "image" 或 "film"
    public String questionType;
    // 正确答案个数，"1" 为单选或判断
    public String answerCount;
    /**
     * Every option shown for the question, with choice, answerId and answerContent filled.
     */
    public ArrayList<RandomlyPracticeAnswersData> answers;
    /**
     * Only the correct options. In the database twin, this list and answers are stored as JSON
     * strings.
     */
    public ArrayList<RandomlyPracticeAnswersData> isCorrect;
    public String analysis;
    public String num;
    // 科目，"1" 或 "2"
    public String type;

    /**
     * Both list getters return the stored list itself, so changes made through them alter this
     * question.
     */
    public ArrayList<RandomlyPracticeAnswersData> GetAnswersData() {
        return answers;
    }

    public ArrayList<RandomlyPracticeAnswersData> GetIsCorrectData() {
        return isCorrect;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getNum() {
        return num;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }

    public void setQuestionImage(String questionImage) {
        this.questionImage = questionImage;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setQuestionFilm(String questionFilm) {
        this.questionFilm = questionFilm;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setAnswerCount(String answerCount) {
        this.answerCount = answerCount;
    }

    public void setAnswers(ArrayList<RandomlyPracticeAnswersData> answers) {
        this.answers = answers;
    }

    public void setIsCorrect(ArrayList<RandomlyPracticeAnswersData> isCorrect) {
        this.isCorrect = isCorrect;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setType(String type) {
        this.type = type;
    }
}

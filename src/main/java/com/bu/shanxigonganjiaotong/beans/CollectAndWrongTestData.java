/*
 * Holds one question record for collected or wrong-answer lists, with every field a String,
 * including numbers and flags such as imageHeight, answerCount and isCorrect. Fields are public
 * and are also reached through getter and setter pairs, so both styles of access read and write
 * the same state. An instance can be built empty and filled by setters, or filled at once through
 * the thirteen-argument constructor.
 */
package com.bu.shanxigonganjiaotong.beans;

public class CollectAndWrongTestData {

    /**
     * All fields are public Strings; numeric-looking values such as imageWidth or num are stored
     * as text and callers must parse them themselves.
     */
    public String questionId;
    public String questionContent;
    public String questionImage;
    public String imageHeight;
    public String imageWidth;
    public String questionFilm;
    public String questionType;
    public String answerCount;
    public String answers;
    public String isCorrect;
    public String analysis ;
    public String num ;
    public String type;

    /**
     * getType and setType sit apart from the other accessors but behave the same way, reading and
     * writing the public type field.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Leaves every field null; callers fill them afterwards through setters or direct field
     * writes.
     */
    public CollectAndWrongTestData() {
    }

    /**
     * Prints all thirteen fields, each value wrapped in single quotes, so a null field shows as
     * 'null'.
     */
    @Override
    public String toString() {
        return "CollectAndWrongTestData{" +
                "questionId='" + questionId + '\'' +
                ", questionContent='" + questionContent + '\'' +
                ", questionImage='" + questionImage + '\'' +
                ", imageHeight='" + imageHeight + '\'' +
                ", imageWidth='" + imageWidth + '\'' +
                ", questionFilm='" + questionFilm + '\'' +
                ", questionType='" + questionType + '\'' +
                ", answerCount='" + answerCount + '\'' +
                ", analysis='" + analysis + '\'' +
                ", type='" + type + '\'' +
                ", num='" + num + '\'' +
                ", answers='" + answers + '\'' +
                ", isCorrect='" + isCorrect + '\'' +
                '}';
    }

    /**
     * Argument order differs from field order: after questionType come answers, isCorrect,
     * answerCount, analysis, num, type, so the eighth argument lands in answers, not answerCount;
     * since every parameter is a String, swapping two of them still compiles.
     */
    public CollectAndWrongTestData(String questionId, String questionContent, String questionImage, String imageHeight, String imageWidth, String questionFilm, String questionType, String answers, String isCorrect, String answerCount, String analysis, String num,String type) {
        this.questionId = questionId;
        this.questionContent = questionContent;
        this.questionImage = questionImage;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        this.questionFilm = questionFilm;
        this.answers = answers;
        this.isCorrect = isCorrect;
        this.answerCount = answerCount;
        this.analysis = analysis;
        this.num = num;
        this.questionType = questionType;
        this.type = type;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public void setQuestionImage(String questionImage) {
        this.questionImage = questionImage;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getQuestionFilm() {
        return questionFilm;
    }

    public void setQuestionFilm(String questionFilm) {
        this.questionFilm = questionFilm;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(String answerCount) {
        this.answerCount = answerCount;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public String getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(String isCorrect) {
        this.isCorrect = isCorrect;
    }
}

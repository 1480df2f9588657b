/*
 * Plain holder for one answer option, with accessors that only read and write the public fields.
 * It is Serializable, so a question carrying lists of these can be serialized whole.
 */
package com.bu.shanxigonganjiaotong.beans;

import java.io.Serializable;

/**
 * One option of a question: choice is "A" to "D". In the isCorrect list only choice and answerId
 * are set.
 */
public class RandomlyPracticeAnswersData implements Serializable {
    public String choice;
    public String answerId;
    public String answerContent;

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }
}

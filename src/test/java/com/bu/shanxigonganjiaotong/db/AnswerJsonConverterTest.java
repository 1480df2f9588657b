/*
 * A Robolectric test round-trips answer options through AnswerJsonConverter. The JSON from
 * toAnswersJson must parse back with every field intact and in order. The output of
 * toIsCorrectJson must parse through parseCorrectAnswers, keeping the second option's choice and
 * id. An empty list must round-trip to an empty list.
 */
package com.bu.shanxigonganjiaotong.db;

import static org.junit.Assert.assertEquals;

import com.bu.shanxigonganjiaotong.beans.RandomlyPracticeAnswersData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AnswerJsonConverterTest {

    /**
     * Builds one option holding the three fields the round trip compares.
     */
    private static RandomlyPracticeAnswersData option(String choice, String id, String content) {
        RandomlyPracticeAnswersData option = new RandomlyPracticeAnswersData();
        option.setChoice(choice);
        option.setAnswerId(id);
        option.setAnswerContent(content);
        return option;
    }

    @Test
    public void answerListsSurviveTheStoredJson() {
        ArrayList<RandomlyPracticeAnswersData> answers = new ArrayList<RandomlyPracticeAnswersData>();
        answers.add(option("A", "1051", "交通信号灯"));
        answers.add(option("B", "1052", "交通标志"));
        AnswerJsonConverter converter = new AnswerJsonConverter();

        ArrayList<RandomlyPracticeAnswersData> back = converter.parseAnswers(converter.toAnswersJson(answers));
        assertEquals(2, back.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(answers.get(i).getChoice(), back.get(i).getChoice());
            assertEquals(answers.get(i).getAnswerId(), back.get(i).getAnswerId());
            assertEquals(answers.get(i).getAnswerContent(), back.get(i).getAnswerContent());
        }
        back = converter.parseCorrectAnswers(converter.toIsCorrectJson(answers));
        // Only index 1 is checked for the correct-answers form, so the parsed list must keep at
        // least two entries, in their original order.
        assertEquals("B", back.get(1).getChoice());
        assertEquals("1052", back.get(1).getAnswerId());
        assertEquals(0, converter.parseAnswers(converter.toAnswersJson(new ArrayList<RandomlyPracticeAnswersData>())).size());
    }
}

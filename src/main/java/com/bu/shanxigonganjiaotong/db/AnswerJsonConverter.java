/*
 * Converts lists of RandomlyPracticeAnswersData to and from JSON strings in two shapes. One is an
 * object whose "answers" array holds choice, answerId and answerContent; the other is an object
 * whose "isCorrect" array holds only choice and answerId. Every method rebuilds the shared public
 * fields rootJson, answerArray, itemJson and its matching list, and both serializers also reset
 * resultJson. Those fields therefore reflect only the most recent call, and concurrent calls on
 * one instance overwrite each other's state.
 */
package com.bu.shanxigonganjiaotong.db;

import com.bu.shanxigonganjiaotong.beans.RandomlyPracticeAnswersData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerJsonConverter {

	public String resultJson;
	public JSONObject itemJson;
	public JSONArray answerArray;
	public JSONObject rootJson;

	public ArrayList<RandomlyPracticeAnswersData> answers;
	public ArrayList<RandomlyPracticeAnswersData> correctAnswers;
	
	/**
	 * One answer with choice "A", id "3" and content "x" gives
	 * {"answers":[{"choice":"A","answerId":"3","answerContent":"x"}]}. An entry whose put throws
	 * JSONException is logged and left out of the array. An empty list gives {"answers":[]}, and
	 * the caller's list is kept by reference in answers.
	 */
	public String toAnswersJson(ArrayList<RandomlyPracticeAnswersData> answers) {
		this.answers = answers;
		answerArray = null;
		rootJson = null;

		answerArray = new JSONArray();
		rootJson = new JSONObject();
		
		for (int i = 0; i < this.answers.size(); i++) {
			itemJson = new JSONObject();
			
			try {
				itemJson.put("choice", this.answers.get(i).getChoice());
				itemJson.put("answerId", this.answers.get(i).getAnswerId());
				itemJson.put("answerContent", this.answers.get(i).getAnswerContent());
				answerArray.put(itemJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			rootJson.put("answers", answerArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		resultJson = null;
		resultJson = rootJson.toString();
		return resultJson;
	}
	
	/**
	 * Works like toAnswersJson but writes only choice and answerId under "isCorrect". It stores
	 * the list in correctAnswers, the same field parseCorrectAnswers replaces.
	 */
	public String toIsCorrectJson(ArrayList<RandomlyPracticeAnswersData> answers) {
		this.correctAnswers = answers;
		answerArray = null;
		rootJson = null;

		answerArray = new JSONArray();
		rootJson = new JSONObject();
		
		for (int i = 0; i < this.correctAnswers.size(); i++) {
			itemJson = new JSONObject();
			
			try {
				itemJson.put("choice", this.correctAnswers.get(i).getChoice());
				itemJson.put("answerId", this.correctAnswers.get(i).getAnswerId());
				answerArray.put(itemJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			rootJson.put("isCorrect", answerArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		resultJson = null;
		resultJson = rootJson.toString();
		return resultJson;
	}
	
	/**
	 * A missing "isCorrect" key, an entry that is not an object, or a missing field throws
	 * JSONException, which is logged. The list then holds only the entries parsed before the
	 * failure, so a bad third entry yields two answers.
	 */
	public ArrayList<RandomlyPracticeAnswersData> parseCorrectAnswers(String str) {
		correctAnswers = new ArrayList<RandomlyPracticeAnswersData>();
		try {
			rootJson = new JSONObject(str);
			answerArray = rootJson.getJSONArray("isCorrect");
			for (int i = 0; i < answerArray.length(); i++) {
				itemJson = answerArray.getJSONObject(i);
				RandomlyPracticeAnswersData answer = new RandomlyPracticeAnswersData();
				
				answer.setChoice(itemJson.getString("choice"));
				answer.setAnswerId(itemJson.getString("answerId"));
				
				correctAnswers.add(answer);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return correctAnswers;
	}

	

	/**
	 * Mirrors parseCorrectAnswers for "answers" and also requires answerContent on every entry.
	 * getString turns non-string values into text, so a numeric answerId 3 becomes "3".
	 */
	public ArrayList<RandomlyPracticeAnswersData> parseAnswers(String answersJsonData) {
		answers = new ArrayList<RandomlyPracticeAnswersData>();
		try {
			rootJson = new JSONObject(answersJsonData);
			answerArray = rootJson.getJSONArray("answers");
			for (int i = 0; i < answerArray.length(); i++) {
				itemJson = answerArray.getJSONObject(i);
				RandomlyPracticeAnswersData answer = new RandomlyPracticeAnswersData();
				
				answer.setChoice(itemJson.getString("choice"));
				answer.setAnswerContent(itemJson.getString("answerContent"));
				answer.setAnswerId(itemJson.getString("answerId"));
				
				answers.add(answer);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return answers;
	}

}

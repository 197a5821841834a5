/*
 * Holds one question and its answer, copied from a JSON object's "Question" and "Answer" keys when
 * each passes BaseUtil.isEmpty. There is no status check, so either field stays null when its key
 * is absent.
 */
package com.example.enjoylife.bean.result;

import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.GsonUtil;
import com.google.gson.JsonObject;

public class QAItem {

    private String Question;//问题
    private String Answer;//答案

    public QAItem() {
    }

    /**
     * Both keys are read independently, so an object with a question but no answer keeps Answer
     * null.
     */
    public QAItem(String qaItemStr) {
        JsonObject qaItemObject = GsonUtil.getJsonValue(qaItemStr);
        if (!BaseUtil.isEmpty(qaItemObject.get("Question")))//问题
        {
            this.Question = qaItemObject.get("Question").getAsString();
        }
        if (!BaseUtil.isEmpty(qaItemObject.get("Answer")))//回答
        {
            this.Answer = qaItemObject.get("Answer").getAsString();
        }
    }

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public String getAnswer() {
        return Answer;
    }

    public void setAnswer(String answer) {
        Answer = answer;
    }

    @Override
    public String toString() {
        return "QAItem{" +
                "Question='" + Question + '\'' +
                ", Answer='" + Answer + '\'' +
                '}';
    }
}

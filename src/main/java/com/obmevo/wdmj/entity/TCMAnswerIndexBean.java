package com.obmevo.wdmj.entity;

/**
 * One answer.
 */
public class TCMAnswerIndexBean {
    private String questionCode;
    private String answerCode;

    public String getQuestionCode() {
        return questionCode;
    }

    public void setQuestionCode(String questionCode) {
        this.questionCode = questionCode;
    }

    public String getAnswerCode() {
        return answerCode;
    }

    public void setAnswerCode(String answerCode) {
        this.answerCode = answerCode;
    }
}

package com.obmevo.wdmj.entity;

import java.util.List;

/**
 * A questionnaire section: code, title and its questions.
 */
public class QuestionBean {
    private String code;
    private String title;
    private List<QuestionIndexBean> questionList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<QuestionIndexBean> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<QuestionIndexBean> questionList) {
        this.questionList = questionList;
    }
}

package com.obmevo.wdmj.entity;

import java.util.List;

/**
 * Answers of a TCM constitution questionnaire.
 */
public class TCMAnswerBean {
    private String code;
    private List<TCMAnswerIndexBean> answerList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<TCMAnswerIndexBean> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<TCMAnswerIndexBean> answerList) {
        this.answerList = answerList;
    }
}

package com.obmevo.wdmj.entity;

/**
 * Reply to a question sent to a doctor.
 */
public class SendTextSucBean {
    private String questionId;

    public String getQuestionId() {
        return questionId;
    }
}

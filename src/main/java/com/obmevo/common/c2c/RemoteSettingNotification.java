package com.obmevo.common.c2c;

import com.obmevo.common.Notification;

import java.util.List;

/**
 * Settings of a device changed from a phone: auto answer, ring, timers, inactivity alert.
 * Switches are numbers: 1 on, 0 off.
 */
public class RemoteSettingNotification extends Notification {
    private int bAutoAnswer;
    private int iAutoAnswerNum;
    private int bCallringring;
    private List<RemoteTimer> timerlst;
    private ExceptionRemind exceptionObj;

    public int isbAutoAnswer() {
        return bAutoAnswer;
    }

    public void setbAutoAnswer(int bAutoAnswer) {
        this.bAutoAnswer = bAutoAnswer;
    }

    public int getiAutoAnswerNum() {
        return iAutoAnswerNum;
    }

    public void setiAutoAnswerNum(int iAutoAnswerNum) {
        this.iAutoAnswerNum = iAutoAnswerNum;
    }

    public int isbCallringring() {
        return bCallringring;
    }

    public void setbCallringring(int bCallringring) {
        this.bCallringring = bCallringring;
    }

    public List<RemoteTimer> getTimerlst() {
        return timerlst;
    }

    public void setTimerlst(List<RemoteTimer> timerlst) {
        this.timerlst = timerlst;
    }

    public ExceptionRemind getExceptionObj() {
        return exceptionObj;
    }

    public void setExceptionObj(ExceptionRemind exceptionObj) {
        this.exceptionObj = exceptionObj;
    }
}

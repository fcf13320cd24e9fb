/*
 * Groups two message callback contracts: one receives a fetched message string or an integer error
 * code, the other follows a send through upload start, completion with the resulting MsgInfo, or a
 * failure code.
 */
package com.jalnevo.qmsdk.listener;

import com.obmevo.common.bean.MsgInfo;

/**
 * 对话
 *
 */
public class Conversation {

    /**
     * 获取信息监听
     */
    public interface getMsgListener {
        void getMessage(String msg);

        void getMessageError(int errCode);
    }

    /**
     * 发送信息监听
     */
    public interface sendMsgListener {
        /**
         * 开始上传
         */
        void uploadStart();

        /**
         * 上传完成
         *
         * @param bean
         */
        void uploadComplete(MsgInfo bean);

        /**
         * 上传失败
         *
         * @param errCode
         */

        void uploadFailure(int errCode);

    }
}

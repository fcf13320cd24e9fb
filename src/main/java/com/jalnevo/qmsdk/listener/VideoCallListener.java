/*
 * Video call event callbacks keyed by plain user ID strings; an invite carries the caller's ID and
 * the list of invited IDs.
 */
package com.jalnevo.qmsdk.listener;

import java.util.List;

/**
 * 视频通话回调接口 针对用户ID监听（勿删）
 *
 */
public interface VideoCallListener {
    void connected(String userId);

    void onBye(String userId);

    void onBusy(String userId);

    void onAccept(String userId);

    void onInvite(String fromID, List<String> toIDs);

}

package com.obmevo.plugin.substitute.entity;

import com.obmevo.common.Notification;

/**
 * Reply to a message.
 */
public class MsgReplyNotification extends Notification {
}

package com.obmevo.common.c2c;

import com.obmevo.common.Notification;

/**
 * Call control command (2002): 1 switch camera, 2 torch.
 */
public class VideoCtrl extends Notification {
    private int cmd;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }
}

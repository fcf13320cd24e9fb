/*
 * Carries out remote video control commands on this device. Command 2 toggles the camera torch,
 * command 1 asks a host-registered handler to switch lens, and any other command is ignored.
 */
package com.jalnevo.qmsdk.notification.impl;

import android.hardware.Camera;

import com.obmevo.common.c2c.VideoCtrl;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;

public class FlashlightOpenNotificationProc implements NotificationProcessItf {
        /**
         * Overwritten by every process call, so it only holds the last parsed command.
         */
        VideoCtrl notification;
        SwitchLensProcessItf iSwitchLensProcess = null;

        @Override
        public void process(String content) {
            notification = JsonUtils.jsonToBean(content, VideoCtrl.class);
            if (notification == null)
                return;

            if (notification.getCmd() == 2) {
                OpenLightOn();
            } else if (notification.getCmd() == 1) {
                // The handler is read from the global map on each lens command, so the host can
                // register or replace it at any time. A missing handler skips the switch.
                iSwitchLensProcess = (SwitchLensProcessItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("iSwitchLensProcessItf");
                if (iSwitchLensProcess != null)
                    iSwitchLensProcess.switchlens();
            }
        }

        /**
         * Gets the camera from the host and flips the torch. If the flash mode is torch it becomes
         * off, otherwise torch. Camera errors are swallowed, leaving the light as it was.
         */
        private void OpenLightOn() {
            Camera camera = (Camera)HostInterfaceManager.getHostApplicationItf().hostMethod("get_camera", null, null);
            if (camera == null) {
                return;
            }
            try {
                Camera.Parameters parameter = camera.getParameters();
                if (parameter.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                camera.setParameters(parameter);
            } catch (Exception ex) {
            }
        }


        /**
         * The host provides this and registers it in the global map under "iSwitchLensProcessItf".
         */
        public  interface SwitchLensProcessItf {
            void switchlens();
        }

    }

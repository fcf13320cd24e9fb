/*
 * Writes a throwable to the host application's log through addlog: its message, each frame of its
 * own stack, then the frames of its direct cause if it has one. A null throwable produces a single
 * log line and nothing more.
 */
package com.jalnevo.qmsdk.common.util;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.plugincommon.HostInterfaceManager;

public class DumpExceptionUtil {


    public static void DumpToLog(Throwable ex){

        if(ex==null){
            HostInterfaceManager.getHostApplicationItf().addlog("uncaughtException ex:"+ex);
            return;
        }
        Log.w("uncaughtException", "详细信息：");
        HostInterfaceManager.getHostApplicationItf().addlog("handleException:"+ex.getMessage());
        ThrowableExtension.printStackTrace(ex);
        StackTraceElement[] stackTrace = ex.getStackTrace();
        int length = stackTrace.length;
        for(int i=0;i<length;i++){
            HostInterfaceManager.getHostApplicationItf().addlog(stackTrace[i].toString());
        }
        // Only the immediate cause is walked; deeper causes and the cause's message are not
        // logged.
        Throwable cause = ex.getCause();
        if(cause!=null){
            stackTrace = cause.getStackTrace();
            length = stackTrace.length;
            for(int i=0;i<length;i++){
                HostInterfaceManager.getHostApplicationItf().addlog(stackTrace[i].toString());
            }
        }else{
            HostInterfaceManager.getHostApplicationItf().addlog(ex.getStackTrace().toString());
        }


    }
}

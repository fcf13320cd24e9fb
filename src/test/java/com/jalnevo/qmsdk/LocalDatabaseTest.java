package com.jalnevo.qmsdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.obmevo.common.c2c.ExceptionRemind;
import com.obmevo.common.c2c.RemoteSettingNotification;
import com.obmevo.common.c2c.RemoteTimer;
import com.obmevo.common.plugincommon.HostApplicationItf;
import com.obmevo.plugincommon.VideoHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    @Test
    public void videoHistoryIsKeptPerContactNewestFirst() {
        Application app = SdkHost.start();
        HostApplicationItf sdk = SdkInterfaceManager.getHostApplicationItf();
        sdk.addHistory(app, "13800000001.db", history("42", "2024-05-01 10:00:00", 30));
        sdk.addHistory(app, "13800000001.db", history("42", "2024-05-02 09:00:00", 12));
        sdk.addHistory(app, "13800000001.db", history("43", "2024-05-03 09:00:00", 5));

        List<VideoHistory> list = sdk.getHistoryById(app, "13800000001.db", "42");
        assertEquals(2, list.size());
        assertEquals("2024-05-02 09:00:00", list.get(0).getTime());
        assertEquals(12, list.get(0).getDuration());
        assertEquals("42", list.get(1).getContactid());
    }

    @Test
    public void remindersAndAnswerSettingsComeBackAsSet() {
        SdkHost.start();
        SdkPreferenceUtil.getInstance().setIdentify("13800000002");
        RemoteSettingNotification setting = new RemoteSettingNotification();
        setting.setbAutoAnswer(1);
        setting.setiAutoAnswerNum(3);
        setting.setbCallringring(0);
        setting.setTimerlst(Arrays.asList(timer("pills", 1, 8 * 3600000L), timer("walk", 2, 17 * 3600000L)));
        ExceptionRemind holiday = new ExceptionRemind();
        holiday.setIsOpen(1);
        holiday.setStartTime(1000L);
        holiday.setEndTime(2000L);
        holiday.setTimesNum(4);
        setting.setExceptionObj(holiday);

        SdkInterfaceManager.getHostApplicationItf().setRemoteSetting(setting);
        // A second setting replaces the first one's reminders.
        setting.setTimerlst(Arrays.asList(timer("walk", 2, 18 * 3600000L)));
        SdkInterfaceManager.getHostApplicationItf().setRemoteSetting(setting);
        RemoteSettingNotification back = SdkInterfaceManager.getHostApplicationItf().getRemoteSetting();

        assertEquals(1, back.isbAutoAnswer());
        assertEquals(3, back.getiAutoAnswerNum());
        assertEquals(0, back.isbCallringring());
        assertEquals(1, back.getTimerlst().size());
        assertEquals("walk", back.getTimerlst().get(0).getName());
        assertEquals(18 * 3600000L, back.getTimerlst().get(0).getDelay());
        assertEquals(4, back.getExceptionObj().getTimesNum());
        assertEquals(1, back.getExceptionObj().getIsOpen());
    }

    private static VideoHistory history(String contact, String time, int duration) {
        VideoHistory h = new VideoHistory();
        h.setContactid(contact);
        h.setTime(time);
        h.setDuration(duration);
        h.setMsg_type(1);
        return h;
    }

    private static RemoteTimer timer(String name, int type, long delay) {
        RemoteTimer t = new RemoteTimer();
        t.setName(name);
        t.setType(type);
        t.setMms("mms/" + name + ".mp3");
        t.setDelay(delay);
        t.setPeriod(86400000L);
        t.setWeeks("1111100");
        t.setEnable("1");
        return t;
    }
}

package com.jalnevo.qmsdk.apprtc;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Samples the CPU every 2 s during a call: usage in percent from /proc/stat (current sample and
 * average since start) and the clock as a share of its maximum from cpufreq. Values stay 0 where
 * the system files cannot be read.
 */
public class CpuMonitor {
    private static final int SAMPLE_MS = 2000;
    private static final String CPUFREQ = "/sys/devices/system/cpu/cpu0/cpufreq/";

    private Timer timer;
    private long lastBusy;
    private long lastTotal;
    private int current;
    private long usageSum;
    private double frequencySum;
    private int samples;

    public CpuMonitor(Context context) {
        timer = new Timer("CpuMonitor", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sample();
            }
        }, 0, SAMPLE_MS);
    }

    public synchronized void pause() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized int getCpuUsageCurrent() {
        return current;
    }

    public synchronized int getCpuUsageAverage() {
        return samples == 0 ? 0 : (int) (usageSum / samples);
    }

    public synchronized int getFrequencyScaleAverage() {
        return samples == 0 ? 0 : (int) (frequencySum * 100 / samples);
    }

    private synchronized void sample() {
        // First line of /proc/stat: "cpu user nice system idle iowait irq softirq ..."
        String[] f = readLine("/proc/stat");
        if (f == null || f.length < 8) {
            return;
        }
        long idle = Long.parseLong(f[4]) + Long.parseLong(f[5]);
        long total = 0;
        for (int i = 1; i < 8; i++) {
            total += Long.parseLong(f[i]);
        }
        long busy = total - idle;
        if (lastTotal > 0 && total > lastTotal) {
            current = (int) (100 * (busy - lastBusy) / (total - lastTotal));
            usageSum += current;
            String[] cur = readLine(CPUFREQ + "scaling_cur_freq");
            String[] max = readLine(CPUFREQ + "cpuinfo_max_freq");
            if (cur != null && max != null) {
                frequencySum += Double.parseDouble(cur[0]) / Double.parseDouble(max[0]);
            }
            samples++;
        }
        lastBusy = busy;
        lastTotal = total;
    }

    private static String[] readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? null : line.trim().split("\\s+");
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }
}

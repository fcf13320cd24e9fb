package com.obmevo.plugin.substitute.common;

/**
 * One 24-byte firmware frame, in wire order: the four flag bytes "$bT^", the head (command code,
 * see InteractionWithFirmware), rsv, 16 body bytes, the checksum (InteractionWithFirmware
 * .makeCheckSum) and RsvSum (the check byte made from the device serial, makeRsvSum).
 */
public class str_fm_t {

    public static final int FRAME_LEN = 24;

    public byte flag1 = '$';
    public byte flag2 = 'b';
    public byte flag3 = 'T';
    public byte flag4 = '^';
    public byte head;
    public byte rsv;
    public byte[] body = new byte[InteractionWithFirmware.MAX_FM_BODY_LEN];
    public byte checksum;
    public byte RsvSum;

    private str_fm_t() {
    }

    public str_fm_t(byte head) {
        this.head = head;
    }

    /**
     * Reads the first 24 bytes of buf; a shorter buffer leaves the missing fields at 0.
     */
    public static str_fm_t parse(byte[] buf) {
        str_fm_t fm = new str_fm_t();
        byte[] b = new byte[FRAME_LEN];
        System.arraycopy(buf, 0, b, 0, Math.min(buf.length, FRAME_LEN));
        fm.flag1 = b[0];
        fm.flag2 = b[1];
        fm.flag3 = b[2];
        fm.flag4 = b[3];
        fm.head = b[4];
        fm.rsv = b[5];
        System.arraycopy(b, 6, fm.body, 0, fm.body.length);
        fm.checksum = b[22];
        fm.RsvSum = b[23];
        return fm;
    }

    public byte[] toByteArray() {
        byte[] b = new byte[FRAME_LEN];
        b[0] = flag1;
        b[1] = flag2;
        b[2] = flag3;
        b[3] = flag4;
        b[4] = head;
        b[5] = rsv;
        System.arraycopy(body, 0, b, 6, body.length);
        b[22] = checksum;
        b[23] = RsvSum;
        return b;
    }
}

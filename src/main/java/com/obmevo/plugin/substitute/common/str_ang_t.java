package com.obmevo.plugin.substitute.common;

/**
 * The body of an angle frame (InteractionWithFirmware.makeAdjAngCmd): the horizontal and the
 * vertical angle as four ASCII characters each, a sign and three digits ("+050", "-030"; "+000"
 * keeps that axis still), followed by the command type byte the caller passes (0x3D for a turn).
 */
public class str_ang_t {

    public String hAngle;
    public String vAngle;
    public byte type;

    public str_ang_t(String hAngle, String vAngle, byte type) {
        this.hAngle = hAngle;
        this.vAngle = vAngle;
        this.type = type;
    }

    public byte[] toByteArray() {
        byte[] b = new byte[9];
        putAngle(b, 0, hAngle);
        putAngle(b, 4, vAngle);
        b[8] = type;
        return b;
    }

    /**
     * Writes sign and three digits; "50", "+50" and "+050" all give "+050".
     */
    private static void putAngle(byte[] b, int off, String angle) {
        String s = angle == null ? "" : angle.trim();
        char sign = '+';
        if (s.startsWith("+") || s.startsWith("-")) {
            sign = s.charAt(0);
            s = s.substring(1);
        }
        int value = s.isEmpty() ? 0 : Math.min(Math.abs(Integer.parseInt(s)), 999);
        String text = sign + String.format("%03d", value);
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) text.charAt(i);
        }
    }
}

package com.obmevo.wdmj.common;

/**
 * Turns the option chosen for a life-style question (position 1 to 5) into the server's code for
 * that option; codes of 0 mean the question has no such option. Gives 0 for no valid choice.
 */
public class AssessmentMethod {

    public static int changLifeWayCode(int position, int code1, int code2, int code3, int code4, int code5) {
        int[] codes = {code1, code2, code3, code4, code5};
        if (position < 1 || position > codes.length) {
            return 0;
        }
        return codes[position - 1];
    }
}

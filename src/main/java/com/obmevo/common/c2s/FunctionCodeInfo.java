package com.obmevo.common.c2s;

/**
 * A function code to request or submit.
 */
public class FunctionCodeInfo {
    private String functionCode;
    private int codeType;
    private String option;

    public String getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public void setOption(String option) {
        this.option = option;
    }
}

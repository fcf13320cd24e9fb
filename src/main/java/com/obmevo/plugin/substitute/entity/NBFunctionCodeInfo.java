/*
 * Holds one function code, a type number picking what the code changes, and an optional value
 * string for that change.
 */
package com.obmevo.plugin.substitute.entity;

public class NBFunctionCodeInfo {

    private String functionCode;//功能码
    /**
     * The ranges listed here are not checked by this class; setCodeType and setOption store any
     * value.
     */
    private int codeType;//功能码类型,0-修改定位服务器IP地址，1-修改定位服务器端口，2-SIM卡PIN码（不允许更改），3-工作模式[2，888]，    4-服务器地址，5-物联卡号， 6-定位上报时间间隔[60，899]  7-定位上报时间间隔[900,65535] 8-定位上报距离间隔[500,65535] 9-报警持续时间[60，900]
    /**
     * A String, so values such as addresses and numbers both fit, and it stays null when no value
     * is given.
     */
    private String option;//功能码对应的值，例如设备id，基本定位上报距离间隔，如果没有不填

    public String getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}

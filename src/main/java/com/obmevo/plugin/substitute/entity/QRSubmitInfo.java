/*
 * Carries scanned QR code text and an int info type; the setter's parameter differs in case from
 * the field, so the assignment needs no this.
 */
package com.obmevo.plugin.substitute.entity;

public class QRSubmitInfo {
    String QRCodeContent;
    int infoType;
    public String getQRCodeContent() {
        return QRCodeContent;
    }
    public void setQRCodeContent(String qRCodeContent) {
        QRCodeContent = qRCodeContent;
    }
    public int getInfoType() {
        return infoType;
    }
    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }
}

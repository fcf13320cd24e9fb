/*
 * Holds one emergency contact's name and number and writes it out as "name,number;".
 */
package com.obmevo.plugin.substitute.entity;

import java.io.Serializable;

public class EmergencyContactsInfo implements Serializable{
	private String ECName;
	private String ECNumber;
	public String getECName() {
		return ECName;
	}
	public void setECName(String eCName) {
		ECName = eCName;
	}
	public String getECNumber() {
		return ECNumber;
	}
	public void setECNumber(String eCNumber) {
		ECNumber = eCNumber;
	}
	
	public EmergencyContactsInfo(){
		
	}
	
	public EmergencyContactsInfo(String eCName,String eCNumber){
		ECName=eCName;
		ECNumber=eCNumber;
	}
	/**
	 * For name X and number 10 this returns "X,10;", so strings from several contacts joined
	 * together read as semicolon-ended, comma-split pairs; a null field is written as "null".
	 */
	@Override
	public String toString() {
		return ECName + "," + ECNumber+ ";" ;
	}
	
	
	
	
	
	
	
	
	
	
}

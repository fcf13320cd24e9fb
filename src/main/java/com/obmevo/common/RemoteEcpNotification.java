/*
 * Holds a device's remote settings: emergency contacts, one-key buttons, do-not-disturb mode,
 * device name, an option code and an infrared flag, on top of fields inherited from
 * RemoteSettingNotification. Both lists start empty rather than null, one at declaration and one
 * in the constructor, so a fresh instance can be iterated at once. Setters replace the lists with
 * whatever reference is passed, including null. Getters return the stored list itself, so adding
 * to it changes this object.
 */
package com.obmevo.common;

import com.obmevo.common.c2c.RemoteSettingNotification;
import com.obmevo.plugin.substitute.entity.EmergencyContactsInfo;
import com.obmevo.plugin.substitute.entity.NoDisturbModeInfo;
import com.obmevo.plugin.substitute.entity.OneKeyButtonBean;

import java.util.ArrayList;
import java.util.List;

public class RemoteEcpNotification extends RemoteSettingNotification {
	/**
	 * Created empty in the constructor rather than at declaration.
	 */
	private List<EmergencyContactsInfo> listEcp;        //应急联系人列表
	private String username;                            //设备名称
	private int option;
	/**
	 * Defaults to false, meaning no infrared sensing, until set.
	 */
	private boolean hasInfrared;//有没有红外感应  true有,false没有
	
	/**
	 * Null until set, unlike the two lists.
	 */
	private NoDisturbModeInfo noDisturbModeInfo;        //他人来电 免扰模式
	
	//一键按钮列表
	private List<OneKeyButtonBean> listOnekeyBtn = new ArrayList<OneKeyButtonBean>();         
	
	public List<OneKeyButtonBean> getListOnekeyBtn() {
		return listOnekeyBtn;
	}
	public void setListOnekeyBtn(List<OneKeyButtonBean> listOnekeyBtn) {
		this.listOnekeyBtn = listOnekeyBtn;
	}
	public NoDisturbModeInfo getNoDisturbModeInfo() {
        return noDisturbModeInfo;
    }
    public void setNoDisturbModeInfo(NoDisturbModeInfo noDisturbModeInfo) {
        this.noDisturbModeInfo = noDisturbModeInfo;
    }
    public boolean isHasInfrared() {
		return hasInfrared;
	}
	public void setHasInfrared(boolean hasInfrared) {
		this.hasInfrared = hasInfrared;
	}
	public int getOption() {
		return option;
	}
	public void setOption(int option) {
		this.option = option;
	}

	/**
	 * Runs the parent constructor first, then creates the empty contact list.
	 */
	public RemoteEcpNotification() {
		super();
		listEcp = new ArrayList<EmergencyContactsInfo>();
	}
	public List<EmergencyContactsInfo> getListEcp() {
		return listEcp;
	}
	/**
	 * Stores the given list by reference, so a caller keeping that list sees later changes and the
	 * reverse.
	 */
	public void setListEcp(List<EmergencyContactsInfo> listEcp) {
		this.listEcp = listEcp;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	
}

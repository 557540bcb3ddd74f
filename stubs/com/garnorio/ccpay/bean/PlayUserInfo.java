/*
 * Only stores the values it is given, with no getters and no checks. Any field never set shows as
 * 0 or null in toString, which prints all eleven fields in declaration order.
 */
package com.garnorio.ccpay.bean;

/**
 * Stand-in for the ccplay SDK's game role data. toString lists what was set, for the host to read.
 */
public class PlayUserInfo {
    private int dataType;
    private int serverID;
    private String serverName;
    private int moneyNum;
    private long roleCreateTime;
    private int roleGender;
    private String roleID;
    private int roleLevel;
    private long roleLevelUpTime;
    private String roleName;
    private String vip;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleGender(int roleGender) {
        this.roleGender = roleGender;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    @Override
    public String toString() {
        return "dataType=" + dataType + " serverID=" + serverID + " serverName=" + serverName
                + " moneyNum=" + moneyNum + " roleCreateTime=" + roleCreateTime + " roleGender=" + roleGender
                + " roleID=" + roleID + " roleLevel=" + roleLevel + " roleLevelUpTime=" + roleLevelUpTime
                + " roleName=" + roleName + " vip=" + vip;
    }
}

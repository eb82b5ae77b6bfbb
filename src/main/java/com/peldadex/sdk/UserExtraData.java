/*
 * Mutable role snapshot that the game fills through setters before submitting it to the channel.
 * dataType, the one field with a getter here, tells which moment the data describes.
 */
package com.peldadex.sdk;

/**
 * 游戏提交给渠道的角色数据
 */
public class UserExtraData {

    /** 数据类型，3为进入游戏 */
    private int dataType;
    /** 虚拟币余额 */
    private int moneyNum;
    /** 角色创建时间（秒） */
    private long roleCreateTime;
    /** 角色id */
    private String roleID;
    /** 角色名称 */
    private String roleName;
    /** 角色等级 */
    private String roleLevel;
    /** 角色升级时间（秒） */
    private long roleLevelUpTime;
    /** 服务器id */
    private int serverID;
    /** 服务器名称 */
    private String serverName;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    /**
     * Creation and level-up times are in seconds, so a millisecond clock value must be divided by
     * 1000 first.
     */
    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Level is text here, while PayParams stores roleLevel as an int.
     */
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    /**
     * Server id is an int here, while PayParams stores serverId as a String.
     */
    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}

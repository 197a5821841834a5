/*
 * Holds the logged-in user's id; 0 means nobody is logged in.
 */
package com.example.enjoylife.bean;

/**
 * 登录用户ID，以 Gson JSON（Base64）存于 InitApplication.userFile；0 为未登录
 */
public class UserId {
    private long user_id;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}

package com.norvinex.model;

/**
 * The signed-in member and the club whose classes the app shows.
 */
public class UserLogin {
    /**
     * Both ids start null; unboxing either before it is set throws.
     */
    private Integer homeStoreId;
    private Integer userId;

    public Integer getHomeStoreId() {
        return homeStoreId;
    }

    public void setHomeStoreId(Integer homeStoreId) {
        this.homeStoreId = homeStoreId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}

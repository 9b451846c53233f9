package com.elravia;

/**
 * EventBus 消息: type 区分消息种类, data 为附带数据 (JSONObject, JSONArray 或 Bundle),
 * pageName 为接收页面 (为空时发给所有页面).
 */
public class MessageEvent {

    private String type = "";
    private Object data;
    private String pageName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}

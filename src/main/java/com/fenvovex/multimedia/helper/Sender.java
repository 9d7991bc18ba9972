package com.fenvovex.multimedia.helper;

import java.io.Serializable;
import java.util.Map;

/**
 * A command and its values, sent in the "stream.action.SEND" extra of a broadcast.
 */
public class Sender implements Serializable {

    private String command;
    private Map<String, Object> list_info;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public Map<String, Object> getListInfo() {
        return list_info;
    }

    public void setListInfo(Map<String, Object> listInfo) {
        this.list_info = listInfo;
    }
}

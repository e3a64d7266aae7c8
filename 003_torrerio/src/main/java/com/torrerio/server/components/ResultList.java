package com.torrerio.server.components;

import java.util.ArrayList;

/**
 * 批量执行地图命令的结果，按命令执行的顺序保存。
 */
public class ResultList {

    /**
     * commands and results always have the same length; index i of one matches index i of the
     * other.
     */
    private ArrayList<String> commands = new ArrayList<String>();

    private ArrayList<Object> results = new ArrayList<Object>();

    public void put(String command, Object result) {
        commands.add(command);
        results.add(result);
    }

    public int getCount() {
        return results.size();
    }

    public String getCommand(int index) {
        return commands.get(index);
    }

    public Object getCommandResult(int index) {
        return results.get(index);
    }

    public void clear() {
        commands.clear();
        results.clear();
    }
}

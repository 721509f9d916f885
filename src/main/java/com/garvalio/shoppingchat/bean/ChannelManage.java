/*
 * Converts channel table rows into ChannelItem lists and back. The user's chosen channels
 * (selected "1") are kept separate from the rest (selected "0"). Each list is saved with orderId
 * equal to its index, so reading it back in orderId order restores the arrangement. Saving only
 * inserts rows, so replacing a saved arrangement needs deleteAllChannel first, or the rows are
 * duplicated.
 */
package com.garvalio.shoppingchat.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 频道管理：用户频道与其他频道的读取和保存
 */
public class ChannelManage {

    private static ChannelManage channelManage;

    private SQLHelper helper;
    private ChannelDao channelDao;

    private ChannelManage(SQLHelper helper) {
        this.helper = helper;
        channelDao = new ChannelDao(helper);
    }

    /**
     * 获取频道管理实例，数据库换了时重新创建
     */
    public static ChannelManage getManage(SQLHelper helper) {
        // The helpers are compared by identity: a different helper object replaces the cached
        // manager and its ChannelDao.
        if (channelManage == null || channelManage.helper != helper) {
            channelManage = new ChannelManage(helper);
        }
        return channelManage;
    }

    /**
     * 用户的频道，按保存的顺序
     */
    public List<ChannelItem> getUserChannel() {
        return getChannel("1");
    }

    /**
     * 其他频道，按保存的顺序
     */
    public List<ChannelItem> getOtherChannel() {
        return getChannel("0");
    }

    private List<ChannelItem> getChannel(String selected) {
        List<ChannelItem> list = new ArrayList<ChannelItem>();
        for (Map<String, String> map : channelDao.listCache(SQLHelper.SELECTED + " = ?",
                new String[] { selected })) {
            ChannelItem item = new ChannelItem();
            item.setName(map.get(SQLHelper.NAME));
            item.setChannelId(map.get(SQLHelper.CHANNELID));
            item.setCateId(map.get(SQLHelper.CATEID));
            item.setImgUrl(map.get(SQLHelper.IMGURL));
            item.setSorts(map.get(SQLHelper.SORTS));
            item.setStatus(map.get(SQLHelper.STATUS));
            // orderId must hold a number; a null or non-numeric value throws
            // NumberFormatException. Rows written by saveChannel always have one.
            item.setOrderId(Integer.parseInt(map.get(SQLHelper.ORDERID)));
            item.setSelected(Integer.valueOf(selected));
            list.add(item);
        }
        return list;
    }

    /**
     * 初始化频道：已经保存过的排列保持不变；第一次运行时按服务器给的顺序保存，status为"1"的作为用户频道，其余作为其他频道
     */
    public void initDefaultChannel(List<ChannelItem> channelList) {
        // Any existing row, in either list, means an arrangement was saved before, so nothing is
        // written.
        if (channelList == null || !channelDao.listCache(null, null).isEmpty()) {
            return;
        }
        List<ChannelItem> userList = new ArrayList<ChannelItem>();
        List<ChannelItem> otherList = new ArrayList<ChannelItem>();
        for (ChannelItem item : channelList) {
            // For items A, B, C with statuses "1", "0", "1", the user channels become A (orderId
            // 0) and C (orderId 1), and B becomes orderId 0 in the other list.
            if ("1".equals(item.getStatus())) {
                userList.add(item);
            } else {
                otherList.add(item);
            }
        }
        saveUserChannel(userList);
        saveOtherChannel(otherList);
    }

    /**
     * 删除全部频道
     */
    public void deleteAllChannel() {
        channelDao.clearFeedTable();
    }

    /**
     * 保存用户频道，位置即顺序
     */
    public void saveUserChannel(List<ChannelItem> userList) {
        saveChannel(userList, 1);
    }

    /**
     * 保存其他频道，位置即顺序
     */
    public void saveOtherChannel(List<ChannelItem> otherList) {
        saveChannel(otherList, 0);
    }

    private void saveChannel(List<ChannelItem> list, int selected) {
        for (int i = 0; i < list.size(); i++) {
            ChannelItem item = list.get(i);
            // The caller's items are changed in place: their orderId and selected fields are
            // overwritten before the insert.
            item.setOrderId(i);
            item.setSelected(selected);
            channelDao.addCache(item);
        }
    }
}

/*
 * Describes a contact group by display name, English key and an expand flag held as a string.
 * getFriendGroup builds the four fixed groups, each starting with flag "0".
 */
package com.garvalio.shoppingchat.bean;

import java.util.ArrayList;
import java.util.List;

public class FriendGroup {
    private String name;// 名称
    private String enName;//英文名称
    /**
     * The expand state is kept as a string; the factory starts every group at "0".
     */
    private String isExpand;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getIsExpand() {
        return isExpand;
    }

    public void setIsExpand(String isExpand) {
        this.isExpand = isExpand;
    }

    public FriendGroup(String name, String enName, String isExpand) {
        this.name = name;
        this.enName = enName;
        this.isExpand = isExpand;
    }


    /**
     * Builds a new list on each call in the order friends, fans, follow, group, so a caller's
     * changes do not reach other callers.
     */
    public static List<FriendGroup> getFriendGroup() {
        List<FriendGroup> friendGroup = new ArrayList<FriendGroup>();
        FriendGroup friends = new FriendGroup("好友", "friends", "0");
        FriendGroup fans = new FriendGroup("粉丝", "fans", "0");
        FriendGroup follow = new FriendGroup("关注", "follow", "0");
        FriendGroup group = new FriendGroup("群组", "group", "0");

        friendGroup.add(friends);
        friendGroup.add(fans);
        friendGroup.add(follow);
        friendGroup.add(group);

        return friendGroup;
    }
}

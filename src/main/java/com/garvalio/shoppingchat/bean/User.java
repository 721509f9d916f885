/*
 * Parses three kinds of server lists into User objects: people, groups, and group members with a
 * purchase state. All three public methods share parse, which picks JSON keys by two flags and
 * appends to the caller's list, creating one when it is null. For groups, id, name and eid come
 * from group keys, and mobile stays null.
 */
package com.garvalio.shoppingchat.bean;

import com.garvalio.shoppingchat.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户实体（好友、粉丝、关注、群成员），也用来表示好友列表中的群组
 */
public class User {
    /**
     * 用户ID / 群组ID
     */
    private String id;
    /**
     * 昵称 / 群名称
     */
    private String name;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * 头像 / 群头像
     */
    private String avatar;
    /**
     * 群组的环信ID
     */
    private String eid;
    /**
     * 采购状态 "1"已采购，"0"未采购
     */
    private String shoppingState;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEid() {
        return eid;
    }

    public String getShoppingState() {
        return shoppingState;
    }

    /**
     * 解析用户列表（好友、粉丝、关注），加入list并返回
     */
    public static List<User> parseUserList(JSONObject json, String key, List<User> list) {
        return parse(json, key, list, false, false);
    }

    /**
     * 解析群组列表，加入list并返回
     */
    public static List<User> parseGroupList(JSONObject json, String key, List<User> list) {
        return parse(json, key, list, true, false);
    }

    /**
     * 解析群成员列表（带采购状态），加入list并返回
     */
    public static List<User> parseGroupUserList(JSONObject json, String key, List<User> list) {
        return parse(json, key, list, false, true);
    }

    /**
     * withState is read only in the non-group branch, so it has no effect when isGroup is true.
     */
    private static List<User> parse(JSONObject json, String key, List<User> list, boolean isGroup, boolean withState) {
        if (list == null) {
            list = new ArrayList<User>();
        }
        try {
            JSONArray array = CommonTool.getJsonArry(json, key);
            if (null != array) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    User user = new User();
                    // The avatar comes from "logo" for both people and groups.
                    user.avatar = CommonTool.getJsonString(obj, "logo");
                    if (isGroup) {
                        // Groups read id from "groupId" and eid from "goupId"; these are two
                        // separate keys.
                        user.id = CommonTool.getJsonString(obj, "groupId");
                        user.name = CommonTool.getJsonString(obj, "goupName");
                        user.eid = CommonTool.getJsonString(obj, "goupId");
                    } else {
                        user.id = CommonTool.getJsonString(obj, "userId");
                        user.name = CommonTool.getJsonString(obj, "realName");
                        user.mobile = CommonTool.getJsonString(obj, "mobile");
                        // Only parseGroupUserList sets this, so shoppingState stays null for plain
                        // user lists and for groups.
                        if (withState) {
                            user.shoppingState = CommonTool.getJsonString(obj, "isbuy");
                        }
                    }
                    list.add(user);
                }
            }
        } catch (JSONException e) {
            // A malformed entry ends parsing; users added before it stay in the list.
            e.printStackTrace();
        }
        return list;
    }
}

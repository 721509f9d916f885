/*
 * Holds one channel entry and builds lists of them from JSON. parseChannelItemList reads the array
 * under a caller-given key and copies each object's cateName, cateImg, cateId, id, status and
 * sorts onto a new item. orderId and selected are set only through the four-argument constructor
 * or their setters. Items are Serializable with a fixed serialVersionUID.
 */
package com.garvalio.shoppingchat.bean;

import com.garvalio.shoppingchat.tool.CommonTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道实体
 */
public class ChannelItem implements Serializable {

    /**
     * A fixed value keeps serialized items readable while the fields stay compatible, instead of
     * relying on a compiler-derived id.
     */
    private static final long serialVersionUID = -6465237897027410019L;
    /**
     * 栏目名称
     */
    public String name;
    /**
     * 栏目id
     */
    public String channelId;
    /**
     * 图片地址
     */
    public String imgUrl;
    /**
     * 排序
     */
    public String sorts;
    /**
     * 状态
     */
    public String status;
    /**
     * 所属的类id
     */
    public String cateId;
    /**
     * 排序id
     */
    public Integer orderId;
    /**
     * 是否选中
     */
    public Integer selected;

    public ChannelItem() {
    }

    /**
     * Sets only id, name, order and selection; image, sorts, status and category stay null.
     */
    public ChannelItem(String cid, String name, int orderId, int selected) {
        this.channelId = cid;
        this.name = name;
        this.orderId = orderId;
        this.selected = selected;
    }

    public String getName() {
        return this.name;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSorts() {
        return sorts;
    }

    public void setSorts(String sorts) {
        this.sorts = sorts;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * An Integer argument, which may be null, selects this overload, while an int argument selects
     * the one taking a primitive.
     */
    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    /**
     * orderId must be set first, because it is unboxed to int; items from the no-argument
     * constructor or parseChannelItemList leave it null.
     */
    public int getOrderId() {
        return this.orderId;
    }

    public Integer getSelected() {
        return this.selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "ChannelItem [name=" + name + ", orderId=" + orderId
                + ", selected=" + selected + ", channelId=" + channelId
                + ", imgUrl=" + imgUrl + ", sorts=" + sorts
                + ", cateId=" + cateId + ", status=" + status
                + "]";
    }


    /**
     * 获取栏目列表
     */
    public static List<ChannelItem> parseChannelItemList(JSONObject json, String key) {
        // Created up front, so a missing key or an empty array yields an empty list rather than
        // null.
        List<ChannelItem> channelList = new ArrayList<ChannelItem>();
        try {
            JSONArray channelArray = CommonTool.getJsonArry(json, key);
            if (null != channelArray && channelArray.length() > 0) {
                for (int j = 0; j < channelArray.length(); j++) {
                    JSONObject channelObj = channelArray.getJSONObject(j);
                    ChannelItem channel = new ChannelItem();
                    channel.setName(CommonTool.getJsonString(channelObj, "cateName"));
                    channel.setImgUrl(CommonTool.getJsonString(channelObj, "cateImg"));
                    channel.setCateId(CommonTool.getJsonString(channelObj, "cateId"));
                    channel.setChannelId(CommonTool.getJsonString(channelObj, "id"));
                    channel.setStatus(CommonTool.getJsonString(channelObj, "status"));
                    channel.setSorts(CommonTool.getJsonString(channelObj, "sorts"));
                    channelList.add(channel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelList;
    }
}

/*
 * Represents a goods item and parses arrays of them from server JSON. Results are appended to a
 * list the caller passes in, so pages can accumulate into one list. parseGoodsList is an instance
 * method, so callers need a Goods object to call it, even though it uses none of that object's
 * fields.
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
 * 商品实体
 */
public class Goods implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 商品id
     */
    private String goodId;
    /**
     * 商品名称
     */
    private String name;
    /**
     * 商品图片地址
     */
    private String imageUrl;

    public String getGoodId() {
        return goodId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 解析商品列表：把json中key对应数组里的商品加到list后面(list为null时新建)，并返回该list
     */
    public List<Goods> parseGoodsList(JSONObject json, String key, List<Goods> list) {
        // Passing the previous result back in appends the next page to it; null starts a new list.
        if (list == null) {
            list = new ArrayList<Goods>();
        }
        try {
            JSONArray goodsArray = CommonTool.getJsonArry(json, key);
            if (goodsArray != null) {
                for (int i = 0; i < goodsArray.length(); i++) {
                    JSONObject goodsObj = goodsArray.getJSONObject(i);
                    Goods goods = new Goods();
                    goods.goodId = CommonTool.getJsonString(goodsObj, "goodId");
                    goods.name = CommonTool.getJsonString(goodsObj, "name");
                    goods.imageUrl = CommonTool.getJsonString(goodsObj, "imageUrl");
                    list.add(goods);
                }
            }
        } catch (JSONException e) {
            // A malformed entry stops parsing; goods added before it remain in the list.
            e.printStackTrace();
        }
        return list;
    }
}

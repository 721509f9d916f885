/*
 * Holds one home banner and parses the banner array found under a key of a server JSON object. The
 * result is a new list that is never null; a null array gives an empty list.
 */
package com.garvalio.shoppingchat.bean;

import com.garvalio.shoppingchat.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页广告图
 */
public class Banner {
    /**
     * 图片地址
     */
    private String image;
    /**
     * 点击后打开的链接
     */
    private String url;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 解析广告列表，没有数据时返回空列表
     */
    public static List<Banner> parseBannerList(JSONObject json, String key) {
        List<Banner> bannerList = new ArrayList<Banner>();
        try {
            JSONArray bannerArray = CommonTool.getJsonArry(json, key);
            if (bannerArray != null) {
                // Each entry's "image" and "url" keys fill a banner, in array order.
                for (int i = 0; i < bannerArray.length(); i++) {
                    JSONObject bannerObj = bannerArray.getJSONObject(i);
                    Banner banner = new Banner();
                    banner.image = CommonTool.getJsonString(bannerObj, "image");
                    banner.url = CommonTool.getJsonString(bannerObj, "url");
                    bannerList.add(banner);
                }
            }
        } catch (JSONException e) {
            // A malformed entry stops parsing; banners read before it stay in the returned list.
            e.printStackTrace();
        }
        return bannerList;
    }
}

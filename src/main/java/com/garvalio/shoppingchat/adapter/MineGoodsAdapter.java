/*
 * Feeds a list view with the goods passed in from MyFavoriteActivity and reuses row views through
 * a holder stored in each view's tag. The public edited flag switches rows between two modes. In
 * select mode each row shows a check box, and ticking or unticking it adds or removes that goods
 * in the public list, adjusts the activity's goodsCount and rewrites its tv_select label.
 * Otherwise the box is hidden, and taps on the image or the add area open the detail screen or
 * hand the goods id to activity.addGroup.
 */
package com.garvalio.shoppingchat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvalio.shoppingchat.R;
import com.garvalio.shoppingchat.activity.GoodsDetailActivity;
import com.garvalio.shoppingchat.activity.LoginActivity;
import com.garvalio.shoppingchat.activity.MyFavoriteActivity;
import com.garvalio.shoppingchat.application.MyApplication;
import com.garvalio.shoppingchat.bean.Goods;
import com.garvalio.shoppingchat.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

public class MineGoodsAdapter extends BaseAdapter {

    /**
     * True while rows are in select mode. getView reads it only when a row is bound, so rows show
     * a change only after they are bound again; the click listeners read it at tap time.
     */
    public boolean edited;

    /**
     * Goods ticked in select mode, starting empty. The check box listener adds and removes
     * entries, and contains decides each box's state, so Goods equality decides membership.
     */
    public List<Goods> list;

    private Context context;
    private LayoutInflater inflater;
    private MyFavoriteActivity activity;
    /**
     * Row data, kept by reference from the constructor argument rather than copied.
     */
    private List<Goods> goodsList;

    public MineGoodsAdapter(Context context, List<Goods> goods,
                            MyFavoriteActivity activity) {
        list = new ArrayList<Goods>();
        edited = false;
        this.context = context;
        this.goodsList = goods;
        inflater = LayoutInflater.from(context);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the goods, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            // With a null parent, the layout params on the root of goods_item are not applied.
            convertView = inflater.inflate(R.layout.goods_item, null);
            holder = new ViewHolder();

            holder.iv_goods_img = (ImageView) convertView.findViewById(R.id.iv_goods_img);
            holder.ll_goods_add = (LinearLayout) convertView.findViewById(R.id.ll_goods_add);
            holder.cb_goods_selected = (CheckBox) convertView.findViewById(R.id.cb_goods_selected);
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        final Goods goods = goodsList.get(position);

        holder.iv_goods_img.setTag(goods.getImageUrl());

        ImageLoader.getInstance().displayImage(CommonTool.getMiddlePic(goods.getImageUrl()),
                holder.iv_goods_img, CommonTool.getOptions(R.drawable.goods_img));

        holder.tv_goods_name.setText(goods.getName());

        if (edited) {
            final CheckBox checkBox = holder.cb_goods_selected;
            // Taking the state from membership makes a recycled row show its new goods' state
            // instead of the one it showed before.
            boolean chosen = list.contains(goods);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setBackgroundResource(chosen ? R.drawable.selected : R.drawable.selected_normal);
            // The old listener is taken off first, so a recycled view does not report this
            // change for the goods it showed before. The box shows whether the goods is chosen.
            holder.cb_goods_selected.setOnCheckedChangeListener(null);
            holder.cb_goods_selected.setChecked(chosen);
            holder.cb_goods_selected
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Ticking appends the goods at this position and raises the counter.
                            // Unticking lowers it only while it is above zero, so the counter
                            // never goes negative.
                            if (isChecked) {
                                checkBox.setBackgroundResource(R.drawable.selected);
                                list.add(goodsList.get(position));
                                activity.goodsCount++;
                            } else {
                                if (activity.goodsCount > 0) {
                                    activity.goodsCount--;
                                }
                                checkBox.setBackgroundResource(R.drawable.selected_normal);
                                list.remove(goodsList.get(position));
                            }

                            // The label carries the running count, e.g. after three ticks it reads
                            // 已选(3).
                            activity.tv_select.setText("已选" + "("
                                    + activity.goodsCount + ")");
                        }
                    });
        } else {
            // GONE rather than INVISIBLE, so the box takes no space outside select mode.
            holder.cb_goods_selected.setVisibility(View.GONE);
        }

        holder.ll_goods_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing in select mode, leaving the check box as the only action there.
                if (edited == false) {
                    String goodsIds = goods.getGoodId();
                    String userId = MyApplication.getInstance().getCurrentUserId();
                    // An empty current user id sends the tap to the login screen instead of adding
                    // the goods.
                    if ("".equals(userId)) {
                        Intent intent = new Intent(context,
                                LoginActivity.class);
                        context.startActivity(intent);
                    } else {
                        // Hands over the goods id together with two empty strings.
                        activity.addGroup(goodsIds, "", "");
                    }
                }
            }
        });

        holder.iv_goods_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edited == false) {
                    String goodsIds = goods.getGoodId();
                    Intent intent = new Intent(context,
                            GoodsDetailActivity.class);
                    intent.putExtra("goodsId", goods.getGoodId());
                    intent.putExtra("myFavorite", "OK");
                    intent.putExtra("goodsId", goodsIds);
                    // Started on the activity with request code 102, so the result returns to
                    // MyFavoriteActivity and not to the plain context.
                    activity.startActivityForResult(intent, 102);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        ImageView iv_goods_img;
        TextView tv_goods_name;
        LinearLayout ll_goods_add;
        CheckBox cb_goods_selected;
    }

}

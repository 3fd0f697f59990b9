package com.lanlaren.gxmz.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlaren.gxmz.R;

import java.util.List;

/**
 * The WeChat row of the share pop-up: timeline, friends, save to album, wutugao.
 */
public class AnimationAdapter extends BaseQuickAdapter<String> {

    public AnimationAdapter(List<String> data) {
        super(R.layout.item_share_target, data);
    }

    @Override
    protected void convert(View view, String item) {
        // The root of item_share_target must be a TextView; only the colour sets this row apart.
        view.setBackgroundResource(R.color.wechat);
        ((TextView) view).setText(item);
    }
}

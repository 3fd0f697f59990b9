/*
 * Builds a full-width bottom share pop-up with two rows of items. One row comes from
 * wechat_targets through AnimationAdapter, the other from other_targets through an inline adapter
 * that differs only in background color. The listener is attached to the adapters inside apply, so
 * setOnOkClickListener must come before apply for the items to respond.
 */
package com.lanlaren.gxmz.easypop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlaren.gxmz.R;
import com.lanlaren.gxmz.adapter.AnimationAdapter;

import java.util.Arrays;

/**
 * Bottom pop-up of share targets: the WeChat row (AnimationAdapter) and the other apps row.
 */
public class CustomerPopUpView extends PopupWindow {

    private final Context context;
    private BaseQuickAdapter.OnItemClickListener onOkClickListener;

    private CustomerPopUpView(Context context) {
        super(context);
        this.context = context;
    }

    public static CustomerPopUpView create(Context context) {
        return new CustomerPopUpView(context);
    }

    public void setOnOkClickListener(BaseQuickAdapter.OnItemClickListener listener) {
        onOkClickListener = listener;
    }

    public void apply() {
        // Inflating with a null parent drops the root's layout params, so the width and height set
        // below decide the size.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
        fillRow((LinearLayout) contentView.findViewById(R.id.wechat_row),
                new AnimationAdapter(Arrays.asList(context.getResources().getStringArray(R.array.wechat_targets))));
        fillRow((LinearLayout) contentView.findViewById(R.id.other_row),
                new BaseQuickAdapter<String>(R.layout.item_share_target,
                        Arrays.asList(context.getResources().getStringArray(R.array.other_targets))) {
                    @Override
                    protected void convert(View view, String item) {
                        view.setBackgroundResource(R.color.other_apps);
                        ((TextView) view).setText(item);
                    }
                });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background drawable set, focusable and outside-touchable let a touch outside the
        // pop-up or the back key dismiss it.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.popup)));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private void fillRow(LinearLayout row, BaseQuickAdapter<String> adapter) {
        adapter.setOnItemClickListener(onOkClickListener);
        // Each item view is built once with no convertView and added straight to the row, so
        // nothing is recycled. A row holds one view per string array entry.
        for (int i = 0; i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, null, row));
        }
    }
}

// Stand-in for the multi-image WeChat helper's options (not served): the text to share and the
// listener called just before WeChat opens.
package com.sch.share;

public class Options {

    public interface OnPrepareOpenWXListener {
        void onPrepareOpenWX();
    }

    private String text;
    private OnPrepareOpenWXListener onPrepareOpenWXListener;

    public void setText(String text) {
        this.text = text;
    }

    public void setOnPrepareOpenWXListener(OnPrepareOpenWXListener listener) {
        onPrepareOpenWXListener = listener;
    }

    String getText() {
        return text;
    }

    OnPrepareOpenWXListener getOnPrepareOpenWXListener() {
        return onPrepareOpenWXListener;
    }
}

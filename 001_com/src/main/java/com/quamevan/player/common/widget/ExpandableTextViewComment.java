package com.quamevan.player.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Text of a synopsis or comment shown collapsed to a few lines, ending in an ellipsis. A tap
 * expands it to its full length and the next tap collapses it again. New text starts collapsed.
 */
public class ExpandableTextViewComment extends AppCompatTextView {

    private static final int COLLAPSED_LINES = 3;

    // No initializer: setText runs inside the super constructor and sets it first.
    private boolean expanded;

    public ExpandableTextViewComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        applyExpanded(false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyExpanded(!expanded);
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // A recycled comment row must not keep the previous text's expanded state.
        applyExpanded(false);
    }

    private void applyExpanded(boolean expand) {
        expanded = expand;
        setMaxLines(expand ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }
}

/*
 * Builds a popup of tappable entries. The constructor wraps a LinearLayout track in a vertical or
 * horizontal scroller inside a focusable PopupWindow. addActionItem appends one entry view per
 * ActionItem, and show drops the window below an anchor. Each entry's click closes the window
 * before the listener runs. The listener is read at click time, so it can be set before or after
 * items are added.
 */
package com.pridalin.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A popup of action items (icon above title) shown next to an anchor view. A click dismisses it
 * and reports the item's position in the order the items were added, and its action id.
 */
public class QuickAction {
    /**
     * Any orientation other than HORIZONTAL, not only VERTICAL, builds a vertical track inside a
     * ScrollView.
     */
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context mContext;
    private final PopupWindow mWindow;
    private final LinearLayout mTrack;
    private OnActionItemClickListener mListener;

    public QuickAction(Context context) {
        this(context, VERTICAL);
    }

    public QuickAction(Context context, int orientation) {
        mContext = context;
        mTrack = new LinearLayout(context);
        ViewGroup scroller;
        if (orientation == HORIZONTAL) {
            mTrack.setOrientation(LinearLayout.HORIZONTAL);
            scroller = new HorizontalScrollView(context);
        } else {
            mTrack.setOrientation(LinearLayout.VERTICAL);
            scroller = new ScrollView(context);
        }
        scroller.addView(mTrack);

        // Wrap-content size with focus on, so the popup takes key events and back closes it. The
        // background drawable is set because PopupWindow relies on one for outside-touch dismissal
        // on older platform versions.
        mWindow = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mWindow.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem item) {
        // The position is the child count before this entry is added, so the first item reports 0
        // and the third reports 2. Each click listener captures its own value.
        final int pos = mTrack.getChildCount();
        final int actionId = item.getActionId();

        int padding = dp(8);
        LinearLayout entry = new LinearLayout(mContext);
        entry.setOrientation(LinearLayout.VERTICAL);
        entry.setGravity(Gravity.CENTER);
        entry.setPadding(padding, padding, padding, padding);

        // A missing icon or title is simply left out. An item with neither is still a padded,
        // clickable empty box.
        if (item.getIcon() != null) {
            ImageView icon = new ImageView(mContext);
            icon.setImageDrawable(item.getIcon());
            entry.addView(icon, new LinearLayout.LayoutParams(dp(32), dp(32)));
        }
        if (item.getTitle() != null) {
            TextView title = new TextView(mContext);
            title.setText(item.getTitle());
            title.setGravity(Gravity.CENTER);
            entry.addView(title);
        }

        entry.setClickable(true);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the listener runs, so the listener may show
                // another popup straight away.
                mWindow.dismiss();
                if (mListener != null) {
                    mListener.onItemClick(QuickAction.this, pos, actionId);
                }
            }
        });
        mTrack.addView(entry);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows the popup below the anchor. The position argument is the row the caller tapped; the
     * caller keeps it itself, so it does not change where the popup appears.
     */
    public void show(View anchor, int position) {
        mWindow.showAsDropDown(anchor);
    }

    /**
     * Converts dp to pixels for the current screen: at density 3, dp(8) is 24 and dp(32) is 96.
     * Fractions are truncated.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }
}

/*
 * List view tied to a PreferenceScreen that marks preferences by key with an overlay bitmap.
 * markChecked finds the key's position in the screen's root adapter, remembers it and stores true
 * for the key through Prefs. dispatchDraw then draws the mark bitmap near the right edge of each
 * remembered row that is on screen. setPreferenceScreen must be called first, or every lookup
 * returns -1.
 */
package com.daldato.wallpaper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daldato.wallpaper.image.Prefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewStateListView extends ListView {

    private PreferenceScreen prefScreen;

    /**
     * Root-adapter positions marked during this view's lifetime; they are held only in memory and
     * read by getCheckedPosition and dispatchDraw.
     */
    private List checkedPositions = new ArrayList();

    private Bitmap markBitmap = null;

    public NewStateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewStateListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPreferenceScreen(PreferenceScreen prefScreen) {
        this.prefScreen = prefScreen;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * 标记为已选中
     * @param key
     * @return
     */
    public boolean markChecked(String key) {
        int pos = findPosition(key);

        if (pos != -1) {
            checkedPositions.add(Integer.valueOf(pos));
            Prefs.putBoolean(getContext(), key, true);

            this.invalidate();
            return true;
        }

        return false;
    }

    /**
     * get 当前check的位置
     * @param key
     * @return
     */
    public int getCheckedPosition(String key) {
        // Returns the key's position only if markChecked recorded it; an unmarked or unknown key
        // gives -1.
        int pos = findPosition(key);

        if (pos != -1 && checkedPositions.contains(Integer.valueOf(pos))) {
            return pos;
        }

        return -1;
    }

    /**
     * 根据key查找位置
     * @param key
     * @return
     */
    public int findPosition(String key) {
        if (prefScreen != null) {
            // Scans every root-adapter item and skips null ones; key must not be null, since
            // equals is called on it. The returned index is compared against list positions in
            // dispatchDraw.
            for (int i = 0; i < prefScreen.getRootAdapter().getCount(); i++) {
                Preference pref = (Preference) prefScreen.getRootAdapter().getItem(i);

                if (pref == null)
                    continue;

                if (key.equals(pref.getKey())) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawing needs at least two children: the first for the visible part of row 0 and the
        // second for the full row height.
        if (getChildCount() == 0)
            return;

        // check child status
        int wdt = this.getWidth();
        int firstPos = this.getFirstVisiblePosition();

        Rect firstRect = new Rect();
        Rect markRect = new Rect();

        View firstChild = this.getChildAt(0);

        if (firstChild == null)
            return;

        firstChild.getGlobalVisibleRect(firstRect);

        View secondChild = this.getChildAt(1);

        if (secondChild == null)
            return;

        int rowHeight = secondChild.getHeight();

        // mark checked item
        int xys[] = new int[2];
        this.getLocationInWindow(xys);

        Iterator iterator = checkedPositions.iterator();
        while (iterator.hasNext()) {
            int markIndex = (Integer) iterator.next();
            Log.d("test", "index is :" + markIndex);
            // Turns the adapter position into a child index and skips rows scrolled out of view.
            int index = markIndex - firstPos;

            // 跳过不在可见范围内的项
            if (index < 0 || index >= getChildCount()) {
                continue;
            }

            View markView = getChildAt(index);

            // The mark sits at 80% of the width and 10 px below the row's top, which is the row's
            // window y minus the list's window y.
            int markX = (int) (wdt * 0.8f);
            int markY = 0;

            if (markView == null) {
                continue;
            }

            markView.getGlobalVisibleRect(markRect);
            int[] markXys = new int[2];
            markView.getLocationInWindow(markXys);

            markY = markXys[1] - xys[1];

            // Position 0 can only be drawn as the first child, which may be partly scrolled off;
            // it moves up by the hidden part, so a 100 px row with 60 px visible gives markY -40.
            if (markIndex == 0) {
                markY = -(rowHeight - (firstRect.bottom - firstRect.top));
            }

            int c = canvas.save();

            canvas.translate(markX, markY);

            if (markBitmap != null && !markBitmap.isRecycled()) {
                canvas.drawBitmap(markBitmap, 0, 10, new Paint(Paint.FILTER_BITMAP_FLAG));
            }

            canvas.restoreToCount(c);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Decoded on attach and recycled on detach; dispatchDraw skips drawing when the bitmap is
        // missing or recycled.
        markBitmap = BitmapFactory.decodeResource(getResources(), 2130837526);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (markBitmap != null) {
            if (!markBitmap.isRecycled()) {
                markBitmap.recycle();
                markBitmap = null;
            }
        }
    }
}

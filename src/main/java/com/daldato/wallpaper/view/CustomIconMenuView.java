/*
 * Builds a custom options-menu panel from a Menu. populateMenu lays the visible items out as a
 * grid of TextViews, in up to two rows, with image dividers between them. A click on any cell
 * closes the menu and the activity's options panel, then runs that item's action. Items whose ids
 * were registered through addItemId become MenuItemSlot entries, and dispatchDraw paints a
 * highlight bitmap over each of those cells. setMenu must be called before populateMenu;
 * setActivity is optional.
 */
package com.daldato.wallpaper.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldato.wallpaper.image.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义menu view
 *
 */
public class CustomIconMenuView extends LinearLayout implements View.OnClickListener {

    /**
     * Slots that get the highlight bitmap; each populateMenu call clears and refills them.
     */
    private List menuSlots = new ArrayList();
    /**
     * Grid size from the last populateMenu call; dispatchDraw divides the view's width and height
     * by these to find cell sizes.
     */
    private int rows = -1;
    private int columns = -1;
    private Bitmap highlightBitmap = null;
    private Activity activity;
    public Menu menu;
 
    /**
     * Ids registered through addItemId, stored as boxed Integers; populateMenu's contains check
     * boxes each item's int id, so ids match by value.
     */
    List itemIds;
    private Context context ;

    public CustomIconMenuView(Context context) {
        this(context, null);
    }

    public CustomIconMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);

        // Width is fixed to the full screen width, while the height follows the number of rows.
        this.setLayoutParams(new ViewGroup.LayoutParams(AppUtils.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.context =context;
        itemIds = createIdList();
    }

    /**
     * 设置menu
     * @param menu
     */
    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    /**
     * 设置activity
     * @param activity
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 填充menu
     */
    public void populateMenu() {
        List availableItems = new ArrayList();
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                availableItems.add(item);
            }
        }

        // Fewer than four visible items share one row; otherwise there are two rows of min(4, (n +
        // 1) / 2) columns, so 5 items give 3 columns and 7 items give 4.
        int maxItemsPerRow = 4;
        int rowCount = 2;
        int itemCount = 0;
        if (availableItems.size() <= maxItemsPerRow - 1) {
            // only 1 row
            rowCount = 1;
            itemCount = availableItems.size();
        } else {
        	 itemCount = Math.min(maxItemsPerRow,
                     (availableItems.size() + 1) / rowCount);
        }
        // 清除所有menu
        removeAllViews();
        this.rows = rowCount;
        this.columns = itemCount;
        // Each divider bitmap is decoded once and shared by every divider ImageView built below.
        Bitmap divBitmap = AppUtils.decodeResourceNoScale(this.context, 2130837615);
        Bitmap hDivBitmap = AppUtils.decodeResourceNoScale(this.context,
                2130837612);
        menuSlots.clear();
        // Child order of this view: a top shadow image first, then the menuBg container that holds
        // the rows.
        ImageView topShadow = new ImageView(getContext());
        topShadow.setBackgroundResource(2130837619);
        this.addView(topShadow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout menuBg = new LinearLayout(getContext());
        menuBg.setOrientation(VERTICAL);
        menuBg.setBackgroundResource((rowCount == 1) ? 2130837620
                : 2130837618);
        addView(menuBg, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
        menuBg.setPadding(0, 0, 0, 0);

        // number of empty cells at the end of the first row
        int startIndent = itemCount - (availableItems.size() % itemCount);
        if (startIndent == itemCount) {
            startIndent = 0;
        }

        for (int rowId = 0; rowId < rowCount; rowId++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(HORIZONTAL);
            menuBg.addView(rowLayout, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));

            for (int cellId = 0; cellId < itemCount; cellId++) {
                // Later rows shift back by startIndent because row 0 held that many fewer items;
                // with 5 items, 3 columns and startIndent 1, row 1 maps cells 0 to 2 to items 2, 3
                // and 4.
                int menuItemIndex = rowId == 0 ? cellId :
                    	rowId * itemCount + cellId - startIndent;
                if (rowId == 0 && (cellId + startIndent) >= itemCount) {
                    continue;
                }
                // Ends the row once the items run out, so a short last row keeps only the cells it
                // fills.
                if (menuItemIndex >= availableItems.size()) {
                    break;
                }

                MenuItem menuItem = (MenuItem) availableItems.get(menuItemIndex);
                TextView view = createItemView(menuItem);
                view.setSingleLine();
                view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                view.setFocusable(true);
                rowLayout.addView(view);
                view.setBackgroundResource(2130837613);
                view.setPadding(AppUtils.dpToPx(context, 3), AppUtils.dpToPx(context, 8),
                		AppUtils.dpToPx(context, 3), AppUtils.dpToPx(context, 4));

                // Slots are built only here, so an id passed to addItemId after this call takes
                // effect at the next populateMenu.
                if (itemIds.contains(menuItem.getItemId())) {
                    menuSlots.add(new MenuItemSlot(this, menuItem, rowId,
                            cellId));
                }
                // add dividers
                if (cellId < itemCount - 1) {
                    // A vertical divider follows every cell placed outside the last column.
                    ImageView imgView = new ImageView(getContext());
                    imgView.setImageBitmap(divBitmap);
                    rowLayout.addView(imgView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
            }

            // A horizontal divider separates the rows; none follows the last row.
            if (rowId < rowCount - 1) {
                ImageView divView = new ImageView(getContext());
                divView.setScaleType(ImageView.ScaleType.FIT_XY);
                divView.setImageBitmap(hDivBitmap);
                menuBg.addView(divView,
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        }
        this.setBackgroundColor(Color.TRANSPARENT);
        
    }

    /**
     * Builds one cell with the icon above a centered title, 62 dp tall and weight 1 so the cells
     * of a row share its width; the MenuItem is stored as the tag that onClick reads back.
     */
    private TextView createItemView(MenuItem menuItem) {
        TextView result = new TextView(getContext());
        result.setGravity(Gravity.CENTER);
        result.setText(menuItem.getTitle());
        result.setTextColor(Color.rgb(196, 196, 196));
        result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        result.setCompoundDrawablesWithIntrinsicBounds(null,
                menuItem.getIcon(), null, null);
        result.setOnClickListener(this);
        result.setTag(menuItem);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
        		AppUtils.dpToPx(context, 62), 1.0f);
        result.setLayoutParams(linearLayoutParams);
        return result;
    }

    private List createIdList() {
        List list = new ArrayList();
        return list;
    }

    public void addItemId(int id) {
        itemIds.add(Integer.valueOf(id));
        this.invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent is cast to View, and its background and padding are cleared so the menu
        // reaches its edges.
        View view = (View) getParent();
        view.setBackgroundDrawable(null);
        view.setPadding(0, 0, 0, 0);
        this.setPadding(0, 0, 0, 0);
        // The highlight bitmap exists only while the view is attached; onDetachedFromWindow
        // recycles it, and dispatchDraw checks both null and recycled before drawing it.
        highlightBitmap = BitmapFactory.decodeResource(getResources(),
                2130837526);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (highlightBitmap != null && !highlightBitmap.isRecycled()) {
            highlightBitmap.recycle();
            highlightBitmap = null;
        }
    }

    @Override
    public void onClick(View view) {
        MenuItem menuItem = (MenuItem) view.getTag();
        if (menuItem != null) {
            // The menu, and the options panel when an activity was set, are closed before the
            // item's action runs with flags 0.
            menu.close();
            if (activity != null) {
                Window window = activity.getWindow();
                window.closePanel(Window.FEATURE_OPTIONS_PANEL);
            }
            menu.performIdentifierAction(menuItem.getItemId(), 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        final int wdt = this.getWidth();
        final int hgt = this.getHeight();

        int count = menuSlots.size();
        for (int i = 0; i < count; i++) {
            MenuItemSlot slot = (MenuItemSlot) menuSlots.get(i);
            int col = slot.column;
            int row = slot.row;
            // Each highlight sits 55% across and 25% down its cell: with width 480, 4 columns,
            // height 300 and 2 rows, slot row 0, column 1 lands at (int)(120 * 1.55) = 186,
            // (int)(150 * 0.25) = 37.
            int cellW = wdt / columns;
            int cellH = hgt / rows;
            // Saving and restoring the canvas keeps each translation local to one slot.
            int id = canvas.save();
            canvas.translate((int) (cellW * (col + 0.55)),
                    (int) (cellH * (row + 0.25)));
            if (highlightBitmap != null && !highlightBitmap.isRecycled()) {
                canvas.drawBitmap(highlightBitmap, 0, 0, new Paint(
                        Paint.FILTER_BITMAP_FLAG));
            }
            canvas.restoreToCount(id);
        }
    }
}

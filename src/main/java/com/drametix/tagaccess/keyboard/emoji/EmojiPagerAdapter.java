/*
 * Splits every category into fixed-size pages and builds each ViewPager page as a grid of emoji
 * cells whose last cell is a delete key. The constructor flattens all categories into one page
 * list in category order. It also records how many pages each category got, so callers can map a
 * pager position back to its category. A tap on an emoji passes its string to the listener, and a
 * tap on the delete cell passes "-1". The listener must be set before any cell is tapped.
 */
package com.drametix.tagaccess.keyboard.emoji;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {

    private final int width;
    private final int rowCount;
    private final int columnCount;
    private final int textSize;
    private final int itemsPerPage;
    private final Context context;
    private final List<Integer> pageCounts = new ArrayList<Integer>();
    private final List<List<String>> pages = new ArrayList<List<String>>();
    private final List<List<String>> categories;
    private int pageTotal = 0;
    private OnEmojiClickListener listener;

    public EmojiPagerAdapter(Context context,
                             List<List<String>> categories,
                             int width,
                             int rowCount,
                             int columnCount,
                             int textSize) {
        this.context = context;
        this.categories = categories;
        this.width = width;
        this.textSize = textSize;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        // One slot per page is kept for the delete key
        this.itemsPerPage = (columnCount * rowCount) - 1;
        this.paginate();
    }

    private void paginate() {
        for (List<String> repertoire : categories) {
            // Rounds up: 78 entries at 20 per page is 3 full pages plus 18 left over, so 4 pages.
            // An empty category gets 0 pages and adds nothing.
            int count = repertoire.size() / itemsPerPage;
            if (repertoire.size() % itemsPerPage != 0) {
                ++count;
            }

            pageCounts.add(count);
            pageTotal += count;
            for (int pageNum = 0; pageNum < count; ++pageNum) {
                List<String> emoteList = new ArrayList<String>();
                for (int j = 0; j < itemsPerPage; ++j) {
                    int index = (pageNum * itemsPerPage) + j;
                    if (index < repertoire.size()) {
                        emoteList.add(repertoire.get(index));
                    } else {
                        // Setting j to the limit ends the loop once a short last page runs out of
                        // entries.
                        j = itemsPerPage;
                    }
                }
                pages.add(emoteList);
            }
        }
    }

    private void onEmojiClicked(String s, View v) {
        listener.onEmojiSelected(s);
    }

    private void onDeleteClicked(View v) {
        // "-1" is the delete signal and goes through the same callback as emoji, so listeners tell
        // the two apart by this string.
        listener.onEmojiSelected("-1");
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object object) {
        viewGroup.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageTotal;
    }

    @Override
    @TargetApi(21)
    public Object instantiateItem(ViewGroup container, int position) {
        // position indexes the flat page list, so it runs across all categories.
        List<String> emojiset = pages.get(position);

        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(DimensionUtils.dpToPx(context, 2),
                DimensionUtils.dpToPx(context, 0),
                DimensionUtils.dpToPx(context, 2),
                DimensionUtils.dpToPx(context, 18));
        layout.setOrientation(LinearLayout.VERTICAL);

        // 行
        for (int row = 0; row < this.rowCount; ++row) {
            LinearLayout rowLayout = new LinearLayout(context);
            // The row is added before its layout params are read, because addView is what gives it
            // LinearLayout.LayoutParams. A weight of 1 splits the height evenly among the rows.
            layout.addView(rowLayout);
            ((LinearLayout.LayoutParams) rowLayout.getLayoutParams()).weight = 1.0f;
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER);
            // col is the cell's index within the whole page, not the column: row 1 of a 7-wide
            // grid covers cells 7 to 13.
            for (int col = row * columnCount; col < (row + 1) * columnCount; ++col) {
                TextView et = new EmojiTextView(context);
                et.setGravity(Gravity.CENTER);
                Drawable background = ResourcesCompat.getDrawable(context.getResources(), R.drawable.emoji_select_bg, context.getTheme());
                et.setBackground(background);                     // EmoteView 指定
                rowLayout.addView(et);
                et.setTextSize(textSize);
                // Integer division: a width of 1080 over 7 columns gives cells 154 px wide.
                et.getLayoutParams().width = width / columnCount;

                et.setGravity(Gravity.CENTER);
                // Cells past the page's last emoji but before the delete slot stay as empty,
                // unclickable views so the grid keeps its shape.
                if ( col < emojiset.size() ) {
                    et.setText(emojiset.get(col));
                    final String emoji = emojiset.get(col);
                    et.setOnClickListener(v -> onEmojiClicked(emoji, v));
                }
                else if (col == itemsPerPage) {
                    rowLayout.removeView(et);
                    LinearLayout llLayout = new LinearLayout(context);
                    rowLayout.addView(llLayout);
                    background = ResourcesCompat.getDrawable(context.getResources(), R.drawable.emoji_select_bg, context.getTheme());
                    llLayout.setBackground(background);
                    llLayout.getLayoutParams().width = width / columnCount;
                    llLayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                    llLayout.setGravity(Gravity.CENTER);


                    TextView tv = new TextView(context);
                    llLayout.addView(tv);
                    LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) tv.getLayoutParams());
                    // 大きさを揃える
                    params.width = DimensionUtils.dpToPx(context, 28);
                    params.height = DimensionUtils.dpToPx(context, 23);
                    tv.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.emoji_delete, context.getTheme()));

                    llLayout.setOnClickListener(v -> onDeleteClicked(v));
                }
            }
        }

        ((ViewPager) container).addView(layout);
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity and destroyItem removes it directly.
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public List<Integer> getPageCounts() {
        // Returns the live list, one entry per category in category order.
        return pageCounts;
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    public interface OnEmojiClickListener {
        void onEmojiSelected(String s);
    }
}

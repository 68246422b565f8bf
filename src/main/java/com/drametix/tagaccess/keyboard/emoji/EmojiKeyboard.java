package com.drametix.tagaccess.keyboard.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.keyboard.SoftKeyboard;
import com.drametix.tagaccess.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji keyboard of keyboard_main (emojiKeyboard): pages of emoji (EmojiPagerAdapter), a dot
 * row for the pages of the current category and a bottom tab per category (EmojiTabAdapter). A
 * tapped emoji, or "-1" for the delete key, goes to SoftKeyboard.onTextInput.
 */
public class EmojiKeyboard extends LinearLayout {
    /** Emoji text size in sp at scale 1.0. */
    private static final int TEXT_SIZE = 24;

    private final ViewPager viewPager;
    private final RecyclerView tabView;
    private final EmojiIndicatorLinearLayout indicator;
    private SoftKeyboard softKeyboard;
    private List<Drawable> tips = new ArrayList<>();
    private List<List<String>> lists = new ArrayList<>();
    private int maxLines = 3;
    private int maxColumns = 7;
    private double scale = 1.0D;
    private EmojiPagerAdapter pagerAdapter;
    private EmojiTabAdapter tabAdapter;

    public EmojiKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.keyboard_emoji, this);
        viewPager = findViewById(R.id.viewpager_emojikeyboard);
        tabView = findViewById(R.id.recycleview_emoji_class);
        indicator = findViewById(R.id.emojiIndicatorLinearLayout_emoji);
        tabView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    public void setSoftKeyboard(SoftKeyboard softKeyboard) {
        this.softKeyboard = softKeyboard;
    }

    public void setTips(List<Drawable> tips) {
        this.tips = tips;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setMaxColumns(int maxColumns) {
        this.maxColumns = maxColumns;
    }

    public void setLists(List<List<String>> lists) {
        this.lists = lists;
    }

    /** Padding in dp around the page dots. */
    public void setIndicatorPadding(int padding) {
        int px = DimensionUtils.dpToPx(getContext(), padding);
        indicator.setPadding(px, px, px, px);
    }

    /** Takes the height of the key view it replaces; scale shrinks the emoji (landscape). */
    public void setKeyboardSize(double scale, int height) {
        this.scale = scale;
        if (height > 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = height;
                setLayoutParams(params);
            }
        }
    }

    /** Rebuilds the pages and tabs from the current settings and shows the first page. */
    public void refresh() {
        int width = getResources().getDisplayMetrics().widthPixels;
        pagerAdapter = new EmojiPagerAdapter(getContext(), lists, width, maxLines, maxColumns, (int) (TEXT_SIZE * scale));
        pagerAdapter.setOnEmojiClickListener(this::onEmojiSelected);
        viewPager.setAdapter(pagerAdapter);

        tabAdapter = new EmojiTabAdapter(getContext(), tips, lists.size());
        tabAdapter.setOnTabSelectedListener(this::onTabSelected);
        tabView.setAdapter(tabAdapter);

        viewPager.setCurrentItem(0, false);
        showPage(0);
    }

    private void onEmojiSelected(String emoji) {
        if (softKeyboard != null) {
            softKeyboard.onTextInput(emoji);
        }
    }

    private void onTabSelected(int category) {
        viewPager.setCurrentItem(firstPage(category), false);
        showPage(firstPage(category));
    }

    private int firstPage(int category) {
        List<Integer> counts = pagerAdapter.getPageCounts();
        int page = 0;
        for (int i = 0; i < category && i < counts.size(); i++) {
            page += counts.get(i);
        }
        return page;
    }

    /** Marks the category of the page in the tabs and its place among that category's pages. */
    private void showPage(int position) {
        if (pagerAdapter == null) {
            return;
        }
        List<Integer> counts = pagerAdapter.getPageCounts();
        int first = 0;
        for (int category = 0; category < counts.size(); category++) {
            int count = counts.get(category);
            if (position < first + count) {
                tabAdapter.setSelectedPosition(category);
                indicator.setMaxCount(count);
                indicator.setChoose(position - first);
                return;
            }
            first += count;
        }
    }
}

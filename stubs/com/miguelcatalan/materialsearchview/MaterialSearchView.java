// Stand-in for com.miguelcatalan:materialsearchview 1.4's MaterialSearchView (not served here): a search bar
// (back button, text field, clear button) that its menu item opens; typing calls
// OnQueryTextListener.onQueryTextChange, the keyboard's search action onQueryTextSubmit, and opening and
// closing call SearchViewListener.onSearchViewShown / onSearchViewClosed.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import co.jalvanor.ncleaner.R;

/**
 * The library also offers a voice search button, a suggestions list and animated opening; this
 * stub has none of them.
 */
public class MaterialSearchView extends FrameLayout {
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final LinearLayout searchLayout;
    private final EditText searchSrcTextView;
    private final ImageButton emptyBtn;
    private boolean isSearchOpen;
    private CharSequence oldQueryText;
    private OnQueryTextListener onQueryChangeListener;
    private SearchViewListener searchViewListener;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        searchLayout = new LinearLayout(context);
        searchLayout.setId(R.id.search_layout);
        searchLayout.setVisibility(GONE);
        ImageButton backBtn = new ImageButton(context);
        backBtn.setId(R.id.action_up_btn);
        backBtn.setImageResource(android.R.drawable.ic_menu_revert);
        backBtn.setOnClickListener(v -> closeSearch());
        searchSrcTextView = new EditText(context);
        searchSrcTextView.setId(R.id.searchTextView);
        searchSrcTextView.setSingleLine(true);
        searchSrcTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        searchSrcTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        emptyBtn = new ImageButton(context);
        emptyBtn.setId(R.id.action_empty_btn);
        emptyBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        emptyBtn.setVisibility(GONE);
        emptyBtn.setOnClickListener(v -> searchSrcTextView.setText(null));
        searchLayout.addView(backBtn);
        searchLayout.addView(searchSrcTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        searchLayout.addView(emptyBtn);
        addView(searchLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        searchSrcTextView.setOnEditorActionListener((v, actionId, event) -> {
            onSubmitQuery();
            return true;
        });
        searchSrcTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emptyBtn.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
                if (onQueryChangeListener != null && !TextUtils.equals(s, oldQueryText)) {
                    onQueryChangeListener.onQueryTextChange(s.toString());
                }
                oldQueryText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** A non-blank query goes to onQueryTextSubmit; unless the listener handles it, the search closes. */
    private void onSubmitQuery() {
        CharSequence query = searchSrcTextView.getText();
        if (query != null && TextUtils.getTrimmedLength(query) > 0) {
            if (onQueryChangeListener == null || !onQueryChangeListener.onQueryTextSubmit(query.toString())) {
                closeSearch();
                searchSrcTextView.setText(null);
            }
        }
    }

    public void setHint(CharSequence hint) {
        searchSrcTextView.setHint(hint);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryChangeListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    /** Clicking the item opens the search. */
    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(item -> {
            showSearch();
            return true;
        });
    }

    public boolean isSearchOpen() {
        return isSearchOpen;
    }

    public void showSearch() {
        if (isSearchOpen) {
            return;
        }
        searchSrcTextView.setText(null);
        // Focus here does not bring up the soft keyboard, whereas the library shows it when the
        // text field gains focus.
        searchSrcTextView.requestFocus();
        searchLayout.setVisibility(VISIBLE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
        isSearchOpen = true;
    }

    public void closeSearch() {
        if (!isSearchOpen) {
            return;
        }
        searchSrcTextView.setText(null);
        // This is FrameLayout's own clearFocus; the library overrides it to hide the keyboard and
        // clear the text field's focus as well.
        clearFocus();
        searchLayout.setVisibility(GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
        isSearchOpen = false;
    }
}

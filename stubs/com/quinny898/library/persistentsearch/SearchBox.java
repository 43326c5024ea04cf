// Replacement for the persistent SearchBox widget (not served by a registry): a logo text, a
// search field and a menu button. A tap on the logo opens the field; submitting it (the keyboard's
// search or enter) calls onSearch with the term; the menu button calls onMenuClick; closeSearch
// closes the field and shows the logo again.
package com.quinny898.library.persistentsearch;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchBox extends LinearLayout {

    public interface SearchListener {
        void onSearchOpened();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String term);

        /**
         * Never called here, as this box shows no result list.
         */
        void onResultClick(SearchResult result);
    }

    public interface MenuListener {
        void onMenuClick();
    }

    private final TextView logo;
    private final EditText field;
    private SearchListener searchListener;
    private MenuListener menuListener;

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Button menu = new Button(context);
        menu.setText("MENU");
        logo = new TextView(context);
        field = new EditText(context);
        field.setSingleLine(true);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        field.setVisibility(GONE);
        addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(logo, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuListener != null) {
                    menuListener.onMenuClick();
                }
            }
        });
        logo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                logo.setVisibility(GONE);
                field.setVisibility(VISIBLE);
                field.requestFocus();
                if (searchListener != null) {
                    searchListener.onSearchOpened();
                }
            }
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchListener != null) {
                    searchListener.onSearchTermChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (searchListener != null) {
                    searchListener.onSearch(field.getText().toString());
                }
                return true;
            }
        });
    }

    public void setLogoText(String text) {
        logo.setText(text);
    }

    public void setLogoTextColor(int color) {
        logo.setTextColor(color);
    }

    public void setSearchString(String text) {
        field.setText(text);
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    public void closeSearch() {
        field.setVisibility(GONE);
        logo.setVisibility(VISIBLE);
        if (searchListener != null) {
            searchListener.onSearchClosed();
        }
    }
}

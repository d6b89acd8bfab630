/*
 * A search bar that sits above a list: it inflates its own input row with search, cancel, filter
 * and loading icons, and turns typing, keyboard actions and icon taps into search calls. Typing is
 * debounced through a Handler so a search runs only once input pauses. Each search goes to a
 * Searchable if one is set or can be taken from the list's adapter, and otherwise to the
 * ListView's built-in text filter. The list can be passed in directly or found after attach
 * through the listId attribute, which must name a sibling under the same parent.
 */
package com.miritix.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.StringUtils;

import com.miritix.LParams;
import com.miritix.app.App;
import com.miritix.widgets.Searchable;

/**
 * Doubles as the search field's editor-action listener and text watcher, so all input events come
 * straight back to this view.
 */
public class ListFilter extends LinearLayout
        implements TextView.OnEditorActionListener, TextWatcher {


    private ImageView filterIcon;
    private EditText searchInput;
    private ListView list;

    private View cancelIcon;
    private View loadingIcon;
    private View searchIcon;

    private Searchable searchable;
    /**
     * Resource id read from the listId XML attribute; -1 means no list is looked up on attach.
     */
    private int listId = -1;

    private boolean searchOnTextChanged = true;
    /**
     * Debounce delay in milliseconds between the last text change and the automatic search.
     */
    private int autoSearchAfter = 500;


    /**
     * Built from code, so it never gets onFinishInflate; it has to build its UI here.
     */
    public ListFilter(Context context) {
        super(context);
        init(null);
        if (!isInEditMode())
            createUi();
    }

    /**
     * The XML constructor only reads attributes; the UI is built later in onFinishInflate.
     */
    public ListFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            init(attrs);
    }

    @TargetApi(11)
    public ListFilter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }


    private void init(AttributeSet attrs) {
        App.log().info(this, "init");
        setOrientation(VERTICAL);
        if (attrs != null) {
            TypedArray a =

                    getContext().obtainStyledAttributes(attrs, R.styleable.ListFilter, 0, 0);
            // Falls back to -1 when the attribute is absent, which turns off the lookup in
            // onAttachedToWindow.
            listId = a.getResourceId(R.styleable.ListFilter_listId, -1);
            // A TypedArray must be recycled after use.
            a.recycle();
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            if (!isInEditMode())
                createUi();
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (listId != -1) {

                // Looks the id up from the parent, so the list must be a sibling or a descendant
                // of a sibling. Any cast or lookup failure lands in the catch below.
                setListView((ListView) ((ViewGroup) getParent()).findViewById(listId));
            } else {
                App.log().info(this, "ListFilter no list id attr");

            }
        } catch (Throwable e) {
            if (!isInEditMode())

                App.log().error(e, "ListFilter.listId must be a listview and be a child of the listfilters parent");
        }
    }


    /**
     * Needs the UI to be built first, since filterIcon is only assigned in createUi.
     */
    public void setFilterButton(int icon, OnClickListener listener) {
        filterIcon.setVisibility(View.VISIBLE);
        filterIcon.setImageResource(icon);
        filterIcon.setOnClickListener(listener);
    }

    private void createUi() {
        View v = inflate(getContext(), R.layout.listfilter, null);
        v.setLayoutParams(LParams.linear().matchWrap().build());
        // Index 0 puts the search row ahead of any children declared inside this view in XML.
        addView(v, 0);
        // These lookups search this whole view tree, including the row that was just added.
        searchIcon = findViewById(R.id.searchIcon);
        cancelIcon = findViewById(R.id.cancelIcon);
        filterIcon = (ImageView) findViewById(R.id.filterIcon);
        loadingIcon = findViewById(R.id.loadingIcon);
        searchInput = (EditText) findViewById(R.id.searchInput);
        if (!isInEditMode()) {
            searchInput.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
            searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchInput.setOnEditorActionListener(this);
            searchInput.addTextChangedListener(this);
            cancelIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelIcon.setVisibility(View.GONE);
                    // Clearing the text also fires onTextChanged, which hides the cancel icon and
                    // schedules a debounced search as well. The direct search(null) clears the
                    // results at once.
                    searchInput.setText(null);
                    search(null);
                }
            });
            searchIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps with an empty field do nothing, so the search icon never clears a
                    // filter.
                    if (StringUtils.isNotEmpty(getSearchText()))
                        search();
                }
            });
        }
    }


    public void setSearchable(Searchable searchable) {
        this.searchable = searchable;
    }

    public void setListView(ListView list) {
        this.list = list;
        list.setTextFilterEnabled(true);
    }

    public String getSearchText() {
        return searchInput.getText().toString();

    }

    public void setHint(String hint) {
        searchInput.setHint(hint);
    }

    public void setSearchText(String text) {
        searchInput.setText(text);

    }


    /**
     * A no-argument Handler posts to the looper of the thread that built this view, which is
     * normally the UI thread.
     */
    Handler searchHandler = new Handler();

    // Runs the search once typing has paused for getAutoSearchAfter() ms
    Runnable searchJob = new Runnable() {

        @Override
        public void run() {

            search();
        }
    };
    long lastKeyPress = -1;

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count
    ) {
        // Removing the pending job before posting restarts the timer on every change. With 500 ms
        // and keystrokes at 0, 200 and 400 ms, only one search runs, at about 900 ms.
        searchHandler.removeCallbacks(searchJob);
        searchHandler.postDelayed(searchJob, getAutoSearchAfter());
        // Keeps the cancel icon visible only while there is text to clear.
        cancelIcon.setVisibility(StringUtils.isEmpty(searchInput.
                        getText().toString())
                ? View.GONE
                : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done, Go and Search trigger a search; any other action returns false so the system
        // handles it.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH) {
            try {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS closes the keyboard unless the user opened it explicitly.
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                search();
                // Returning true consumes the action, so the system takes no default action of its
                // own.
                return true;
            } catch (Exception e) {
                App.log().error(this, e);

            }
        }
        return false;
    }


    public void search() {
        search(searchInput.getText().toString());
    }

    /**
     * A set Searchable wins. Next comes an adapter that implements Searchable, which is cached so
     * later calls skip this check. Last is the ListView text filter: a non-empty query filters,
     * while a null or empty query clears it.
     */
    public void search(String query) {
        try {

            App.log().debug(this, "searching for: %s", query);
            if (searchable == null && list == null) {
                App.log().warn(this, "ListFilter Search event but nothing to handle it !! set a list or a searchable");
            }
            if (searchable != null) {
                searchable.search(query);
            } else if (list != null) {
                if (searchable == null && list.getAdapter() instanceof Searchable) {
                    setSearchable((Searchable) list.getAdapter());
                    searchable.search(query);
                } else if (StringUtils.isNotEmpty(query)) {
                    // Relies on setListView having enabled text filtering on the list.
                    list.setFilterText(query);
                } else {
                    list.clearTextFilter();
                }
            }

        } catch (Throwable e) {
            // Every failure from any handler is logged rather than thrown back into the UI event
            // that triggered it.
            App.log().error(this, e);
        }
    }

    boolean loading = false;

    public boolean isLoading() {
        return loading;
    }

    /**
     * Swaps the loading and search icons, so exactly one of the two is visible.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        loadingIcon.setVisibility(loading ? View.VISIBLE : View.GONE);
        searchIcon.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    public int getAutoSearchAfter() {
        return autoSearchAfter;
    }

    public boolean isSearchOnTextChanged() {
        return searchOnTextChanged;
    }

    public void setSearchOnTextChanged(boolean searchOnTextChanged) {
        this.searchOnTextChanged = searchOnTextChanged;
    }

}

/*
 * Turns suggestion filtering back on for the fragment's search field as soon as the user edits it;
 * the fragment attaches it only after a restore, where filtering starts switched off.
 */
package app.screens;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher
{

    final SearchResultFragment fragment;

    SearchTextWatcher(SearchResultFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        fragment.searchInput.setPerformFilter(true);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }
}

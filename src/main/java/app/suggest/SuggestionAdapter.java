/*
 * Supplies search suggestions to a filterable list widget, fetching them from the content API as
 * the user types. Android's Filter runs performFiltering on a worker thread, which is where the
 * blocking HTTP request happens. publishResults then runs on the UI thread, swaps in the new list
 * and notifies observers. getView shows each suggestion's text in a recycled or newly inflated
 * row.
 */
package app.suggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.api.ContentApi;

import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.R;
import com.belvilio.kai.corella.models.KaiSuggestion;
import com.belvilio.kai.corella.responses.KaiSuggestionResponse;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private List<KaiSuggestion> suggestions = new ArrayList<>();

    private ContentApi api = new ContentApi();

    public SuggestionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Blocks until the request finishes. An unsuccessful response or any exception gives an empty
     * list instead of an error.
     */
    private List<KaiSuggestion> fetchSuggestions(Context context, String query) {
        SynchronousHttpRequest<KaiSuggestionResponse> errorResponse = api.suggestSearch(query);
        try {
            errorResponse.execute();
            if (errorResponse.isSuccessful()) {
                KaiSuggestionResponse response = errorResponse.getResponse();
                return response.getSearchSuggestionList();
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public KaiSuggestion getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable across a new result list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view to reuse. Either way, the title
        // view is looked up and filled on every call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_suggestion, parent,
                    false);
        }
        TextView txtTitle = (TextView) convertView
                .findViewById(R.id.suggestion_title);
        txtTitle.setText(getItem(position).getText());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // A null constraint skips the request, leaving count 0 and values null.
                if (charSequence != null) {
                    List<KaiSuggestion> searchList =
                            fetchSuggestions(context, charSequence.toString());
                    filterResults.values = searchList;
                    filterResults.count = searchList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // For a query with no hits, count is 0, so the previous suggestions stay in the
                // list while observers are told the data is invalid.
                if (results != null && results.count > 0) {
                    suggestions = (List<KaiSuggestion>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}

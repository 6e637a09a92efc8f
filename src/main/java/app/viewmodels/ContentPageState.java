/*
 * Holds the paging and display state of one content list for a lookup, and strips content already
 * shown from each new page of results.
 */
package app.viewmodels;

import android.os.Parcelable;

import app.ui.adapters.BaseListAdapter;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.corella.models.lookups.BaseLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentPageState {
  public boolean endReached;
  public boolean loading;
  public SearchParams searchParams;
  public BaseListAdapter<Content> contentListener;
  public Parcelable listState;
  public BaseLookup lookup;
  public boolean hasMore;
  public boolean initialized;
  private HashMap<String, Content> seenContent = new HashMap<>();

  public ContentPageState (BaseLookup baseLookup) {
    this.lookup = baseLookup;
    this.searchParams = new SearchParams();
  }

  /**
   * Keeps the first item for each content id across all calls since the last reset and skips
   * nulls; for example, with A already seen, [A, B, B] returns [B].
   */
  public List<Content> filterNew(List<Content> results) {
    List<Content> newContent = new ArrayList<>();
    for (Content content : results) {
      if (content != null) {
        if (!seenContent.containsKey(content.getContentId())) {
          newContent.add(content);
          seenContent.put(content.getContentId(), content);
        }
      }
    }
    return newContent;
  }

  /**
   * Only the paging fields and the seen set are reset; hasMore, initialized, listState, lookup and
   * the adapter keep their values.
   */
  public void reset() {
    endReached = false;
    loading = false;
    searchParams = new SearchParams();
    seenContent.clear();
  }
}

/*
 * Fetches keyword suggestions as a JSON array whose first element echoes the query and whose
 * second element lists the suggestions, then turns them into strings or InterestTag objects.
 * searchTags keeps the callback and keyword in fields and sends the request; TagResultCallbackPost
 * converts the reply through parseResults and hands it to that stored callback. A second
 * searchTags call before the first reply arrives overwrites both fields. search instead wraps one
 * request per subscription in a buffered Observable, and parseResults also reads and changes the
 * shared limit field.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.directory.search.SearchResult;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.ServiceUrls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class InterestTagSearch {
    private Context context;

    private SearchResultCallback callback;

    private String keyword;

    /**
     * Maximum number of suggestions parseResults returns; Integer.MAX_VALUE means no cap.
     */
    private int limit = Integer.MAX_VALUE;
    private boolean skipQuery = false;

    class TagResultCallbackPost extends NetworkClient.ResponseCallback {

        @Override
        public Object convert(Object object) {
            // convert builds the map that onSuccess later reads, and picks its key with the same
            // callback type check.
            ArrayList<String> list = InterestTagSearch.this.parseResults(object, InterestTagSearch.this.keyword);
            HashMap<String, Object> map = new HashMap();
            if (InterestTagSearch.this.callback instanceof StringResultCallback) {
                map.put("string_result", list);
            } else {
                ArrayList<InterestTag> tags = new ArrayList();
                for (String t : list) {
                    InterestTag tag = InterestTag.getTag(InterestTagSearch.this.context, t);
                    // Suggestions for which getTag returns null are dropped, so the tag list can
                    // be shorter than the string list.
                    if (tag != null) {
                        tags.add(tag);
                    }
                }
                map.put("tag_result", tags);
            }
            return map;
        }

        @Override
        public void onSuccess(Object object) {
            if (InterestTagSearch.this.callback instanceof StringResultCallback) {
                new ArrayList<>();
                ((StringResultCallback) InterestTagSearch.this.callback).onStringResults(InterestTagSearch.this.keyword, (ArrayList) MapConfigReader.getValue((HashMap) object, "string_result"));
                return;
            }
            // Any callback that is not a StringResultCallback is cast to TagResultCallback here,
            // so a callback must implement one of the two sub-interfaces.
            new ArrayList<>();
            ((TagResultCallback) InterestTagSearch.this.callback).onTagResults(InterestTagSearch.this.keyword, (ArrayList) MapConfigReader.getValue((HashMap) object, "tag_result"));
        }
    }

    public interface SearchResultCallback {
    }

    public interface TagResultCallback extends SearchResultCallback {
        void onTagResults(String str, ArrayList<InterestTag> arrayList);
    }

    public interface StringResultCallback extends SearchResultCallback {
        void onStringResults(String str, ArrayList<String> arrayList);
    }

    public InterestTagSearch(Context c) {
        // Keeps the application context, so the search does not hold on to a passed Activity.
        this.context = c.getApplicationContext();
    }

    // Lets callbacks outside this class reuse the suggestion parsing
    static ArrayList parseResultsFor(InterestTagSearch search, Object resultObject, String query) {
        return search.parseResults(resultObject, query);
    }

    private ArrayList<String> parseResults(Object resultObject, String query) {
        ArrayList<String> results = new ArrayList();
        try {
            String returnStr = ((JSONArray) resultObject).optString(0);
            JSONArray suggestionsArray = ((JSONArray) resultObject).optJSONArray(1);
            // A reply whose first element does not equal the query, ignoring case, yields an empty
            // list. Any exception, such as a non-array reply or a missing second element, returns
            // whatever was collected so far.
            if (returnStr.equalsIgnoreCase(query)) {
                new GoogleSuggestionSaver(this.context).saveSuggestion(query, resultObject.toString());
                // The bound is re-read on each pass, so raising limit lets one more item in. For
                // example, with limit 2, skipQuery set and suggestions [q, a, b] for query q, q is
                // skipped, limit becomes 3 and the result is [a, b].
                for (int i = 0; i < Math.min(suggestionsArray.length(), this.limit); i++) {
                    if (!this.skipQuery || !suggestionsArray.optString(i).equalsIgnoreCase(query)) {
                        results.add(suggestionsArray.optString(i));
                    } else if (this.limit < Integer.MAX_VALUE) {
                        this.limit++;
                    }
                }
            }
        } catch (Exception e) {
        }
        return results;
    }

    public Observable<SearchResult<String>> search(final String query) {
        return Observable.create(new Action1() {
            @Override
            public void call(Object o) {
                Emitter emitter = (Emitter) o;
                new NetworkClient(InterestTagSearch.this.context).getArray(ServiceUrls.suggestQueryUrl(InterestTagSearch.this.context, query), new DirectorySearchCallback(InterestTagSearch.this, query, emitter));
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    public void setLimit(int limit) {
        // Zero or a negative value means no cap; for example, setLimit(0) stores
        // Integer.MAX_VALUE.
        if (limit <= 0) {
            limit = Integer.MAX_VALUE;
        }
        this.limit = limit;
    }

    public void searchTags(String keyword, SearchResultCallback callback) {
        // With an empty keyword nothing is sent and the callback is never called.
        if (this.context != null && !StringUtils.isEmpty(keyword)) {
            InterestTagSearch.this.callback = callback;
            InterestTagSearch.this.keyword = keyword;
            new NetworkClient(this.context).getArray(ServiceUrls.suggestQueryUrl(this.context, keyword), new TagResultCallbackPost());
        }
    }
}

/*
 * Parses a topic-history response and emits one mixed list of blog and topic items through an Rx
 * emitter. Items are built by the UserHistoryFetcher's parseBlogItem and parseTopic methods. A
 * missing data object, a non-OK status or any exception ends the stream with onError instead.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Emitter;

class TopicListParser extends NetworkClient.ResponseCallback {
    final UserHistoryFetcher fetcher;
    final Emitter emitter;

    @Override
    public void onSuccess(Object result) {
        ApiResponse response = ApiResponse.parse(result);
        if (response == null || response.getDataObject() == null) {
            emitter.onError(new Throwable());
            return;
        }

        try {
            JSONObject object = response.getDataObject();
            if (response.isStatusOk()) {
                JSONArray array = object.optJSONArray("topics");
                List<Object> items = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        JsonConfigReader reader = new JsonConfigReader(obj);
                        String type = reader.getString("type", "");
                        // Entries of any other type, or with no type, are skipped, so the list can
                        // be shorter than the array.
                        if ("blog".equals(type)) {
                            items.add(fetcher.parseBlogItem(obj));
                        } else if ("topic".equals(type)) {
                            items.add(fetcher.parseTopic(obj));
                        }
                    }
                }
                // When the "topics" array is absent, an empty list is still emitted and the stream
                // completes.
                emitter.onNext(items);
                emitter.onCompleted();
            } else {
                emitter.onError(new Throwable());
            }
        } catch (Exception e) {
            // An exception from reading an entry or from the fetcher's parse methods fails the
            // whole list instead of skipping that entry.
            emitter.onError(e);
        }
    }

    TopicListParser(UserHistoryFetcher fetcher, Emitter emitter) {
        this.fetcher = fetcher;
        this.emitter = emitter;
    }
}

/*
 * Rx mapping function that passes each item to the parser's parseImages, together with the stored
 * key converted to an integer, using 0 as the default value.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import com.syledor.tools.json.ValueConverter;

import rx.functions.Func1;

class KeyedValueFunc implements Func1<Object, Object> {
    private final String key;
    private final FeedGalleryParser owner;

    KeyedValueFunc(FeedGalleryParser owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public Object call(Object item) {
        return owner.parseImages(item, ValueConverter.toInteger(key, 0));
    }
}

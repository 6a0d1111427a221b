/*
 * Filter predicate that lets a result through only when it is a list with at least one entry. The
 * constructor argument is ignored.
 */
package com.syledor.tapatalkpro.chat;

import java.util.List;

import rx.functions.Func1;

import com.syledor.tapatalkpro.util.StringUtils;

class NonEmptyListFilter implements Func1 {
    NonEmptyListFilter(ChatAddPeopleFragment presenter) {
    }
    @Override
    public Object call(Object o) {
        return !StringUtils.isListEmpty((List) o);
    }
}

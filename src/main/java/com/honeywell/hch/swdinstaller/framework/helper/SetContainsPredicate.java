/*
 * Adapts a HashSet of strings to the stream library's Predicate, so a stream keeps only the
 * elements the set contains; each element is cast to String first.
 */
package com.honeywell.hch.swdinstaller.framework.helper;

import com.annimon.stream.function.Predicate;

import java.util.HashSet;

final class SetContainsPredicate
        implements Predicate
{

    private final HashSet set;

    private SetContainsPredicate(HashSet set)
    {
        this.set = set;
    }

    static Predicate forSet(HashSet set)
    {
        return new SetContainsPredicate(set);
    }

    @Override
    public boolean test(Object o)
    {
        return set.contains((String) o);
    }
}

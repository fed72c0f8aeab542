/* Small working replacement of the brigadier command library, written for this project's stand-in host. */
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

/** Completion texts for the token that starts at {@code start}; sorted, without duplicates. */
public class Suggestions {
    private final int start;
    private final List<String> texts;

    public Suggestions(final int start, final Collection<String> texts) {
        this.start = start;
        this.texts = List.copyOf(new TreeSet<>(texts));
    }

    public List<String> getTexts() {
        return texts;
    }

    public boolean isEmpty() {
        return texts.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(0, List.of()));
    }

    /** Joins several results; the start is the earliest start of a non-empty one. */
    public static Suggestions merge(final String input, final Collection<Suggestions> all) {
        final TreeSet<String> texts = new TreeSet<>();
        int start = input.length();
        for (final Suggestions suggestions : all) {
            if (!suggestions.isEmpty()) {
                texts.addAll(suggestions.texts);
                start = Math.min(start, suggestions.start);
            }
        }
        return new Suggestions(start, texts);
    }
}

package com.baidu.xenv.identity;

/**
 * Told the id once a provider has it (at once, or when the maker's service answers).
 */
public interface IdListener {
    void onIdentifier(String id);
}

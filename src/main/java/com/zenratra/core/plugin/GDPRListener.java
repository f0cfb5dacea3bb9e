package com.zenratra.core.plugin;

/**
 * Outcome of the consent form: agreed (consent obtained) or not.
 */
public interface GDPRListener {
    void agree();

    void disagree();
}

package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import randomness.RandomSource;

/**
 * Each calling thread gets its own instance, so do not hand it across threads.
 */
public final class ThreadLocalRandomSource extends RandomSource {
    @Override
    public final Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        return current;
    }
}

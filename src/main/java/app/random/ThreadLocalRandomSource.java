/*
 * Kotlin Random backed by the calling thread's ThreadLocalRandom, fetched again on each getImpl
 * call.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.AbstractPlatformRandom;

public final class ThreadLocalRandomSource extends AbstractPlatformRandom {
    @Override
    public final Random getImpl() {
        return ThreadLocalRandom.current();
    }
}

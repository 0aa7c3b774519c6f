package session;

/**
 * Counters sent to the server with each keep-alive, which clears them.
 */
public final class CallStatsCounters
{
    public static int counter1, counter2, counter3, counter4, counter5, counter6, counter7, counter8, counter9,
            counter10, counter11;

    /** Session requests whose wait for the answer was interrupted. */
    public static int interruptions;

    private CallStatsCounters()
    {
    }
}

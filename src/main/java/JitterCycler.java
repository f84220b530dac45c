/**
 * Steps index from lowerLimit to upperLimit, holding each value for baseInterval plus a random 0
 * to jitter-1 calls, then restarts at lowerLimit.
 */
public class JitterCycler
{
  private int index;         // current frame index
  private int upperLimit;    // max index
  private int lowerLimit;    // reset index
  private int countdown;     // counts down to zero before switching
  private int baseInterval;  // base delay
  private int jitter;        // random jitter range
  private boolean wrap;      // cycle mode
  private int seed = 74565;  // random seed

  public JitterCycler (int lowerLimit, int upperLimit, int baseInterval, int jitter, int index,
      boolean wrap)
  {
    this.upperLimit = upperLimit;
    this.lowerLimit = lowerLimit;
    this.baseInterval = baseInterval;
    this.jitter = jitter;
    this.index = index;
    this.wrap = wrap;
  }

  // Return current frame index
  public int getIndex ()
  {
    return index;
  }

  // Generate next random number
  private int nextRandom (int n)
  {
    // A jitter of 0 adds no random delay and leaves the seed untouched.
    if (n == 0)
    {
      return 0;
    }

    // Linear congruential step. The mask keeps seed in 0..32767 despite int overflow, so for
    // positive n the result lies in 0..n-1.
    seed *= 12345;
    seed += 1103515245;
    seed &= 0x7fff;

    return seed % n;
  }

  // Advance to next frame
  // Returns true when cycle wraps around
  public boolean advance ()
  {
    // countdown starts at 0, so the first call already steps. With baseInterval 3000 and jitter 0,
    // each later step comes every 3001 calls.
    countdown--;

    if (countdown < 0)
    {
      countdown = baseInterval + nextRandom (jitter);
      index++;

      // Returns true only on the call that resets index to lowerLimit.
      if (index > upperLimit)
      {
        index = lowerLimit;
        return true;
      }

    }

    return false;
  }
}

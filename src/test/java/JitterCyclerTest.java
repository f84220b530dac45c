/*
 * Checks JitterCycler by calling advance and reading getIndex after each call. One test pins the
 * exact index sequence for one set of constructor arguments. The other checks that, with other
 * arguments, each index is kept for three to six calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JitterCyclerTest
{
  @Test
  public void stepsAtOnceThenHoldsAndWraps ()
  {
    JitterCycler cycler = new JitterCycler (0, 1, 2, 0, 0, true);
    int[] indexes = {1, 1, 1, 0, 0, 0, 1};
    for (int i = 0; i < indexes.length; i++)
    {
      // advance returns true only on the fourth call, the one that brings the index back from 1 to
      // 0; the first call already moves it to 1.
      assertEquals ("call " + i, i == 3, cycler.advance () );
      assertEquals ("call " + i, indexes[i], cycler.getIndex () );
    }
  }

  @Test
  public void jitterHoldsWithinItsRange ()
  {
    JitterCycler cycler = new JitterCycler (0, 1000, 2, 4, 0, true);
    // This first call moves off the starting index, so each round below times a full hold from its
    // start.
    cycler.advance ();
    for (int step = 0; step < 200; step++)
    {
      int index = cycler.getIndex ();
      int calls = 0;
      while (cycler.getIndex () == index)
      {
        assertFalse (cycler.advance () );
        calls++;
      }
      // Every call inside a hold returned false, so the counted calls are all those made while the
      // index stayed the same.
      assertTrue ("held " + calls, calls >= 3 && calls <= 6);
    }
  }
}

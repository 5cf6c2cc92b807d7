/*
 * Stand-in that shadows MicroEmulator's Manager, whose createPlayer(String) returns null: it opens
 * the phone's radio (phone.Radio), the only player that AMMSTuner asks for.
 */
package javax.microedition.media;

import phone.Radio;

public final class Manager
{
public static Player createPlayer(String locator) throws MediaException
  {
  // A null locator throws NullPointerException here, where the MMAPI Manager throws
  // IllegalArgumentException.
  if (!locator.equals("capture://radio"))
    {
    throw new MediaException("No player for " + locator);
    }
  return new Radio();
  }
}

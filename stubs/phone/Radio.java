/*
 * Stand-in for the phone's FM radio, a device that MicroEmulator lacks: the player that
 * Manager.createPlayer("capture://radio") opens, and its tuner, RDS and volume controls. It works
 * over the station list in stubs/stations.txt, or in the file named by -Dradio.stations.
 */
package phone;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeMap;

import javax.microedition.amms.control.tuner.RDSControl;
import javax.microedition.amms.control.tuner.TunerControl;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class Radio implements Player, TunerControl, RDSControl, VolumeControl
{
/** What the tuner gets where no station is: strength, PS, PTY, TA */
private static final String[] NO_STATION = {"0", "", "", "false"};
private int state = UNREALIZED;
private int minFreq;
private int maxFreq;
/** Each station's strength, PS, PTY and TA by its frequency */
private TreeMap<Integer, String[]> stations = new TreeMap<Integer, String[]>();
private int frequency;
private String modulation = FM;
private int stereoMode = AUTO;
/** Presets 1..N, index 0 unused */
private int[] presetFrequency;
private String[] presetModulation;
private int[] presetStereoMode;
private String[] presetName;
private int level = 50;
private boolean muted;

public Radio() throws MediaException
  {
  String file = System.getProperty("radio.stations", "stubs/stations.txt");
  try
    {
    BufferedReader in = new BufferedReader(new FileReader(file));
    for (String line = in.readLine(); line != null; line = in.readLine())
      {
      String[] f = line.trim().split("\\s*,\\s*");
      if (f[0].equals("band"))
        {
        minFreq = Integer.parseInt(f[1]);
        maxFreq = Integer.parseInt(f[2]);
        int presets = Integer.parseInt(f[3]);
        presetFrequency = new int[presets + 1];
        Arrays.fill(presetFrequency, minFreq);
        presetModulation = new String[presets + 1];
        Arrays.fill(presetModulation, FM);
        presetStereoMode = new int[presets + 1];
        Arrays.fill(presetStereoMode, AUTO);
        presetName = new String[presets + 1];
        Arrays.fill(presetName, "");
        }
      else if (!line.startsWith("#") && line.trim().length() > 0)
        {
        stations.put(Integer.valueOf(f[0]), Arrays.copyOfRange(f, 1, 5));
        }
      }
    in.close();
    }
  catch (IOException e)
    {
    throw new MediaException("No station list " + file + ": " + e);
    }
  frequency = minFreq;
  }

/** The tuned station, or NO_STATION */
private String[] station()
  {
  String[] s = stations.get(Integer.valueOf(frequency));
  return (s == null) ? NO_STATION : s;
  }

private int checkPreset(int preset)
  {
  if (preset < 1 || preset >= presetFrequency.length)
    {
    throw new IllegalArgumentException("No preset " + preset);
    }
  return preset;
  }

// Player: the radio plays live, so it has no media time or duration.
public void realize()
  {
  if (state == UNREALIZED)
    {
    state = REALIZED;
    }
  }

public void prefetch()
  {
  realize();
  if (state == REALIZED)
    {
    state = PREFETCHED;
    }
  }

public void start()
  {
  prefetch();
  // An MMAPI player throws IllegalStateException once closed, but here start moves even a CLOSED
  // radio to STARTED, and the other state methods ignore CLOSED.
  state = STARTED;
  }

public void stop()
  {
  if (state == STARTED)
    {
    state = PREFETCHED;
    }
  }

public void deallocate()
  {
  if (state == PREFETCHED)
    {
    state = REALIZED;
    }
  }

public void close()
  {
  state = CLOSED;
  }

public int getState()
  {
  return state;
  }

public long setMediaTime(long now)
  {
  return TIME_UNKNOWN;
  }

public long getMediaTime()
  {
  return TIME_UNKNOWN;
  }

public long getDuration()
  {
  return TIME_UNKNOWN;
  }

public String getContentType()
  {
  return "audio/x-fm";
  }

public void setLoopCount(int count)
  {
  }

/**
 * Listeners are dropped, so no events are ever delivered, where an MMAPI player reports STARTED,
 * STOPPED and CLOSED to them.
 */
public void addPlayerListener(PlayerListener listener)
  {
  }

public void removePlayerListener(PlayerListener listener)
  {
  }

public Control[] getControls()
  {
  return new Control[] {this};
  }

/** The tuner, RDS and volume controls, each asked for by its interface's name */
public Control getControl(String type)
  {
  // Only full interface names match here. MMAPI assumes javax.microedition.media.control for an
  // unqualified name, so getControl("VolumeControl") finds the control there but returns null in
  // this stub.
  if (type.equals(TunerControl.class.getName()) || type.equals(RDSControl.class.getName())
      || type.equals(VolumeControl.class.getName()))
    {
    return this;
    }
  return null;
  }

// TunerControl
public int getMinFreq(String modulation)
  {
  return minFreq;
  }

public int getMaxFreq(String modulation)
  {
  return maxFreq;
  }

public int setFrequency(int freq, String modulation)
  {
  // Any frequency and modulation are taken as given, where the AMMS tuner throws
  // IllegalArgumentException for a frequency outside the band or a modulation it doesn't support.
  frequency = freq;
  this.modulation = modulation;
  return frequency;
  }

public int getFrequency()
  {
  return frequency;
  }

/** Tunes to the next station strictly beyond startFreq, wrapping at the band's ends */
public int seek(int startFreq, String modulation, boolean upwards)
  {
  Integer start = Integer.valueOf(startFreq);
  Integer found = upwards ? stations.higherKey(start) : stations.lowerKey(start);
  if (found == null)
    {
    found = upwards ? stations.firstKey() : stations.lastKey();
    }
  return setFrequency(found.intValue(), modulation);
  }

public void setStereoMode(int mode)
  {
  stereoMode = mode;
  }

public int getSignalStrength()
  {
  return Integer.parseInt(station()[0]);
  }

public String getModulation()
  {
  return modulation;
  }

public int getNumberOfPresets()
  {
  return presetFrequency.length - 1;
  }

public void usePreset(int preset)
  {
  checkPreset(preset);
  frequency = presetFrequency[preset];
  modulation = presetModulation[preset];
  stereoMode = presetStereoMode[preset];
  }

public void setPreset(int preset)
  {
  checkPreset(preset);
  presetFrequency[preset] = frequency;
  presetModulation[preset] = modulation;
  presetStereoMode[preset] = stereoMode;
  }

public void setPresetName(int preset, String name)
  {
  presetName[checkPreset(preset)] = name;
  }

public String getPresetName(int preset)
  {
  return presetName[checkPreset(preset)];
  }

// RDSControl
public Date getCT()
  {
  return new Date();
  }

public boolean getTA()
  {
  return station()[3].equals("true");
  }

public String getPS()
  {
  return station()[1];
  }

/** The list holds one PTY text, the long one and the short one alike */
public String getPTYString(boolean longer)
  {
  return station()[2];
  }

/** No traffic announcement ever breaks in on this radio, so there is nothing to switch. */
public void setAutomaticTA(boolean automatic)
  {
  }

// VolumeControl
public int setLevel(int newLevel)
  {
  level = Math.max(0, Math.min(100, newLevel));
  return level;
  }

public int getLevel()
  {
  return level;
  }

public void setMute(boolean mute)
  {
  muted = mute;
  }

public boolean isMuted()
  {
  return muted;
  }
}

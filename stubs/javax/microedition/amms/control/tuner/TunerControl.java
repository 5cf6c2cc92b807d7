/*
 * Stand-in for the AMMS (JSR 234) tuner control, which no registry serves and MicroEmulator lacks:
 * only the members that AMMSTuner calls. phone.Radio implements it.
 */
package javax.microedition.amms.control.tuner;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface TunerControl extends Control
{
/** Frequency modulation, as getModulation() returns it */
public static final String FM = "fm";
/** Stereo modes */
public static final int MONO = 1;
public static final int AUTO = 3;

public int getMinFreq(String modulation);
public int getMaxFreq(String modulation);
public int setFrequency(int freq, String modulation);
public int getFrequency();
public int seek(int startFreq, String modulation, boolean upwards);
public void setStereoMode(int mode);
public int getSignalStrength() throws MediaException;
public String getModulation();
public int getNumberOfPresets();
public void usePreset(int preset);
public void setPreset(int preset);
public void setPresetName(int preset, String name);
public String getPresetName(int preset);
}

/*
 * Draws a radio face and plays the device FM tuner through an AMMS capture player, offering
 * preset, volume, stereo and RDS operations to the MIDlet. The constructor calls playRadio, which
 * realizes the player, fetches the tuner, RDS and volume controls, records the FM range and starts
 * on preset 1; the later methods all work through those controls. currentPreset and
 * selectedFrequency are shared state: switchStation updates both and repaints, paint renders
 * selectedFrequency, and getStationNumber looks it up. AutoFillPresetChannel fills preset slots by
 * tuning and then saving the tuner state, and showStations walks every preset before retuning to
 * the one that was active.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import javax.microedition.amms.control.tuner.RDSControl;
import javax.microedition.amms.control.tuner.TunerControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class AMMSTuner extends Canvas
{
private CustomFont font;
private Image radioBackground;
/**
 * Tuner frequency of the current station, read by paint and getStationNumber; only playRadio and
 * switchStation refresh it.
 */
public  int selectedFrequency = 0;
/**
 * Preset slot number starting at 1, kept in step with the tuner by switchStation.
 */
private int currentPreset     = 1;
/**
 * Zero until playRadio reads the tuner's FM range; tuningRange and the scan in
 * AutoFillPresetChannel depend on these.
 */
private int minFreq           = 0;
private int maxFreq           = 0;
public Player radioplayer;
public RDSControl rds;
public TunerControl tuner;
public VolumeControl vc;
// Values read from the JAD (or Manifest file for a JAR)
public int AppProp_Frequency = 0;
/**
 * Set by AppPropStations from the application descriptor and used only by preset method 3.
 */
public int AppProp_Preset    = 0;
public String AppProp_PresetName = "";

AMMSTuner()
  {
  font = CustomFont.getFont("/radio.png", Font.SIZE_SMALL, Font.STYLE_PLAIN);
  try
    {
    radioBackground = Image.createImage("/radioface.jpg");
    }
  catch (Exception e)
    {}
  playRadio();
  }

public void AppPropStations(int freq, int preset, String name)
  {
  AppProp_Frequency = freq;
  AppProp_Preset    = preset;
  AppProp_PresetName    = name;
  }

public String getStationNumber()
  {
  // Only exact frequency matches return a number; every other value, including zero before tuning,
  // gives null.
  if (selectedFrequency == 911000)
    {
    return("1800-555-9110");
    }
  if (selectedFrequency == 919000)
    {
    return("1800-555-9190");
    }
  if (selectedFrequency == 879000)
    {
    return("1800-555-8790");
    }
  else
    {
    return(null);
    }
  }

protected void paint(Graphics g)
  {
  g.drawImage(radioBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
  String message = "";
  // Dropping three digits and inserting a point before the last digit: 911000 becomes 911, whose
  // first two characters "91" plus "." plus "1" give "91.1", while 1046000 takes the four-digit
  // branch and gives "104.6".
  int convertFreq = (selectedFrequency / 1000);
  String strStation = Integer.toString(convertFreq);
  if (convertFreq < 1000)
    {
    message = strStation.substring(0, 2)+"."+strStation.substring(2, 3);
    }
  if (convertFreq >= 1000)
    {
    message = strStation.substring(0, 3)+"."+strStation.substring(3, 4);
    }
  font.drawString(g, message, 136, 46, Graphics.BASELINE | Graphics.RIGHT);
  }

private void changeVolume(int direction)
  {
  if ((radioplayer != null) && (vc != null))
    {
    // VolumeControl.setLevel clamps to 0–100 and returns the level actually set; for example 95 +
    // 10 reports 100.
    int level = vc.getLevel();
    level += direction;
    int set = vc.setLevel(level);
    System.out.println("Volume level = " +set);
    }
  }

// Handle GAME keypress actions
// Use Native '#' Vol. UP = +10, '*' Vol. Down = -10
public void keyPressed(int keyCode)
  {
  // Both switches run for every key, first the volume keys and then the game-action mapping.
  switch (keyCode)
    {
    // If the '*' key is pressed, lower the Volume
    case Canvas.KEY_STAR:
      changeVolume(-10);
      break;
    // If the '#' key is pressed, raise the Volume
    case Canvas.KEY_POUND:
      changeVolume(10);
      break;
    default:
      break;
    }
  // Radio preset 'Channel'
  switch (getGameAction(keyCode))
    {
    case Canvas.UP:
      // Up and Down clamp at preset 1 and at the tuner's preset count, but switchStation is still
      // called when the preset did not change.
      if (currentPreset > 1)
        {
        currentPreset--;
        }
      System.out.println("Native radio preset "+currentPreset);
      switchStation(currentPreset);
      break;
    case Canvas.DOWN:
      if (currentPreset < tuner.getNumberOfPresets())
        {
        currentPreset++;
        }
      System.out.println("Native radio preset "+currentPreset);
      switchStation(currentPreset);
      break;
   default:
       break;
      }
  } // end keyPressed

public void setMono()
  {
  try
  {
  // MONO forces mono output, while setStereo uses AUTO so the tuner chooses by signal; errors are
  // ignored in both.
  tuner.setStereoMode(tuner.MONO);
  System.out.println("TunerControl.MONO");
  }
  catch (Exception e)
    {
    }
  }

public void setStereo()
  {
  try
    {
    tuner.setStereoMode(tuner.AUTO);
    System.out.println("TunerControl.AUTO");
    }
  catch (Exception e)
    {
    }
  }

public void switchStation(int presetChannel)
  {
  // The frequency is read only after usePreset has retuned, so the repainted display matches the
  // new slot; enhanceReception may then change the mode and volume.
  currentPreset = presetChannel;
  tuner.usePreset(presetChannel);
  selectedFrequency = tuner.getFrequency();
  enhanceReception();
  repaint();
  }

public void enhanceReception()
  {
  try
    {
    int signalStrength = tuner.getSignalStrength();
    // A strength below 50 (for example 40) switches to mono and raises the volume by 10; 50 or
    // more restores AUTO stereo.
    if (signalStrength < 50)
      {
      System.out.println("Adjusting for weak signal strength (" +signalStrength+ ").");
      setMono();
      changeVolume(10);
      }
    else
      {
      System.out.println("Adjusting for good signal strength (" +signalStrength+ ").");
      setStereo();
      }
    }
  catch (Exception e)
    {
    }
  } // end enhanceReception

public void AutoFillPresetChannel(int method)
  {
  try
    {
    // 1.Scan the dial incrementally and set presets
    if (method == 0)
      {
      // The scan seeks upward from the band minimum and stops when a seek returns the first
      // station found again. Each station found is saved into the next slot as "Station n".
      int frequencyFound = minFreq;
      int presetChannel  = 1;
      int nextFrequency = tuner.seek(minFreq, tuner.FM, true);
      int oldFrequency   = nextFrequency;
      // Keep seeking until the scan wraps around to the first station found
      while (frequencyFound != nextFrequency)
        {
        frequencyFound = tuner.seek(oldFrequency, tuner.FM, true);
        System.out.println("frequencyFound: " +frequencyFound);
        // setPreset stores the tuner's current tuning into the slot, so it must follow the seek or
        // setFrequency that tuned it.
        tuner.setPreset(presetChannel);
        tuner.setPresetName(presetChannel, "Station "+presetChannel);
        presetChannel++;
        oldFrequency = frequencyFound;
        }
      } // end if method == 0
    // Use hard-coded JAVA values
    if (method == 1)
      {
      // C-ROCK
      tuner.setPresetName(1, "C-ROCK");
      // Each block names a slot, tunes the frequency, sets AUTO stereo and then saves, filling
      // slots 1 to 5.
      tuner.setFrequency(911000, tuner.FM);
      tuner.setStereoMode(tuner.AUTO);
      tuner.setPreset(1);
      // Tennessee FM
      tuner.setPresetName(2, "Tennessee FM");
      tuner.setFrequency(919000, tuner.FM);
      tuner.setStereoMode(tuner.AUTO);
      tuner.setPreset(2);
      // Tennessee FM
      tuner.setPresetName(3, "Tennessee FM");
      tuner.setFrequency(940000, tuner.FM);
      tuner.setStereoMode(tuner.AUTO);
      tuner.setPreset(3);
      // Easy Listening
      tuner.setPresetName(4, "Easy Listening");
      tuner.setFrequency(1046000, tuner.FM);
      tuner.setStereoMode(tuner.AUTO);
      tuner.setPreset(4);
      // Tennessee FM
      tuner.setPresetName(5, "Tennessee FM");
      tuner.setFrequency(879000, tuner.FM);
      tuner.setStereoMode(tuner.AUTO);
      tuner.setPreset(5);
      } // end if method == 1
    // Use values from the presets.csv resource in the JAR file.
    if (method == 2)
      {
      System.out.println("Get radio preset data from JAR file.");
      int bytesRead = -1;
      char[] chars = new char[100];
      StringBuffer sb = new StringBuffer();
      try
        {
        InputStream in = this.getClass().getResourceAsStream("/presets.csv");
        InputStreamReader isr = new InputStreamReader(in);
        // A single read of at most 100 characters is taken; newlines are then dropped before
        // splitting.
        bytesRead = isr.read(chars);
        isr.close();
        for (int n = 0; n < bytesRead; n++)
          {
          if (chars[n] != '\n')
            {
            sb.append(chars[n]);
            }
          }
        String data       = sb.toString();
        // The text is split at its first three commas into frequency, preset number and name; the
        // fourth field runs to just before the last character.
        int start1        = data.indexOf(",");
        int start2        = data.indexOf(",", start1+1);
        int start3        = data.indexOf(",", start2+1);
        int end           = data.length()-1;
        String freqStr    = data.substring(0, start1);
        String presetStr  = data.substring(start1+1, start2);
        String nameStr    = data.substring(start2+1, start3);
        String typeStr    = data.substring(start3+1, end);
        tuner.setFrequency(Integer.parseInt(freqStr, 10), tuner.FM);
        tuner.setStereoMode(tuner.AUTO);
        tuner.setPresetName(Integer.parseInt(presetStr, 10), nameStr);
        tuner.setPreset(Integer.parseInt(presetStr, 10));
        }
      catch (Exception e)
        {
        System.out.println("Reading 'presets.csv': "+e);
        }
      } // end if method == 2
    // Set using values from JAD or Manifest
    if (method == 3)
      {
      System.out.println("Set radio preset using data from JAD/MANIFEST.MF file.");
      // Uses the values stored earlier by AppPropStations.
      tuner.setFrequency(AppProp_Frequency, tuner.FM);
      tuner.setStereoMode(tuner.AUTO);
      tuner.setPresetName(AppProp_Preset, AppProp_PresetName);
      tuner.setPreset(AppProp_Preset);
      } // end if method == 3
    // Every method ends by retuning to the preset that was current before, so the display and
    // selectedFrequency reflect what that slot now holds.
    switchStation(currentPreset);
    }
  catch (Exception e)
    {
    System.out.println("AutoFillPresetChannel: "+e);
    }
  } // end AutoFillPresetChannel

public String tuningRange()
  {
  String tuningRegion = "";
  // Later matches overwrite earlier ones: a range with minimum 879000 and maximum 1080000 first
  // sets "US" and then "Europe".
  if ((minFreq <= 879000) && (maxFreq >= 1079000))
    {
    tuningRegion = "US";
    }
  if ((minFreq <= 879000) && (maxFreq >= 1080000))
    {
    tuningRegion = "Europe";
    }
  if ((minFreq <= 760000) && (maxFreq >= 900000))
    {
    tuningRegion = "Japan";
    }
  return(tuningRegion);
  }

public void playRadio()
  {
  try
    {
    radioplayer  = Manager.createPlayer("capture://radio");
    // The player must be realized before getControl can return the tuner, RDS and volume controls.
    radioplayer.realize();
    // radioplayer should now be in the REALIZED state
    // Retrieve control used to tune the radio
    tuner =  (TunerControl)radioplayer.getControl("javax.microedition.amms.control.tuner.TunerControl");
    rds   =  (RDSControl)radioplayer.getControl("javax.microedition.amms.control.tuner.RDSControl");
    // Retrieve Volume control so we can adjust the sound level.
    vc = (VolumeControl)radioplayer.getControl("javax.microedition.media.control.VolumeControl");
    // Query the FM tuning range
    minFreq  = tuner.getMinFreq(tuner.FM);
    maxFreq  = tuner.getMaxFreq(tuner.FM);
    System.out.println("Min frequency : " +minFreq+" Hertzs");
    System.out.println("Max frequency : " +maxFreq+" Hertzs");
    System.out.println("Tuning Region : " +tuningRange());
    // Set the initial volume level.
    vc.setLevel(50);
    // Preset 1 matches the initial currentPreset, so the first paint shows the station the player
    // starts on.
    tuner.usePreset(1);
    selectedFrequency = tuner.getFrequency();
    radioplayer.start();
    }
  catch (Exception e)
    {
    System.out.println("playRadio: "+e);
    }
  }

public String[] showStations()
  {
  try
    {
    int preNum = tuner.getNumberOfPresets();
    // The array holds preNum names; preset n goes to index n-1.
    String[] presetName = new String[preNum];
    System.out.println("Number Of Presets: " +preNum);
    int oldChannel = currentPreset;
    // Each usePreset retunes the radio to read its data, which is why the old channel is restored
    // after the loop.
    for (int channel = 1; channel <= preNum; channel++)
      {
      tuner.usePreset(channel);
      int frequency = tuner.getFrequency();
      String mode = tuner.getModulation();
      String name = tuner.getPresetName(channel);
      int signalStrength = tuner.getSignalStrength();
      if (name.equals(""))
        {
        name = "(empty)";
        }
      presetName[channel-1] = name;
      System.out.println("Preset Channel  : " +channel);
      System.out.println("Preset Name     : " +name);
      System.out.println("Signal Strength : " +signalStrength);
      System.out.println("Modulation      : " +mode);
      System.out.println("Frequency       : " +frequency);
      System.out.println("");
      }
    tuner.usePreset(oldChannel);
    return(presetName);
    }
  catch (Exception e)
    {
    System.out.println("playRadio: "+e);
    // Any failure returns an empty list instead of a partial one.
    return(new String[0]);
    }
  }

public String viewRDS()
  {
  String msg = "";
  try
    {
    if (rds != null)
      {
      Date ct       = rds.getCT();
      boolean ta    = rds.getTA();
      String ps     = rds.getPS();
      String pty = rds.getPTYString(true);
      // Reading RDS also turns off automatic traffic-announcement switching as a side effect.
      rds.setAutomaticTA(false);
      msg   = ct+"\n\n";
      msg  += "ps   : " +ps+"\n";
      msg  += "pty  : " +pty+"\n";
      msg += "\n";
      msg += "ta   : " +ta+"\n";
      }
    }
  catch (Exception e)
    {
    // Any exception replaces the partly built text; a null RDS control instead returns an empty
    // string.
    msg = "No RDS info available.";
    System.out.println("viewRDS: "+e);
    }
  return(msg);
  } // end viewRDS
} // end Class AMMSTuner
// End Of AMMSTuner

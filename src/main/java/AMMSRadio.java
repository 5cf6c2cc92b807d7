/*
 * Runs a radio MIDlet that shows the AMMSTuner canvas when the device reports AMMS with tuner
 * support, and shows an error form otherwise. The constructor builds the tuner screen, which
 * already starts playback. commandAction is the single listener for every screen: it toggles the
 * play and stereo command pairs on the tuner, builds the preset-method and station lists when
 * asked, and returns to the tuner on Back. startApp passes the descriptor values to the tuner
 * before any screen is shown, so the descriptor preset method can use them later.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class AMMSRadio extends MIDlet implements CommandListener
{
private static final Command CMD_EXIT         = new Command("Exit",     Command.EXIT,   1);
private static final Command CMD_BACK         = new Command("Back",     Command.BACK,   1);
private static final Command CMD_RADIOSTART   = new Command("Radio On", Command.ITEM, 3);
private static final Command CMD_RADIOSTOP    = new Command("Radio Off",Command.ITEM, 3);
private static final Command CMD_RDSVIEW      = new Command("View RDS", Command.ITEM, 1);
private static final Command CMD_STEREO       = new Command("Stereo",   Command.ITEM, 10);
private static final Command CMD_MONO         = new Command("Mono",     Command.ITEM, 10);
private static final Command CMD_AUTOTUNE     = new Command("Radio Presets",  Command.ITEM, 2);
private static final Command CMD_SHOWALL      = new Command("Station List",   Command.ITEM, 1);
private static final Command CMD_CALLSTATION  = new Command("Call Station",   Command.ITEM, 1);
private static final String mainTitle         = "AMMS Radio";
private Display display;
/**
 * Stays null, so both lists are built without images.
 */
Image[] imageArray   = null;
private AMMSTuner ammsTuner;
private Form errorForm;
private Form aboutForm;
/**
 * These three screens are rebuilt each time their command is chosen and stay null until then; the
 * equals checks in commandAction are simply false for a null screen.
 */
private Form rdsvwForm;
private List topList;
private List stationList;

/** The constructor */
public AMMSRadio()
  {
  display      = Display.getDisplay(this);
  // Error Form
  errorForm    = new Form(mainTitle);
  errorForm.addCommand(CMD_EXIT);
  errorForm.setTitle(mainTitle);
  errorForm.setCommandListener(this);
  // Tuner
  ammsTuner = new AMMSTuner();
  ammsTuner.setTitle(mainTitle);
  ammsTuner.addCommand(CMD_RADIOSTOP);
  ammsTuner.addCommand(CMD_RDSVIEW);
  ammsTuner.addCommand(CMD_MONO);
  ammsTuner.addCommand(CMD_AUTOTUNE);
  ammsTuner.addCommand(CMD_SHOWALL);
  ammsTuner.addCommand(CMD_CALLSTATION);
  ammsTuner.addCommand(CMD_EXIT);
  ammsTuner.setCommandListener(this);
  } // end constructor

/** Called by the system to start the application */
protected void startApp()
  {
  // Are we already displaying a screen?
  Displayable curDisplayable = Display.getDisplay(this).getCurrent();
  // A null current screen means this is the first launch; on a resume after pause the existing
  // screen is shown again and no properties are reread.
  if (curDisplayable == null)
    {
    String version  = System.getProperty("microedition.amms.version");
    String mc       = System.getProperty("supports.mediacapabilities");
    String mod      = System.getProperty("tuner.modulations");
    System.out.println("microedition.amms.version  = " +version);
    System.out.println("supports.mediacapabilities = " +mc);
    System.out.println("tuner.modulations          = " +mod);
    // Read values from the JAD (or Manifest for JAR) file
    String freq          = getAppProperty("Frequency.1");
    String preset        = getAppProperty("Preset.1");
    String presetName    = getAppProperty("PresetName.1");
    ammsTuner.AppPropStations(Integer.parseInt(freq, 10), Integer.parseInt(preset, 10), presetName);
    boolean amms = (version != null);
    if (mc == null)
      {
      // A missing capability string is treated as empty so the indexOf test can still run.
      mc = "";
      }
    // Tuner support is detected by the substring "tuner" anywhere in the capability list.
    boolean tuner = (mc.indexOf("tuner") >= 0);
    if (amms &&  tuner)
      {
      Display.getDisplay(this).setCurrent(ammsTuner);
      }
    else
      {
      StringItem error = new StringItem("", "AMMS API is not available.", StringItem.PLAIN);
      errorForm.append(error);
      Display.getDisplay(this).setCurrent(errorForm);
      }
    }
  else
    {
    Display.getDisplay(this).setCurrent(curDisplayable);
    }
  }

protected void pauseApp()
  {
  }

protected void destroyApp(boolean unconditional)
  {
  // The player is closed only if it is not already CLOSED, and then the field is nulled, so a
  // second call skips the whole block.
  if (ammsTuner.radioplayer != null)
    {
    int currentState = ammsTuner.radioplayer.getState();
    if (currentState != Player.CLOSED)
      {
      try
        {
        ammsTuner.radioplayer.close();
        }
      catch (Exception ex)
        {
        System.out.println("destroyApp: "+ex);
        }
      }
    // ready for garbage collection
    ammsTuner.radioplayer = null;
    }
  } // end destroyApp

public void commandAction(Command c, Displayable s)
  {
  // The Exit command can be displayed in any screen.
  if (c == CMD_EXIT)
    {
    // Free resources and notify the application management
    // software that we have cleaned up and are done.
    destroyApp(false);
    // destroyApp is called by hand first because notifyDestroyed does not make the system call it.
    notifyDestroyed();
    }
  // The branches are independent ifs rather than else-ifs, so each test runs for every command.
  // The screen checks below act only on the screen the command came from.
  if (c == CMD_CALLSTATION)
    {
    // A number exists only for three exact tuned frequencies; any other frequency takes the alert
    // branch.
    String phoneNumber = ammsTuner.getStationNumber();
    if (phoneNumber != null)
      {
      System.out.println("Make phone call to radio station via platform request.");
      try
        {
        String phone = "tel:"+phoneNumber;
        // Any exception from platformRequest is dropped, so a failed call gives no feedback.
        platformRequest(phone);
        }
      catch (Exception ex)
          {
          }
      }
    else
      {
      System.out.println("No phone number available for this radio station.");
      Alert alert = new Alert("Call Station...");
      alert.setTimeout(Alert.FOREVER);
      alert.setString("No phone number available for this radio station.");
      // Setting an Alert without a next screen returns to the current screen once the user
      // dismisses it, which FOREVER requires.
      Display.getDisplay(this).setCurrent(alert);
      }
    }
  // Handle screen-specific actions
  if (s.equals(rdsvwForm))
    {
    // Back returns to the tuner screen.
    if (c == CMD_BACK)
      {
      Display.getDisplay(this).setCurrent(ammsTuner);
      }
    }
  if (s.equals(topList))
    {
    if (c == List.SELECT_COMMAND)
      {
      // Row indexes 0 to 3 map directly to the AutoFillPresetChannel method numbers, in the order
      // of the array built for CMD_AUTOTUNE.
      int presetMethod = ((List)s).getSelectedIndex();
      ammsTuner.AutoFillPresetChannel(presetMethod);
      Display.getDisplay(this).setCurrent(ammsTuner);
      }
    if (c == CMD_BACK)
      {
      Display.getDisplay(this).setCurrent(ammsTuner);
      }
    }
  if (s.equals(stationList))
    {
    if (c == List.SELECT_COMMAND)
      {
      // Presets are numbered from 1, so the first row (index 0) selects preset 1, matching how
      // showStations puts preset n at index n-1.
      int presetChannel = ((List)s).getSelectedIndex() + 1;
      ammsTuner.switchStation(presetChannel);
      Display.getDisplay(this).setCurrent(ammsTuner);
      }
    if (c == CMD_BACK)
      {
      Display.getDisplay(this).setCurrent(ammsTuner);
      }
    }
  // Handle the actions associated with the Ammstuner screen
  if (s.equals(ammsTuner))
    {
    if (c == CMD_RADIOSTOP)
      {
      int currentState = ammsTuner.radioplayer.getState();
      // Stop acts only in STARTED; stopping leaves the player PREFETCHED, which is exactly the
      // state the Radio On branch requires.
      if (currentState == Player.STARTED)
        {
        try
          {
          ammsTuner.radioplayer.stop();
          ammsTuner.removeCommand(CMD_RADIOSTOP);
          // The commands are swapped only after stop succeeds, so on an exception the menu still
          // offers Radio Off.
          ammsTuner.addCommand(CMD_RADIOSTART);
          }
        catch(Exception ex)
            {
            System.out.println("Could not stop radio:"+ex);
            }
        }
      } // end if (c == CMD_RADIOSTOP)
    if (c == CMD_RADIOSTART)
      {
      int currentState = ammsTuner.radioplayer.getState();
      if (currentState == Player.PREFETCHED)
        {
        try
          {
          ammsTuner.radioplayer.start();
          ammsTuner.removeCommand(CMD_RADIOSTART);
          ammsTuner.addCommand(CMD_RADIOSTOP);
          }
        catch(Exception ex)
            {
            System.out.println("Could not start radio:"+ex);
            }
        }
      } // end if (c == CMD_RADIOSTART)
    // View current RDS data
    if (c == CMD_RDSVIEW)
      {
      // A new form is built on every request, so the text is a fresh RDS snapshot and the previous
      // form is discarded.
      rdsvwForm = new Form(mainTitle);
      rdsvwForm.addCommand(CMD_BACK);
      rdsvwForm.setTitle(mainTitle);
      rdsvwForm.setCommandListener(this);
      StringItem rds = new StringItem("", ammsTuner.viewRDS(), StringItem.PLAIN);
      rdsvwForm.append(rds);
      Display.getDisplay(this).setCurrent(rdsvwForm);
      } // end if (c == CMD_RDSVIEW)
    // Mono playback
    if (c == CMD_MONO)
      {
      // setMono swallows its own errors, so the command swap happens even if the mode did not
      // change.
      ammsTuner.setMono();
      ammsTuner.removeCommand(CMD_MONO);
      ammsTuner.addCommand(CMD_STEREO);
      } // end if (c == CMD_MONO)
    // Stereo playback
    if (c == CMD_STEREO)
      {
      ammsTuner.setStereo();
      ammsTuner.removeCommand(CMD_STEREO);
      ammsTuner.addCommand(CMD_MONO);
      } // end if (c == CMD_STEREO)
    if (c == CMD_AUTOTUNE)
      {
      // The order of these labels must match the method numbers in AutoFillPresetChannel: 0 scans,
      // 1 hard-coded, 2 JAR resource, 3 descriptor values.
      String[] func = {"Auto-tune", "Hard-coded", "From JAR", "From JAD/Manifest"};
      topList = new List(mainTitle, List.IMPLICIT, func, imageArray);
      topList.addCommand(CMD_BACK);
      topList.setTitle("Preset Method");
      topList.setCommandListener(this);
      Display.getDisplay(this).setCurrent(topList);
      } // end if (c == CMD_AUTOTUNE)
    if (c == CMD_SHOWALL)
      {
      // If reading presets fails, showStations returns an empty array and the list shows no rows.
      String[] presets = ammsTuner.showStations();
      stationList = new List(mainTitle, List.IMPLICIT, presets, imageArray);
      stationList.addCommand(CMD_BACK);
      stationList.setTitle("Preset stations");
      stationList.setCommandListener(this);
      Display.getDisplay(this).setCurrent(stationList);
      } // end if (c == CMD_SHOWALL)
    } // end if s.equals(ammsTuner)
  } // end commandAction
} // end Class AMMSRadio
// End Of AMMSRadio

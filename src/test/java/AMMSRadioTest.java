/*
 * Drives AMMSRadio through a headless MicroEmulator. startPhone sets the system properties that
 * the stubs and the MIDlet read, sends System.out into console, and boots the emulator once. It
 * keeps the MIDlet, its tuner screen and its first frequency in static fields that every test
 * shares, so tests see presets, volume and stereo mode as earlier tests left them. The helpers
 * wait on the display's event thread through callSerially, find commands through the emulator's
 * command UI and call commandAction as a menu choice does. Separate MIDlets from another() cover
 * start-up errors, a radio that fails to open, and Exit, so the shared MIDlet keeps running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts AMMSRadio in MicroEmulator headless, with the stand-ins from stubs/ registered as the
 * README's start does and the station list in stubs/stations.txt, and uses it as a person would:
 * the MIDlet's own commands on the screen that shows them, and keys on the tuner.
 */
public class AMMSRadioTest
{
/**
 * Collects everything printed, such as Phone's Dialing lines and the stereo-mode and volume text
 * the tests look for; showTuner resets it so each test sees only its own output.
 */
private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
private static AMMSRadio radio;
private static AMMSTuner tuner;
private static Displayable startScreen;
private static int startFrequency;

@BeforeClass
public static void startPhone() throws Exception
  {
  System.setProperty("java.awt.headless", "true");
  // startWithoutAmmsOrTunerShowsTheError shows the MIDlet reading these two: without version 1.1,
  // or with capabilities that lack tuner, it starts on an error form.
  System.setProperty("microedition.amms.version", "1.1");
  System.setProperty("supports.mediacapabilities", "tuner");
  System.setProperty("tuner.modulations", "fm");
  // Read by phone.Phone.registerImplementation, whose getAppProperty answers from this JAD before
  // asking the emulator.
  System.setProperty("midlet.jad", "AMMSRadio.jad");
  System.setOut(new PrintStream(console, true));
  // The next line reads the MIDlet straight from MIDletBridge, so this call has to leave it
  // started.
  Headless.main(new String[] {"--impl", "phone.Phone", "--appclassloader", "system", "AMMSRadio"});
  radio = (AMMSRadio)MIDletBridge.getCurrentMIDlet();
  startScreen = shown(radio);
  tuner = (AMMSTuner)startScreen;
  // Taken here, before any test retunes, because startShowsTheTunerPlayingPreset1 may run after
  // tests that change the presets.
  startFrequency = tuner.selectedFrequency;
  }

@Before
public void showTuner() throws Exception
  {
  // A test may end on a list, form or alert, and setCurrent only asks for the change, so shown
  // waits until the tuner is current before console is cleared.
  Display.getDisplay(radio).setCurrent(tuner);
  shown(radio);
  console.reset();
  }

/** The screen that shows once the display has taken every screen change asked for so far */
private static Displayable shown(AMMSRadio midlet) throws InterruptedException
  {
  Display display = Display.getDisplay(midlet);
  final CountDownLatch done = new CountDownLatch(1);
  // The display runs this Runnable after what was queued before it, so once it counts down,
  // earlier setCurrent calls have taken effect.
  display.callSerially(new Runnable()
    {
    public void run()
      {
      done.countDown();
      }
    });
  // A stuck event thread fails the test after 5 seconds instead of hanging it.
  assertTrue(done.await(5, TimeUnit.SECONDS));
  return display.getCurrent();
  }

/** The commands on the screen shown, as its menu holds them */
private static Vector commandsShown(AMMSRadio midlet) throws InterruptedException
  {
  shown(midlet);
  // This is the emulator's CommandUI list for the current screen, so commands the MIDlet swaps,
  // such as Radio Off and Radio On, show here as the menu has them.
  return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI();
  }

/** The labels of the commands on the screen shown */
private static String commands(AMMSRadio midlet) throws InterruptedException
  {
  Vector ui = commandsShown(midlet);
  String labels = "";
  for (int n = 0; n < ui.size(); n++)
    {
    // Each label ends with ';', so contains("Radio On;") matches a whole label, not the start of a
    // longer one.
    labels += ((CommandUI)ui.elementAt(n)).getCommand().getLabel() + ";";
    }
  return labels;
  }

/** Chooses the command with this label from the screen shown, as the user does in its menu */
private static void press(AMMSRadio midlet, String label) throws InterruptedException
  {
  Vector ui = commandsShown(midlet);
  Displayable screen = shown(midlet);
  for (int n = 0; n < ui.size(); n++)
    {
    Command c = ((CommandUI)ui.elementAt(n)).getCommand();
    if (c.getLabel().equals(label))
      {
      // This runs on the test thread, not the event thread, and passes the screen the command was
      // found on.
      midlet.commandAction(c, screen);
      return;
      }
    }
  throw new AssertionError("No command " + label + " on " + screen);
  }

/** Chooses entry index of the list shown */
private static void select(int index) throws InterruptedException
  {
  List list = (List)shown(radio);
  list.setSelectedIndex(index, true);
  radio.commandAction(List.SELECT_COMMAND, list);
  }

/**
 * source is the entry of the Radio Presets list: 1 chooses the hard-coded set, 2 presets.csv in
 * the JAR, 3 the JAD attributes, and 0 the scan used by autoTuneStoresEveryStation.
 */
private static void fillPresets(int source) throws InterruptedException
  {
  press(radio, "Radio Presets");
  select(source);
  }

/** The Station List's entries; the list stays shown */
private static String[] stationList() throws InterruptedException
  {
  press(radio, "Station List");
  List list = (List)shown(radio);
  String[] names = new String[list.size()];
  for (int n = 0; n < names.length; n++)
    {
    names[n] = list.getString(n);
    }
  return names;
  }

private static void key(int keyCode, int times)
  {
  for (int n = 0; n < times; n++)
    {
    // keyPressed runs on the test thread, and the tests read the tuner's fields right after
    // without waiting for a repaint.
    tuner.keyPressed(keyCode);
    }
  }

/**
 * Starts a second AMMSRadio on a thread of its own, as the emulator runs a MIDlet, and there chooses
 * the command named, if any; returns the MIDlet, the screen its start showed, and its player.
 */
private static Object[] another(final String command) throws Throwable
  {
  // Slot 0 holds the MIDlet, 1 its first screen, and 2 the tuner's player, which is stored before
  // the command because after Exit radioplayer is null.
  final Object[] result = new Object[3];
  // A failure on the phone thread is kept here and thrown again on the test thread after join, so
  // it fails the test.
  final Throwable[] failure = new Throwable[1];
  Thread phone = new Thread()
    {
    public void run()
      {
      try
        {
        AMMSRadio midlet = new AMMSRadio();
        midlet.startApp();
        result[0] = midlet;
        result[1] = shown(midlet);
        if (command != null)
          {
          result[2] = ((AMMSTuner)result[1]).radioplayer;
          press(midlet, command);
          }
        }
      catch (Throwable e)
        {
        failure[0] = e;
        }
      }
    };
  phone.start();
  phone.join();
  if (failure[0] != null)
    {
    throw failure[0];
    }
  return result;
  }

private static String errorText(String version, String capabilities) throws Throwable
  {
  // Both are cleared first, so a null argument means the property is absent rather than left over
  // from the last call.
  System.clearProperty("microedition.amms.version");
  System.clearProperty("supports.mediacapabilities");
  if (version != null)
    {
    System.setProperty("microedition.amms.version", version);
    }
  if (capabilities != null)
    {
    System.setProperty("supports.mediacapabilities", capabilities);
    }
  try
    {
    Form form = (Form)another(null)[1];
    return ((StringItem)form.get(0)).getText();
    }
  finally
    {
    // Restored in finally to the values startPhone set, so later MIDlets start on the tuner even
    // if this one failed.
    System.setProperty("microedition.amms.version", "1.1");
    System.setProperty("supports.mediacapabilities", "tuner");
    }
  }

@Test
public void startShowsTheTunerPlayingPreset1() throws Exception
  {
  assertTrue(startScreen instanceof AMMSTuner);
  assertEquals(Player.STARTED, tuner.radioplayer.getState());
  // Preset 1 is still unused, so it holds the band's lowest frequency.
  assertEquals(875000, startFrequency);
  // Both come from the JAD's Frequency.1 and PresetName.1, which Phone.getAppProperty answers.
  assertEquals(1046000, tuner.AppProp_Frequency);
  assertEquals("Easy 104.6", tuner.AppProp_PresetName);
  }

@Test
public void startWithoutAmmsOrTunerShowsTheError() throws Throwable
  {
  assertEquals("AMMS API is not available.", errorText(null, "tuner"));
  assertEquals("AMMS API is not available.", errorText("1.1", "audio video"));
  assertEquals("AMMS API is not available.", errorText("1.1", null));
  }

/** Records what the tuner screen draws: the background, and each glyph cell CustomFont draws */
private static class Screen extends Graphics
{
Image background;
String text = "";
int right;
int bottom;

public void drawImage(Image image, int x, int y, int anchor)
  {
  background = image;
  }

public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int x, int y, int anchor)
  {
  // Each cell starts at its index times the cell width, so xSrc / width gives the index back: with
  // 10-pixel cells, xSrc 40 is '4'.
  text += "0123456789.".charAt(xSrc / width);
  // Cells are drawn left to right, so after paint these hold the last cell's right and bottom
  // edges, which are the text's outer edges.
  right = x + width;
  bottom = y + height;
  }
}

@Test
public void tunerScreenDrawsTheFrequency() throws Exception
  {
  int[] frequencies = {911000, 1046000};
  String[] shown = {"91.1", "104.6"};
  for (int n = 0; n < frequencies.length; n++)
    {
    tuner.selectedFrequency = frequencies[n];
    Screen screen = new Screen();
    tuner.paint(screen);
    assertNotNull(screen.background);
    assertEquals(shown[n], screen.text);
    // Right-aligned at x 136, on the baseline at y 46
    assertEquals(136, screen.right);
    // BASELINE lifts y by the cell height, so the cells' bottom equals the anchor y.
    assertEquals(46, screen.bottom);
    }
  }

@Test
public void radioOffThenOn() throws Exception
  {
  press(radio, "Radio Off");
  // Radio Off stops the player without closing it, and Radio.stop leaves it PREFETCHED, so Radio
  // On can start it again.
  assertEquals(Player.PREFETCHED, tuner.radioplayer.getState());
  assertTrue(commands(radio).contains("Radio On;"));
  assertTrue(!commands(radio).contains("Radio Off;"));
  press(radio, "Radio On");
  assertEquals(Player.STARTED, tuner.radioplayer.getState());
  assertTrue(commands(radio).contains("Radio Off;"));
  assertTrue(!commands(radio).contains("Radio On;"));
  }

@Test
public void viewRdsShowsTheTunedStation() throws Exception
  {
  fillPresets(1);
  stationList();
  select(0);
  press(radio, "View RDS");
  String rds = ((StringItem)((Form)shown(radio)).get(0)).getText();
  // These come from the C-ROCK line of the station list, which Radio serves through getPS,
  // getPTYString and getTA for the tuned frequency.
  assertTrue(rds, rds.contains("ps   : C-ROCK\n"));
  assertTrue(rds, rds.contains("pty  : Rock Music\n"));
  assertTrue(rds, rds.contains("ta   : false\n"));
  press(radio, "Back");
  assertTrue(shown(radio) == tuner);
  }

@Test
public void monoThenStereo() throws Exception
  {
  press(radio, "Mono");
  assertTrue(console.toString().contains("TunerControl.MONO"));
  assertTrue(commands(radio).contains("Stereo;"));
  press(radio, "Stereo");
  assertTrue(console.toString().contains("TunerControl.AUTO"));
  assertTrue(commands(radio).contains("Mono;"));
  }

@Test
public void eachPresetSourceFillsThePresets() throws Exception
  {
  // Hard-coded
  fillPresets(1);
  assertTrue(shown(radio) == tuner);
  assertEquals("C-ROCK", stationList()[0]);
  // List entries follow the presets in order, so entry 3 tunes preset 4.
  select(3);
  assertEquals(1046000, tuner.selectedFrequency);
  // From JAR: presets.csv
  fillPresets(2);
  assertEquals("Hits 94", stationList()[1]);
  select(1);
  assertEquals(940000, tuner.selectedFrequency);
  // From JAD/Manifest
  fillPresets(3);
  assertEquals("Easy 104.6", stationList()[5]);
  select(5);
  assertEquals(1046000, tuner.selectedFrequency);
  // Back leaves the presets as they are.
  press(radio, "Radio Presets");
  press(radio, "Back");
  assertTrue(shown(radio) == tuner);
  }

@Test
public void autoTuneStoresEveryStationAndTheStationListTunesThem() throws Throwable
  {
  fillPresets(0);
  String[] names = stationList();
  assertEquals(8, names.length);
  for (int n = 0; n < 6; n++)
    {
    assertEquals("Station " + (n + 1), names[n]);
    }
  // Six stations fill six of the eight presets, and the unused eighth is listed as (empty).
  assertEquals("(empty)", names[7]);
  // The scan starts beyond the first station found, so that one comes last.
  select(3);
  assertEquals(1012000, tuner.selectedFrequency);
  assertTrue(shown(radio) == tuner);
  stationList();
  select(7);
  // An unused preset still holds the band's lowest frequency, which Radio fills every preset with,
  // so choosing it tunes 875000.
  assertEquals(875000, tuner.selectedFrequency);
  // A radio that can't be opened lists nothing.
  System.setProperty("radio.stations", "none.txt");
  try
    {
    assertEquals(0, ((List)shown((AMMSRadio)another("Station List")[0])).size());
    }
  finally
    {
    // Cleared so that later Radio instances read stubs/stations.txt again.
    System.clearProperty("radio.stations");
    }
  }

@Test
public void callStationDialsOrSaysThereIsNoNumber() throws Exception
  {
  int[] frequencies = {911000, 919000, 879000};
  String[] numbers = {"1800-555-9110", "1800-555-9190", "1800-555-8790"};
  for (int n = 0; n < frequencies.length; n++)
    {
    tuner.selectedFrequency = frequencies[n];
    press(radio, "Call Station");
    assertTrue(console.toString().contains("Dialing " + numbers[n]));
    assertTrue(shown(radio) == tuner);
    }
  // 94.0 has no phone number, so an Alert shows instead of a Dialing line.
  tuner.selectedFrequency = 940000;
  press(radio, "Call Station");
  Alert alert = (Alert)shown(radio);
  assertEquals("No phone number available for this radio station.", alert.getString());
  }

@Test
public void starAndPoundKeysSetTheVolumeWithin0To100() throws Exception
  {
  // Eleven steps of 10 reach 100 from any starting level, whatever earlier tests left, and further
  // presses stay at 100.
  key(Canvas.KEY_POUND, 11);
  assertEquals(100, tuner.vc.getLevel());
  key(Canvas.KEY_STAR, 1);
  assertEquals(90, tuner.vc.getLevel());
  // Ten more steps would go to -10, so the level stops at 0.
  key(Canvas.KEY_STAR, 10);
  assertEquals(0, tuner.vc.getLevel());
  assertTrue(console.toString().contains("Volume level = 0"));
  }

@Test
public void upAndDownKeysStepThroughThePresets() throws Exception
  {
  fillPresets(1);
  key(tuner.getKeyCode(Canvas.UP), 9);
  assertEquals(911000, tuner.selectedFrequency);
  key(tuner.getKeyCode(Canvas.DOWN), 1);
  assertEquals(919000, tuner.selectedFrequency);
  // Past the last preset the last one stays tuned.
  key(tuner.getKeyCode(Canvas.DOWN), 9);
  assertEquals(875000, tuner.selectedFrequency);
  key(tuner.getKeyCode(Canvas.UP), 3);
  assertEquals(879000, tuner.selectedFrequency);
  // From a preset chosen in the Station List, opened again, the tuner stays and keys step on.
  stationList();
  select(3);
  stationList();
  press(radio, "Back");
  assertEquals(1046000, tuner.tuner.getFrequency());
  key(tuner.getKeyCode(Canvas.DOWN), 1);
  assertEquals(879000, tuner.selectedFrequency);
  }

@Test
public void weakSignalSwitchesToMonoAndRaisesTheVolume() throws Exception
  {
  fillPresets(1);
  // The volume is set to 0 first, so the raise to 10 on the weak station can be seen.
  key(Canvas.KEY_STAR, 10);
  stationList();
  // Preset 3 is 94.0, a weak station.
  select(2);
  assertTrue(console.toString().contains("TunerControl.MONO"));
  assertEquals(10, tuner.vc.getLevel());
  console.reset();
  stationList();
  // Back on preset 1, the stereo mode returns to AUTO while the raised volume stays.
  select(0);
  assertTrue(console.toString().contains("TunerControl.AUTO"));
  assertEquals(10, tuner.vc.getLevel());
  }

@Test
public void exitClosesThePlayerAndEndsTheMIDlet() throws Throwable
  {
  // Exit runs on a second MIDlet, so the shared one keeps running for the other tests.
  Object[] other = another("Exit");
  assertEquals(Player.CLOSED, ((Player)other[2]).getState());
  assertNull(((AMMSTuner)other[1]).radioplayer);
  // The emulator no longer runs it.
  assertNull(MIDletBridge.getMIDletContext((AMMSRadio)other[0]));
  }
}
